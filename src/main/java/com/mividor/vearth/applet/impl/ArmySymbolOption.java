/*
 * Supplies the renderable layer for army symbols, looking it up by name and, when it is absent,
 * creating it and inserting it before the compass.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.layers.RenderableLayer;

public class ArmySymbolOption {
	
	private EarthApplet earthApplet = null;
	
	public ArmySymbolOption(EarthApplet earthApplet) {
		
		this.setEarthApplet(earthApplet);
	}
	
	public RenderableLayer getArmySymbolLayer(String layerName) {
		
		// A null or blank name falls back to a fixed name taken from SurfaceShapeOption.
		if(layerName == null || "".equals(layerName.trim())) {
			layerName = "com.mividor.vearth.applet.impl.SurfaceShapeOption.SurfaceShapeLayer";
		}
		
		// A layer of another type registered under this name makes the cast throw.
		RenderableLayer layer = (RenderableLayer) this.earthApplet.getLayerOption().getLayerByName(layerName);
		
		if (layer == null) {
			
			layer = new RenderableLayer();
			layer.setName(layerName);

			this.earthApplet.getLayerOption().insertBeforeCompass(layer);
		}		

		return layer;
	}

	public void setEarthApplet(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	public EarthApplet getEarthApplet() {
		return earthApplet;
	}

}
