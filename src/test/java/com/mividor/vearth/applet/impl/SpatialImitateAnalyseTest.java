/*
 * Drives an applet instance through its spatial-analysis and simulation options and checks what
 * appears in the named layers. The instance is launched once over the hill at 35N 105E and shared
 * by every test. Each test starts an operation through the option objects, feeds it mouse input or
 * frames through the shared GlobeMouse, and reads the results back. Results come from layer
 * contents, from the renderables' own state, or from the page callbacks recorded in
 * JSObject.CALLS. Tests leave their layers empty at the end, so later tests see no leftover
 * shapes.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.buffer.FloodPeak;
import com.mividor.vearth.builder.RadarLineBuilder;
import com.mividor.vearth.builder.ViewFieldAnalyseBuilder;
import com.mividor.vearth.builder.ViewLineAnalyseBuilder;
import com.mividor.vearth.builder.ViewPointAnalyseBuilder;
import com.mividor.vearth.render.AnalyticSurface;
import com.mividor.vearth.render.DynamicRadarShadow;
import com.mividor.vearth.render.LandSlide;
import com.mividor.vearth.render.WaterFlood;
import com.mividor.vearth.render.WaterRipple;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfaceImage;
import gov.nasa.worldwindx.examples.analytics.AnalyticSurface.GridPointAttributes;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Spatial analyses and simulations over the hill of config/hill.tif (a cone 1000 m high at 35N 105E,
 * flank gradient 0.2, foot 5000 m from the top), seen from straight above.
 */
class SpatialImitateAnalyseTest
{
    /**
     * Shared by all tests: they are created once in start and read by the helper methods, so the
     * tests share one globe and one view.
     */
    static EarthApplet applet;
    static Globe globe;
    static GlobeMouse mouse;

