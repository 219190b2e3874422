/*
 * One applet is launched before all tests and closed after them, so the tests share it, along with
 * any layers and annotations a test leaves behind. frame renders a frame synchronously on the
 * Swing event thread. annotations and texts read a layer back by name and cast every item it
 * holds. Tests that count calls to the page clear JSObject.CALLS first, then compare it with the
 * exact calls expected.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.annotation.AbstractAnnotation;
import com.mividor.vearth.annotation.FrameAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.airspace.TextLine;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The page puts annotations and 3D text on the globe through AnnotationOption. */
class AnnotationOptionTest
{
    /**
     * Static because the BeforeAll and AfterAll methods that set and close it are static.
     */
    static EarthApplet applet;
    static AnnotationOption anns;

    @BeforeAll
    static void start() throws Exception
    {
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(),
            "InitialLatitude=30", "InitialLongitude=114", "InitialAltitude=2000000");
        anns = applet.getAnnotationOption();
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
    }

    static void frame() throws Exception
    {
        // invokeAndWait returns only after the frame is drawn, so picking and per-frame callbacks
        // have run before the next assertion.
        SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
    }

    static List<AbstractAnnotation> annotations(String layer)
    {
        List<AbstractAnnotation> list = new ArrayList<AbstractAnnotation>();
        // Each annotation on the layer is cast to AbstractAnnotation, so anything else on it fails
        // the test with a ClassCastException.
        anns.getAnnotationLayer(layer, false).getAnnotations().forEach(a -> list.add((AbstractAnnotation) a));
        return list;
    }

    static List<TextLine> texts(String layer)
    {
        List<TextLine> list = new ArrayList<TextLine>();
        // The layer must hold only TextLine renderables, or the cast fails.
        for (Renderable r : ((RenderableLayer) applet.getLayerOption().getLayerByName(layer)).getRenderables())
            list.add((TextLine) r);
        return list;
    }

    /**
     * Each kind of annotation is added (an inner one updated by id), shown, hidden and deleted; the
     * browser annotation is an empty deprecated method in both parts.
     */
    @Test
    void annotationsAreAddedShownHiddenAndDeleted() throws Exception
    {
        anns.addCustomAnnotation("Tip", "hello", 30, 114, 0.8, "white", "blue", 40, 40, 1);
        anns.addSimpleInnerAnnotation("s", "simple", 30.1, 114.1, 0.8, "white", 1, "blue", 10, 20, 5, "anns");
        anns.addInnerAnnotation("in", "inner", "", "", 200, 0, true, 5, 5, 5, 5, 20, 30.2, 114.2, 0, "white", 0.9,
            "", "", 0, 0, 1, 1, (short) 0, "blue", 1, 0, 0, 5, "", 4, 4, 1, "anns");
        // Same id "in" as the previous call: the check below expects the existing annotation to be
        // updated in place, with two annotations on "anns" and the second showing "inner 2".
        anns.addInnerAnnotation("in", "inner 2", "", "", 200, 0, true, 5, 5, 5, 5, 20, 30.3, 114.3, 0, "white", 0.9,
            "", "", 0, 0, 1, 1, (short) 0, "blue", 1, 0, 0, 5, "", 4, 4, 1, "anns");
        // The mark's annotation is expected on layer "marksann", the mark's layer name with "ann"
        // added, under the mark's id.
        applet.getMarkOption().addCustomPlaceMark("Mark", "of the mark", "", "", 30.4, 114.4, 0, 0, 2e7, "", "yellow",
            "32,32", true, "marks", true, "m1");
        frame();

        AbstractAnnotation tip = annotations("annotationLayer").get(0);
        assertEquals("Tip", tip.getId());
        // The title is wrapped in a font tag and followed by a line break before the text; the
        // mark's annotation uses the same markup.
        assertEquals("<font  color=\"#050B8C\">Tip</font><br>hello", tip.getText());
        assertEquals(Position.fromDegrees(30, 114, 0), tip.getPosition());
        List<AbstractAnnotation> inner = annotations("anns");
        assertEquals(2, inner.size());
        // Insertion order is kept, and the updated "in" stays after "s".
        assertEquals(List.of("s", "in"), List.of(inner.get(0).getId(), inner.get(1).getId()));
        assertEquals("inner 2", inner.get(1).getText());
        assertEquals(30.3, inner.get(1).getPosition().getLatitude().degrees, 1e-9);
        AbstractAnnotation mark = annotations("marksann").get(0);
        assertEquals("m1", mark.getId());
        assertEquals("<font  color=\"#050B8C\">Mark</font><br>of the mark", mark.getText());

        anns.setAnnotationVisible("Tip", "annotationLayer", false);
        assertFalse(tip.isVisible());
        anns.setAnnotationVisible("Tip", "annotationLayer", true);
        assertTrue(tip.isVisible());

        anns.deleteAnnotation("Tip", "annotationLayer");
        assertEquals(List.of(), annotations("annotationLayer"));
        // An empty id removes every annotation on the layer, as the empty list afterwards shows.
        anns.deleteAnnotation("", "anns");
        assertEquals(List.of(), annotations("anns"));
    }

    /** A frame annotation tells the page's function where on screen its frame is, and when it goes off screen. */
    @Test
    void frameAnnotationTellsThePageWhereItIs() throws Exception
    {
        OrbitView view = (OrbitView) applet.getEwd().getView();
        // Centring on the annotation's point puts it on screen for the first report.
        view.setCenterPosition(Position.fromDegrees(30, 114));
        frame();
        // Cleared after the frame so only calls caused by the frame annotation are counted.
        JSObject.CALLS.clear();
        anns.addFrameAnnotation("fr", "frameMoved", 30, 114, 200, 100, "white", 1, 1, "blue", 1, 0, 0, 10, "frames");
        assertTrue(annotations("frames").get(0) instanceof FrameAnnotation);
        frame();
        // Two frames but one expected call: the page is told only when the frame's place changes,
        // not on every frame.
        frame();
        Vec4 p = view.project(view.getGlobe().computePointFromPosition(Position.fromDegrees(30, 114)));
        // x is the projected x minus half the 200-pixel width, i.e. the frame's left edge: a point
        // projected at x 512 gives "412". y is the projected y truncated.
        String at = "frameMoved({\"name\":\"fr\",\"layerName\":\"frames\",\"width\":\"200\",\"height\":\"100\",\"x\":\""
            + ((int) p.x - 100) + "\",\"y\":\"" + (int) p.y + "\",\"visible\":\"";
        assertEquals(List.of(at + "true\"})"), JSObject.CALLS);

        // (-30, -66) is the point opposite (30, 114), so the annotation goes behind the globe and
        // the next report says visible false.
        view.setCenterPosition(Position.fromDegrees(-30, -66));
        frame();
        assertTrue(JSObject.CALLS.get(1).endsWith("\"visible\":\"false\"})"), JSObject.CALLS.toString());
        view.setCenterPosition(Position.fromDegrees(30, 114));
        frame();
        // Returning to the first view repeats the first report exactly; three calls in all, one
        // per change.
        assertEquals(at + "true\"})", JSObject.CALLS.get(2));
        assertEquals(3, JSObject.CALLS.size());
    }

    /** A click on a "js:" link in an annotation's text calls that function of the page with the link's arguments. */
    @Test
    void linkInAnnotationCallsThePage() throws Exception
    {
        // The link's href starts with "js:", which marks it as a call to the page.
        anns.addInnerAnnotation("ln", "<a href=\"js:linkClicked(7, 8)\">WWWWWWWW</a>", "Dialog-BOLD-40", "", 400, 0,
            false, 5, 5, 5, 5, 5, 35, 120, 0, "white", 1, "", "", 0, 0, 1, 1, (short) 0, "blue", 1, 0, 20, 5, "", 4, 4,
            1, "links");
        OrbitView view = (OrbitView) applet.getEwd().getView();
        view.setCenterPosition(Position.fromDegrees(35, 120));
        frame();
        Vec4 p = view.project(view.getGlobe().computePointFromPosition(Position.fromDegrees(35, 120)));
        JSObject.CALLS.clear();
        Component c = applet.getEwd();
        // view.project measures y up from the bottom of the viewport while mouse events measure
        // down from the top. For a 600-pixel viewport and p.y 300 the mouse y is 600 - 300 - 56 =
        // 244.
        int x = (int) p.x, y = view.getViewport().height - (int) p.y - 56; // inside the link, above the leader
        // 0 is not an event id; it marks the step between the move and the click that renders a
        // frame, so the pick under the mouse is current when the click arrives.
        for (int id : new int[] {MouseEvent.MOUSE_MOVED, 0, MouseEvent.MOUSE_CLICKED})
        {
            SwingUtilities.invokeAndWait(() -> {
                if (id == 0)
                    applet.getEwd().redrawNow(); // picks what is under the mouse
                else
                    c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            });
        }
        // The page receives the href text after "js:", arguments as written.
        assertEquals(List.of("linkClicked(7, 8)"), JSObject.CALLS);
    }

    /** 3D text is added, moved and turned, and removed by id or all at once. */
    @Test
    void textIsAddedChangedAndRemoved() throws Exception
    {
        // The position is given as "latitude,longitude,altitude" text.
        anns.add3DText("t1", "30,114,600", "Hello", "Arial-BOLD-24", "red", "Outline", 1000, 3000, "white", 1f,
            (short) 0, 90, 0, 0, "text3d");
        anns.add3DText("t2", "30.1,114.1,0", "World", "Arial-BOLD-24", "red", "Shadow", 1000, 3000, "white", 1f,
            (short) 1, 90, 0, 0, "text3d");
        frame();
        List<TextLine> texts = texts("text3d");
        assertEquals(List.of("t1", "t2"), List.of(texts.get(0).getId(), texts.get(1).getId()));
        assertEquals(Position.fromDegrees(30, 114, 600), texts.get(0).getPosition());

        // Moves t1 and sets its X, Y and Z rotations to 0, 10 and 20.
        anns.change3DText("t1", "text3d", "30.5,114.5,700", 0, 10, 20);
        frame();
        // texts still holds the objects read before the change, so the change is made on the
        // existing TextLine rather than by replacing it.
        assertEquals(Position.fromDegrees(30.5, 114.5, 700), texts.get(0).getPosition());
        assertEquals(List.of(0d, 10d, 20d), List.of(texts.get(0).getRotateX(), texts.get(0).getRotateY(),
            texts.get(0).getRotateZ()));

        anns.remove3DText("t1", "text3d");
        // Only the t2 object remains.
        assertEquals(List.of(texts.get(1)), texts("text3d"));
        anns.add3DText("t3", "30,114,0", "Again", "Arial-BOLD-24", "red", "", 1000, 3000, "white", 1f, (short) 0, 90, 0,
            0, "text3d");
        // An empty id removes all 3D text on the layer, including t3 just added.
        anns.remove3DText("", "text3d");
        assertEquals(List.of(), texts("text3d"));
    }
}
