/*
 * Adds image, shape and custom place marks through the applet's mark option, then checks their
 * fields, visibility, attribute changes, lookup, removal and clustering, and what happens when the
 * user clicks one. The applet is launched once with an initial altitude and closed after all
 * tests. pick centres the view on a place, moves a simulated mouse onto the mark there through the
 * shared x and y fields, and returns the object WorldWind picks. click does the same and then
 * sends a left click at that point. Calls to the page are read from JSObject.CALLS, and each test
 * uses its own layer so marks from different tests cannot cluster together.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.annotation.Annotation;
import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.placemark.ClusterPlaceMark;
import com.mividor.vearth.placemark.PlaceMark;
import com.mividor.vearth.placemark.PlaceMarkLayer;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The page adds place marks through MarkOption, clusters them, and the user clicks them. */
class MarkOptionTest
{
    static EarthApplet applet;
    static MarkOption marks;
    /**
     * The screen point last aimed at by pick; mouse sends its events here.
     */
    static int x, y;

    @BeforeAll
    static void start() throws Exception
    {
        // InitialAltitude is passed in the same way as an applet parameter.
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(), "InitialAltitude=200000");
        marks = applet.getMarkOption();
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
    }

    static void frame() throws Exception
    {
        // Draws one frame on the event thread and waits for it to finish.
        SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
    }

    static void mouse(int id) throws Exception
    {
        Component c = applet.getEwd();
        // The click count is 1 only for MOUSE_CLICKED; every other event id gets 0.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y,
            id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, MouseEvent.BUTTON1)));
    }

    /** Centres the view on a place, moves the mouse onto the head of a mark's pin there, returns what is picked. */
    static Object pick(double lat, double lon) throws Exception
    {
        View view = applet.getEwd().getView();
        // Stops any running view animation so it cannot move the globe away after centring.
        view.stopAnimations();
        ((OrbitView) view).setCenterPosition(Position.fromDegrees(lat, lon));
        frame();
        Vec4 p = view.project(view.getGlobe().computePointFromPosition(Position.fromDegrees(lat, lon)));
        x = (int) p.x + 12;
        // y is flipped because the viewport counts up from the bottom and AWT counts down from the
        // top; the +12 and −28 put the point right of and above the mark's position.
        y = view.getViewport().height - (int) p.y - 28;
        mouse(MouseEvent.MOUSE_MOVED);
        Object[] top = new Object[1];
        SwingUtilities.invokeAndWait(() -> { // read on the drawing thread: each frame clears the list
            applet.getEwd().redrawNow();
            top[0] = applet.getEwd().getObjectsAtCurrentPosition().getTopObject();
        });
        return top[0];
    }

    static Object click(double lat, double lon) throws Exception
    {
        Object top = pick(lat, lon);
        // The picked object is taken before the click, because the click can hide what is under
        // the mouse.
        mouse(MouseEvent.MOUSE_CLICKED);
        return top;
    }

    static PlaceMark addImg(String id, double lon, double lat, String backFun, String layer)
    {
        // Longitude comes before latitude; the label "label <id>" and the description "about <id>"
        // are what later asserts and the page call expect.
        return marks.addImgMark(id, lon, lat, 0, false, 0, 2e7, "", 1, 0, 0, true, "label " + id, "", "white",
            1, 0, "", 0, "", 0f, 0, 0, 0, 0, backFun, "about " + id, layer);
    }

    static void addShape(String id, double lon, double lat, String backFun, String layer)
    {
        // Same argument order as addImg; a red circle labelled "shape <id>".
        marks.addShapeMark(id, lon, lat, 0, false, 0, 2e7, "circle", 6, "red", 1f, "yellow", true, "shape " + id, "",
            "white", 1, 0, "", 0, "", 0f, 0, 0, 0, 0, backFun, "about " + id, layer, true);
    }

    static void startClustering(String layer)
    {
        // Only the layer name varies between tests; every other clustering setting is the same.
        marks.startClusterMark(layer, "", 1, 0, 0, 10, "green", "", "red", "gray", 1, "black", 1f, 0.8, 0.8);
    }

    /** Custom, image and shape marks are added, hidden, changed, found and removed. */
    @Test
    void marksAreAddedHiddenChangedFoundAndRemoved() throws Exception
    {
        // Custom marks take latitude before longitude, unlike the image and shape helpers.
        marks.addCustomPlaceMark("Title", "remark", "", "", 30.1, 114.1, 0, 0, 2e7, "", "yellow", "32,32", true,
            "poi", false, "c1");
        addImg("i1", 114.2, 30.2, "", "poi");
        addShape("s1", 114.3, 30.3, "", "poi");
        frame();

        PlaceMark c1 = marks.getPlaceMark("poi", "c1");
        assertEquals(30.1, c1.getPosition().getLatitude().degrees, 1e-9);
        assertEquals(114.1, c1.getPosition().getLongitude().degrees, 1e-9);
        assertEquals("Title", c1.getLabelText());
        // The description ends with the title closing a font tag, a line break and the remark.
        assertTrue(c1.getDescription().endsWith("Title</font><br>remark"), c1.getDescription());
        PlaceMark i1 = marks.getPlaceMark("poi", "i1");
        assertEquals(30.2, i1.getPosition().getLatitude().degrees, 1e-9);
        assertEquals(114.2, i1.getPosition().getLongitude().degrees, 1e-9);
        PlaceMark s1 = marks.getPlaceMark("poi", "s1");
        assertEquals("circle", s1.getAttributes().getMarkShape());
        assertNull(marks.getPlaceMark("poi", "none"));

        marks.setCustomPlaceMarkVisible("i1", "poi", false);
        assertFalse(i1.isVisible());
        assertTrue(s1.isVisible());
        PlaceMarkLayer poi = (PlaceMarkLayer) applet.getLayerOption().getLayerByName("poi");
        // An empty or null id turns the whole layer off or on rather than a single mark.
        marks.setCustomPlaceMarkVisible("", "poi", false);
        assertFalse(poi.isEnabled());
        marks.setCustomPlaceMarkVisible(null, "poi", true);
        assertTrue(poi.isEnabled());

        // The ids are a comma list and the attributes are comma-separated key:value pairs; both
        // named marks change, and c1 keeps scale 1.
        marks.changeMarkAttribute("i1,s1", "poi", "scale:2.5,markShape:square", true);
        assertEquals(2.5, i1.getAttributes().getScale());
        assertEquals(2.5, s1.getAttributes().getScale());
        assertEquals("square", s1.getAttributes().getMarkShape());
        assertEquals(1, c1.getAttributes().getScale(), 1e-9);

        // Removal by name matches the label text, not the id.
        marks.removeCustomPlaceMarkByName("label i1", "poi");
        assertNull(marks.getPlaceMark("poi", "i1"));
        marks.removeCustomPlaceMarkByID("s1", "poi");
        assertNull(marks.getPlaceMark("poi", "s1"));
        assertSame(c1, marks.getPlaceMark("poi", "c1"));
        marks.removeAllCustomPlaceMark("poi");
        // The layer stays in place but has no renderables left.
        assertFalse(poi.getRenderables().iterator().hasNext());
    }

    /** Near marks are drawn and picked as one cluster; cancelling shows them one by one again. */
    @Test
    void clusteringMergesNearMarksUntilCancelled() throws Exception
    {
        PlaceMark k1 = addImg("k1", 113.9, 29.9, "", "clu");
        // The two marks are 0.0001 degrees apart, close enough to be merged into one cluster.
        PlaceMark k2 = addImg("k2", 113.9001, 29.9001, "", "clu");
        startClustering("clu");
        Object top = pick(29.9, 113.9);
        assertTrue(top instanceof ClusterPlaceMark, String.valueOf(top));
        // getM_c returns k1, the first mark added, getM_list holds k2, and the label shows the
        // count 2.
        assertSame(k1, ((ClusterPlaceMark) top).getM_c());
        assertEquals(List.of(k2), ((ClusterPlaceMark) top).getM_list());
        assertEquals("2", ((ClusterPlaceMark) top).getLabelText());

        marks.cancelClusterMark("clu");
        // Once clustering is cancelled, k2, the mark added later, is the top pick at the shared
        // spot.
        assertSame(k2, pick(29.9, 113.9));
    }

    /** A click on a mark sends its details to the page's function; a custom mark opens its bubble instead. */
    @Test
    void clickedMarkTellsThePageOrOpensItsBubble() throws Exception
    {
        addImg("p1", 114.4, 29.6, "markClicked", "clicks");
        marks.addCustomPlaceMark("Bubble", "text", "", "", 29.7, 114.5, 0, 0, 2e7, "", "yellow", "32,32", true,
            "clicks", false, "p2");
        // Cleared so the counts below see only this test's calls.
        JSObject.CALLS.clear();
        click(29.6, 114.4);
        assertEquals(1, JSObject.CALLS.size());
        // The page function gets one JSON object with the mark's id, layer, name and description,
        // and its position as strings.
        assertTrue(JSObject.CALLS.get(0).startsWith("markClicked({\"id\":\"p1\",\"layerName\":\"clicks\",\"name\":"
            + "\"label p1\",\"description\":\"about p1\",\"longitude\":\"114.4\",\"latitude\":\"29.6\","),
            JSObject.CALLS.get(0));

        click(29.7, 114.5);
        // The bubble goes in a layer named after the mark's layer with "ann" appended.
        AnnotationLayer bubbles = (AnnotationLayer) applet.getLayerOption().getLayerByName("clicksann");
        Annotation bubble = bubbles.getAnnotations().iterator().next();
        assertEquals("p2", bubble.getId());
        assertEquals("<font  color=\"#050B8C\">Bubble</font><br>text", bubble.getText());
        // Still one call: the custom mark opened its bubble without calling the page.
        assertEquals(1, JSObject.CALLS.size());
    }

    /**
     * Clustering takes shape marks too: a lone one is a cluster of one that the page hears about on a click, and
     * a click on a cluster holding one fans out its image marks.
     */
    @Test
    void clusteringKeepsShapeMarks() throws Exception
    {
        addShape("sh1", 114.6, 30.4, "shapeClicked", "shapes");
        PlaceMark m1 = addImg("m1", 114.7, 30.5, "", "shapes");
        addShape("sh2", 114.7001, 30.5, "", "shapes");
        startClustering("shapes");
        JSObject.CALLS.clear();
        // The lone shape mark is picked as a cluster, yet the click still reaches shapeClicked
        // with the id sh1.
        Object top = click(30.4, 114.6);
        assertTrue(top instanceof ClusterPlaceMark, String.valueOf(top));
        assertEquals(1, JSObject.CALLS.size());
        assertTrue(JSObject.CALLS.get(0).startsWith("shapeClicked({\"id\":\"sh1\""), JSObject.CALLS.get(0));

        // m1 and sh2 form one cluster centred on m1, and after the click m1 itself is hidden.
        assertSame(m1, ((ClusterPlaceMark) click(30.5, 114.7)).getM_c());
        assertFalse(m1.isVisible());
    }
}
