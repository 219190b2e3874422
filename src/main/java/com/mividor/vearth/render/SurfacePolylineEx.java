/*
 * A surface polyline that draws only while the eye elevation lies within a set range, checked
 * before each render is handed to SurfacePolyline, and that can export its locations as a JSON
 * string.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.SurfacePolyline;

import java.util.ArrayList;
import java.util.Iterator;

public class SurfacePolylineEx extends SurfacePolyline {

	 /**
	  * Double.MIN_VALUE is the smallest positive double, so by default an eye at elevation 0 or
	  * below hides the line.
	  */
	 private double minVisibleDist = Double.MIN_VALUE; // 当前折线的最小显示距离
     private double maxVisibleDist = Double.MAX_VALUE; // 当前折线的最大显示距离
     private String backFunName;
	public SurfacePolylineEx(ArrayList<Position> pathPositions) {
		super(pathPositions);
	}
	
	@Override
	public void render(DrawContext dc) {
		double viewAlt = dc.getView().getEyePosition().getElevation();
		
		// Both bounds are inclusive: the line shows when min <= eye elevation <= max.
		if ((viewAlt < this.getMinVisibleDist()) || (viewAlt > this.getMaxVisibleDist()))
            return;
		super.render(dc);
	}

	 public String  getBackFunName() {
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
	 * 获取图形信息，并生成json
	 * @return
	 */
	public String getShapeInfo(){
		StringBuilder buffer = new StringBuilder();
		// Values go in unescaped; a missing SHAPE_ID_KEY value is written as null inside the
		// quotes.
		buffer.append("{\"id\":\"").append(this.getValue("SHAPE_ID_KEY")).append("\",");
		buffer.append("\"shape\":\"").append("Polyline").append("\",");
		buffer.append("\"positions\":[");
		Iterator<? extends LatLon> locatIt = this.getLocations().iterator();
		while(locatIt.hasNext()){
			LatLon pos = locatIt.next();
			buffer.append("{");
			buffer.append("\"lat\":\"").append(pos.getLatitude().getDegrees()).append("\",");
			buffer.append("\"lon\":\"").append(pos.getLongitude().getDegrees());
			// The last position gets no trailing comma, giving e.g.
			// {"id":"a","shape":"Polyline","positions":[{"lat":"30.0","lon":"120.0"}]}, with
			// numbers quoted; no locations gives an empty array.
			if(!locatIt.hasNext()){
				buffer.append("\"}");
			}else{
				buffer.append("\"},");
			}
		}
		buffer.append("]}");
		return buffer.toString();
	}
	
	/**
	 * 以第一个位置作为参考中心点，无位置时返回 LatLon.ZERO
	 * @return
	 */
	public LatLon computeRefernceCenterLatLon(){
		LatLon centerLatLon = LatLon.ZERO;
		Iterator<? extends LatLon> locatIt = this.getLocations().iterator();
		if(locatIt.hasNext()){
			LatLon pos = locatIt.next();
			centerLatLon = pos;
		}
		return centerLatLon;
	}
	
}
