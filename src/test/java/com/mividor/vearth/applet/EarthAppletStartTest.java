/*
 * Launches EarthApplet with latitude, longitude and exaggeration parameters. It then checks the
 * layers the model holds, the calls the page received, and the view those parameters produced.
 * Finally it closes the applet and checks the last call to the page.
 */
package com.mividor.vearth.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.util.ArrayList;
import java.util.List;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.Test;

/** Starts EarthApplet through the launcher, as the README does, and closes it as a user would. */
class EarthAppletStartTest
{
    @Test
    void startsWithTheConfiguredLayersTellsThePageAndTakesItsParameters() throws Exception
    {
        EarthApplet applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(),
            "InitialLatitude=30", "InitialLongitude=114", "VerticalExaggeration=2");

        List<String> names = new ArrayList<String>();
        for (Layer layer : applet.getEwd().getModel().getLayers())
        {
            names.add(layer.getName());
        }
        // containsAll lets extra layers and any order pass; the message shows the names actually
        // found.
        assertTrue(names.containsAll(List.of("StarsLayer", "SkyGradientLayer", "BMNGOneImage", "WorldMapLayer",
            "ScalebarLayer", "ViewControlsLayer")), names.toString());
        // JSObject.CALLS records each call made to the page; by this point exactly two
        // appletStart() calls are expected.
        assertEquals(List.of("appletStart()", "appletStart()"), JSObject.CALLS);

        Position center = ((OrbitView) applet.getEwd().getView()).getCenterPosition();
        assertEquals(30, center.getLatitude().degrees, 1e-6);
        assertEquals(114, center.getLongitude().degrees, 1e-6);
        assertEquals(2, applet.getEwd().getSceneController().getVerticalExaggeration(), 0);

        // Closing must leave appletStop() as the most recent page call.
        AppletLauncher.close(applet);
        assertEquals("appletStop()", JSObject.CALLS.get(JSObject.CALLS.size() - 1));
    }
}
