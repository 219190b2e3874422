package com.mividor.vearth.layer.placename;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;

import java.awt.Font;

/**
 * WorldWind's place name service for one data set of a WFS server, in square tiles of the given
 * size, cached under Earth/PlaceNames.
 */
public class PlaceNameService extends gov.nasa.worldwind.layers.placename.PlaceNameService {

	public PlaceNameService(String service, String dataset, Sector sector, Angle tileDelta, Font font) {
		super(service, dataset, "Earth/PlaceNames", sector, new LatLon(tileDelta, tileDelta), font, false);
	}
}
