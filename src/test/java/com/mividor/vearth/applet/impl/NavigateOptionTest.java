package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.max.MaxRenderableLayer;
import com.mividor.vearth.placemark.PlaceMark;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The page flies the view along a path with the plane icon, flies a plane model along a
 * path, and plays the plane and car animators, the 3ds model named as the page names it, from the
 * code base.
 */
class NavigateOptionTest
{
    /** The test model, from the code base (a leading "/" names the code base's root). */
    static final String MODEL = "/src/test/resources/model/tri.3ds";
    static final String PLANE_PATH = "30,114,3000|30.02,114.02,3000|30.04,114,3000";

    static EarthApplet applet;
    static NavigateOption navi;

    @BeforeAll
    static void start() throws Exception
    {
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(), "InitialLatitude=30",
            "InitialLongitude=114", "InitialAltitude=50000");
        navi = applet.getNavigateOption();
        // the page starts a flight once the globe is drawn: the view's pan needs its globe
        await(() -> applet.getEwd().getView().getGlobe() != null);
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
    }

    @Test
    void fliesAlongAPathWithThePlaneIconPausesResumesAndEnds() throws Exception
    {
        JSObject.CALLS.clear();
        // 100 m a step over two legs of about 3 km
        navi.startNavigate("p1", "naviPath", "30,114,0|30.02,114.02,0|30.04,114,0", "/image/plane.png", 1, 45, 360000,
            "solidLine", "red", 2, true, "arrived");
        assertEquals(List.of("p1"), pathIds("naviPath"));
        await(() -> icon() != null);
        // the icon named from the code base's root is found there
        assertEquals(applet.getCodeBase() + "image/plane.png", icon().getAttributes().getImageAddress());

        navi.pauseNavigate();
        await(() -> false, 2);
        Position paused = icon().getPosition();
        await(() -> false, 10);
        assertEquals(paused, icon().getPosition());
        navi.resumeNavigate();
        await(() -> !paused.equals(icon().getPosition()));
        navi.removePath("p1", "naviPath");
        assertEquals(List.of(), pathIds("naviPath"));

        await(() -> JSObject.CALLS.contains("arrived(p1)"));
        assertNull(icon());
        assertNull(layer("naviPath"));
    }

    @Test
    void stopNavigateStopsTheNamedTrackMovingOrPausedAndRemovesItsPath() throws Exception
    {
        String far = "|30.5,114.5,0|31,114,0";
        navi.startNavigate("a", "pathA", "30,114,0" + far, "/image/plane.png", 1, 45, 360000, "solidLine", "red", 2, true, "");
        // starting b pauses a
        navi.startNavigate("b", "pathB", "30,114.1,0" + far, "/image/plane.png", 1, 45, 360000, "solidLine", "blue", 2, true, "");
        navi.stopNavigate("a");
        assertNull(layer("pathA"));
        assertEquals(List.of("b"), pathIds("pathB"));
        // b flies on
        await(() -> icon() != null);
        Position flying = icon().getPosition();
        await(() -> !flying.equals(icon().getPosition()));
        navi.stopNavigate("b");
        assertNull(layer("pathB"));
    }

    @Test
    void planeAnimatorPlaysPausesResumesRestartsStopsAndClears() throws Exception
    {
        navi.playPlaneAnimator("plane", "planePath", PLANE_PATH, MODEL, 20000, 45, "0|0|0", 40000, "solidLine", "blue", 2,
            true, 1, 0.1, 0);
        flyPlane("plane", "planePath");
    }

    @Test
    void modelNavigationFliesThePlaneModelAlongThePath() throws Exception
    {
        navi.startModelNavigate("model", "modelPath", PLANE_PATH, MODEL, 20000, 45, "0|0|0", 40000, "solidLine", "red", 2,
            true, 1, 0.1, 0, "");
        flyPlane("model", "modelPath");
    }

    /** Drives a started plane through the page's controls, as far as its clearing. */
    static void flyPlane(String id, String pathLayer) throws Exception
    {
        assertEquals(List.of(id), pathIds(pathLayer));
        MaxRenderableLayer model = modelLayer();
        await(() -> model.getModelFromMemory() != null);
        assertEquals(1, model.getModelFromMemory().getObjects().size());

        // the animator starts once the view has flown to the first point
        await(() -> model.getLocation().getLat() > 30.001, 300);
        navi.pausePlaneNavigate(id);
        assertStill(model::getLocation);
        double paused = model.getLocation().getLat();
        navi.resumePlaneNavigate(id);
        await(() -> model.getLocation().getLat() > paused + 0.002);
        navi.restartPlaneNavigate(id);
        await(() -> model.getLocation().getLat() < paused + 0.001);
        navi.stopPlaneNavigate(id);
        assertStill(model::getLocation);

        navi.clearPlaneNavigate(id);
        assertFalse(applet.getEwd().getModel().getLayers().contains(model));
        assertEquals(List.of(), pathIds(pathLayer));
    }

    @Test
    void carAnimatorPlaysPausesResumesRestartsStopsAndClears() throws Exception
    {
        JSObject.CALLS.clear();
        navi.playCarMoveAnmator("car", "carPath", "30,114|30.01,114.01|30.02,114", MODEL, 2000, 30, 0, 3, 40000,
            "solidLine", "green", 2, true, 1, 0.1, 0, "carState");
        assertEquals(List.of("car"), pathIds("carPath"));
        MaxRenderableLayer model = modelLayer();
        await(() -> model.getModelFromMemory() != null);
        assertEquals(1, model.getModelFromMemory().getObjects().size());

        // the animator starts once the view has flown to the first point
        await(() -> model.getLocation().getLat() > 30.0001, 300);
        assertEquals(List.of("carState(1)"), JSObject.CALLS, "the page hears the car start");
        navi.pauseCarAnimator("car");
        assertStill(model::getLocation);
        double paused = model.getLocation().getLat();
        navi.resumeCarAnimator("car");
        await(() -> model.getLocation().getLat() > paused + 0.001);
        navi.restartCarAnimator("car");
        await(() -> model.getLocation().getLat() < paused + 0.0005);
        // started in the third person, the restarted car takes the camera along again: the eye
        // keeps its place behind the car while the car moves on
        await(() -> false, 4);
        double car = model.getLocation().getLat();
        double behind = car - applet.getEwd().getView().getEyePosition().getLatitude().degrees;
        await(() -> model.getLocation().getLat() > car + 0.0005);
        assertEquals(behind, model.getLocation().getLat() - applet.getEwd().getView().getEyePosition().getLatitude().degrees, 1e-4);
        navi.stopCarAnimator("car");
        assertStill(model::getLocation);
        // the page hears "1" when the car runs on, "0" when it stops
        assertEquals(Set.of("carState(1)", "carState(0)"), Set.copyOf(JSObject.CALLS));
        assertEquals("carState(0)", JSObject.CALLS.get(JSObject.CALLS.size() - 1));

        navi.clearCarAnimator("car");
        assertFalse(applet.getEwd().getModel().getLayers().contains(model));
        assertEquals(List.of(), pathIds("carPath"));
    }

    // ------------------------------------------------------------------------------------------

    static void await(BooleanSupplier done) throws Exception
    {
        await(done, 200);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** Draws frames (50 ms apart) until done or the count runs out. */
    static void await(BooleanSupplier done, int frames) throws Exception
    {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++)
        {
            SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
            Thread.sleep(50);
        }
    }

    /** The model stays where it is while frames are drawn. */
    static void assertStill(Supplier<ModelLocation> location) throws Exception
    {
        await(() -> false, 4);
        double lat = location.get().getLat(), lon = location.get().getLon();
        await(() -> false, 10);
        assertEquals(lat, location.get().getLat(), 0);
        assertEquals(lon, location.get().getLon(), 0);
    }

    static PlaceMark icon()
    {
        return applet.getMarkOption().getPlaceMark("planeLayer", "PLANE_ICON");
    }

    static Layer layer(String name)
    {
        for (Layer l : applet.getEwd().getModel().getLayers())
        {
            if (name.equals(l.getName()))
                return l;
        }
        return null;
    }

    static List<Object> pathIds(String layer)
    {
        List<Object> ids = new ArrayList<Object>();
        for (Renderable r : ((RenderableLayer) layer(layer)).getRenderables())
            ids.add(((Polyline) r).getValue("pathid"));
        return ids;
    }

    static MaxRenderableLayer modelLayer()
    {
        MaxRenderableLayer found = null;
        for (Layer l : applet.getEwd().getModel().getLayers())
        {
            if (l instanceof MaxRenderableLayer)
                found = (MaxRenderableLayer) l;
        }
        return found;
    }
}
