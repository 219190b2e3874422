/*
 * Extends the surface polygon so it is drawn only while the eye elevation lies inside a
 * configurable band. It also carries a free callback-name string and can serialise its id and
 * outline vertices into a JSON-style string. render reads the range fields on every frame, so
 * setter changes apply from the next redraw.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SurfacePolygon扩展接口：可见距离的设置，动态shape的序列化
 * 
 */
public class SurfacePolygonEx extends SurfacePolygon {
	/**
	 * Lower bound checked against eye elevation in render. Double.MIN_VALUE is the smallest
	 * positive double, so by default an eye at elevation 0 or below hides the shape.
	 */
	private double minVisibleDist = Double.MIN_VALUE;
	private double maxVisibleDist = Double.MAX_VALUE;
	private String backFunName;

	public SurfacePolygonEx(ArrayList<Position> positions) {
		super(positions);
	}

	public SurfacePolygonEx() {
		super();
	}

	@Override
	public void render(DrawContext dc) {
		double _dist = dc.getView().getEyePosition().getElevation();

		// Both bounds are inclusive: with min 1000 and max 50000, an eye at exactly 50000 still
		// draws and one at 50001 does not.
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
	 * Every value is written as a quoted string, including the degree numbers. The id comes from
	 * the AVList key SHAPE_ID_KEY and prints as null when unset; a comma follows each vertex
	 * except the last.
	 */
	public String getShapeInfo() {
		 StringBuilder sb = new StringBuilder();
		 sb.append("{\"id\":\"");
		 sb.append(getValue("SHAPE_ID_KEY"));
		 sb.append("\",\"shape\":\"");
		 sb.append("Polygon");
		 sb.append("\",\"positions\":[");
		 Iterator<? extends LatLon> it = getLocations().iterator();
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
