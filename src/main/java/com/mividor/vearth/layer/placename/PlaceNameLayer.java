package com.mividor.vearth.layer.placename;

import gov.nasa.worldwind.layers.placename.PlaceNameServiceSet;

/**
 * WorldWind's place name layer showing the names of one service.
 */
public class PlaceNameLayer extends gov.nasa.worldwind.layers.placename.PlaceNameLayer {

	public PlaceNameLayer(PlaceNameService service) {
		super(serviceSet(service));
	}

	private static PlaceNameServiceSet serviceSet(PlaceNameService service) {
		PlaceNameServiceSet set = new PlaceNameServiceSet();
		set.addService(service, false);
		return set;
	}
}
