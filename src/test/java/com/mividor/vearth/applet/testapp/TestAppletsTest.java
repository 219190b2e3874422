/*
 * Launches every test applet in turn in one JVM and checks the start-up they share. The first five
 * layers come in a fixed order, WorldMapLayer appears exactly once, and CrossLayer is present only
 * with the NoBasicLayers config. The page must receive appletStart(), and the bar at PAGE_END must
 * hold the expected number of buttons. Each "button:layer:state" entry then presses that bar
 * button on the event thread and compares the named layer against the state helper's summary.
 * Presses within one row build on each other, and each applet is closed before the next is
 * launched.
 */
package com.mividor.vearth.applet.testapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.applet.EarthAppletTest;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.Test;

/** Each test applet starts through the launcher, one after the other in one JVM as in a browser. */
class TestAppletsTest
{
    /**
     * Passed only to EarthApplet_Capture. The CrossLayer check expects that layer exactly when
     * this parameter is given.
     */
    private static final String NO_BASIC_LAYERS = "WebConfigPath=src/test/resources/com/mividor/vearth/applet/testapp/NoBasicLayers.xml";

    /** "absent", "off", the number of shapes or annotations it holds, or "on". */
    private static String state(EarthApplet applet, String name)
    {
        // The checks run in a fixed order: a missing layer comes first, then a disabled one, then
        // counts by type. An enabled RenderableLayer with no shapes therefore gives "0", not
        // "off".
        Layer layer = applet.getLayerOption().getLayerByName(name);
        if (layer == null)
            return "absent";
        if (!layer.isEnabled())
            return "off";
        if (layer instanceof RenderableLayer)
            return "" + ((RenderableLayer) layer).getNumRenderables();
        if (layer instanceof AnnotationLayer)
            return "" + ((java.util.Collection<?>) ((AnnotationLayer) layer).getAnnotations()).size();
        // Enabled layers of any other type only report "on".
        return "on";
    }

    @Test
    void everyTestAppletStartsWithGlobeAndButtonBarAndItsButtonsAct() throws Exception
    {
        // In each row, index 0 is the class, 1 the launch parameter and 2 the button count, and
        // every later entry is a press in order. For example, "0:annotationLayer:1" then
        // "3:annotationLayer:0" expects one annotation after button 0 and none after button 3.
        Object[][] applets = {
            // applet, parameter, buttons on the bar, then "button:layer:its state after the press"
            {EarthAppletTest.class, "", 9, "0:layer2:1"},
            {CopyOfEarthApplet_Test.class, "", 8, "4:test:1"},
            {EarthAppletAnnotation.class, "", 9, "0:annotationLayer:1", "3:annotationLayer:0"},
            {EarthAppletBase.class, "", 9},
            {EarthAppletCloud.class, "", 4, "0:ttt:on", "2:ttt:off"},
            {EarthAppletIconLayer.class, "", 9, "0:iconLayerName:2", "3:iconLayerName:off", "4:iconLayerName:2"},
            {EarthAppletLabel.class, "", 9, "0:Labels:1", "1:Labels:0"},
            {EarthAppletLayer.class, "", 9, "0:EarthTDTYX_256:on", "1:EarthTDTYX_256:absent"},
            {EarthAppletLegendLayer.class, "", 9, "0:iconLayerName:2", "2:iconLayerName:0"},
            {EarthAppletSlop.class, "", 9},
            {EarthAppletSurfaceIMG.class, "", 9, "0:tempSurfaceImageLayerName:1", "1:tempSurfaceImageLayerName:0"},
            {EarthAppletTerrain.class, "", 9, "1:Terrain profile graph:on", "4:Terrain profile graph:off"},
            {EarthAppletTestDae.class, "", 5},
            {EarthApplet_3dMaxTest.class, "", 8},
            {EarthApplet_Capture.class, NO_BASIC_LAYERS, 1},
            {EarthApplet_NavigateTest.class, "", 9, "1:tttt:1"},
            {EarthApplet_NewVectorGraphTest.class, "", 8, "0:layerName1:1", "3:layerName1:0"},
            {EarthApplet_TestDae.class, "", 8},
            {PlaceMark_Applet.class, "", 8},
            {SlopAnalyse_Applet.class, "", 9},
            {SpaceShape_Applet.class, "", 9, "2:linelayer:1", "3:linelayer:0"},
            {SpatialAnalyse_Applet.class, "", 9},
            {SurfaceShape_Applet.class, "", 13, "7:fff:1"},
        };
        for (Object[] a : applets)
        {
            String name = ((Class<?>) a[0]).getSimpleName();
            // Cleared before the launch, so appletStart() must come from this applet and not from
            // an earlier one.
            JSObject.CALLS.clear();
            EarthApplet applet = (EarthApplet) AppletLauncher.launch(((Class<?>) a[0]).getName(), (String) a[1]);

            List<String> layers = new ArrayList<String>();
            for (Layer layer : applet.getEwd().getModel().getLayers())
                layers.add(layer.getName());
            // subList throws if an applet has fewer than five layers, which fails the test with
            // that exception and not with the message.
            assertEquals(List.of("StarsLayer", "SkyGradientLayer", "BMNGOneImage", "WorldMapLayer", "ScalebarLayer"),
                layers.subList(0, 5), name);
            assertEquals(1, Collections.frequency(layers, "WorldMapLayer"), name + layers);
            assertEquals(a[1].equals(NO_BASIC_LAYERS), layers.contains("CrossLayer"), name + layers);
            assertTrue(JSObject.CALLS.contains("appletStart()"), name);
            // Assumes the content pane uses a BorderLayout whose PAGE_END component is a
            // TestBtnBar. Any other layout or component fails the cast.
            TestBtnBar bar = (TestBtnBar) ((BorderLayout) applet.getContentPane().getLayout())
                .getLayoutComponent(BorderLayout.PAGE_END);
            assertEquals(a[2], bar.getComponentCount(), name);

            // One synchronous redraw runs before the first press, so every button acts on a globe
            // that has already drawn.
            SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
            for (int i = 3; i < a.length; i++)
            {
                // Entries split on ":", so layer names may contain spaces, as in "Terrain profile
                // graph", but no colons.
                String[] press = ((String) a[i]).split(":");
                AbstractButton button = (AbstractButton) bar.getComponent(Integer.parseInt(press[0]));
                // The presses are not reset between entries. Each expected state includes the
                // effect of the earlier presses in the same row.
                SwingUtilities.invokeAndWait(() -> button.doClick(0));
                assertEquals(press[2], state(applet, press[1]), name + " " + button.getText());
            }
            AppletLauncher.close(applet);
        }
    }
}
