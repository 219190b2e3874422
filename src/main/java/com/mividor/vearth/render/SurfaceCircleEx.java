/*
 * Surface ellipse with equal radii, drawn only while the eye elevation lies within a min–max band,
 * with a JSON-style summary of its center and radius.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.SurfaceEllipse;

/**
 * @Description 圆
 */
public class SurfaceCircleEx extends SurfaceEllipse {

	/**
	 * Double.MIN_VALUE is positive, so by default the circle is hidden when the eye is at or below
	 * zero elevation.
	 */
	private double minVisibleDist = Double.MIN_VALUE;
	private double maxVisibleDist = Double.MAX_VALUE;

	private String backFunName;

   

	/**
	 * Construct a surface circle.
	 * 
	 * @param center
	 *            Angular position of the circle center.
	 * @param radius
	 *            Circle radius, in meters.
	 */
	public SurfaceCircleEx(Position center, double radius, int imodel) {
		// The radius is passed as both axes, which makes the ellipse a circle.
		super(center, radius, radius);
	}
	
	public SurfaceCircleEx() {
		super();
	}

	@Override
	public void render(DrawContext dc) {

		// Draws only when min ≤ eye elevation ≤ max; both bounds are inclusive.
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
		StringBuilder sb = new StringBuilder();

		sb.append("{\"id\":\"");
		sb.append(getValue("SHAPE_ID_KEY"));
		sb.append("\",\"shape\":\"");
		sb.append("Circle");
		sb.append("\",\"lat\":\"");
		sb.append(this.center.getLatitude().degrees);
		sb.append("\",\"lon\":\"");
		sb.append(this.center.getLongitude().degrees);
		sb.append("\",\"radius\":\"");
		// With the radius constructor both axes match, so the major radius is the circle radius.
		sb.append(this.getMajorRadius());
		sb.append("\"}");

		return sb.toString();
	}

}
