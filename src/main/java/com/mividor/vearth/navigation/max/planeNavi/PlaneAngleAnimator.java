/*
 * Drives one model angle, pitch in the factories, along a track. Each frame it reads the current
 * segment index from the interpolator that PlaneAnimator keeps in its static field, blends the
 * angles stored for that segment's two ends by the frame's progress, and passes the result to the
 * accessor. A PlaneAnimator must therefore be constructed before this animator runs, and angleList
 * must hold an entry for every index the interpolator reports plus one.
 */
package com.mividor.vearth.navigation.max.planeNavi;

import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.PropertyAccessor;

/**
 * 
 * 类名：PlaneAngleAnimator
 * 描述：轨迹动画-倾斜角变化
 */
public class PlaneAngleAnimator extends BasicAnimator {

	protected Angle[] angleList = null;

	protected final PropertyAccessor.AngleAccessor propertyAccessor;

	/**
	 * @param angleList
	 *            one angle per track position.
	 * @param propertyAccessor
	 *            the angle property to animate. Cannot be null.
	 * @throws IllegalArgumentException
	 *             if the propertyAccessor is null.
	 */
	public PlaneAngleAnimator(Angle[] angleList, PropertyAccessor.AngleAccessor propertyAccessor) {
		if (propertyAccessor == null) {
			String msg = Logging.getMessage("nullValue.ViewPropertyAccessorIsNull");
			Logging.logger().severe(msg);
			throw new IllegalArgumentException(msg);
		}

		this.propertyAccessor = propertyAccessor;
		this.angleList = angleList;
	}

	public PropertyAccessor.AngleAccessor getPropertyAccessor() {
		return this.propertyAccessor;
	}

	@Override
	protected void setImpl(double progress) {

		// A null angle means the current index has no following entry; the frame is then skipped
		// without writing or stopping.
		Angle angle = this.nextAngle(progress);
		if (angle == null){
			return;
		}
		
		// A false return from the accessor only marks the last state invalid; animation continues.
		boolean set = this.propertyAccessor.setAngle(angle);
		if (!set) {
			this.flagLastStateInvalid();
		}
		if (progress >= 1.0) {
			this.stop();
		}
	}

	private Angle nextAngle(double progress) {
		// The segment index is shared with the other track animators through the static
		// interpolator, so all of them stay on the same segment.
		ScheduledInterpolatorEx x = (ScheduledInterpolatorEx) PlaneAnimator.timeInterpolator;
		int preIndex = x.getCurTrackIndex();
		if (preIndex >= this.angleList.length - 1){
			return null;
		}
		
		// Example: with index 1 and progress 0.25 the result lies a quarter of the way from
		// angleList[1] to angleList[2].
		return Angle.mix(progress, this.angleList[preIndex], this.angleList[preIndex+1]);
	}  
}
