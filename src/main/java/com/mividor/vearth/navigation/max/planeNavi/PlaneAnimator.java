/*
 * Runs the whole plane track as one compound animation: model position, pitch and heading plus
 * view heading and eye position advance together under one ScheduledInterpolatorEx. The
 * constructor publishes that interpolator in a static field, which every sub-animator reads to
 * find the current track segment. Stopping records how long the track has run into the
 * interpolator and marks its start time as -1, and a resume flag lets hasNext keep the loop going
 * after a pause. Only the two factories wire the sub-animators and their accessors to a model and
 * a view.
 */
package com.mividor.vearth.navigation.max.planeNavi;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import com.mividor.vearth.navigation.max.ViewHeadingAnimator;
import com.mividor.vearth.navigation.max.ViewPositionAnimator;
import com.mividor.vearth.navigation.max.ViewPropertyAccessor;
import gov.nasa.worldwind.animation.CompoundAnimator;
import gov.nasa.worldwind.animation.Interpolator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.util.List;

/**
 * 
 * 类名：PlaneAnimator
 * 描述:飞机轨迹动画
 */
public class PlaneAnimator extends CompoundAnimator {

	private PlanePositionAnimator positionAnimator = null;
	private PlaneAngleAnimator rollAnimator = null;
	private PlaneAngleAnimator pitchAnimator = null;
	private PlaneHeadingAnimator headingAnimator = null;
	private ViewPositionAnimator viewPositionAnimator = null;
	private ViewHeadingAnimator viewHeadingAnimator = null;

	/**
	 * Shared by all sub-animators; each new PlaneAnimator overwrites it, so sub-animators of an
	 * earlier instance then read the newer schedule.
	 */
	public static Interpolator timeInterpolator = null;
	/**
	 * While true, hasNext reports more frames regardless of the interpolator's state.
	 */
	private boolean isResume = false;

	public PlaneAnimator(OrbitView view, @SuppressWarnings("rawtypes") Interpolator timeInterpolator,
			PlanePositionAnimator positionAnimator, PlaneHeadingAnimator headingAnimator,
			PlaneAngleAnimator pitchAnimator, ViewHeadingAnimator viewHeadingAnimator,
			ViewPositionAnimator viewPositionAnimator) {

		// Roll is not among the sub-animators; pitch is the only angle list driven here.
		super(timeInterpolator, positionAnimator, pitchAnimator, headingAnimator, viewHeadingAnimator,
				viewPositionAnimator);

		this.positionAnimator = positionAnimator;
		this.headingAnimator = headingAnimator;
		this.pitchAnimator = pitchAnimator;
		this.viewHeadingAnimator = viewHeadingAnimator;
		this.viewPositionAnimator = viewPositionAnimator;

		// With no interpolator given, a single-entry schedule is installed so the cast to
		// ScheduledInterpolatorEx elsewhere still holds.
		if (timeInterpolator == null) {
			this.interpolator = new ScheduledInterpolatorEx(new long[] { 10000 });
		}
		PlaneAnimator.timeInterpolator = this.interpolator;
	}

	/**
	 * Animator that changes postion, heading,eye position,eye heading property
	 * with the same interpolator
	 * 
	 * @param model3d
	 * @param view
	 *            the {@link OrbitView} to animate.
	 * @param posList
	 *            just a list of interim points, first position is the begin
	 *            point,last position is the stop point.
	 * 
	 * @param headingSmooth
	 *            from 0.0-1.0,means from total rotation to no rotation
	 * @return the animator, or null if posList has fewer than two positions.
	 */
	public static PlaneAnimator createPlaneAnimator(ModelLocation model3d, OrbitView view, List<Position> posList,
			Angle[] angleList, long[] trackDurations, double headingSmooth, double modolScale, double eyepositionSmooth,
			double planeCompassNorthSpan) {

		// stop is the index of the last position; a list with zero or one position gives stop of 0
		// or less and no animator.
		int stop = posList.size() - 1;
		if (stop <= 0) {
			return null;
		}

		PlaneHeadingAnimator planeHeadingAnimator = new PlaneHeadingAnimator(view, model3d, posList, headingSmooth,
				planeCompassNorthSpan, PlanePropertyAccessor.createHeadingAccessor(view, model3d));
		PlaneAngleAnimator pitchAnimator = new PlaneAngleAnimator(angleList,
				PlanePropertyAccessor.createPitchAccessor(view, model3d));
		PlanePositionAnimator model3dPositionAnimator = new PlanePositionAnimator(model3d, posList, modolScale,
				PlanePropertyAccessor.createPositionAccessor(view, model3d));
		ViewHeadingAnimator viewHeadingAnimator = new ViewHeadingAnimator(posList, headingSmooth,
				ViewPropertyAccessor.createViewHeadingAccessor(view));
		ViewPositionAnimator viewPositionAnimator = new ViewPositionAnimator(posList, eyepositionSmooth,
				ViewPropertyAccessor.createViewPositionAccessor(view));
		// trackDurations sets the timing schedule the sub-animators follow through the static
		// field.
		Interpolator interpolator = new ScheduledInterpolatorEx(trackDurations);

		PlaneAnimator planePathAnimator = new PlaneAnimator(view, interpolator, model3dPositionAnimator,
				planeHeadingAnimator, pitchAnimator, viewHeadingAnimator, viewPositionAnimator);

		return planePathAnimator;
	}
	
