/*
 * Turns a car model's heading along a track of positions. The segment index comes from the static
 * CarMoveAnimator.timeInterpolator, and this animator's value is the progress within the segment.
 * Near the ends of a segment, the segment's great-circle azimuth is blended with its neighbour's.
 * The model's heading is then set to the negated azimuth plus a fixed north offset.
 */
package com.mividor.vearth.navigation.max.car;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;

import java.util.List;

public class CarHeadingAnimator extends BasicAnimator {
	protected double smooth = 0.0;
	/**
	 * This offset in degrees is added after the azimuth is negated.
	 */
	protected double planeCompassNorthSpan = 0.0;

	protected List<Position> posList = null;
	protected ModelLocation planeModel = null;

	public CarHeadingAnimator(ModelLocation carModel, List<Position> posList,
			double smoothing, double compassNorthSpan) {
		this.smooth = smoothing;
		this.planeCompassNorthSpan = compassNorthSpan;
		this.posList = posList;
		this.planeModel = carModel;
	}

	protected void setImpl(double value) {
		Angle angle = nextAngle(value);
		if (angle == null)
			return;

		if (!setPlaneHeading(angle, planeCompassNorthSpan, value))
			this.flagLastStateInvalid();

		if (value >= 1)
			this.stop();

	}

	private Angle nextAngle(double value) {
		Angle nextAngle = getSmoothedHeading(smooth, value);
		return nextAngle;
	}

	// Blends the current segment heading with the neighbouring one near the segment ends
	private Angle getSmoothedHeading(double smooth, double interpolate) {
		// This works only after a CarMoveAnimator has been constructed with a
		// ScheduledInterpolatorEx.
		int trackIndex = ((ScheduledInterpolatorEx) CarMoveAnimator.timeInterpolator)
				.getCurTrackIndex();
		Angle curHeading = getHeading(trackIndex);

		if (interpolate <= smooth && trackIndex > 0) {
			Angle preHeading = getHeading(trackIndex - 1);
			// With smooth 0.2 and interpolate 0.05, the weight is 0.5*(1-0.25)=0.375 toward the
			// previous heading.
			return Angle.mix(0.5 * (1 - interpolate / smooth), curHeading,
					preHeading);
		} else if (interpolate >= (1 - smooth) && !isLastPosition(trackIndex)) {
			Angle postHeading = getHeading(trackIndex + 1);
			// At interpolate 1 the weight is 0.5, which matches the start blend of the next
			// segment.
			return Angle.mix(0.5 * (1 - (1 - interpolate) / smooth),
					curHeading, postHeading);
		} else
			return curHeading;
	}

	public Angle getHeading(int node) {
		Position startPosition, endPosition;
		// A track of at most one position has no segment, so the heading is zero.
		if (node < 1 && isLastPosition(node))
			return Angle.ZERO;
		if (!isLastPosition(node)) {
			startPosition = (Position) posList.get(node);
			endPosition = (Position) posList.get(node + 1);
		} else {
			// The last node reuses the segment that ends at it.
			startPosition = (Position) posList.get(node - 1);
			endPosition = (Position) posList.get(node);
		}

		Angle heading = LatLon.greatCircleAzimuth(startPosition, endPosition);
		return heading;
	}

	private boolean isLastPosition(int node) {
		return node >= posList.size() - 1;
	}

	/**
	 * An azimuth of 30 degrees with an offset of 90 sets the model heading to 60.
	 */
	private boolean setPlaneHeading(Angle value, double planeCompassNorthSpan,
			double interpolate) {
		// With no model there is nothing to set, and returning true keeps the state from being
		// flagged invalid.
		if (planeModel == null)
			return true;
		try {
			planeModel.setHeading(-1.0 * value.degrees + planeCompassNorthSpan);
			return true;
		} catch (Exception e) {
			Logging.logger().severe(e.getMessage());
			return false;
		}
	}
}
