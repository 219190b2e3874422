/*
 * Drives the applet's vector-graph option with a simulated mouse on a globe launched once at 30N
 * 114E. Shapes are read back from named renderable layers, and the callbacks the drawings send are
 * read from JSObject.CALLS. The applet, the option and the mouse are static and shared by both
 * tests, so a layer can still hold shapes from the other test. For that reason the checks take the
 * last shape added, or test membership, instead of counting what "Vector Graphs" holds.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceSector;
import gov.nasa.worldwind.render.SurfaceShape;

import java.util.ArrayList;
import java.util.List;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Vector graphs drawn with the mouse, undone and redone, removed by layer name. */
class VectorGraphOptionTest
{
    static EarthApplet applet;
    static VectorGraphOption graphs;
    static GlobeMouse mouse;

    @BeforeAll
    static void start() throws Exception
    {
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(),
            "InitialLatitude=30", "InitialLongitude=114", "InitialAltitude=800000", "width=400", "height=300");
        graphs = applet.getVectorGraphOption();
        mouse = new GlobeMouse(applet);
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
    }

    /**
     * Walks every RenderableLayer in the model and looks up its contents by name through the mouse
     * helper. Once a layer is removed from the model, its shapes are no longer found, so this
     * returns false for them.
     */
    static boolean onTheGlobe(Renderable shape)
    {
        for (Layer l : applet.getEwd().getModel().getLayers())
            if (l instanceof RenderableLayer && mouse.layer(l.getName()).contains(shape))
                return true;
        return false;
    }

    /**
     * Copies each location the shape gives for the model's globe into a new list. Any renderable
     * that is not a SurfaceShape fails the cast with a ClassCastException.
     */
    static List<LatLon> locations(Renderable shape)
    {
        List<LatLon> list = new ArrayList<LatLon>();
        for (LatLon p : ((SurfaceShape) shape).getLocations(applet.getEwd().getModel().getGlobe()))
            list.add(new LatLon(p));
        return list;
    }

    /** Each point lies over the place clicked (picking is good to a few pixels). */
    static void assertNear(double[][] clicked, List<LatLon> got)
    {
        // The size is checked first, so the loop below never indexes past the end of got. The
        // message prints the whole list.
        assertEquals(clicked.length, got.size(), got.toString());
        for (int i = 0; i < clicked.length; i++)
        {
            assertEquals(clicked[i][0], got.get(i).getLatitude().degrees, 0.05, "lat " + i + " of " + got);
            assertEquals(clicked[i][1], got.get(i).getLongitude().degrees, 0.05, "lon " + i + " of " + got);
        }
    }

    /**
     * Each click after the first is preceded by a move to the same spot. The closing double click
     * ends the shape, and, as the polygon test shows, it adds its point a second time, so a
     * drawing ends up with four locations.
     */
    static void clickThreePoints() throws Exception
    {
        mouse.click(29.5, 113.5);
        mouse.move(29.5, 114.5);
        mouse.click(29.5, 114.5);
        mouse.move(30.5, 114);
        mouse.doubleClick(30.5, 114);
    }

    /** A polygon, a swallow arrow and a flag drawn with the mouse; undo and redo; the
     *  arrow layer removed by its name. */
    @Test
    void drawsPolygonArrowAndFlagUndoesRedoesAndRemovesByName() throws Exception
    {
        // Cleared so that only the callbacks of this drawing are counted. The last argument names
        // the callback, and it comes back as the prefix of the call.
        JSObject.CALLS.clear();
        graphs.drawSurfaceShape("polygon", "red", "blue", true, 2, 0.5, false, true, "drawnPolygon");
        clickThreePoints();
        assertEquals(1, JSObject.CALLS.size(), JSObject.CALLS.toString());
        String call = JSObject.CALLS.get(0);
        assertTrue(call.startsWith("drawnPolygon(shape=Polygon&positions="), call);
        List<LatLon> sent = new ArrayList<LatLon>();
        // The call text ends in ")", so the substring stops one character short. The points follow
        // "positions=", which is 10 characters long; they are separated by "|" and each is
        // "lat,lon", as in "drawnPolygon(shape=Polygon&positions=29.5,113.5|…)".
        for (String p : call.substring(call.indexOf("positions=") + 10, call.length() - 1).split("\\|"))
            sent.add(LatLon.fromDegrees(Double.parseDouble(p.split(",")[0]), Double.parseDouble(p.split(",")[1])));
        List<Renderable> graphsLayer = mouse.layer("Vector Graphs");
        Renderable polygon = graphsLayer.get(graphsLayer.size() - 1);
        // the double click adds its point once more
        assertNear(new double[][] {{29.5, 113.5}, {29.5, 114.5}, {30.5, 114}, {30.5, 114}}, sent);
        // Equal lists show that the callback reports exactly the locations the polygon holds.
        assertEquals(sent, locations(polygon));

        graphs.drawDoubleArrowShape("swallowArrow", "yellow", "red", true, 1, 0.5, -1, -1, -1, -1, -1, -1, false,
            false, "arrow");
        // Cleared after the arrow is set up and before the clicks, so only the calls the clicks
        // make are counted.
        JSObject.CALLS.clear();
        clickThreePoints();
        assertEquals(1, JSObject.CALLS.size(), JSObject.CALLS.toString());
        assertTrue(JSObject.CALLS.get(0).startsWith("arrow(shape=Polygon&positions=29."), JSObject.CALLS.toString());
        List<Renderable> arrows = mouse.layer("swallowArrowLayer");
        assertEquals(1, arrows.size());
        Renderable arrow = arrows.get(0);
        List<LatLon> outline = locations(arrow);
        // More than 10 locations show that the outline is built from the three clicks rather than
        // being the clicks themselves.
        assertTrue(outline.size() > 10, outline.toString());
        assertTrue(outline.stream().anyMatch(p -> LatLon.greatCircleDistance(p, LatLon.fromDegrees(30.5, 114)).degrees < 0.05),
            "the arrow's tip is at the last point: " + outline);

        // Each undo hides the newest shape still shown: first the arrow, then the polygon.
        graphs.goBackDraw();
        assertFalse(((SurfaceShape) arrow).isVisible());
        assertTrue(((SurfaceShape) polygon).isVisible());
        graphs.goBackDraw();
        assertFalse(((SurfaceShape) polygon).isVisible());
        // redo shows one shape a call, from where undo stopped
        graphs.nextDraw();
        assertTrue(((SurfaceShape) polygon).isVisible());
        assertFalse(((SurfaceShape) arrow).isVisible());
        graphs.nextDraw();
        assertTrue(((SurfaceShape) arrow).isVisible());

        graphs.drawFlag("TriangleFlag", "yellow", "red", true, 0.5, false, "flag");
        JSObject.CALLS.clear();
        mouse.click(29.5, 113.5);
        mouse.move(30.5, 114.5);
        mouse.doubleClick(30.5, 114.5);
        assertEquals(1, JSObject.CALLS.size(), JSObject.CALLS.toString());
        assertTrue(JSObject.CALLS.get(0).startsWith("flag(shape=Polygon&positions=29."), JSObject.CALLS.toString());
        // the flag goes to the arrow layer already made: pole from 29.5 to 30.5 at 113.5, cloth to 114.5
        List<Renderable> flags = mouse.layer("swallowArrowLayer");
        // Worked from the clicks at 29.5,113.5 and 30.5,114.5: the pole runs from the top at 30.5
        // down through 30 to the foot at 29.5. It then returns to the middle at 30, and the cloth
        // reaches across to 114.5.
        assertNear(new double[][] {{30.5, 113.5}, {30, 113.5}, {29.5, 113.5}, {30, 113.5}, {30, 114.5}},
            locations(flags.get(flags.size() - 1)));
        // undo takes the flag off the globe: the only drawing still seen on its layer is the arrow
        graphs.goBackDraw();
        // Only shapes that are both visible and have at least one location count as seen, so a
        // hidden or emptied flag is left out.
        assertEquals(List.of(arrow), flags.stream().filter(r -> ((SurfaceShape) r).isVisible()
            && ((SurfaceShape) r).getLocations(applet.getEwd().getModel().getGlobe()).iterator().hasNext()).toList());

        graphs.removeArrowLayerByName("swallowArrowLayer");
        assertNull(applet.getEwd().getModel().getLayers().getLayerByName("swallowArrowLayer"));
        graphs.endDrawShape();
        assertFalse(onTheGlobe(arrow), "the arrow went with its layer");
        assertFalse(onTheGlobe(flags.get(flags.size() - 1)), "the flag went with its layer");
        assertTrue(mouse.layer("Vector Graphs").contains(polygon));
    }

    /** A temporary drawing goes when the drawing ends; a lasting drawing made after it stays
     *  through later drawings; an unknown kind of graph is refused. */
    @Test
    void temporaryDrawingsGoLastingOnesStay() throws Exception
    {
        // A true seventh argument makes the drawing temporary, and the circle lands on "Temp
        // Vector Graphs".
        graphs.drawSurfaceShape("circle", "red", "blue", true, 2, 0.5, true, false, "");
        mouse.drag(30, 114, 30, 114.5);
        Renderable circle = mouse.layer("Temp Vector Graphs").get(0);

        graphs.drawSurfaceShape("rectangle", "red", "blue", true, 2, 0.5, false, false, "");
        // Starting a new drawing already clears the temporary circle.
        assertFalse(mouse.layer("Temp Vector Graphs").contains(circle));
        mouse.drag(29.2, 113.2, 29.8, 113.8);
        Renderable rect = mouse.layer("Vector Graphs").get(mouse.layer("Vector Graphs").size() - 1);
        assertTrue(rect instanceof SurfaceSector);
        graphs.endDrawShape();
        // Counting by identity proves that ending the drawing did not add the rectangle a second
        // time.
        assertEquals(1, mouse.layer("Vector Graphs").stream().filter(r -> r == rect).count(), "a lasting shape stands once");
        // The corners go SW, SE, NE, NW and close on SW again, which gives five locations.
        assertNear(new double[][] {{29.2, 113.2}, {29.2, 113.8}, {29.8, 113.8}, {29.8, 113.2}, {29.2, 113.2}},
            locations(rect));

        graphs.drawSurfaceShape("line", "red", "blue", true, 2, 0.5, true, false, "");
        // The arrow set-up follows the line set-up at once, so the clicks draw the arrow. Its last
        // boolean being true puts it on "Temp Vector Graphs" rather than on an arrow layer.
        graphs.drawDoubleArrowShape("straightArrow", "yellow", "red", true, 1, 0.5, 0, 0, 0, 0, 0, 0, false, true, "");
        mouse.click(29.2, 114.2);
        mouse.move(29.8, 114.8);
        mouse.doubleClick(29.8, 114.8);
        Renderable arrow = mouse.layer("Temp Vector Graphs").get(0);
        graphs.endDrawShape();
        // A second end, with no drawing in progress, must neither throw nor take away the lasting
        // rectangle.
        graphs.endDrawShape();
        assertTrue(mouse.layer("Vector Graphs").contains(rect), "the rectangle stays");
        assertFalse(onTheGlobe(arrow), "the temporary arrow went");
        assertTrue(mouse.layer("Temp Vector Graphs").isEmpty());

        // An unknown kind of graph is refused with an exception, and no shape builder is left
        // behind.
        assertThrows(IllegalArgumentException.class,
            () -> graphs.drawSurfaceShape("star", "red", "blue", true, 2, 0.5, false, false, ""));
        assertTrue(graphs.getShapeBuilder() == null);
    }
}
