/*
 * Extends the surface quad with an eye-elevation visibility band, a callback name and JSON-style
 * serialisation, adding width, height and heading to the output. The corner locations it writes
 * are computed on the globe of the canvas given to the constructor. That canvas must therefore be
 * non-null and have a model before getShapeInfo is called.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.SurfaceQuad;

import java.util.Iterator;

/**
 * SurfaceQuad扩展接口：可见距离的设置，动态shape的序列化
 * 
 */
public class SurfaceRectEx extends SurfaceQuad {
	private double minVisibleDist = Double.MIN_VALUE;
	private double maxVisibleDist = Double.MAX_VALUE;
	private String backFunName;
	/**
	 * Used only to reach the globe when getShapeInfo computes the corners.
	 */
	private WorldWindowGLCanvas wwc;
	public SurfaceRectEx(WorldWindowGLCanvas wwc, Position center, double width, double height,
			Angle heading) {
		super(center, width, height, heading);
		this.wwc = wwc;
	}

	public SurfaceRectEx(WorldWindowGLCanvas wwc) {
		super();
		this.wwc = wwc;
	}

	@Override
	public void render(DrawContext dc) {
		double _dist = dc.getView().getEyePosition().getElevation();

		// Drawing is skipped outside the inclusive range [min, max] of eye elevation. The default
		// min, Double.MIN_VALUE, is the smallest positive double, so an eye at or below elevation
		// 0 hides the quad.
		if (_dist < getMinVisibleDist() || _dist > getMaxVisibleDist()) {
			return;
		}
		super.render(dc);
	}

	public String getBackFunName() {
		return backFunName;
	}

	public void setBackFunName(String backFunName) {
		this.backFunName = backFunName;
	}

	public double getMinVisibleDist() {
		return minVisibleDist;
	}

	public void setMinVisibleDist(double minVisibleDist) {
		this.minVisibleDist = minVisibleDist;
	}

	public double getMaxVisibleDist() {
		return maxVisibleDist;
	}

	public void setMaxVisibleDist(double maxVisibleDist) {
		this.maxVisibleDist = maxVisibleDist;
	}
	
	/**
	 * Width, height and heading are written as quoted strings, heading through Angle's toString
	 * rather than as bare degrees. The id prints as null when SHAPE_ID_KEY is unset.
	 */
	public String getShapeInfo() {
		 StringBuilder sb = new StringBuilder();
		 sb.append("{\"id\":\"");
		 sb.append(getValue("SHAPE_ID_KEY"));
		 sb.append("\",\"shape\":\"");
		 sb.append("Rectangle");
		 sb.append("\",\"width\":\"");
		 sb.append(getWidth());
		 sb.append("\",\"height\":\"");
		 sb.append(getHeight());
		 sb.append("\",\"heading\":\"");
		 sb.append(getHeading());
		 sb.append("\",\"positions\":[");
		 // Corners come from the quad's center, size and heading evaluated on the current globe,
		 // not from stored positions.
		 Iterator<? extends LatLon> it = getLocations(wwc.getModel().getGlobe()).iterator();
		 while(it.hasNext() ){
			 LatLon loc = it.next();
			 sb.append("{");
			 sb.append("\"lat\":\"");
			 sb.append(loc.getLatitude().getDegrees());
			 sb.append("\",\"lon\":\"");
			 sb.append(loc.getLongitude().getDegrees());
			 if (!it.hasNext()) {
				 sb.append("\"}");
			 } else {
				 sb.append("\"},");
			 }		 
		 }	
		 sb.append("]}");
		 return sb.toString(); 
		 
	}

}
