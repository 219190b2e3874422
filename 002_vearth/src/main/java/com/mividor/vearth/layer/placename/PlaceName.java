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
		return "{\"name\":\"" + this.getText() + "\",\"longitude\":\"" + pos.getLongitude().degrees
				+ "\",\"latitude\":\"" + pos.getLatitude().degrees + "\"}";
	}
}
