/*
 * Supplies the accessors the track animators write through; each wraps a view and a model and
 * copies an angle or position onto the model, returning false instead of throwing when a write
 * fails. Readers take their values from the view (heading, pitch or eye position), while writers
 * update the ModelLocation or, for roll, the COLLADA root. The static factories are the only way
 * to get instances from outside the package, since the constructors have package access.
 */
package com.mividor.vearth.navigation.max.planeNavi;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.PropertyAccessor;

/**
 * 
 * 类名：PlanePropertyAccessor
 * 描述：轨迹动画-全局属性变化
 */
public class PlanePropertyAccessor {
	public static PropertyAccessor.AngleAccessor createHeadingAccessor(View view, ModelLocation model3d) {
		return new PlaneHeadingAccessor(view, model3d);
	}

	public static PropertyAccessor.AngleAccessor createPitchAccessor(View view, ModelLocation model3d) {
		return new PlanePitchAccessor(view, model3d);
	}

	public static PropertyAccessor.PositionAccessor createPositionAccessor(View view, ModelLocation model3d) {
		return new PositionAccessor(view, model3d);
	}

	public static PropertyAccessor.AngleAccessor createRollAccessor(View view, ColladaController colladaController) {
		return new PlaneRollAccessor(view, colladaController);
	}

	/**
	 * Modifies the roll of a COLLADA model's root.
	 */
	public static class PlaneRollAccessor implements PropertyAccessor.AngleAccessor {
		protected View view;
		protected ColladaController colladaController;

		PlaneRollAccessor(View view, ColladaController colladaController) {
			this.view = view;
			this.colladaController = colladaController;
		}

		/** {@inheritDoc} */
		public final Angle getAngle() {
			// Reads the view's heading although the writer sets roll.
			if (this.view == null)
				return null;

			return this.view.getHeading();
		}

		/** {@inheritDoc} */
		public final boolean setAngle(Angle heading) {
			// The view is required even though only the COLLADA root is written.
			if (this.view == null || heading == null)
				return false;

			try {
				this.colladaController.getColladaRoot().setRoll(heading);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Modifies a model's heading from the view's heading.
	 */
	public static class PlaneHeadingAccessor implements PropertyAccessor.AngleAccessor {
		protected View view;
		protected ModelLocation model3d;

		PlaneHeadingAccessor(View view, ModelLocation model3d) {
			this.view = view;
			this.model3d = model3d;

		}

		/** {@inheritDoc} */
		public final Angle getAngle() {
			if (this.view == null)
				return null;

			return this.view.getHeading();
		}

		/** {@inheritDoc} */
		public boolean setAngle(Angle heading) {

			// Through the AngleAccessor interface this always reports failure; the two-argument
			// overload performs the write.
			return false;
		}

		public final boolean setAngle(Angle heading, double compassNorthSpan) {
			if (this.view == null || heading == null)
				return false;

			try {
				// Example: compassNorthSpan 90 and view heading 30 give a model heading of 60
				// degrees.
				this.model3d.setHeading(compassNorthSpan - 1 * this.view.getHeading().degrees);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Copies a pitch angle onto the model in degrees and reads the current pitch from the view.
	 */
	public static class PlanePitchAccessor implements PropertyAccessor.AngleAccessor {
		/** View the pitch is read from. May be null. */
		protected View view;
		protected ModelLocation model3d;

		PlanePitchAccessor(View view, ModelLocation model3d) {
			this.view = view;
			this.model3d = model3d;

		}

		/** {@inheritDoc} */
		public final Angle getAngle() {
			if (this.view == null)
				return null;

			return this.view.getPitch();
		}

		/** {@inheritDoc} */
		public final boolean setAngle(Angle pitch) {
			// A null view makes the write fail even though only the model changes.
			if (this.view == null || pitch == null)
				return false;

			try {
				this.model3d.setPitch(pitch.degrees);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Modifies a model's position.
	 */
	public static class PositionAccessor implements PropertyAccessor.PositionAccessor {
		/** View the eye position is read from. May be null. */
		protected View view;
		protected ModelLocation model3d;

		PositionAccessor(View view, ModelLocation model3d) {
			this.view = view;
			this.model3d = model3d;

		}

		/** {@inheritDoc} */
		public Position getPosition() {
			if (this.view == null)
				return null;

			return this.view.getEyePosition();
		}

		/** {@inheritDoc} */
		public boolean setPosition(Position position) {
			if (this.view == null || position == null)
				return false;
			// Latitude and longitude are stored in degrees and elevation as given by the position.
			try {
				this.model3d.setLat(position.latitude.degrees);
				this.model3d.setLon(position.longitude.degrees);
				this.model3d.setEle(position.elevation);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
