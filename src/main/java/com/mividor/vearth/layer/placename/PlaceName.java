/*
 * Adds JSON output to a WorldWind text label: toJson writes the escaped text and the position's
 * longitude and latitude in degrees.
 */
package com.mividor.vearth.layer.placename;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.UserFacingText;

/**
 * A place name on the globe, told to the page as JSON when it is clicked.
 */
public class PlaceName extends UserFacingText {

	public PlaceName(CharSequence text, Position position) {
		super(text, position);
	}

	public String toJson() {
		Position pos = this.getPosition();
		// Both coordinates are written inside quotes, so they come out as JSON strings, not
		// numbers.
		return "{\"name\":\"" + escapeJson(String.valueOf(this.getText())) + "\",\"longitude\":\"" + pos.getLongitude().degrees
				+ "\",\"latitude\":\"" + pos.getLatitude().degrees + "\"}";
	}

	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A quote or backslash gets a backslash in front, so a"b becomes a\"b.
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
