package com.mividor.vearth.url;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.wms.WMSTiledImageLayer;

/**
 * Tile URLs of the WMS layers LayerFactory configures (service URL, layer names, image format):
 * WorldWind's WMS GetMap URL builder.
 */
public class BasicUrlBuilder extends WMSTiledImageLayer.URLBuilder {

    public BasicUrlBuilder(AVList params) {
        super(params);
    }
}
