/*
 * Surface polyline that draws only while the eye elevation lies inside a configurable band, and
 * can describe itself as a JSON-style string.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.SurfacePolyline;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description 线
 */
public class PolylineEx extends  SurfacePolyline {



	/**
	 * Double.MIN_VALUE is the smallest positive double, so by default an eye at or below zero
	 * elevation hides the line.
	 */
	private double minVisibleDist = Double.MIN_VALUE;
	private double maxVisibleDist = Double.MAX_VALUE;

	private String backFunName;

	public PolylineEx(ArrayList<Position> ps	) {
		super(ps);
	}


	@Override
	public void render(DrawContext dc) {

		// Both bounds are inclusive: the line is drawn when min ≤ elevation ≤ max.
		double alt = dc.getView().getEyePosition().getElevation();

		if (alt < this.getMinVisibleDist()) {
			return;
		} else if (alt > this.getMaxVisibleDist()) {
			return;
		} else {

			super.render(dc);
		}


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
	 * 获取形状的其他信息
	 * 
	 * @return
	 */
	public String getShapeInfo() {
		// Builds {"id":"…","shape":"Polyline","positions":[{"lat":"…","lon":"…"},…]} with every
		// number quoted. The id is the value stored under "SHAPE_ID_KEY".
		StringBuilder sb = new StringBuilder();
		sb.append("{\"id\":\"");
		sb.append(getValue("SHAPE_ID_KEY"));
		sb.append("\",\"shape\":\"");
		sb.append("Polyline");
		sb.append("\",\"positions\":[");

		for (Iterator<? extends LatLon> it = this.getLocations().iterator(); it.hasNext();) {
			LatLon curPoint = it.next();
			sb.append("{");
			sb.append("\"lat\":\"");
			sb.append(curPoint.getLatitude().getDegrees());
			sb.append("\",\"lon\":\"");
			sb.append(curPoint.getLongitude().getDegrees());

			// Commas go only between elements, so the last position closes without one.
			if (!it.hasNext()) {
				sb.append("\"}");
			} else {
				sb.append("\"},");
			}

		}

		sb.append("]}");

		return sb.toString();
	}
	
	/**
	 * Uses the first location, or LatLon.ZERO when there are none.
	 */
	public LatLon computeRefernceCenterLatLon() {

		Iterator<? extends LatLon> it = this.getLocations().iterator();
		if (it.hasNext()) {

			return it.next();
		}


		return LatLon.ZERO;
	}
	
	
	

}
