package com.mividor.vearth.util;

import gov.nasa.worldwind.WorldWindow;

/**
 * Flies the view to the location clicked on a picked object of the given class (the applets pass
 * WorldMapLayer.class): worldwindx's ClickAndGoSelectListener.
 */
public class ClickAndGoSelectListener extends gov.nasa.worldwindx.examples.ClickAndGoSelectListener {

	public ClickAndGoSelectListener(WorldWindow wwd, Class<?> pickedObjClass) {
		super(wwd, pickedObjClass);
	}
}