	/**
	 * Built the same way as createPlaneAnimator, except the eye-position animator gets 0 in place
	 * of a caller-supplied smoothing value.
	 */
	public static PlaneAnimator createPlaneShowAnimator(ModelLocation model3d, OrbitView view, List<Position> posList,
			Angle[] angleList, long[] trackDurations, double headingSmooth, double modolScale,
			double planeCompassNorthSpan) {

		int stop = posList.size() - 1;
		if (stop <= 0) {
			return null;
		}

		PlaneHeadingAnimator planeHeadingAnimator = new PlaneHeadingAnimator(view, model3d, posList, headingSmooth,
				planeCompassNorthSpan, PlanePropertyAccessor.createHeadingAccessor(view, model3d));
		PlaneAngleAnimator pitchAnimator = new PlaneAngleAnimator(angleList,
				PlanePropertyAccessor.createPitchAccessor(view, model3d));
		PlanePositionAnimator model3dPositionAnimator = new PlanePositionAnimator(model3d, posList, modolScale,
				PlanePropertyAccessor.createPositionAccessor(view, model3d));
		ViewHeadingAnimator viewHeadingAnimator = new ViewHeadingAnimator(posList, headingSmooth,
				ViewPropertyAccessor.createViewHeadingAccessor(view));
		ViewPositionAnimator viewPositionAnimator = new ViewPositionAnimator(posList, 0,
				ViewPropertyAccessor.createViewPositionAccessor(view));
		Interpolator interpolator = new ScheduledInterpolatorEx(trackDurations);

		PlaneAnimator planePathAnimator = new PlaneAnimator(view, interpolator, model3dPositionAnimator,
				planeHeadingAnimator, pitchAnimator, viewHeadingAnimator, viewPositionAnimator);

		return planePathAnimator;
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		// Elapsed time is saved before stopping so a later run can continue from where the track
		// halted.
		this.registerStopTimePoint();

		ScheduledInterpolatorEx x = (ScheduledInterpolatorEx) this.interpolator;
		// A finished track and an unfinished one both end with isResume cleared and the compound
		// stopped.
		boolean b = x.isTrackOverState();
		if (b) {
			isResume = false;
			super.stop();
		} else {
			this.pause();
		}
	}

	public void pause() {
		isResume = false;
		super.stop();
	}

	public void resume() {
		// Only sets the flag; hasNext then returns true on every call until stop or pause clears
		// it.
		isResume = true;
	}

	@Override
	public boolean hasNext() {
		if (isResume) {
			return true;
		}

		// Once the sub-animations report no further frames, the elapsed time is recorded; the -1
		// marker keeps repeated calls from adding it twice.
		if (!super.hasNext()) {
			this.registerStopTimePoint();
		}
		return super.hasNext();
	}

	/**
	 * Folds the time since the last start into the interpolator's per-track elapsed total, then
	 * sets the start time to -1 as a marker.
	 */
	private void registerStopTimePoint() {
		ScheduledInterpolatorEx x = (ScheduledInterpolatorEx) this.interpolator;
		long lastStartTime = x.getStartTime();
		// Already marked: hasNext keeps calling this while a paused animator stays in the view.
		if (lastStartTime < 0)
			return;
		System.out.println("lastStartTime上一次开始的时间起点" + lastStartTime);
		System.out.println(
				"外部记录的暂停时已运行时间是" + (System.currentTimeMillis() - lastStartTime + x.getCurTrackelapsedTime()));
		// Example: start time 1000, now 4000, earlier elapsed 500 gives a new elapsed total of
		// 3500.
		x.setCurTrackelapsedTime(System.currentTimeMillis() - lastStartTime + x.getCurTrackelapsedTime());
		x.setStartTime(-1L);
	}

}
