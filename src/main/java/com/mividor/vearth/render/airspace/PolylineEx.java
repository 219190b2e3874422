/*
 * Extends the library polyline so it is drawn only while the eye elevation lies inside a set
 * range; otherwise it renders as its parent does. A name string is kept alongside for callers to
 * read.
 */
package com.mividor.vearth.render.airspace;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Polyline;

import java.util.ArrayList;

public class PolylineEx extends Polyline{
	private double minVisibleDist = Double.MIN_VALUE;
	private double maxVisibleDist = Double.MAX_VALUE;
	
	private String backFunName;
	
	public PolylineEx(ArrayList<Position> positions){
		super(positions);
	}
	public void render(DrawContext dc){
		// The eye elevation is the value tested; the default minimum Double.MIN_VALUE is the
		// smallest positive double, so an elevation of zero or below falls under it and nothing is
		// drawn.
		double dist = dc.getView().getEyePosition().getElevation();
		if(dist < getMinVisibleDist() || dist > getMaxVisibleDist()){
			return ;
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
	
}
