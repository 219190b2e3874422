/*
 * Exercises the surface shape option of one shared applet instance through simulated mouse input
 * and direct calls, and checks both layer contents and page callbacks. Drawing tests start a mode
 * with drawSurfaceShapeFull or a similar method, click a shape with the GlobeMouse, and read the
 * one recorded callback from JSObject.CALLS. The static helpers parse that callback's JSON and
 * compare it with distances and areas computed independently on the globe. Shapes added by code
 * are looked up by their SHAPE_ID_KEY in the named layers. Measurements are read back from the
 * tooltip annotation layer. Most tests clear JSObject.CALLS before each step, because onlyCall
 * demands exactly one recorded call.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.annotation.Annotation;
import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.DirectedPathEx;
import com.mividor.vearth.render.PolylineEx;
import com.mividor.vearth.render.SurfaceCircleEx;
import com.mividor.vearth.render.SurfacePolygonEx;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Surface shapes drawn with the mouse, added by code, and measured. */
class SurfaceShapeOptionTest
{
    /**
     * Base layer name of the measuring tool; the measurement's tooltip and control points live in
     * layers named with this prefix.
     */
    static final String SCALE = "com.mividor.vearth.applet.impl.SurfaceShapeOption.scale";
    /**
     * Layer that receives shapes from addSurfaceShape and from the older drawSurfaceShape drawing.
     */
    static final String OLD = "com.mividor.vearth.applet.impl.SurfaceShapeOption.oldshapelayer";
    static EarthApplet applet;
    static SurfaceShapeOption shapes;
    static GlobeMouse mouse;