    @BeforeAll
    static void start() throws Exception
    {
        // The view starts 40 km straight above the hilltop, so the whole hill (foot radius 5 km)
        // is on screen for mouse input given in degrees.
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(),
            "InitialLatitude=35", "InitialLongitude=105", "InitialAltitude=40000");
        globe = applet.getEwd().getModel().getGlobe();
        mouse = new GlobeMouse(applet);
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
    }

    static double elevation(double lat, double lon)
    {
        return globe.getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
    }

    /**
     * Gathers the renderables of the named layer that are of the given type, in layer order; tests
     * rely on that order, e.g. to tell the north view line from the south one.
     */
    static <T> List<T> of(String layer, Class<T> type)
    {
        List<T> list = new ArrayList<T>();
        for (Renderable r : mouse.layer(layer))
            if (type.isInstance(r))
                list.add(type.cast(r));
        return list;
    }

    /** Draws frames until the condition holds (at most 15 s). */
    static void await(BooleanSupplier done) throws Exception
    {
        // 150 polls of 100 ms give the 15 s limit; a frame is drawn after each sleep so that
        // renderers driven by frames can advance.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(100);
            mouse.frame();
        }
        // Checked once more after the loop, so a condition that turns true on the last frame still
        // passes, and a timeout fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Keeps the event thread busy for a while, as a long frame would. */
    static void busyEventThread(long millis)
    {
        // Queues a task that sleeps on the Swing event thread, so any work the code under test
        // posts to that thread waits behind it for the given time.
        SwingUtilities.invokeLater(() -> {
            try
            {
                Thread.sleep(millis);
            }
            catch (InterruptedException e)
            {
            }
        });
    }

    static long calls(String name)
    {
        // The prefix includes the opening parenthesis, so only calls to exactly this function
        // count; contourDone does not match contourDoneX.
        return JSObject.CALLS.stream().filter(c -> c.startsWith(name + "(")).count();
    }

    /** Colour of the grid point of an analytic surface nearest lat/lon (rows from the north). */
    static Color colorAt(AnalyticSurface surface, double lat, double lon)
    {
        Sector s = surface.getSector();
        int w = surface.getDimensions()[0], h = surface.getDimensions()[1];
        // Maps longitude linearly onto columns 0..w-1; e.g. w = 101 over a 0.1-degree sector, a
        // point 0.05 degrees east of the west edge gives round(0.5 * 100) = column 50.
        int x = (int) Math.round((lon - s.getMinLongitude().degrees) / s.getDeltaLonDegrees() * (w - 1));
        // Rows are measured down from the north edge, so the maximum latitude gives row 0 and the
        // minimum gives row h-1.
        int y = (int) Math.round((s.getMaxLatitude().degrees - lat) / s.getDeltaLatDegrees() * (h - 1));
        List<GridPointAttributes> values = new ArrayList<GridPointAttributes>();
        surface.getValues().forEach(values::add);
        // The values are treated as a row-major list, w points per row, so the grid point is at y
        // * w + x.
        return values.get(y * w + x).getColor();
    }

    static Color pathColor(Path path)
    {
        return path.getAttributes().getOutlineMaterial().getDiffuse();
    }

    @Test
    void spatialAnalysisContourViewFieldLineAndPoint() throws Exception
    {
        SpatialAnalyseOption spatial = applet.getSpatialAnalyseOption();
        String analyse = "Spatial Analyse Layer";
        // Clears earlier recorded calls so that the counts below see only this test's callbacks.
        JSObject.CALLS.clear();
        spatial.contourAnalysis("pm25", "34.95,104.95,10|35.05,105.05,100|34.95,105.05,50|35.05,104.95,200",
            "5,20;#76A4FF|20,60;#6700FF|60,150;#FF00FF|150;#FAB300", 50, 50, 8000, 0.8, true, 100, 100, 30, 200,
            "PM2.5", "contourDone");
        // The surface is shown and the page told once, even when the event thread is late.
        busyEventThread(3000);
        // The callback may come while the event thread is still blocked, so the test waits for it
        // rather than asserting at once.
        await(() -> calls("contourDone") > 0);
        // The extra second and frame give a duplicate notification time to arrive, so the
        // assertion below would catch a second call.
        Thread.sleep(1000);
        mouse.frame();
        assertEquals(1, calls("contourDone"));
        List<AnalyticSurface> contours = of(analyse, AnalyticSurface.class);
        assertEquals(1, contours.size());
        assertEquals("pm25", contours.get(0).getId());
        // The sector is the bounding box of the four data points given as lat,lon,value triples.
        assertEquals(Sector.fromDegrees(34.95, 35.05, 104.95, 105.05), contours.get(0).getSector());
        // Clearing an id that does not exist leaves the pm25 surface alone; only a matching id
        // removes it.
        spatial.clearContourAnalysis("other");
        assertEquals(1, of(analyse, AnalyticSurface.class).size());
        spatial.clearContourAnalysis("pm25");
        assertTrue(of(analyse, AnalyticSurface.class).isEmpty());

        // View field from 5 m above the south flank: straight down the flank is seen, the far side
        // of the top is hidden by the hill.
        spatial.startViewFieldAnalyse(5, "green", "red", 0.7, false, false, "fieldDone");
        // The drag starts at the observer, about 2.8 km south of the top, where the flank stands
        // at about 444 m.
        mouse.drag(34.975, 105, 34.975, 105.06);
        await(() -> of(analyse, AnalyticSurface.class).size() == 1);
        assertEquals(1, calls("fieldDone"));
        AnalyticSurface field = of(analyse, AnalyticSurface.class).get(0);
        assertEquals(ViewFieldAnalyseBuilder.class.getName(), field.getName());
        // 34.94 is about 6.7 km south of the top, beyond the 5 km foot, so it lies on the plain
        // below the observer.
        assertEquals(Color.GREEN.getRGB(), colorAt(field, 34.94, 105).getRGB());
        // 35.02 is about 2.2 km past the top, so the 1000 m summit lies on the sight line and
        // hides it.
        assertEquals(Color.RED.getRGB(), colorAt(field, 35.02, 105).getRGB());

        // View lines from 50 m above the south flank: the line north is seen up to the top and
        // hidden beyond it, the line south (downhill) is seen all along.
        spatial.startViewLineAnalyse(50, "green", "red", "blue", 1, 8, 0.8, false, false, "lineDone");
        mouse.drag(34.975, 105, 34.975, 105.06);
        busyEventThread(3000);
        // As with the contour callback, the page must be told exactly once despite the blocked
        // event thread.
        await(() -> calls("lineDone") > 0);
        Thread.sleep(1000);
        mouse.frame();
        assertEquals(1, calls("lineDone"));
        List<Path> lines = new ArrayList<Path>();
        for (Path p : of(analyse, Path.class))
            if (ViewLineAnalyseBuilder.class.getName().equals(p.getValue("SHAPE_TYPE_KEY")))
                lines.add(p);
        // Only paths tagged with the line builder's class name in SHAPE_TYPE_KEY are counted,
        // since the layer also holds other paths.
        assertEquals(8, lines.size());
        assertEquals(1, of(analyse, SurfaceCircle.class).size());
        List<Color> north = colors(lines.get(0)), south = colors(lines.get(4));
        // Index 1 is checked rather than 0, because the first position is the observer's own
        // point.
        assertEquals(Color.GREEN, north.get(1));
        assertEquals(Color.RED, north.get(north.size() - 1));
        assertFalse(south.contains(Color.RED));
        // Each line position carries the ground elevation at its lat/lon, so the lines lie on the
        // terrain.
        for (Position p : lines.get(0).getPositions())
            assertEquals(elevation(p.getLatitude().degrees, p.getLongitude().degrees), p.getElevation(), 1e-6);

        // A view point 2 m above the upper south flank sees down the flank to the plain.
        spatial.startViewPointAnalyse(2, "green", "red", 2, 0.8, false, false);
        // 34.99 is about 1.1 km from the top, ground about 778 m; the target at 34.94 is on the
        // plain, and the straight flank between them does not block the view from 2 m up.
        mouse.click(34.99, 105);
        mouse.move(34.94, 105);
        mouse.click(34.94, 105);
        assertEquals(Color.GREEN, pathColor(pointPath()));

        // The line option removes the view-line circle and all eight lines, leaving the view-point
        // path and the view-field surface.
        spatial.clearViewAnalyseShape("line");
        assertTrue(of(analyse, SurfaceCircle.class).isEmpty());
        assertEquals(1, of(analyse, Path.class).size());
        assertEquals(1, of(analyse, AnalyticSurface.class).size());
        spatial.clearViewAnalyseShape("field");
        assertTrue(of(analyse, AnalyticSurface.class).isEmpty());
        assertEquals(1, of(analyse, Path.class).size());
        // A null kind clears every view-analysis shape, leaving the layer empty.
        spatial.clearViewAnalyseShape(null);
        assertTrue(mouse.layer(analyse).isEmpty());
    }

    static List<Color> colors(Path path)
    {
        List<Color> list = new ArrayList<Color>();
        int i = 0;
        // The index is passed along with the position because getPositionColors expects both.
        for (Position p : path.getPositions())
            list.add(path.getPositionColors().getColor(p, i++));
        return list;
    }

    static Path pointPath()
    {
        List<Path> paths = new ArrayList<Path>();
        for (Path p : of("Spatial Analyse Layer", Path.class))
            if (ViewPointAnalyseBuilder.class.getName().equals(p.getValue("SHAPE_TYPE_KEY")))
                paths.add(p);
        // Exactly one view-point path must exist, so a shape left over from an earlier analysis
        // would fail here.
        assertEquals(1, paths.size());
        return paths.get(0);
    }

    @Test
    void viewPointObserverStandsTheGivenHeightAboveTheGround() throws Exception
    {
        // From 600 m above the south flank (555 m) to the north flank (555 m) the sight line passes
        // 855 m over the 1000 m top: hidden. Twice that height would clear it.
        SpatialAnalyseOption spatial = applet.getSpatialAnalyseOption();
        spatial.startViewPointAnalyse(600, "green", "red", 2, 0.8, false, false);
        mouse.click(34.98, 105);
        mouse.move(35.02, 105);
        mouse.click(35.02, 105);
        Path path = pointPath();
        assertEquals(Color.RED, pathColor(path));
        Position start = path.getPositions().iterator().next();
        // The path starts 600 m above the ground at the clicked point, within 1 m.
        assertEquals(elevation(start.getLatitude().degrees, start.getLongitude().degrees) + 600, start.getElevation(), 1);
        spatial.clearViewAnalyseShape("point");
        assertTrue(mouse.layer("Spatial Analyse Layer").isEmpty());
    }

    @Test
    void simulationsEachWithItsClear() throws Exception
    {
        ImitateAnalyseOption imitate = applet.getImitateAnalyseOption();
        String layer = "Imitate Analyse Layer";
        String area = "34.95,104.95|34.95,105.05|35.05,105.05|35.05,104.95";

        imitate.createWaterArea("lake", area, 300, "blue", 60);
        // A second area with an id already in use changes nothing: only one flood stays, with the
        // first call's 300 m top and 60 opacity.
        imitate.createWaterArea("lake", area, 900, "red", 10);
        WaterFlood lake = imitate.getWaterFlood("lake");
        assertEquals(1, of(layer, WaterFlood.class).size());
        assertEquals(300, lake.getAltitudes()[1], 0);
        // The opacity argument is taken as a percentage: 60 becomes 0.6.
        assertEquals(0.6, lake.getAttributes().getOpacity(), 1e-9);
        assertEquals(4, ((List<?>) lake.getLocations()).size());

        // The flood rises from 0 to 500 m in steps.
        imitate.imitateWaterFlood("flood", area, 0, 500, 1000, 100, 0.6, "red");
        WaterFlood flood = imitate.getWaterFlood("flood");
        // Exact equality: the rising flood must end at the 500 m top, neither short of it nor past
        // it.
        await(() -> flood.getAltitudes()[1] == 500);
        imitate.removeWaterFlood("flood");
        assertNull(imitate.getWaterFlood("flood"));
        imitate.removeAllWaterArea();
        assertTrue(of(layer, WaterFlood.class).isEmpty());

        // The radar waits until resumed, scans, holds still when paused, and is cleared with its icon.
        imitate.imitateRadar("radar", 35, 105, 100, "image/plane.png", 3000, 10, 3600, 10, 20, "green");
        DynamicRadarShadow radar = of(layer, DynamicRadarShadow.class).get(0);
        assertEquals(1, mouse.layer("SadarIconLayer").size());
        mouse.frame();
        // A new radar starts paused, so two frames leave its display range where it was.
        assertFalse(radar.isActive());
        double still = radar.getDisplayRange();
        mouse.frame();
        assertEquals(still, radar.getDisplayRange(), 0);
        imitate.resumeRadar("radar");
        await(() -> radar.getDisplayRange() > still + 5);
        imitate.pauseRadar("radar");
        // After the pause, one frame absorbs any step already under way before the range is read;
        // the second reading 200 ms later must match.
        Thread.sleep(100);
        mouse.frame();
        double paused = radar.getDisplayRange();
        Thread.sleep(200);
        mouse.frame();
        assertEquals(paused, radar.getDisplayRange(), 0);
        // A second radar adds its own icon, so clearing one radar can be checked to leave the
        // other's icon.
        imitate.imitateRadar("r2", 35.01, 105, 100, "image/plane.png", 3000, 10, 3600, 10, 20, "green");
        assertEquals(2, mouse.layer("SadarIconLayer").size());
        imitate.clearRadar("radar");
        assertEquals(1, of(layer, DynamicRadarShadow.class).size());
        assertEquals(1, mouse.layer("SadarIconLayer").size(), "the other radar keeps its icon");
        imitate.clearRadar("r2");
        assertTrue(of(layer, DynamicRadarShadow.class).isEmpty());
        assertTrue(mouse.layer("SadarIconLayer").isEmpty());

        // The water ripple lies on the ground: its corners take the hill's elevations.
        imitate.imitateWaterRipple("ripple", "105,34.98;105.01,34.99;105,35", "default", 0.8, 100);
        WaterRipple ripple = of(layer, WaterRipple.class).get(0);
        // Ripple points are given as lon,lat pairs; each one comes back as a Position at the
        // ground elevation.
        for (LatLon p : ripple.getLocations())
            assertEquals(elevation(p.getLatitude().degrees, p.getLongitude().degrees), ((Position) p).getElevation(), 1e-6);
        // The third point, lon 105 lat 35, is the hilltop, so its elevation is the 1000 m summit.
        assertEquals(1000, ((Position) ((List<?>) ripple.getLocations()).get(2)).getElevation(), 1);
        // The ripple image is set some frames after creation, so the test waits for it before
        // clearing.
        await(() -> ripple.getAttributes().getImageSource() != null);
        imitate.clearWaterRipple("ripple");
        assertTrue(of(layer, WaterRipple.class).isEmpty());

        imitate.imitateLandSlide("slide", area, 35, 105, 34.95, 105, 50, 100);
        imitate.imitateContourLineAnalyse("contour", area, 35, 105, 35.05, 105, 50, 100);
        assertEquals(2, of(layer, LandSlide.class).size());
        // Their frames (blank placeholders in WorldWindData/) are found: each frame draws without an exception.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured with autoflush so anything printed during the frames can be
        // searched.
        System.setErr(new PrintStream(printed, true));
        try
        {
            for (int i = 0; i < 12; i++)
            {
                Thread.sleep(100);
                mouse.frame();
            }
        }
        finally
        {
            // Restored in finally, so a failure while drawing frames still leaves standard error
            // as it was for later tests.
            System.setErr(err);
        }
        assertFalse(printed.toString().contains("LandSlide"), printed.toString());
        imitate.clearLandSlide("slide");
        imitate.clearLandSlide("contour");
        assertTrue(of(layer, LandSlide.class).isEmpty());

        imitate.showFloodPeak("34.95,104.95|35,105|35.05,105.05", 3000, 300, 20, 4, "blue");
        FloodPeak peak = peak();
        assertNotNull(peak);
        // The peak runs on its own until it reports it is over; clearing then removes its layer,
        // which peak() finds by scanning the model's layers.
        await(peak::isOver);
        imitate.clearFloodPeak();
        assertNull(peak());

        // Radar line: drawn with the vector graph builder, cleared with it.
        imitate.drawRadarLine();
        // Starting a radar line installs a RadarLineBuilder as the vector graph builder and arms
        // it; clearing disarms it and removes the builder.
        assertTrue(applet.getVectorGraphOption().getShapeBuilder() instanceof RadarLineBuilder);
        RadarLineBuilder line = (RadarLineBuilder) applet.getVectorGraphOption().getShapeBuilder();
        assertTrue(line.isArmed());
        assertEquals(1, mouse.layer("Temp Vector Graphs").size());
        imitate.clearRadarLine();
        assertFalse(line.isArmed());
        assertNull(applet.getVectorGraphOption().getShapeBuilder());
        assertTrue(mouse.layer("Temp Vector Graphs").isEmpty());
    }

    static FloodPeak peak()
    {
        // Returns the first FloodPeak among the model's layers, or null when there is none.
        for (Layer l : applet.getEwd().getModel().getLayers())
            if (l instanceof FloodPeak)
                return (FloodPeak) l;
        return null;
    }

    @Test
    void damBreakWaterReachesOnlyGroundBelowItsLevel() throws Exception
    {
        // The breach at the south foot sends water north up the flank: it stops at the 300 m line.
        ImitateAnalyseOption imitate = applet.getImitateAnalyseOption();
        imitate.showDamBreak("", 34.955, 105, 34.99, 105, 5, 300f, 3000, "#FF0000", "#00FF00", 10f, 10, 30, 0.6f,
            false, "", "", "");
        await(() -> !mouse.layer("Dam Burst").isEmpty());
        // One frame a period (30 ms x 10), ten frames: 1 s in, the water still spreads.
        Thread.sleep(1000);
        Renderable shown = mouse.layer("Dam Burst").get(0);
        // A new SurfaceImage in the layer means the animation has moved to its next frame.
        await(() -> mouse.layer("Dam Burst").get(0) != shown);
        // Three more seconds let the ten frames at 300 ms each finish, so the image read below is
        // the final spread.
        Thread.sleep(3000);
        SurfaceImage water = (SurfaceImage) mouse.layer("Dam Burst").get(0);
        Sector s = water.getSector();
        assertTrue(s.getMaxLatitude().degrees > 35);
        BufferedImage img = (BufferedImage) water.getImageSource();
        int wet = 0;
        double highest = 0;
        for (int y = 0; y < img.getHeight(); y++)
        {
            for (int x = 0; x < img.getWidth(); x++)
            {
                // Pixels whose alpha is 0 are dry and skipped; every other pixel counts as wet.
                if ((img.getRGB(x, y) >>> 24) == 0)
                    continue;
                wet++;
                // Pixel centres are mapped back to degrees, row 0 at the north edge; e.g. y = 0
                // gives max latitude minus half a pixel's height.
                double lat = s.getMaxLatitude().degrees - (y + 0.5) * s.getDeltaLatDegrees() / img.getHeight();
                double lon = s.getMinLongitude().degrees + (x + 0.5) * s.getDeltaLonDegrees() / img.getWidth();
                highest = Math.max(highest, elevation(lat, lon));
            }
        }
        assertTrue(wet > 100, "wet " + wet);
        // The highest wet ground must be near the 300 m water level: above 250 m so the water did
        // climb, below 305 m so it stopped at that level.
        assertTrue(highest > 250 && highest < 305, "highest " + highest);
        imitate.cleanDamBurst();
        assertTrue(mouse.layer("Dam Burst").isEmpty());
        // A dam shorter than 300 m spreads too (each dam adds a layer of that name).
        imitate.showDamBreak("", 34.955, 105, 34.99, 105, 5, 300f, 200, "#FF0000", "#00FF00", 10f, 10, 100, 0.6f,
            false, "", "", "");
        // Any layer named Dam Burst is accepted, not only the first, because the earlier dam's
        // layer may still be in the model.
        await(() -> applet.getEwd().getModel().getLayers().stream().anyMatch(
            l -> "Dam Burst".equals(l.getName()) && ((RenderableLayer) l).getNumRenderables() > 0));
        imitate.cleanDamBurst();

        // Inputs that must be refused: these radar arguments raise ArithmeticException, and a
        // ripple with only one point or with non-numeric coordinates raises
        // IllegalArgumentException.
        assertThrows(ArithmeticException.class,
            () -> imitate.imitateRadar("r", 35, 105, 100, "image/plane.png", 3000, 10, 5, 10, 20, "green"));
        assertThrows(IllegalArgumentException.class,
            () -> imitate.imitateWaterRipple("one", "105,34.98", "default", 0.8, 100));
        assertThrows(IllegalArgumentException.class,
            () -> imitate.imitateWaterRipple("bad", "105,34.98;x,y", "default", 0.8, 100));
    }
}
