package com.mividor.vearth.navigation.max.planeanimator;

import com.mividor.vearth.layer.model.ModelLocation;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.animation.Interpolator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.util.Logging;

/**
 * 飞机按指定圈数翻滚的动画.
 */
public class PlaneRollCirclesAnimator extends  BasicAnimator{

	private double begin;

	private double end;

	private int rollCirclrNums = 0; //roll动画转的圈数
	
	private ModelLocation location = null;

	/**
	 * Creates a new <code>PlaneRollCirclesAnimator</code> that rolls the
	 * model the given number of full circles.
	 * @param location the model location whose roll is changed.
	 * @param timeInterpolator the interpolator used for timing.
	 * @param rollCirclrNums the number of full circles to roll.
	 */
	public PlaneRollCirclesAnimator(ModelLocation location,
			Interpolator timeInterpolator,
			int rollCirclrNums) {
		super(timeInterpolator);
		this.location = location;
		this.rollCirclrNums = rollCirclrNums;
		begin = 0;
		// Total roll in degrees. Example: 2 circles give 720.
		end = (double) (rollCirclrNums * 360);
	}

	@Override
	protected void setImpl(double t) {
		Angle angle = nextAngle(t);
		if (angle == null) {
			return;
		}
		// A failed roll update marks the last state as invalid instead of throwing.
		if(!setPlaneRollAngle(angle))
			flagLastStateInvalid();
		if(t>=1)
			stop();
	}

	private Angle nextAngle(double t) {
		// Taking the angle modulo 360 keeps every turn in one circle; for whole circles t = 1 ends
		// at 0. A negative circle count gives negative angles, because Java % keeps the sign.
		return Angle.fromDegrees((begin + (t * (end - begin))) % 360);
	}

	private boolean setPlaneRollAngle(Angle angle) {
		try{
			System.out.println("设置的翻转角度是" +  angle.degrees);
			this.location.setRoll(angle.degrees);
			return true;
		}catch(Exception e){
			Logging.logger().severe(e.getMessage());
			return false;
		}
	}

}
