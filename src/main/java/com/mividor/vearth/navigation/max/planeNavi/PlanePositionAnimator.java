package com.mividor.vearth.navigation.max.planeNavi;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.PropertyAccessor;

import java.util.List;

/**
 * 
 * 类名：PlanePositionAnimator
 * 描述：轨迹动画-模型位置计算动画
 */
public class PlanePositionAnimator extends BasicAnimator {
	/** Track positions the model moves along. */
	protected List<Position> posList = null;

	/**
	 * The position property being animated. Never null.
	 */
	protected final PropertyAccessor.PositionAccessor propertyAccessor;

	private ModelLocation model3d = null;
	private double modelScale = 1;

	/**
	 * @param model3d
	 *            the model whose scale is set.
	 * @param posList
	 *            the track positions. Cannot be null.
	 * @param modelScale
	 *            the scale applied to the model.
	 * @param propertyAccessor
	 *            the position property to animate. Cannot be null.
	 * @throws IllegalArgumentException
	 *             if either the posList or the propertyAccessor is null.
	 */
	public PlanePositionAnimator(ModelLocation model3d, List<Position> posList, double modelScale,
			PropertyAccessor.PositionAccessor propertyAccessor) {
		// Positions are indexed by the shared track index on every frame, so a list is required.
		if (posList == null) {
			String msg = Logging.getMessage("nullValue.PositionIsNull");
			Logging.logger().severe(msg);
			throw new IllegalArgumentException(msg);
		}

		if (propertyAccessor == null) {
			String msg = Logging.getMessage("nullValue.ViewPropertyAccessorIsNull");
			Logging.logger().severe(msg);
			throw new IllegalArgumentException(msg);
		}

		this.modelScale = modelScale;
		this.posList = posList;
		this.propertyAccessor = propertyAccessor;
		this.model3d = model3d;
	}

	public PropertyAccessor.PositionAccessor getPropertyAccessor() {
		return this.propertyAccessor;
	}

	@Override
	protected void setImpl(double progress) {

		Position pos = this.nextPosition(progress);
		if (pos == null) {
			return;
		}

		// Short-circuits: the scale is not applied when setting the position fails.
		if (!this.propertyAccessor.setPosition(pos) || !this.setModelScale(modelScale)) {
			this.flagLastStateInvalid();
		}
		if (progress >= 1.0) {
			this.stop();
		}
	}

	/**
	 * Great-circle interpolation inside the current segment. Returns null on the last position,
	 * which has no following point.
	 */
	protected Position nextPosition(double progress) {
		ScheduledInterpolatorEx x = (ScheduledInterpolatorEx) PlaneAnimator.timeInterpolator;
		int preIndex = x.getCurTrackIndex();
		if (preIndex >= this.posList.size() - 1) {
			return null;
		}

		return Position.interpolateGreatCircle(progress, this.posList.get(preIndex), this.posList.get(preIndex + 1));
	}

	/**
	 * Applies the interpolator's next value on every call.
	 */
	@Override
	public void next() {
		this.set(this.interpolator.nextInterpolant());
	}

	/**
	 * The same factor goes on all three axes. Any exception is reported as a failed frame.
	 */
	private boolean setModelScale(double modelScale) {
		try {
			model3d.setX(modelScale);
			model3d.setY(modelScale);
			model3d.setZ(modelScale);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
