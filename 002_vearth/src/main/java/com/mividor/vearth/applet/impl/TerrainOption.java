/*
 * Shows a World Wind terrain profile graph and arms a line builder for drawing profiles. One named
 * layer is found or created on first use and then kept in a field. The public drawTerrainProfile
 * overloads all reach the int-mode version. That version sets how the profile follows the view,
 * sets its size and length factor, then enables the layer and redraws. shutdownTerrainProfile
 * disarms the builder and hides the layer.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.figure.TerrainLineBuilder;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.TerrainProfileLayer;

import java.awt.Dimension;

public class TerrainOption {
	private EarthApplet earthApplet;

	/**
	 * Created on the first call to the no-argument drawTerrainProfile and reused after that;
	 * shutdownTerrainProfile only disarms it.
	 */
	protected TerrainLineBuilder terrainLineBuilder;

	/**
	 * Stays null until getTerrainProfileLayer fills it or the setter replaces it; after that,
	 * every call uses this cached layer.
	 */
	protected TerrainProfileLayer terrainProfileLayer = null;

	public TerrainOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	/**
	 * Looks for an existing layer named "Terrain profile graph". If the lookup throws (including a
	 * ClassCastException when the layer is another type), a new layer is built. It gets a default
	 * path from (0,-10) to (0,65) degrees and is inserted before the compass.
	 */
	private TerrainProfileLayer getTerrainProfileLayer() {
		if (this.terrainProfileLayer == null) {
			String layerName = "Terrain profile graph";
			try {
				this.terrainProfileLayer = (TerrainProfileLayer) this.earthApplet
						.getLayerOption().getLayerByName(layerName);
			} catch (Exception e) {
				this.terrainProfileLayer = new TerrainProfileLayer();
				this.terrainProfileLayer.setName(layerName);
				this.terrainProfileLayer.setEventSource(this.earthApplet
						.getCommonOption().getEW());
				this.terrainProfileLayer.setStartLatLon(LatLon.fromDegrees(0,
						-10.0));
				this.terrainProfileLayer.setEndLatLon(LatLon.fromDegrees(0,
						65.0));
				this.earthApplet.getLayerOption().insertBeforeCompass(
						this.terrainProfileLayer);
			}
			// Covers a lookup that returns null without throwing, which the catch block above
			// never sees.
			if (terrainProfileLayer == null) {
				this.terrainProfileLayer = new TerrainProfileLayer();
				this.terrainProfileLayer.setName(layerName);
				this.terrainProfileLayer.setEventSource(this.earthApplet
						.getCommonOption().getEW());
				this.terrainProfileLayer.setStartLatLon(LatLon.fromDegrees(0,
						-10.0));
				this.terrainProfileLayer.setEndLatLon(LatLon.fromDegrees(0,
						65.0));
				this.earthApplet.getLayerOption().insertBeforeCompass(
						this.terrainProfileLayer);
			}
		}
		return this.terrainProfileLayer;
	}

	/**
	 * An IllegalStateException from ending the current shape reaches the caller before the builder
	 * is armed.
	 */
	public void drawTerrainProfile() {
		try {
			this.earthApplet.getVectorGraphOption().endDrawShape();
		} catch (IllegalStateException e) {
			throw e;
		}
		if (this.terrainLineBuilder == null) {
			this.terrainLineBuilder = new TerrainLineBuilder(this.earthApplet);
		}
		this.terrainLineBuilder.setArmed(true);
	}

	public void drawTerrainProfile(String followMode, String size,
			double lengthFactor) {
		// The mode word is compared ignoring case, so "Cursor" follows the cursor and any other
		// word follows the view; the zero coordinates go unused in those modes.
		if (followMode.toLowerCase().equals("cursor")) {
			this.drawTerrainProfile(1, size,
					lengthFactor, 0, 0, 0, 0);
		} else {
			this.drawTerrainProfile(0, size, lengthFactor,
					0, 0, 0, 0);
		}
	}

	public void drawTerrainProfile(String size, double startLat,
			double startLon, double endLat, double endLon) {
		// A lengthFactor of 0 lies inside the accepted 0–2 range, so in fixed-point mode the layer
		// receives 0 and not 1.
		this.drawTerrainProfile(2, size, 0, startLat,
				startLon, endLat, endLon);
	}

	// followMode: 0 = follow view, 1 = follow cursor, 2 = fixed start/end points
	public void drawTerrainProfile(int followMode, String size,
			double lengthFactor, double startLat, double startLon,
			double endLat, double endLon) {
		switch (followMode) {
		case 0:
			this
					.getTerrainProfileLayer()
					.setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowView");
			break;

		case 1:
			this.getTerrainProfileLayer().setFollow(
					"gov.nasa.worldwind.TerrainProfileLayer.FollowCursor");
			break;

		case 2:
			// Out-of-range or identical endpoints fall back to following the view without changing
			// the stored points. For example, startLat 95 gives FollowView.
			if (Math.abs(startLat) > 90.0
					|| Math.abs(endLat) > 90.0
					|| Math.abs(startLon) > 180.0
					|| Math.abs(endLon) > 180.0 || (startLat == endLat
					&& startLon == endLon)) {
				this.getTerrainProfileLayer().setFollow(
						"gov.nasa.worldwind.TerrainProfileLayer.FollowView");
			} else {
				this.getTerrainProfileLayer().setFollow(
						"gov.nasa.worldwind.TerrainProfileLayer.FollowNone");
				this.getTerrainProfileLayer().setStartLatLon(
						LatLon.fromDegrees(startLat, startLon));
				this.getTerrainProfileLayer().setEndLatLon(
						LatLon.fromDegrees(endLat, endLon));
			}
			break;

		default:
			this
					.getTerrainProfileLayer()
					.setFollow(
							"gov.nasa.worldwind.TerrainProfileLayer.FollowView");
			break;
		}

		Dimension size1 = null;
		// Size names are matched ignoring case to width-by-height pixel sizes. Any other name
		// leaves size1 null, and that null is passed to setSize.
		if (size.equalsIgnoreCase("Small")) {
			size1 = new Dimension(250, 100);
		} else if (size.equalsIgnoreCase("Medium")) {
			size1 = new Dimension(450, 140);
		} else if (size.equalsIgnoreCase("Large")) {
			size1 = new Dimension(655, 240);
		}
		this.getTerrainProfileLayer().setSize(size1);
		// A factor outside 0–2 becomes 1. For example, 2.5 becomes 1, 1.5 is kept, and -0.1
		// becomes 1.
		if (lengthFactor > 2.0 || lengthFactor < 0.0) {
			this.getTerrainProfileLayer().setProfileLengthFactor(1);
		} else {
			this.getTerrainProfileLayer().setProfileLengthFactor(lengthFactor);
		}
		this.getTerrainProfileLayer().setEnabled(true);
		this.earthApplet.getCommonOption().getEW().redraw();
	}

	public void shutdownTerrainProfile() {
		if (this.terrainLineBuilder != null) {
			this.terrainLineBuilder.setArmed(false);
		}
		// This may create the layer just to disable it if no profile was drawn before.
		this.getTerrainProfileLayer().setEnabled(false);
		this.earthApplet.getCommonOption().getEW().redraw();
	}

	public TerrainLineBuilder getTerrainLineBuilder() {
		return terrainLineBuilder;
	}

	public void setTerrainLineBuilder(TerrainLineBuilder terrainLineBuilder) {
		this.terrainLineBuilder = terrainLineBuilder;
	}

	/**
	 * The next getTerrainProfileLayer call returns this layer as is, with no name lookup.
	 */
	public void setTerrainProfileLayer(TerrainProfileLayer terrainProfileLayer) {
		this.terrainProfileLayer = terrainProfileLayer;
	}
}