    @BeforeAll
    static void start() throws Exception
    {
        // A 400 by 300 view from 800 km up over 30N 114E, so the triangle used below, about a
        // degree across, fits on screen.
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(),
            "InitialLatitude=30", "InitialLongitude=114", "InitialAltitude=800000", "width=400", "height=300");
        shapes = applet.getSurfaceShapeOption();
        mouse = new GlobeMouse(applet);
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
    }

    /**
     * Every renderable in the layer is cast to AVList; the first whose SHAPE_ID_KEY equals the id
     * is returned, or null if none matches.
     */
    static Renderable byId(String layer, String id)
    {
        for (Renderable r : mouse.layer(layer))
            if (id.equals(((AVList) r).getValue("SHAPE_ID_KEY")))
                return r;
        return null;
    }

    /** The argument of the only call the page received, checking the function's name. */
    static String onlyCall(String function)
    {
        // The list itself is the failure message, so an extra or missing callback shows what was
        // actually received.
        assertEquals(1, JSObject.CALLS.size(), JSObject.CALLS.toString());
        String call = JSObject.CALLS.get(0);
        assertTrue(call.startsWith(function + "("), call);
        // Strips the name, the opening parenthesis and the last character; e.g. drawn({"id":"p1"})
        // gives {"id":"p1"}.
        return call.substring(function.length() + 1, call.length() - 1);
    }

    static double value(String json, String key)
    {
        // Numbers in the callback JSON are quoted strings, so the pattern captures the text
        // between the quotes after the key; only the first match is used.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]+)\"").matcher(json);
        assertTrue(m.find(), key + " in " + json);
        return Double.parseDouble(m.group(1));
    }

    static List<LatLon> positions(String json)
    {
        // Matches lat/lon pairs written next to each other in that order, so the list follows the
        // shape's points in the order they appear in the JSON.
        Matcher m = Pattern.compile("\"lat\":\"([^\"]+)\",\"lon\":\"([^\"]+)\"").matcher(json);
        List<LatLon> list = new ArrayList<LatLon>();
        while (m.find())
            list.add(LatLon.fromDegrees(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
        return list;
    }

    static List<LatLon> latLons(Iterable<? extends LatLon> locations)
    {
        List<LatLon> list = new ArrayList<LatLon>();
        for (LatLon p : locations)
            list.add(new LatLon(p));
        return list;
    }

    /** Each reported point lies over the place clicked (picking is good to a few pixels). */
    static void assertNear(double[][] clicked, List<LatLon> got)
    {
        assertEquals(clicked.length, got.size(), got.toString());
        for (int i = 0; i < clicked.length; i++)
        {
            // 0.05 degrees, about 5.5 km of latitude, allows for the few pixels of picking error
            // at this altitude.
            assertEquals(clicked[i][0], got.get(i).getLatitude().degrees, 0.05, "lat " + i);
            assertEquals(clicked[i][1], got.get(i).getLongitude().degrees, 0.05, "lon " + i);
        }
    }

    static Globe globe()
    {
        return applet.getEwd().getModel().getGlobe();
    }

    /** Geodesic distance on the globe's ellipsoid (Vincenty), in metres. */
    static double distance(LatLon a, LatLon b)
    {
        return LatLon.ellipsoidalDistance(a, b, globe().getEquatorialRadius(), globe().getPolarRadius());
    }

    /** Area of a ring on the sphere of equal area (authalic radius), in square metres. */
    static double area(List<LatLon> ring)
    {
        double sum = 0;
        for (int i = 0; i < ring.size(); i++)
        {
            LatLon p = ring.get(i), q = ring.get((i + 1) % ring.size());
            // Adds each edge's term of the spherical polygon area formula: longitude step times (2
            // + sin lat1 + sin lat2); the last edge wraps back to point 0.
            sum += (q.getLongitude().radians - p.getLongitude().radians)
                * (2 + Math.sin(p.getLatitude().radians) + Math.sin(q.getLatitude().radians));
        }
        // The absolute value makes the area independent of winding direction; half the sum times
        // the radius squared gives square metres.
        return Math.abs(sum) * 6371007.2 * 6371007.2 / 2;
    }

    static void drawPolygonByClicks() throws Exception
    {
        // Two single clicks place the first two corners; the moves update the mouse position, and
        // the double-click places the third point and ends the drawing.
        mouse.click(29.5, 113.5);
        mouse.move(29.5, 114.5);
        mouse.click(29.5, 114.5);
        mouse.move(30.5, 114);
        mouse.doubleClick(30.5, 114);
    }

    /**
     * The points drawPolygonByClicks places, in click order, as lat/lon.
     */
    static final double[][] TRIANGLE = {{29.5, 113.5}, {29.5, 114.5}, {30.5, 114}};

    /** Polygon, line, circle and rectangle drawn with the mouse; each result goes to the page. */
    @Test
    void drawsPolygonLineCircleAndRectangleWithTheMouse() throws Exception
    {
        JSObject.CALLS.clear();
        shapes.drawSurfaceShapeFull("p1", "polygon", true, "red", 0.5, true, "blue", 2, 1, 0, false, "white", true,
            "blue", false, false, "draw", "drawn", "json");
        drawPolygonByClicks();
        String json = onlyCall("drawn");
        List<LatLon> ring = positions(json);
        assertNear(TRIANGLE, ring);
        // The reported area must be within 1.5% of the authalic-sphere area of the reported ring.
        assertEquals(area(ring), value(json, "area"), area(ring) * 0.015);
        SurfacePolygonEx polygon = (SurfacePolygonEx) byId("draw", "p1");
        assertEquals(ring, latLons(polygon.getLocations()));
        // A click after the double-click must not extend the shape, so the polygon's points stay
        // equal to the reported ring.
        mouse.click(31, 113); // drawing has ended: a click adds nothing
        assertEquals(ring, latLons(polygon.getLocations()));

        JSObject.CALLS.clear();
        shapes.drawSurfaceShapeFull("l1", "line", false, "", 1, true, "blue", 2, 1, 0, false, "white", true, "blue",
            false, false, "draw", "drawn", "json");
        drawPolygonByClicks();
        json = onlyCall("drawn");
        List<LatLon> line = positions(json);
        assertNear(TRIANGLE, line);
        // The reported length is compared with the sum of the two ellipsoidal segment lengths,
        // within 500 m.
        assertEquals(distance(line.get(0), line.get(1)) + distance(line.get(1), line.get(2)), value(json, "length"), 500);
        assertEquals(line, latLons(((SurfaceShape) byId("draw", "l1")).getLocations(globe())));

        JSObject.CALLS.clear();
        shapes.drawSurfaceShapeFull("c1", "circle", true, "red", 0.5, true, "blue", 2, 1, 0, false, "white", true,
            "blue", false, false, "draw", "drawn", "json");
        // The drag starts at the centre and ends on the rim, 0.8 degrees east.
        mouse.drag(30, 114, 30, 114.8);
        json = onlyCall("drawn");
        LatLon center = LatLon.fromDegrees(value(json, "lat"), value(json, "lon"));
        assertNear(new double[][] {{30, 114}}, List.of(center));
        // The expected radius is measured from the reported centre rather than the drag start, so
        // picking error in the centre does not count twice.
        double radius = distance(center, LatLon.fromDegrees(30, 114.8));
        assertEquals(radius, value(json, "radius"), radius * 0.05);
        SurfaceCircle circle = (SurfaceCircle) byId("draw", "c1");
        assertEquals(value(json, "radius"), circle.getRadius(), 1e-6);
        assertEquals(center, new LatLon(circle.getCenter()));

        JSObject.CALLS.clear();
        shapes.drawSurfaceShapeFull("r1", "rectangle", true, "red", 0.5, true, "blue", 2, 1, 0, false, "white", true,
            "blue", false, false, "draw", "drawn", "json");
        // The drag goes from the south-west corner to the north-east corner.
        mouse.drag(29.5, 113.5, 30.2, 114.5);
        json = onlyCall("drawn");
        List<LatLon> corners = positions(json);
        // The corners are reported counter-clockwise from the start corner, and the first is
        // repeated to close the ring, so there are five points.
        assertNear(new double[][] {{29.5, 113.5}, {29.5, 114.5}, {30.2, 114.5}, {30.2, 113.5}, {29.5, 113.5}}, corners);
        // Width is the south edge (corner 0 to 1) and height the east edge (corner 1 to 2), each
        // within 2 km.
        assertEquals(distance(corners.get(0), corners.get(1)), value(json, "width"), 2000);
        assertEquals(distance(corners.get(1), corners.get(2)), value(json, "height"), 2000);
        assertEquals(area(corners), value(json, "area"), area(corners) * 0.015);
        assertTrue(byId("draw", "r1") instanceof SurfaceShape);
    }

    /** Directed path, curve line and the two swallow arrows drawn with the mouse. */
    @Test
    void drawsPathCurveAndSwallowArrowsWithTheMouse() throws Exception
    {
        JSObject.CALLS.clear();
        shapes.drawDirectedPathShape("d1", "red", 2, 1, 20, 30, true, 0, true, "blue", false, false, "draw", "drawn", "json");
        drawPolygonByClicks();
        List<LatLon> clicked = positions(onlyCall("drawn"));
        assertNear(TRIANGLE, clicked);
        // The directed path keeps exactly the clicked points, so its positions equal those
        // reported.
        assertEquals(clicked, latLons(((DirectedPathEx) byId("draw", "d1")).getPositions()));

        JSObject.CALLS.clear();
        shapes.drawCurveLineShape("cv1", "red", 2, 1, true, 20, 30, 0, false, false, "draw", "drawn", "json");
        drawPolygonByClicks();
        assertNear(TRIANGLE, positions(onlyCall("drawn")));
        // The reported points are the clicks, but the stored curve has more points than the three
        // clicked.
        List<LatLon> curve = latLons(((DirectedPathEx) byId("draw", "cv1")).getPositions());
        assertTrue(curve.size() > 3, "the three points are smoothed into a curve: " + curve);

        JSObject.CALLS.clear();
        shapes.drawSimpleSwallow("s1", "yellow", "red", true, 1, 0.5, 0.15, 0.4, 0.75, 0.1, 0.1, 0.5, true, false,
            false, "draw", "drawn", "json");
        drawPolygonByClicks();
        clicked = positions(onlyCall("drawn"));
        assertNear(TRIANGLE, clicked);
        List<LatLon> arrow = latLons(((SurfacePolygon) byId("draw", "s1")).getLocations());
        // The tip is the last clicked point, which must appear unchanged among the arrow outline's
        // locations.
        assertTrue(arrow.contains(clicked.get(2)), "the arrow's tip is the last point: " + arrow);

        JSObject.CALLS.clear();
        shapes.drawDoubleSwallow("w1", "yellow", "red", true, 1, 0.5, 0.15, 0.8, 0.7, 0.4, false, false, "draw", "drawn",
            "json");
        mouse.click(29.5, 113.5);
        mouse.click(29.5, 114.5);
        mouse.click(30.5, 114.5);
        // Three points are not enough: no callback yet.
        assertTrue(JSObject.CALLS.isEmpty());
        mouse.click(30.5, 113.5); // the fourth point ends the drawing
        assertNear(new double[][] {{29.5, 113.5}, {29.5, 114.5}, {30.5, 114.5}, {30.5, 113.5}}, positions(onlyCall("drawn")));
        assertTrue(((SurfacePolygon) byId("draw", "w1")).getLocations().iterator().hasNext());
    }

    /** Drawing: Ctrl+click takes back a point, a right click ends with its point, endDrawShape
     *  stops a drawing, continuous drawing starts the next shape, clearing takes the shape away. */
    @Test
    void drawingUndoRightClickEndContinueAndClear() throws Exception
    {
        JSObject.CALLS.clear();
        shapes.drawSurfaceShapeFull("u1", "line", false, "", 1, true, "blue", 2, 1, 0, false, "white", true, "blue",
            false, false, "undo", "drawn", "json");
        mouse.click(29.5, 113.5);
        mouse.click(30.5, 113.5);
        // The Ctrl+click takes back the previous point (30.5, 113.5) and places none of its own;
        // the next click and the right click then complete TRIANGLE.
        mouse.ctrlClick(31, 115);
        mouse.click(29.5, 114.5);
        mouse.rightClick(30.5, 114);
        assertNear(TRIANGLE, positions(onlyCall("drawn")));

        JSObject.CALLS.clear();
        shapes.drawSurfaceShapeFull("e1", "polygon", true, "red", 0.5, true, "blue", 2, 1, 0, false, "white", true,
            "blue", false, false, "ended", "drawn", "json");
        Position eye = applet.getEwd().getView().getEyePosition();
        // The eye position is read before and after to show that the click did not move the view.
        mouse.click(29.2, 113.2); // nothing is there: the click on the bare globe places a point only
        mouse.frame();
        assertEquals(eye, applet.getEwd().getView().getEyePosition());
        mouse.click(29.2, 114.8);
        // Ending with two points placed: the cursor returns to default, and later clicks and a
        // double-click add nothing and send no callback.
        shapes.endDrawShape();
        assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
        mouse.click(30.5, 114);
        mouse.doubleClick(30.5, 114.5);
        assertTrue(JSObject.CALLS.isEmpty(), JSObject.CALLS.toString());
        assertEquals(2, latLons(((SurfacePolygon) byId("ended", "e1")).getLocations()).size());

        JSObject.CALLS.clear();
        // The true flag before the layer name turns on continuous drawing: after each finished
        // shape a new one starts, so two polygons are drawn until endDrawShape.
        shapes.drawSurfaceShapeFull("n1", "polygon", true, "red", 0.5, true, "blue", 2, 1, 0, false, "white", true,
            "blue", false, true, "next", "drawn", "json");
        drawPolygonByClicks();
        drawPolygonByClicks();
        shapes.endDrawShape();
        assertEquals(2, JSObject.CALLS.size(), JSObject.CALLS.toString());
        List<Renderable> next = mouse.layer("next");
        assertEquals(2, next.size());
        for (int i = 0; i < 2; i++)
            assertTrue(JSObject.CALLS.get(i).contains("\"id\":\"" + ((AVList) next.get(i)).getValue("SHAPE_ID_KEY") + "\""));
        assertFalse(((AVList) next.get(0)).getValue("SHAPE_ID_KEY").equals(((AVList) next.get(1)).getValue("SHAPE_ID_KEY")));

        JSObject.CALLS.clear();
        // With the clear flag set, the finished shape is reported and then removed along with its
        // control points.
        shapes.drawSurfaceShapeFull("k1", "polygon", true, "red", 0.5, true, "blue", 2, 1, 0, false, "white", true,
            "blue", true, false, "clear", "drawn", "json");
        drawPolygonByClicks();
        assertNear(TRIANGLE, positions(onlyCall("drawn")));
        assertTrue(mouse.layer("clear").isEmpty());
        assertTrue(mouse.layer("clear_ControlPointLayer").isEmpty());
    }

    /** Shapes added by code report themselves, update by id, show/hide, delete and remove. */
    @Test
    void addsShapesByCodeShowsHidesAndRemovesThem() throws Exception
    {
        shapes.removeAllSurfaceShape();
        // Points are written as lat,lon separated by |; the returned JSON starts with the id and
        // the shape name.
        String polygon = shapes.addSurfaceShape("a1", "polygon", "30,114|30.5,114.5|30,115", "red", "blue", 0.5, true, 2, 0, 0, false);
        assertTrue(polygon.startsWith("{\"id\":\"a1\",\"shape\":\"Polygon\""), polygon);
        assertEquals(List.of(LatLon.fromDegrees(30, 114), LatLon.fromDegrees(30.5, 114.5), LatLon.fromDegrees(30, 115)),
            positions(polygon));
        // A newline also separates points.
        assertEquals(2, positions(shapes.addSurfaceShape("a2", "line", "30,114\n31,115", "", "red", 1, true, 2, 0, 0, false)).size());
        // A rectangle is given as centre|width|height|angle, a circle below as centre|radius; the
        // JSON echoes width, height and radius.
        String rect = shapes.addSurfaceShape("a3", "rectangle", "30,114|2000|1000|45", "red", "blue", 0.5, true, 2, 0, 0, false);
        assertEquals(2000, value(rect, "width"));
        assertEquals(1000, value(rect, "height"));
        String circle = shapes.addSurfaceShape("a4", "circle", "30,114|500", "red", "blue", 0.5, true, 2, 0, 0, false);
        assertEquals(500, value(circle, "radius"));
        // All four shapes from addSurfaceShape go to the OLD layer.
        assertEquals(4, mouse.layer(OLD).size());
        // A shape is removed by passing its kind and the JSON that was returned when it was added.
        shapes.removeSurfaceShape("polygon", polygon);
        assertEquals(null, byId(OLD, "a1"));
        shapes.removeAllSurfaceShapeOf("circle");
        assertEquals(null, byId(OLD, "a4"));
        shapes.removeAllSurfaceShape();
        assertTrue(mouse.layer(OLD).isEmpty());

        SurfaceCircleEx c = shapes.addCircle("b1", 30, 114, 1000, "red", 0.5, true, "blue", 1, 1, 0, 0, 0, "code", "");
        // A second addCircle with the same id returns the same object, moved and resized, instead
        // of adding a new circle.
        assertTrue(c == shapes.addCircle("b1", 30.5, 114, 2000, "red", 0.5, true, "blue", 1, 1, 0, 0, 0, "code", ""));
        assertEquals(2000, c.getMajorRadius());
        assertEquals(LatLon.fromDegrees(30.5, 114), c.getCenter());
        shapes.addRect("b2", 30, 114, 2000, 1000, 30, "red", 0.5, true, "blue", 1, 1, 0, 0, 0, "code", "");
        PolylineEx line = shapes.addLine("b3", "30,114|31,115", "red", 2, 1, 0, 0, 0, "code", "");
        // The same holds for lines: the call with id b3 updates the existing line, which now has
        // three points.
        assertTrue(line == shapes.addLine("b3", "30,114|30.5,115|31,115", "red", 2, 1, 0, 0, 0, "code", ""));
        assertEquals(3, latLons(line.getLocations()).size());
        SurfacePolygonEx p = shapes.addPolygon("b4", "30,114|30.5,114.5|30,115", "red", 0.5, true, "blue", 1, 1, 0, 0, 0, "code", "");
        DirectedPathEx path = shapes.addDirectedPath("b5", "30,114|31,115", "red", 2, 1, 30, 20, true, 0, 0, "code", "");
        assertEquals(List.of(LatLon.fromDegrees(30, 114), LatLon.fromDegrees(31, 115)), latLons(path.getPositions()));
        // The five shapes b1 to b5 all went to the code layer.
        assertEquals(5, mouse.layer("code").size());
        // Visibility is changed only for the shape with the given id; circle b1 stays visible.
        shapes.setSurfaceShapeVisible("b4", "code", false);
        assertFalse(p.isVisible());
        assertTrue(c.isVisible());
        shapes.setSurfaceShapeVisible("b4", "code", true);
        assertTrue(p.isVisible());
        shapes.setSurfaceShapeVisible("b5", "code", false);
        assertFalse(path.isVisible());
        shapes.setSurfaceShapeVisible("b5", "code", true);
        assertTrue(path.isVisible());
        shapes.deleteSurfaceShape("b4", "code");
        assertEquals(null, byId("code", "b4"));
        shapes.deleteSurfaceShape("b5", "code");
        assertEquals(null, byId("code", "b5"));
        assertEquals(3, mouse.layer("code").size());
        // An empty id deletes every shape in the layer.
        shapes.deleteSurfaceShape("", "code");
        assertTrue(mouse.layer("code").isEmpty());
    }

    /** A click on a shape tells the page (not while a drawing is in progress); a line
     *  added where a line was drawn; malformed input is refused. */
    @Test
    void clickCallbackLinesBesideDrawnOnesAndBadInput() throws Exception
    {
        JSObject.CALLS.clear();
        SurfaceCircleEx circle = shapes.addCircle("k1", 30.2, 114, 20000, "red", 0.5, true, "blue", 1, 1, 0, 0, 0, "clicks", "onCircle");
        mouse.click(30.2, 114);
        // The click callback receives the circle's shape info as its argument.
        assertEquals(List.of("onCircle(" + circle.getShapeInfo() + ")"), JSObject.CALLS);
        JSObject.CALLS.clear();
        shapes.drawSurfaceShapeFull("k2", "polygon", true, "red", 0.5, true, "blue", 2, 1, 0, false, "white", true,
            "blue", false, false, "other", "", "json");
        // While a drawing is in progress, a click on the circle places a point and does not call
        // the circle's callback; the drawing is ended before it finishes, so no drawn call either.
        mouse.click(30.2, 114);
        shapes.endDrawShape();
        assertTrue(JSObject.CALLS.isEmpty(), JSObject.CALLS.toString());
        shapes.deleteSurfaceShape("", "clicks");
        shapes.deleteSurfaceShape("", "other");

        shapes.drawSurfaceShape("line", "", "red", true, 2, 1, false, false, "oldDrawn");
        mouse.click(29.5, 113.5);
        mouse.move(29.5, 114.5);
        mouse.doubleClick(29.5, 114.5);
        // The older drawing reports a query-style string,
        // shape=Polyline&positions=lat,lon|lat,lon, instead of JSON.
        assertTrue(JSObject.CALLS.get(0).matches("oldDrawn\\(shape=Polyline&positions=29\\.[0-9]+,113\\.[0-9]+\\|29\\.[0-9]+,114\\.[0-9]+\\)"),
            JSObject.CALLS.toString());
        String line = shapes.addSurfaceShape("k3", "line", "30,114|31,115", "", "red", 1, true, 2, 0, 0, false);
        assertEquals(2, positions(line).size());
        // The line from the older drawing and the one added by code share the OLD layer.
        assertEquals(2, mouse.layer(OLD).size());
        shapes.removeAllSurfaceShape();

        // Refused inputs: one point for a polygon, a non-numeric coordinate, a point without
        // longitude, a zero radius, and a rectangle without its angle.
        for (String[] bad : new String[][] {{"polygon", "30,114"}, {"polygon", "30,114|x,115"}, {"line", "30|31"},
            {"circle", "30,114|0"}, {"rectangle", "30,114|2000|1000"}})
            assertThrows(IllegalArgumentException.class,
                () -> shapes.addSurfaceShape("", bad[0], bad[1], "red", "blue", 1, true, 1, 0, 0, false), bad[1]);
        // A null shape kind yields an empty string instead of an exception.
        assertEquals("", shapes.addSurfaceShape("", null, "30,114|31,115", "red", "blue", 1, true, 1, 0, 0, false));
        shapes.addSurfaceShape("k4", "line", "30,114|31,115", "", "red", 1, true, 2, 0, 0, false);
        // Removing a shape of an unknown kind raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> shapes.removeSurfaceShape("triangle", "{}"));
        shapes.removeAllSurfaceShape();
    }

    static String tooltip()
    {
        List<String> texts = new ArrayList<String>();
        for (Annotation a : ((AnnotationLayer) applet.getEwd().getModel().getLayers().getLayerByName(SCALE + "_toolTipLayer")).getAnnotations())
            texts.add(((NormalAnnotation) a).getText());
        // The tooltip layer must hold exactly one annotation, so a leftover tooltip from an
        // earlier measurement fails here.
        assertEquals(1, texts.size(), texts.toString());
        return texts.get(0);
    }

    /** The number the tooltip shows after a label, e.g. 12.345 from "总长度：12.345 km". */
    static double shown(String label)
    {
        String text = tooltip();
        assertTrue(text.startsWith(label), text);
        // The number ends at the first space and thousands commas are dropped; e.g. a label
        // followed by 1,234.5 km gives 1234.5.
        return Double.parseDouble(text.substring(label.length(), text.indexOf(' ')).replace(",", ""));
    }

    /** Distance, area and volume measured with the mouse; endScale clears the measurement. */
    @Test
    void measuresDistanceAreaAndVolume() throws Exception
    {
        JSObject.CALLS.clear();
        shapes.scaleDistance("red", "white");
        mouse.click(29.5, 113.5);
        mouse.move(29.5, 114.5);
        mouse.doubleClick(29.5, 114.5);
        String json = onlyCall("scaleBackFunName");
        List<LatLon> line = positions(json);
        assertNear(new double[][] {{29.5, 113.5}, {29.5, 114.5}}, line);
        double length = distance(line.get(0), line.get(1));
        assertEquals(length, value(json, "length"), length * 0.002);
        // The tooltip shows the length in kilometres, the callback in metres.
        assertEquals(value(json, "length") / 1000, shown("总长度："), 0.002);

        JSObject.CALLS.clear();
        shapes.scaleArea("red", "blue", "white");
        drawPolygonByClicks();
        json = onlyCall("scaleBackFunName");
        List<LatLon> ring = positions(json);
        assertNear(TRIANGLE, ring);
        assertEquals(area(ring), value(json, "area"), area(ring) * 0.015);
        assertEquals(1, mouse.layer(SCALE).size());
        // The tooltip area is in square kilometres; the tolerance is one thousandth of the value.
        assertEquals(value(json, "area") * 1e-6, shown("面积："), value(json, "area") * 1e-9);

        JSObject.CALLS.clear();
        shapes.scaleVolume("red", "blue", "white", 100);
        drawPolygonByClicks();
        json = onlyCall("scaleBackFunName");
        // With a height of 100 m the volume is area times 100; the tooltip shows cubic kilometres,
        // hence the factor 1e-9.
        assertEquals(value(json, "area") * 100 * 1e-9, shown("体积："), value(json, "area") * 1e-10);
        assertEquals(1, mouse.layer(SCALE).size());

        // without a height the volume is that of the terrain over elevation 0: its mean height
        // lies within the elevations found inside the triangle (the data offline is coarse)
        JSObject.CALLS.clear();
        shapes.scaleVolume("red", "blue", "white", 0);
        drawPolygonByClicks();
        json = onlyCall("scaleBackFunName");
        ring = positions(json);
        double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
        // Samples a triangular grid of 231 points: i steps along the edge from point 0 to point 1,
        // and j steps from there toward point 2.
        for (int i = 0; i <= 20; i++)
            for (int j = 0; i + j <= 20; j++)
            {
                // The 1e-9 keeps the divisor above zero at i = 20, where j can only be 0, so that
                // point is the edge's end.
                LatLon p = LatLon.interpolate(j / (20.0 - i + 1e-9), LatLon.interpolate(i / 20.0, ring.get(0), ring.get(1)), ring.get(2));
                double e = globe().getElevation(p.getLatitude(), p.getLongitude());
                low = Math.min(low, e);
                high = Math.max(high, e);
            }
        // The mean height is the volume in cubic metres divided by the area in square metres.
        double meanHeight = shown("体积：") * 1e9 / value(json, "area");
        assertTrue(low - 1 <= meanHeight && meanHeight <= high + 1, low + " <= " + meanHeight + " <= " + high);

        // Ending the measurement empties both the measuring layer and its control point layer.
        shapes.endScale();
        assertTrue(mouse.layer(SCALE).isEmpty());
        assertTrue(mouse.layer(SCALE + "_ControlPointLayer").isEmpty());
    }
}
