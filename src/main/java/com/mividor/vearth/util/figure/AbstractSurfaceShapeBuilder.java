package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;

import javax.swing.text.JTextComponent;

/**
 * Base of the mouse-driven figure builders: holds the window, the layer, the shape being drawn and
 * the drawing settings. The constructor creates the shape (initShape) and registers the
 * subclass's mouse listeners (appendMouseListener), which act only while the builder is armed.
 */
public abstract class AbstractSurfaceShapeBuilder implements SurfaceShapeBuilder {

	protected final WorldWindow EWD;
	protected final RenderableLayer LAYER;
	protected Renderable shape;
	protected EarthApplet earthApplet;

	protected Color interiorColor = Color.red;
	protected Color borderColor = Color.blue;
	protected double opacity = 0.5;
	protected boolean isDrawBorder = true;

	protected boolean armed = false;
	/** True while a press or stroke of the current figure is in progress. */
	protected boolean active = false;
	protected boolean isContinuous = false;
	protected boolean isClear = false;
	protected boolean isSendInfo = false;
	/**
	 * VectorGraphOption.endDrawShape copies a non-temporary shape into its vector layer. Arrows and
	 * flags are drawn straight onto the layer the page chose; drawSurfaceShape sets it from isTemp.
	 */
	protected boolean shapeTemp = true;
	/** Page function that sendInfo calls with getInfo(). */
	protected String functionName = "";
	/** Text component that buildGraphInfoText writes the vertices to, when set. */
	protected JTextComponent posOutputCom = null;

	public AbstractSurfaceShapeBuilder(WorldWindow ewd, RenderableLayer layer, Renderable shape, Color interiorColor,
			Color borderColor) {
		this.EWD = ewd;
		this.LAYER = layer;
		if (interiorColor != null)
			this.interiorColor = interiorColor;
		if (borderColor != null)
			this.borderColor = borderColor;
		initShape(shape);
		appendMouseListener();
	}

	/** Sets this.shape to the given renderable, or to a new one when it is null. */
	protected abstract void initShape(Renderable shape);

	protected abstract void appendMouseListener();

	/**
	 * Great-circle distance in metres between two points given in degrees.
	 */
	protected double computeDistance(double lat1, double lon1, double lat2, double lon2) {
		return LatLon.greatCircleDistance(LatLon.fromDegrees(lat1, lon1), LatLon.fromDegrees(lat2, lon2)).radians
				* EWD.getModel().getGlobe().getRadius();
	}

	/**
	 * Arming puts the shape on the layer when it is not there yet, so the figure shows while it is
	 * drawn.
	 */
	public void setArmed(boolean armed) {
		this.armed = armed;
		if (armed && shape != null && LAYER != null) {
			for (Renderable r : LAYER.getRenderables())
				if (r == shape)
					return;
			LAYER.addRenderable(shape);
		}
	}

	public boolean isArmed() {
		return armed;
	}

	public Renderable getShape() {
		return shape;
	}

	public RenderableLayer getLayer() {
		return LAYER;
	}

	public void setShapeTemp(boolean shapeTemp) {
		this.shapeTemp = shapeTemp;
	}

	public boolean isShapeTemp() {
		return shapeTemp;
	}

	public void setSendInfo(boolean isSendInfo) {
		this.isSendInfo = isSendInfo;
	}

	public boolean isSendInfo() {
		return isSendInfo;
	}

	public void setInteriorColor(Color rgb) {
		this.interiorColor = rgb;
	}

	public Color getInteriorColor() {
		return interiorColor;
	}

	public void setBorderColor(Color rgb) {
		this.borderColor = rgb;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setInteriorOpacity(double value) {
		this.opacity = value;
	}

	public double getInteriorOpacity() {
		return opacity;
	}

	public void setDrawBorder(boolean isDrawBorder) {
		this.isDrawBorder = isDrawBorder;
	}

	public boolean isDrawBorder() {
		return isDrawBorder;
	}

	public void setLineWidth(double value) {
		if (shape instanceof Polyline)
			((Polyline) shape).setLineWidth(value);
		else if (shape instanceof SurfaceShape)
			((SurfaceShape) shape).getAttributes().setOutlineWidth(value);
	}

	/** Hands the figure's information to the page function named by functionName. */
	public void sendInfo() {
		if (earthApplet != null)
			earthApplet.callJavascript(functionName, getInfo());
	}

	public void setVeJApplet(EarthApplet veJApplet) {
		this.earthApplet = veJApplet;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getSurfaceShapeType() {
		return shape == null ? null : shape.getClass().getSimpleName();
	}

	public void setContinuous(boolean isContinuous) {
		this.isContinuous = isContinuous;
	}

	public boolean isContinuous() {
		return isContinuous;
	}

	public void setClear(boolean clear) {
		this.isClear = clear;
	}

	public boolean isClear() {
		return isClear;
	}

	public JTextComponent getPosOutputCom() {
		return posOutputCom;
	}

	public void setPosOutputCom(JTextComponent posOutputCom) {
		this.posOutputCom = posOutputCom;
	}
}
