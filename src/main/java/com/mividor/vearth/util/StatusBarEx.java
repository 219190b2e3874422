package com.mividor.vearth.util;

import gov.nasa.worldwind.util.StatusBar;

/**
 * The applets' status bar: WorldWind's StatusBar (position, elevation and network status of the
 * WorldWindow given to setEventSource).
 */
public class StatusBarEx extends StatusBar {
	private static final long serialVersionUID = 1L;
}
