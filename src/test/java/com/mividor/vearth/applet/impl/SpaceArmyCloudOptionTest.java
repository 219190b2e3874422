/*
 * Exercises the space shape, army symbol, surface shape and cloud options of one EarthApplet,
 * viewed from 600 km above 35.5N 105E. Every test shares that applet and reads back what each call
 * put into the layers, finding layers by name through the layer option. The renderables and
 * cloudIds helpers list a layer's contents. colorAt projects a ground point to the window, samples
 * the screen pixel with Robot and keeps redrawing until the expected colour shows, so the last
 * test checks what is actually drawn rather than the layer contents.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.DirectedPathEx;
import com.mividor.vearth.layer.cloud.Cloud;
import com.mividor.vearth.layer.cloud.CloudLayer;
import com.mividor.vearth.render.airspace.LightPolygon;
import com.mividor.vearth.render.airspace.PolylineEx;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import launcher.AppletLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Space shapes, the army symbol layer and clouds, called as the page calls them. */
class SpaceArmyCloudOptionTest
{
    static EarthApplet applet;

    @BeforeAll
    static void start() throws Exception
    {
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(), "InitialLatitude=35.5",
            "InitialLongitude=105", "InitialAltitude=600000");
    }

    static List<Renderable> renderables(String layerName)
    {
        List<Renderable> list = new ArrayList<Renderable>();
        // Copied into a list so tests can compare contents against List.of.
        for (Renderable r : applet.getLayerOption().getRenderableLayer(layerName, false).getRenderables())
            list.add(r);
        return list;
    }

    static List<String> cloudIds(String layerName)
    {
        List<String> ids = new ArrayList<String>();
        for (Cloud cloud : ((CloudLayer) applet.getLayerOption().getLayerByName(layerName)).getCloudList())
            ids.add(cloud.getCloudId());
        return ids;
    }

    /** The colour the screen shows at a ground point, drawing frames for up to 5 s until it is the one expected. */
    static Color colorAt(double lat, double lon, Color expected) throws Exception
    {
        // project gives window coordinates with y measured up from the bottom edge.
        Vec4 p = applet.getEwd().getView().project(
            applet.getEwd().getModel().getGlobe().computePointFromPosition(Position.fromDegrees(lat, lon, 0)));
        Point o = applet.getEwd().getLocationOnScreen();
        Color color = null;
        // Up to 50 tries 100 ms apart; the last colour read is returned, so a mismatch fails
        // showing the colour actually seen.
        for (int i = 0; i < 50 && !expected.equals(color); i++)
        {
            SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
            Thread.sleep(100);
            // Screen y is flipped from the bottom: with a 600 px high window and p.y = 400, the
            // pixel read is 200 px below the window's top.
            color = new Robot().getPixelColor(o.x + (int) p.x, o.y + applet.getEwd().getHeight() - (int) p.y);
        }
        return color;
    }

    @Test
    void lightPolygonsAndPolylinesAreAddedReplacedByIdAndDeleted()
    {
        SpaceShapeOption space = applet.getSpaceShapeOption();
        space.addLightPolygon("lp", "35,105,100", 200, -30, 0, 20, 60, "#90BFEA", 0.8, "SpaceLayer");
        // Same id as the line above, so this one replaces it: the layer keeps a single light
        // polygon, with length 300.
        space.addLightPolygon("lp", "35,105,100", 300, -30, 0, 20, 60, "#90BFEA", 0.8, "SpaceLayer");
        // Opacity 0.5 becomes alpha 127, since 0.5 × 255 = 127.5, kept as an int.
        space.addPolyline("pl", "30,114,0|31,115,10", "red", 3, 0.5, 0, 0, 0, "SpaceLayer");

        List<Renderable> shapes = renderables("SpaceLayer");
        assertEquals(2, shapes.size());
        LightPolygon light = (LightPolygon) shapes.get(0);
        assertEquals("lp", light.getId());
        assertEquals(300, light.getLength(), 0);
        assertEquals(new Color(0x90BFEA), light.getColor());
        assertEquals(0.8, light.getOpacity(), 0);
        // The altitude is above the terrain: the hill of config/ stands 1000 m high at 35N 105E.
        double ground = applet.getEwd().getModel().getGlobe().getElevation(Angle.fromDegrees(35), Angle.fromDegrees(105));
        assertTrue(ground > 900, "elevation " + ground);
        // The 100 is measured from the terrain, so the stored elevation is 100 plus the ground
        // height read above.
        assertEquals(100 + ground, light.getPosition().getElevation(), 1e-6);
        PolylineEx line = (PolylineEx) shapes.get(1);
        assertEquals("pl", line.getValue("SHAPE_ID_KEY"));
        assertEquals(new Color(255, 0, 0, 127), line.getColor());
        assertEquals(3, line.getLineWidth(), 0);
        // Visibility bounds of 0 give no upper limit, Double.MAX_VALUE.
        assertEquals(Double.MAX_VALUE, line.getMaxVisibleDist(), 0);

        space.deleteLightPolygon("lp", "SpaceLayer");
        assertEquals(List.of(line), renderables("SpaceLayer"));
        space.deletePolyline("pl", "SpaceLayer");
        assertEquals(List.of(), renderables("SpaceLayer"));
    }

    @Test
    void spaceShapeBlankIdDeletesAllOfItsKindAndBadPointsAddNothing()
    {
        SpaceShapeOption space = applet.getSpaceShapeOption();
        space.addLightPolygon("a", "20,100,0", 200, 0, 0, 20, 60, "red", 1, "Kinds");
        space.addLightPolygon("b", "20,101,0", 200, 0, 0, 20, 60, "red", 1, "Kinds");
        // NaN bounds come back as 0 minimum and Double.MAX_VALUE maximum, as checked below.
        space.addPolyline("l", "20,100,0|21,101,0", "blue", 1, 1, 0, Double.NaN, Double.NaN, "Kinds");
        // The first point has two values while the second has three; the call throws and adds
        // nothing, so the count stays 3.
        assertThrows(IllegalArgumentException.class,
            () -> space.addPolyline("m", "20,100|21,101,0", "blue", 1, 1, 0, 0, 0, "Kinds"));
        assertEquals(3, renderables("Kinds").size());

        // A blank id deletes every light polygon in the layer and leaves the polyline.
        space.deleteLightPolygon(" ", "Kinds");
        PolylineEx line = (PolylineEx) renderables("Kinds").get(0);
        assertEquals(1, renderables("Kinds").size());
        assertEquals(0, line.getMinVisibleDist(), 0);
        assertEquals(Double.MAX_VALUE, line.getMaxVisibleDist(), 0);
        // A null id deletes every polyline in the layer.
        space.deletePolyline(null, "Kinds");
        assertEquals(List.of(), renderables("Kinds"));
    }

    @Test
    void armySymbolLayerIsTheSharedShapeLayerBeforeTheCompassAndNamedOnesAreReused()
    {
        ArmySymbolOption army = applet.getArmySymbolOption();
        LayerList layers = applet.getEwd().getModel().getLayers();
        // null and " " both give the shared layer, placed directly before Compass.
        RenderableLayer layer = army.getArmySymbolLayer(null);
        assertEquals(layers.indexOf(layer) + 1, layers.indexOf(applet.getLayerOption().getLayerByName("Compass")));
        assertSame(layer, army.getArmySymbolLayer(" "));
        // A directed path drawn without a layer name lands on the army symbol layer.
        DirectedPathEx path = applet.getSurfaceShapeOption().addDirectedPath("dp", "30,114|31,115", "red", 2, 1, 45,
            20, true, 0, 0, "", null);
        assertTrue(renderables(layer.getName()).contains(path));

        RenderableLayer named = army.getArmySymbolLayer("Army");
        // A second call with the same name returns the same layer and adds none, so the count is
        // unchanged.
        int count = layers.size();
        assertSame(named, army.getArmySymbolLayer("Army"));
        assertEquals(count, layers.size());
        assertEquals("Army", named.getName());
    }

    @Test
    void cloudIsAddedRetexturedHiddenAndRemoved() throws Exception
    {
        CloudOption clouds = applet.getCloudOption();
        clouds.addCloudLayer("c1", "Clouds", 20, 110, 25, 115, 1000, "image/clouds.png");
        CloudLayer layer = (CloudLayer) applet.getLayerOption().getLayerByName("Clouds");
        assertEquals(List.of("c1"), cloudIds("Clouds"));
        Cloud cloud = layer.getCloudList().get(0);
        // A relative texture path is resolved against the code base.
        assertEquals(applet.getCodeBase() + "image/clouds.png", cloud.getCurTextureUrl());

        // The new texture is taken on the cloud's next draw.
        clouds.changeCloudTextureByTextureUrlName("image/clouds.png", "image/exit.png", "Clouds");
        SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
        assertEquals(applet.getCodeBase() + "image/exit.png", cloud.getCurTextureUrl());

        // Only the layer's enabled flag is switched; the cloud list is left as it is.
        clouds.setCloudLayerAction("Clouds", false);
        assertFalse(layer.isEnabled());
        clouds.setCloudLayerAction("Clouds", true);
        assertTrue(layer.isEnabled());
        clouds.removeCloudFromLayer("c1", "Clouds");
        assertEquals(List.of(), cloudIds("Clouds"));
    }

    @Test
    void cloudsWithoutLayerNameShareTheDefaultLayerOneTextureOnceAndRemoveFirst()
    {
        CloudOption clouds = applet.getCloudOption();
        // "undefined", "" and null all send the cloud to old_interface_layer.
        clouds.addCloudLayer("a", "undefined", 0, 0, 5, 5, 1000, "image/clouds.png");
        clouds.addCloudLayer("b", "", 0, 0, 5, 5, 1000, "image/clouds.png");
        clouds.addCloudLayer("c", null, 0, 0, 5, 5, 1000, "image/exit.png");
        clouds.addCloudLayer("d", null, 0, 0, 95, 5, 1000, "image/compass.png");
        // b reuses a's texture and is not added; d, whose third bound is 95, is not added either,
        // so the list is a and c.
        assertEquals(List.of("a", "c"), cloudIds("old_interface_layer"));

        // With a null layer name the first cloud, a, is removed, not the one named c.
        clouds.removeCloudFromLayer("c", null);
        assertEquals(List.of("c"), cloudIds("old_interface_layer"));
    }

    @Test
    void lightPolygonStaysVisibleWhileACloudLayerIsShown() throws Exception
    {
        // A red, fully opaque fan 200 km long at 35N 105E; 35.8N lies inside it.
        applet.getSpaceShapeOption().addLightPolygon("fan", "35,105,100", 200000, 0, 0, 20, 60, "#FF0000", 1, "FanLayer");
        assertEquals(Color.RED, colorAt(35.8, 105, Color.RED));
        // A cloud far outside the view is drawn first; the fan keeps its colour.
        applet.getCloudOption().addCloudLayer("far", "FarClouds", -10, -10, -5, -5, 1000, "image/clouds.png");
        assertEquals(Color.RED, colorAt(35.8, 105, Color.RED));
        // The far layer is switched off once the check is done.
        applet.getCloudOption().setCloudLayerAction("FarClouds", false);
    }
}
