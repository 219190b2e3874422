/*
 * Moves a model's roll from a begin angle to an end angle under its own interpolator, independent
 * of the track schedule. Each frame mixes the two angles by progress, writes the degrees to the
 * model, and stops once progress reaches 1.0.
 */
package com.mividor.vearth.navigation.max.planeNavi;

import com.mividor.vearth.layer.model.ModelLocation;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.animation.Interpolator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.util.Logging;

/**
 * 类名：PlaneRollAnimator
 * 描述：模型倾斜角度计算
 */
public class PlaneRollAnimator extends BasicAnimator {
	private ModelLocation location = null;
	private Angle begin;
	private Angle end;

	public PlaneRollAnimator(ModelLocation location, View view, Interpolator interpolator,
			Angle begin, Angle end) {
		super(interpolator);
		this.location = location;
		this.begin = begin;
		this.end = end;
	}

	@Override
	protected void setImpl(double progress) {
		Angle angle = this.nextAngle(progress);
		if (angle == null) {
			return;
		}

		boolean set = this.setPlaneRollAngle(angle);
		if (!set) {
			this.flagLastStateInvalid();
		}
		if (progress >= 1.0) {
			this.stop();
		}
	}

	private Angle nextAngle(double progress) {
		// Example: begin 0, end 30 and progress 0.5 give a roll of 15 degrees.
		Angle smoothAngle = Angle.mix(progress, this.begin, this.end);
		return smoothAngle;
	}

	private boolean setPlaneRollAngle(Angle heading) {
		try {
			// Any exception while writing is logged and turned into a false return, which flags
			// the last state invalid.
			location.setRoll(heading.degrees);
			return true;
		} catch (Exception e) {
			Logging.logger().severe(e.getMessage());
			return false;
		}
	}
}
