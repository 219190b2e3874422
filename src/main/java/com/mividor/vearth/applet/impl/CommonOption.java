/*
 * Holds the applet and its WorldWind canvas, and gives the other option classes shared helpers:
 * view access, URL completion against the code base, and parsing of positions, colors and sectors
 * from loosely checked script input. The view getters throw IllegalStateException when no suitable
 * view is present. The parse methods fall back to view or default values, while parseSector
 * returns null on bad bounds.
 */
package com.mividor.vearth.applet.impl;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Color;

import javax.swing.JApplet;

public class CommonOption {
	private JApplet applet = null;
	private WorldWindowGLCanvas ewd;

	public CommonOption(JApplet theApplet, WorldWindowGLCanvas wwj) {
		applet = theApplet;
		ewd = wwj;
	}

	public WorldWindowGLCanvas getEW() {
		return ewd;
	}

	public void setEW(WorldWindowGLCanvas thisEWD) {
		// Only the first canvas is kept; later calls are ignored once one is set.
		if (ewd == null) {
			ewd = thisEWD;
		}
	}

	public View getView() {
		if (ewd.getView() == null) {
			throw new IllegalStateException("无法获取相对视点");
		}
		return ewd.getView();
	}

	public OrbitView getOrbitView() {
		if (ewd.getView() != null && ewd.getView() instanceof OrbitView) {
			return (OrbitView) ewd.getView();
		}
		throw new IllegalStateException("无法获取相对视点");
	}

	public String parseUrl(final String url) {
		if (url == null || url.trim().length() < 1) {
			return null;
		}

		String innerUrl = "";
		if (!url.toLowerCase().startsWith("http")) {
			String appCodeBase = String.valueOf(applet.getCodeBase());
			String url2 = url.startsWith("/") ? url.substring(1) : url;
			innerUrl = appCodeBase + url2;
		} else {
			innerUrl = url;
		}

		if (innerUrl.indexOf("?") > 0 && !innerUrl.endsWith("?") && !innerUrl.endsWith("&")) {
			innerUrl = innerUrl + "&";
		} else if (innerUrl.indexOf("?") < 0) {
			innerUrl = innerUrl + "?";
		}

		return innerUrl;
	}

	public Position parsePosition(double latitude, double longitude, double altitude) {
		OrbitView orbitView = this.getOrbitView();

		latitude = Double.isNaN(latitude) || Math.abs(latitude) > 90 ? orbitView.getCenterPosition().getLatitude()
				.getDegrees() : latitude;
		longitude = Double.isNaN(longitude) || Math.abs(longitude) > 180 ? orbitView.getCenterPosition().getLongitude()
				.getDegrees() : longitude;

		// Altitude is converted to height above the terrain at that point: an altitude of 1500
		// over an elevation of 1200 gives 300, and a NaN or at-or-below-ground altitude gives 0.
		double elevation = this.getEW().getModel().getGlobe()
				.getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
		altitude = Double.isNaN(altitude) || altitude <= elevation ? 0 : altitude - elevation;

		return Position.fromDegrees(latitude, longitude, altitude);
	}

	public Color parseColor(Object oColor, Color defaultValue) {
		// Yellow is the fallback when no default is given.
		Color color = defaultValue == null ? Color.yellow : defaultValue;

		if (oColor == null) {
			return color;
		}

		if (oColor instanceof Color) {
			color = (Color) oColor;
		} else if (oColor instanceof String) {
			if ("".equals(oColor)) {
				return defaultValue == null ? color : defaultValue;
			}

			String sc = (String) oColor;
			try {
				// Color.decode accepts forms such as "#FF8800" or "0xFF8800". A failure keeps the
				// fallback, and the ten color names below then override either result.
				color = Color.decode(sc);
			} catch (Exception e) {
			}

			if (sc.equalsIgnoreCase("red")) {
				color = Color.red;
			}
			if (sc.equalsIgnoreCase("black")) {
				color = Color.black;
			}
			if (sc.equalsIgnoreCase("blue")) {
				color = Color.blue;
			}
			if (sc.equalsIgnoreCase("yellow")) {
				color = Color.yellow;
			}
			if (sc.equalsIgnoreCase("green")) {
				color = Color.green;
			}
			if (sc.equalsIgnoreCase("cyan")) {
				color = Color.cyan;
			}
			if (sc.equalsIgnoreCase("gray")) {
				color = Color.gray;
			}
			if (sc.equalsIgnoreCase("orange")) {
				color = Color.orange;
			}
			if (sc.equalsIgnoreCase("pink")) {
				color = Color.pink;
			}
			if (sc.equalsIgnoreCase("white")) {
				color = Color.white;
			}
		} else {
			// Any other object type yields the fallback.
			color = defaultValue == null ? color : defaultValue;
		}

		return color;
	}

	public Sector parseSector(double minLat, double minLng, double maxLat, double maxLng) {
		// Any bound outside ±90 latitude or ±180 longitude returns null instead of a sector.
		if (Math.abs(minLat) > 90 || Math.abs(maxLat) > 90 || Math.abs(minLng) > 180 || Math.abs(maxLng) > 180) {
			return null;
		}

		// Reversed bounds are swapped, so minLat 40 with maxLat 30 gives a sector from 30 to 40.
		if (maxLat < minLat) {
			double dTemp = maxLat;
			maxLat = minLat;
			minLat = dTemp;
		}
		if (maxLng < minLng) {
			double dTemp = maxLng;
			maxLng = minLng;
			minLng = dTemp;
		}

		return Sector.fromDegrees(minLat, maxLat, minLng, maxLng);
	}
}
