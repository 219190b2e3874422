/*
 * Turns the plane model to follow the camera along the track. Each frame it reads the current
 * segment index from PlaneAnimator's static interpolator and computes a great-circle azimuth for
 * that segment, blended toward the neighbouring segment's azimuth near either end. The value
 * written to the model comes from the view's heading, so this animator relies on the view heading
 * animator running in the same compound.
 */
package com.mividor.vearth.navigation.max.planeNavi;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.PropertyAccessor;

import java.util.List;

import javax.swing.Timer;

/**
 * 
 * 类名：PlaneHeadingAnimator
 * 描述：轨迹动画-导航头方向计算实现
 */
public class PlaneHeadingAnimator extends BasicAnimator {

	/**
	 * Fraction of each segment's progress, at its start and at its end, over which the heading is
	 * blended with the adjacent segment.
	 */
	protected double smooth = 0.0;
	protected double planeCompassNorthSpan = 0.0d;
	protected final PropertyAccessor.AngleAccessor propertyAccessor;
	protected List<Position> posList = null;
	protected ModelLocation planeModel = null;
	protected View view = null;
	protected Timer player = null;

	/**
	 * @param view
	 * @param posList
	 *            position list
	 * @param smooth
	 *            smooth
	 * @param propertyAccessor
	 * @throws IllegalArgumentException
	 *             if the propertyAccessor is null.
	 */
	public PlaneHeadingAnimator(View view, ModelLocation planeModel, List<Position> posList, double smooth,
			double planeCompassNorthSpan, PropertyAccessor.AngleAccessor propertyAccessor) {
		if (propertyAccessor == null) {
			String msg = Logging.getMessage("nullValue.ViewPropertyAccessorIsNull");
			Logging.logger().severe(msg);
			throw new IllegalArgumentException(msg);
		}

		this.smooth = smooth;
		this.planeCompassNorthSpan = planeCompassNorthSpan;
		this.propertyAccessor = propertyAccessor;
		this.posList = posList;
		this.planeModel = planeModel;
		this.view = view;
	}

	public PropertyAccessor.AngleAccessor getPropertyAccessor() {
		return this.propertyAccessor;
	}

	@Override
	protected void setImpl(double progress) {

		Angle angle = this.nextAngle(progress);
		if (angle == null) {
			return;
		}

		boolean set = this.setPlaneHeading(angle, this.planeCompassNorthSpan, progress);
		if (!set) {
			this.flagLastStateInvalid();
		}
		if (progress >= 1.0) {
			this.stop();
		}
	}

	private Angle nextAngle(double progress) {
		// 平滑的角度
		Angle smoothAngle = this.getSmoothedHeading(this.smooth, progress);
		return smoothAngle;
	}

	private Angle getSmoothedHeading(double smoothness, double progress) {
		ScheduledInterpolatorEx x = (ScheduledInterpolatorEx) PlaneAnimator.timeInterpolator;

		int preIndex = x.getCurTrackIndex();
		Angle preAngle = this.getHeading(preIndex);

		// Near the start of any segment but the first, the blend weight falls from 0.5 at progress
		// 0 to 0 at progress equal to smoothness; with smoothness 0.2 and progress 0.1 it is 0.25
		// toward the previous segment.
		if (progress <= smoothness && preIndex > 0) {
			Angle nextAngle = this.getHeading(preIndex - 1);
			double amount = (1.0 - progress / smoothness) * 0.5;
			return Angle.mix(amount, preAngle, nextAngle);
		}
		// Symmetric at the segment's end: the weight toward the next segment rises from 0 to 0.5
		// as progress reaches 1.0, so adjacent segments meet halfway at each corner.
		if (progress >= 1.0 - smoothness && !isLastPosition(preIndex)) {
			// The last spline point doesn't add the next tangent to the
			// average
			Angle nextAngle = this.getHeading(preIndex + 1);
			double amount = (1.0 - (1.0 - progress) / smoothness) * 0.5;
			return Angle.mix(amount, preAngle, nextAngle);
		}
		return preAngle;
	}

	public Angle getHeading(int nextIndex) {
		// Index 0 counts as last only when the list has at most one position, so there is no
		// segment and the heading is zero.
		if (nextIndex < 1 && isLastPosition(nextIndex)) {
			return Angle.ZERO;
		}

		LatLon start = null;
		LatLon end = null;
		// The last index has no following point, so it reuses the azimuth of the final segment.
		if (!isLastPosition(nextIndex)) {
			start = this.posList.get(nextIndex);
			end = this.posList.get(nextIndex + 1);
		} else {
			start = this.posList.get(nextIndex - 1);
			end = this.posList.get(nextIndex);
		}
		return LatLon.greatCircleAzimuth(start, end);
	}

	private boolean isLastPosition(int nextIndex) {
		return nextIndex >= this.posList.size() - 1;
	}

	/**
	 * Sets the model heading to 180 minus the view heading in degrees, so a view heading of 30
	 * gives 150; an exception is logged and reported as false.
	 */
	private boolean setPlaneHeading(Angle heading, double compassNorthSpan, double progress) {
		try {
			if (planeModel != null) {
				planeModel.setHeading(-1 * view.getHeading().degrees + 180.0);
			}
			return true;
		} catch (Exception e) {
			Logging.logger().severe(e.getMessage());
			return false;
		}
	}
}
