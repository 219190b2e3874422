package com.mividor.vearth.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.Test;

/** A bad number in an initial view parameter ends init before the globe exists, as init's code does. */
class EarthAppletBadNumberTest
{
    @Test
    void badInitialLatitudeLeavesNoGlobeAndOnlyStartTellsThePage() throws Exception
    {
        EarthApplet applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(), "InitialLatitude=north");

        assertNull(applet.getEwd());
        assertNull(applet.getLayerOption());
        assertEquals(List.of("appletStart()"), JSObject.CALLS);
    }
}
