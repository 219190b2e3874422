/*
 * One applet, starting at (30, 110) from 2000 km, is shared by all tests. Each test begins by
 * flying to a known view, because the view carries over between them. After each BaseOption call
 * the test waits for the view to stop animating, then compares centre, zoom, heading and pitch
 * within small tolerances. Clicks are sent as press, release and click events on the Swing event
 * thread, and calls to the page are read from JSObject.CALLS.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;

import gov.nasa.worldwind.Version;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The page moves the view through BaseOption and reads it back. */
class BaseOptionViewTest
{
    static EarthApplet applet;
    static BaseOption base;
    static OrbitView view;

    @BeforeAll
    static void start() throws Exception
    {
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(),
            "InitialLatitude=30", "InitialLongitude=110", "InitialAltitude=2000000");
        base = applet.getBaseOption();
        view = applet.getCommonOption().getOrbitView();
        // One frame is drawn first so the view has its viewport and globe before any test reads
        // them.
        SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
    }

    static void waitFor(BooleanSupplier done, String what) throws InterruptedException
    {
        // A 20-second deadline; the condition is polled every 50 ms, and a timeout fails with the
        // name of what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits until the view has stopped animating. */
    static void settle() throws InterruptedException
    {
        // The pause lets an animation started by the preceding call begin; without it isAnimating
        // could still be false and settle would return before the view moved.
        Thread.sleep(100);
        waitFor(() -> !view.isAnimating(), "the view to stop");
    }

    static void assertView(double lat, double lon, double zoom, double heading, double pitch)
    {
        assertEquals(lat, view.getCenterPosition().getLatitude().degrees, 1e-4, "latitude");
        assertEquals(lon, view.getCenterPosition().getLongitude().degrees, 1e-4, "longitude");
        // The zoom tolerance is relative, one millionth of the expected value, since zooms range
        // from thousands to tens of millions of metres.
        assertEquals(zoom, view.getZoom(), zoom * 1e-6, "zoom");
        assertEquals(heading, view.getHeading().degrees, 1e-4, "heading");
        assertEquals(pitch, view.getPitch().degrees, 1e-4, "pitch");
    }

    static void click(int button, int x, int y) throws Exception
    {
        Component c = applet.getEwd();
        SwingUtilities.invokeAndWait(() -> {
            long t = System.currentTimeMillis();
            // Only the press carries the button's down mask; release and click carry none, as in a
            // real click.
            int mask = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, mask, x, y, 1, false, button));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, button));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, button));
        });
    }

    /** Each fly/pan form ends at the place it was given. */
    @Test
    void flyPanAndNavigateMoveTheView() throws Exception
    {
        base.flyToLocation(31, 111, 1e6, 20, 30);
        settle();
        assertView(31, 111, 1e6, 20, 30);

        // The two-argument form keeps the 1e6 zoom from before but returns heading and pitch to 0.
        base.flyToLocation(30, 110);
        settle();
        assertView(30, 110, 1e6, 0, 0);

        // Panning keeps zoom, heading and pitch.
        base.panToLocation(30.5, 110.5, 0);
        settle();
        assertView(30.5, 110.5, 1e6, 0, 0);

        base.navigate(30, 110, 30.2, 110.2, 8e5, 10, 20);
        settle();
        assertView(30.2, 110.2, 8e5, 10, 20);

        // Flying from one position to another ends at the second one. The heading follows the
        // great-circle azimuth from the first to the second, with zoom 80000 and pitch 20.
        base.flyToLocation1(Position.fromDegrees(30.2, 110.2), Position.fromDegrees(30.2, 110.7));
        settle();
        assertView(30.2, 110.7, 80000, Position.greatCircleAzimuth(Position.fromDegrees(30.2, 110.2),
            Position.fromDegrees(30.2, 110.7)).degrees, 20);

        // Points are "lat,lon" pairs joined by "|". The test waits for the centre to reach the
        // last point before settling, because the view can stop between points.
        base.navigate("30,110|30.3,110.3", 9e5, 0, 0, 500);
        waitFor(() -> Math.abs(view.getCenterPosition().getLatitude().degrees - 30.3) < 1e-4
            && Math.abs(view.getCenterPosition().getLongitude().degrees - 110.3) < 1e-4, "the last point");
        settle();
        assertView(30.3, 110.3, 9e5, 0, 0);
    }

    /** The timed fly calls the page's function when it ends. */
    @Test
    void timedFlyTellsThePageWhenItEnds() throws Exception
    {
        JSObject.CALLS.clear();
        base.flyToLocation(29, 109, 700, "flown");
        // The timed fly reports its end by calling the named page function with "finish".
        waitFor(() -> JSObject.CALLS.contains("flown(finish)"), "flown(finish)");
        // The zoom is compared with itself, so only the position and angles are checked here.
        assertView(29, 109, view.getZoom(), 0, 0);
        base.flyToLocation(29.5, 109.5);
        settle();
        // The later fly makes no further "flown" call: the callback belongs to the timed fly
        // alone.
        assertEquals(List.of("flown(finish)"), JSObject.CALLS);
    }

    /** Flying to a range centres it and zooms so that its diagonal spans the shorter screen side. */
    @Test
    void flyToRangeFitsTheRangeToTheScreen() throws Exception
    {
        // The range 29..31 by 109..112 must be centred at (30, 110.5), with both corners on
        // screen.
        base.flyToLocation(29, 109, 31, 112);
        settle();
        assertEquals(30, view.getCenterPosition().getLatitude().degrees, 1e-4);
        assertEquals(110.5, view.getCenterPosition().getLongitude().degrees, 1e-4);
        Rectangle vp = view.getViewport();
        Vec4 p1 = view.project(view.getGlobe().computePointFromPosition(Position.fromDegrees(29, 109)));
        Vec4 p2 = view.project(view.getGlobe().computePointFromPosition(Position.fromDegrees(31, 112)));
        assertTrue(vp.contains(p1.x, p1.y) && vp.contains(p2.x, p2.y), p1 + " " + p2);
        // The corners' screen distance must be within 10% of the shorter viewport side; 800x600
        // allows 540 to 660 pixels.
        assertEquals(Math.min(vp.width, vp.height), p1.distanceTo2(p2), 0.1 * Math.min(vp.width, vp.height));
    }

    /** Heading, pitch and altitude are set, stepped and reset; the exaggeration is set. */
    @Test
    void headingPitchAltitudeControlsAndResets() throws Exception
    {
        base.flyToLocation(30, 110, 1e6, 0, 0);
        settle();
        base.setViewAltitude(5e5);
        base.setHeadingAndPitch(30, 40);
        settle();
        assertView(30, 110, 5e5, 30, 40);

        // Each control moves a tenth of its argument: zoom is multiplied by exp(-0.1) (5e5 to
        // about 452419), pitch rises 10/10 = 1 degree to 41, and heading drops 1 degree to 29.
        base.ctrlZoom(true, 2);
        base.ctrlPitch(true, 10);
        base.ctrlHeading(false, 10);
        settle();
        assertView(30, 110, 5e5 * Math.exp(-0.1), 29, 41);

        base.resetPitch();
        settle();
        assertView(30, 110, 5e5 * Math.exp(-0.1), 29, 0);
        base.resetHeading();
        settle();
        assertView(30, 110, 5e5 * Math.exp(-0.1), 0, 0);
        base.setHeadingAndPitch(30, 40);
        settle();
        // resetEarth zeroes heading and pitch but keeps the zoom.
        base.resetEarth();
        settle();
        assertView(30, 110, 5e5 * Math.exp(-0.1), 0, 0);

        // resetView keeps the centre and sets the zoom to 19134000.
        base.resetView();
        settle();
        assertView(30, 110, 19134000, 0, 0);

        base.setVerticalExaggeration(3);
        assertEquals(3, applet.getEwd().getSceneController().getVerticalExaggeration(), 0);
        // Set back to 1 so the shared scene is unchanged for later tests.
        base.setVerticalExaggeration(1);
    }

    /** The page reads the view back and gets the position of a click on the globe. */
    @Test
    void viewIsReadBackAndAClickedPositionGoesToThePage() throws Exception
    {
        base.flyToLocation(30, 110, 1e6, 0, 0);
        settle();
        // The view point is "lat,lon,zoom,heading,pitch"; adding heading and |pitch| checks that
        // both are 0 in one assertion.
        String[] vp = base.getViewPoint().split(",");
        assertEquals(30, Double.parseDouble(vp[0]), 1e-4);
        assertEquals(110, Double.parseDouble(vp[1]), 1e-4);
        assertEquals(1e6, Double.parseDouble(vp[2]), 1);
        assertEquals(0, Double.parseDouble(vp[3]) + Math.abs(Double.parseDouble(vp[4])), 1e-6);
        Rectangle r = view.getViewport();
        // The viewport's size as doubles, "width,height".
        assertEquals(r.getWidth() + "," + r.getHeight(), base.getRectangle());
        String[] c = base.computePositionFromScreenPoint(r.getCenterX(), r.getCenterY()).split(",");
        assertEquals(30, Double.parseDouble(c[0]), 0.01);
        assertEquals(110, Double.parseDouble(c[1]), 0.01);
        // Split on commas and semicolons into four numbers, expected as minimum latitude, minimum
        // longitude, maximum latitude, maximum longitude. At 1000 km the box must reach past a
        // degree either side of the centre.
        double[] b = Arrays.stream(base.getViewRectangle().split("[,;]")).mapToDouble(Double::parseDouble).toArray();
        assertTrue(b[0] < 29 && b[1] < 109 && b[2] > 31 && b[3] > 111, Arrays.toString(b));
        assertEquals(Version.getVersion(), base.getInfo());

        JSObject.CALLS.clear();
        base.getPositionByClick("picked", false);
        click(MouseEvent.BUTTON1, (int) r.getCenterX(), (int) r.getCenterY());
        click(MouseEvent.BUTTON1, (int) r.getCenterX(), (int) r.getCenterY());
        // With false, only the first click is reported; the second gives no call.
        assertEquals(1, JSObject.CALLS.size(), JSObject.CALLS.toString());
        Matcher m = Pattern.compile("picked\\(shape=point&latitude=(.+)&longitude=(.+)&altitude=(.+)&radius=(.+)\\)")
            .matcher(JSObject.CALLS.get(0));
        assertTrue(m.matches(), JSObject.CALLS.get(0));
        assertEquals(30, Double.parseDouble(m.group(1)), 0.01);
        assertEquals(110, Double.parseDouble(m.group(2)), 0.01);
        // The reported radius is twice the size of a pixel at the 1e6 viewing distance, within a
        // metre.
        assertEquals(2 * view.computePixelSizeAtDistance(1e6), Double.parseDouble(m.group(4)), 1);
    }

    /** Continuous picking, right clicks, clicks off the globe, a second request, cancelling; "null" off the globe. */
    @Test
    void clickModesAndPointsOffTheGlobe() throws Exception
    {
        // From 2.5e7 m the globe does not fill the viewport, so a corner point misses it and both
        // queries return the text "null".
        base.flyToLocation(30, 110, 2.5e7, 0, 0);
        settle();
        Rectangle r = view.getViewport();
        int cx = (int) r.getCenterX(), cy = (int) r.getCenterY();
        assertEquals("null", base.getViewRectangle());
        assertEquals("null", base.computePositionFromScreenPoint(2, 2));

        JSObject.CALLS.clear();
        base.getPositionByClick("once", false);
        // A second request while one is pending is ignored; only "once" is called below.
        base.getPositionByClick("again", true);
        click(MouseEvent.BUTTON1, 2, 2);
        // Neither the click off the globe nor the right click is reported, and the "once" request
        // stays pending.
        click(MouseEvent.BUTTON3, cx, cy);
        assertEquals(List.of(), JSObject.CALLS);
        click(MouseEvent.BUTTON1, cx, cy);
        click(MouseEvent.BUTTON1, cx, cy);
        assertEquals(1, JSObject.CALLS.size(), JSObject.CALLS.toString());
        assertTrue(JSObject.CALLS.get(0).startsWith("once(shape=point&"), JSObject.CALLS.get(0));

        JSObject.CALLS.clear();
        base.getPositionByClick("every", true);
        click(MouseEvent.BUTTON1, cx, cy);
        click(MouseEvent.BUTTON1, cx, cy);
        // After cancelling, the third click gives no call; the two continuous clicks give two.
        base.cancelGetPositionByClick();
        click(MouseEvent.BUTTON1, cx, cy);
        assertEquals(2, JSObject.CALLS.size(), JSObject.CALLS.toString());
        assertTrue(JSObject.CALLS.get(1).startsWith("every(shape=point&"), JSObject.CALLS.get(1));
    }

    /** NaN or out-of-range values keep the current view; a bad path is refused before anything moves. */
    @Test
    void badArgumentsKeepTheCurrentView() throws Exception
    {
        base.flyToLocation(30, 110, 1e6, 20, 30);
        settle();
        // Latitude 95, longitude 190, NaN zoom, heading 190 and pitch 95 are all out of range, so
        // the view stays as it was.
        base.flyToLocation(95, 190, Double.NaN, 190, 95);
        settle();
        assertView(30, 110, 1e6, 20, 30);
        // A NaN heading leaves the heading at 20 while the valid pitch of 10 is applied.
        base.setHeadingAndPitch(Double.NaN, 10);
        settle();
        assertView(30, 110, 1e6, 20, 10);
        base.setViewAltitude(Double.NaN);
        settle();
        assertView(30, 110, 1e6, 20, 10);

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> base.navigate("31,111|32", 0, 0, 0, 500));
        assertEquals("位置序列参数不正确，无法解析为浮点数", e.getMessage());
        // A semicolon is not a point separator, so this path is refused too.
        assertThrows(IllegalArgumentException.class, () -> base.navigate("31;111", 0, 0, 0, 500));
        settle();
        // Both refused paths left the view untouched.
        assertView(30, 110, 1e6, 20, 10);
    }
}
