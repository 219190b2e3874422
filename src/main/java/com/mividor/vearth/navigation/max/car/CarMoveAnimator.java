/*
 * Runs a car along a track by driving its position animator, its heading animator and, in third
 * person, a view eye animator from one ScheduledInterpolatorEx built from the per-segment times.
 * The constructor publishes that interpolator statically, and the child animators read their
 * segment index from it. start and resume send "1" to the JavaScript callback, and stop sends "0".
 * A stop that comes before the track is finished becomes a pause that keeps the elapsed time.
 */
package com.mividor.vearth.navigation.max.car;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.animation.CompoundAnimator;
import gov.nasa.worldwind.animation.Interpolator;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.util.List;

public class CarMoveAnimator extends CompoundAnimator {

	/**
	 * Each constructor call overwrites this, so the child animators follow the most recently built
	 * CarMoveAnimator.
	 */
	public static Interpolator timeInterpolator = null;
	private boolean isResume = false;

	/**
	 * Both fields are static and overwritten by each factory call. They must be set before the
	 * animator is constructed, or the JavaScript callback has no applet.
	 */
	private static EarthApplet earthApplet = null;
	private static String callback = null;

	/**
	 * These copies are captured at construction, so later factory calls do not change which
	 * interpolator, applet or callback this instance uses.
	 */
	private final Interpolator trackInterpolator;
	private final EarthApplet trackApplet;
	private final String trackCallback;

	public CarMoveAnimator(Interpolator timeInterpolatorArg,
			BasicAnimator... animators) {
		super(timeInterpolatorArg, animators);

		timeInterpolator = timeInterpolatorArg;
		this.trackInterpolator = timeInterpolatorArg;
		this.trackApplet = earthApplet;
		this.trackCallback = callback;
	}

	public static CarMoveAnimator createCarMoveAnimatorByFirstPerson(
			EarthApplet earthApplet, ModelLocation carModel, OrbitView view,
			List<Position> posList, double eyePosZoom, double carZoom,
			long[] sTime, double smoothHeading,
			double positionAltitudeOffset, double compassNorthSpan,
			String javaScriptCallBack) {
		int size = posList.size();
		// At least two positions are needed to form one segment, so shorter lists give null.
		if (size - 1 <= 0)
			return null;

		CarMoveAnimator.earthApplet = earthApplet;
		CarMoveAnimator.callback = javaScriptCallBack;

		CarHeadingAnimator chAniamtor = new CarHeadingAnimator(carModel,
				posList, smoothHeading, compassNorthSpan);

		CarPositionAnimator cpAniamtor = new CarPositionAnimator(carModel,
				posList, carZoom);
		// Position is animated before heading in each step.
		return new CarMoveAnimator(new ScheduledInterpolatorEx(sTime),cpAniamtor, chAniamtor);
	}
	
	public static CarMoveAnimator createCarMoveAnimatorByThirdPerson(
			EarthApplet earthApplet, OrbitView currentView,
			ModelLocation carModel, OrbitView view, List<Position> posList,
			double smoothView, double eyePosZoom, double lookHeight,
			long[] sTime, double smoothHeading, double positionAltitudeOffset,
			double compassNorthSpan, String javaScriptCallBack) {
		int size = posList.size();
		if (size - 1 <= 0)
			return null;

		CarMoveAnimator.earthApplet = earthApplet;
		CarMoveAnimator.callback = javaScriptCallBack;

		CarHeadingAnimator chAniamtor = new CarHeadingAnimator(carModel,
				posList, smoothHeading, compassNorthSpan);
		CarPositionAnimator cpAniamtor = new CarPositionAnimator(carModel,
				posList, eyePosZoom);
		ViewEyePositionAnimator veAniamtor = new ViewEyePositionAnimator(currentView, lookHeight, posList, smoothView);
		return new CarMoveAnimator(new ScheduledInterpolatorEx(sTime), cpAniamtor,
			chAniamtor, veAniamtor);
	}

	public void start() {
		super.start();

		System.out.println("1");
		trackApplet.callJavascript(trackCallback, "1");
	}

	public void stop() {
		// The animator stops for good only when the interpolator reports the track finished; any
		// earlier stop becomes a pause.
		if (((ScheduledInterpolatorEx) trackInterpolator).isTrackOverState()) {
			isResume = false;
			super.stop();
		} else {
			pause();
		}

		System.out.println("0");
		trackApplet.callJavascript(trackCallback, "0");
	}

	public void pause() {
		long startTime = ((ScheduledInterpolatorEx) trackInterpolator)
				.getStartTime();

		// A start time of -1 means the clock is not running. Otherwise the time since start is
		// added to the stored elapsed time: a start of 1000, a now of 4000 and a stored 2000 give
		// 5000.
		if (startTime != -1L)
			((ScheduledInterpolatorEx) trackInterpolator)
					.setCurTrackelapsedTime(System.currentTimeMillis() - startTime
							+ ((ScheduledInterpolatorEx) trackInterpolator).getCurTrackelapsedTime());
		// The clock restarts on the first step after resume.
		((ScheduledInterpolatorEx) trackInterpolator).setStartTime(-1L);
		isResume = false;

		super.stop();
	}

	public void resume() {
		// Resume only sets the flag; hasNext then returns true, so the animation keeps stepping
		// even though the compound animator was stopped.
		isResume = true;

		System.out.println("1");
		trackApplet.callJavascript(trackCallback, "1");
	}

	public boolean hasNext() {
		if (isResume)
			return true;
		return super.hasNext();
	}
}
