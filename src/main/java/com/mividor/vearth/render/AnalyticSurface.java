package com.mividor.vearth.render;

import gov.nasa.worldwind.geom.Extent;
import gov.nasa.worldwind.render.DrawContext;

/**
 * worldwindx's AnalyticSurface with an id and a name to find it by, a legend drawn along with it,
 * and a minimum screen size below which the surface is not drawn.
 */
public class AnalyticSurface extends gov.nasa.worldwindx.examples.analytics.AnalyticSurface {
	protected String id;
	protected String name;
	protected AnalyticSurfaceLegend analyticSurfaceLegend;
	/** Pixels the surface must span on screen to be drawn. */
	protected int surfaceMinScreenSize = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAnalyticSurfaceLegend(AnalyticSurfaceLegend legend) {
		this.analyticSurfaceLegend = legend;
	}

	public void setSurfaceMinScreenSize(int size) {
		this.surfaceMinScreenSize = size;
	}

	protected boolean isLargeEnough(DrawContext dc) {
		Extent extent = getExtent(dc);
		return extent == null || extent.getProjectedArea(dc.getView()) >= (double) surfaceMinScreenSize * surfaceMinScreenSize;
	}

	@Override
	public void preRender(DrawContext dc) {
		if (isLargeEnough(dc))
			super.preRender(dc);
	}

	@Override
	public void render(DrawContext dc) {
		if (isLargeEnough(dc))
			super.render(dc);
		if (analyticSurfaceLegend != null && isVisible())
			analyticSurfaceLegend.render(dc);
	}
}
