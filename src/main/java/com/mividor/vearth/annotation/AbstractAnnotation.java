package com.mividor.vearth.annotation;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Frustum;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GlobeAnnotation;

import java.awt.Rectangle;

/**
 * A WorldWind globe annotation with an id, the name of its layer, its own visibility and the
 * screen area it took in the last frame.
 */
public abstract class AbstractAnnotation extends GlobeAnnotation implements Annotation {
	// The annotation point in model coordinates, the drawn frame and the frame with its anchor
	// point, all from the last frame drawn.
	protected Vec4 placePoint;
	protected Rectangle screenRect;
	protected Rectangle screenExtent;

	private String id = "";
	private String layerName = "";
	private boolean visible = true;
	private boolean custom = true;

	public AbstractAnnotation() {
		super("", Position.ZERO);
	}

	@Override
	public AnnotationAttributes getAttributes() {
		// WorldWind's constructors read the attributes before this class could set its own.
		if (!(this.attributes instanceof AnnotationAttributes))
			this.attributes = new AnnotationAttributes();
		return (AnnotationAttributes) this.attributes;
	}

	@Override
	protected void doRenderNow(DrawContext dc) {
		if (this.isVisible())
			super.doRenderNow(dc);
	}

	/**
	 * Whether the annotation's point lies between the near and far planes and its screen extent
	 * meets the viewport, or the pick frustums while picking.
	 */
	protected boolean intersectsFrustum(DrawContext dc) {
		View view = dc.getView();
		Frustum frustum = view.getFrustumInModelCoordinates();
		if (placePoint != null
				&& (frustum.getNear().distanceTo(placePoint) < 0 || frustum.getFar().distanceTo(placePoint) < 0))
			return false;
		if (dc.isPickingMode())
			return dc.getPickFrustums().intersectsAny(screenExtent);
		return view.getViewport().intersects(screenExtent);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}
}
