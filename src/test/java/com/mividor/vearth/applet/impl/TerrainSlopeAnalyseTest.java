package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.DirectedPathEx;
import com.mividor.vearth.placemark.PlaceMark;
import com.mividor.vearth.util.figure.SlopeGraphBuilder;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.TerrainProfileLayer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import launcher.AppletLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Terrain profile and slope analyses over the hill of config/hill.tif (a cone 1000 m high at 35N 105E,
 * flank gradient 0.2, foot 5000 m from the top), seen from straight above.
 */
class TerrainSlopeAnalyseTest
{
    static EarthApplet applet;
    static Globe globe;
    static GlobeMouse mouse;

    @BeforeAll
    static void start() throws Exception
    {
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

    /** The hill as it was made: metres above sea level at lat/lon. */
    static double hill(double lat, double lon)
    {
        return Math.max(0, 1000 - 0.2 * distance(lat, lon));
    }

    /** Metres from the top of the hill. */
    static double distance(double lat, double lon)
    {
        return Math.hypot((lat - 35) * 111320, (lon - 105) * 111320 * Math.cos(Math.toRadians(35)));
    }

    static double elevation(double lat, double lon)
    {
        return globe.getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
    }

    /** Metres along the great circle, on the globe's radius at a. */
    static double metres(LatLon a, LatLon b)
    {
        return LatLon.greatCircleDistance(a, b).radians * globe.getRadiusAt(a);
    }

    static TerrainProfileLayer profileLayer()
    {
        return (TerrainProfileLayer) applet.getLayerOption().getLayerByName("Terrain profile graph");
    }

    @Test
    void terrainProfileStartsDrawsAcrossTheHillAndShutsDown() throws Exception
    {
        TerrainOption terrain = applet.getTerrainOption();
        terrain.startupTerrainProfile("cursor", "Large", "blue");
        TerrainProfileLayer layer = profileLayer();
        assertTrue(layer.isEnabled());
        assertEquals(TerrainProfileLayer.FOLLOW_CURSOR, layer.getFollow());
        assertEquals(new Dimension(655, 240), layer.getSize());
        assertEquals(Color.BLUE, layer.getColor());

        // Fixed ends from the south foot over the top to the north foot: the profile samples the hill.
        terrain.drawTerrainProfile("Medium", 34.95, 105, 35.05, 105, "yellow");
        mouse.frame();
        assertEquals(TerrainProfileLayer.FOLLOW_NONE, layer.getFollow());
        assertEquals(new Dimension(450, 140), layer.getSize());
        double top = 0;
        for (Position p : layer.getProfileLine().getPositions())
        {
            assertEquals(105, p.getLongitude().degrees, 1e-9);
            assertEquals(hill(p.getLatitude().degrees, 105), p.getElevation(), 12, p.toString());
            top = Math.max(top, p.getElevation());
        }
        assertEquals(1000, top, 10);
        // A second fixed profile shows without the mouse moving: the globe is redrawn for it.
        terrain.drawTerrainProfile("Large", 35.0, 104.92, 35.0, 105.08, "green");
        Thread.sleep(1500);
        for (Position p : layer.getProfileLine().getPositions())
            assertEquals(35, p.getLatitude().degrees, 1e-3, p.toString());

        // Drawn with the mouse: the first click fixes the start, the line follows the mouse, a right
        // click shuts the profile down.
        terrain.startupTerrainProfile("draw", "Small", "red");
        assertFalse(layer.isEnabled());
        mouse.click(34.98, 105);
        mouse.move(35.02, 105.01);
        assertTrue(layer.isEnabled());
        assertEquals(TerrainProfileLayer.FOLLOW_NONE, layer.getFollow());
        assertEquals(new Dimension(250, 100), layer.getSize());
        assertEquals(34.98, layer.getStartLatLon().getLatitude().degrees, 0.001);
        assertEquals(35.02, layer.getEndLatLon().getLatitude().degrees, 0.001);
        assertEquals(105.01, layer.getEndLatLon().getLongitude().degrees, 0.001);
        mouse.rightClick(35.02, 105.01);
        assertFalse(layer.isEnabled());

        terrain.startupTerrainProfile("view", "Small", "red");
        assertTrue(layer.isEnabled());
        terrain.shutdownTerrainProfile();
        assertFalse(layer.isEnabled());
    }

    @Test
    void terrainProfileFollowModesFallBackOnBadEndsAndLengthFactor()
    {
        TerrainOption terrain = applet.getTerrainOption();
        terrain.drawTerrainProfile(2, "Small", 1.5, 34.98, 104.98, 35.02, 105.02);
        TerrainProfileLayer layer = profileLayer();
        assertEquals(TerrainProfileLayer.FOLLOW_NONE, layer.getFollow());
        assertEquals(LatLon.fromDegrees(35.02, 105.02), layer.getEndLatLon());
        assertEquals(1.5, layer.getProfileLenghtFactor(), 0);
        // Ends that are off the globe make the profile follow the view, ends on one meridian are
        // kept, and a length factor outside 0..2 becomes 1.
        terrain.drawTerrainProfile(2, "Small", 3, 95, 104.98, 35.02, 105.02);
        assertEquals(TerrainProfileLayer.FOLLOW_VIEW, layer.getFollow());
        assertEquals(1, layer.getProfileLenghtFactor(), 0);
        terrain.drawTerrainProfile(2, "Small", -1, 34.98, 105, 35.02, 105);
        assertEquals(TerrainProfileLayer.FOLLOW_NONE, layer.getFollow());
        terrain.drawTerrainProfile("cursor", "Large", 0.5);
        assertEquals(TerrainProfileLayer.FOLLOW_CURSOR, layer.getFollow());
        assertEquals(0.5, layer.getProfileLenghtFactor(), 0);
        terrain.shutdownTerrainProfile();
    }

    /** Drags a slope graph over the south flank and the flat beyond its foot; returns the image. */
    static SurfaceImage dragSlopeGraph() throws Exception
    {
        mouse.drag(34.985, 104.99, 34.945, 105.01);
        for (Renderable r : mouse.layer("Temp Vector Graphs"))
            if (r instanceof SurfaceImage)
                return (SurfaceImage) r;
        return null;
    }

    /** Colour of the graph pixel nearest lat/lon. */
    static int pixel(BufferedImage img, Sector s, double lat, double lon)
    {
        int x = (int) Math.round((lon - s.getMinLongitude().degrees) / s.getDeltaLonDegrees() * (img.getWidth() + 1)) - 1;
        int y = (int) Math.round((s.getMaxLatitude().degrees - lat) / s.getDeltaLatDegrees() * (img.getHeight() + 1)) - 1;
        return img.getRGB(x, y) & 0xffffff;
    }

    @Test
    void slopeGraphDrawSaveEndAndSlopeAnalysis() throws Exception
    {
        SlopGraphOption slope = applet.getSlopGraphOption();
        slope.drawSlopeGraph();
        SurfaceImage graph = dragSlopeGraph();
        Sector s = graph.getSector();
        assertEquals(34.945, s.getMinLatitude().degrees, 0.001);
        assertEquals(34.985, s.getMaxLatitude().degrees, 0.001);
        File png = new File((String) graph.getImageSource());
        BufferedImage img = ImageIO.read(png);
        // The flank rises 20 m in 100 m: the 15%~25% colour; past the foot the ground is flat: white.
        for (double lat = 34.95; lat <= 34.98; lat += 0.0025)
        {
            for (double lon = 104.995; lon <= 105.005; lon += 0.0025)
            {
                double d = distance(lat, lon);
                if (d > 1500 && d < 4700)
                    assertEquals(0xff8080, pixel(img, s, lat, lon), lat + "," + lon);
                else if (d > 5300)
                    assertEquals(0xffffff, pixel(img, s, lat, lon), lat + "," + lon);
            }
        }

        // Save asks where to, with the globe locked until the dialog is left; the confirm button
        // copies the last graph there.
        SwingUtilities.invokeAndWait(() -> slope.saveLastSlopeGraph());
        JDialog dialog = null;
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isVisible())
                dialog = (JDialog) w;
        assertEquals("坡度图保存路径选择", dialog.getTitle());
        assertFalse(((Component) applet.getEwd()).isEnabled());
        AbstractButton cancel = button(dialog.getContentPane(), "取消");
        SwingUtilities.invokeAndWait(cancel::doClick);
        assertFalse(dialog.isVisible());
        assertTrue(((Component) applet.getEwd()).isEnabled());
        File copy = File.createTempFile("slope", ".png");
        ((SlopeGraphBuilder) applet.getVectorGraphOption().getShapeBuilder()).saveLastGraph(copy.getPath());
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(copy.toPath()));
        copy.delete();

        slope.endDrawSlopeGraph();
        assertTrue(mouse.layer("Temp Vector Graphs").isEmpty());
        assertNull(applet.getVectorGraphOption().getShapeBuilder());

        // One click measures the steepest slope there: a line down the slope and a labelled mark.
        slope.startupSlopAnalyse(0, "circle", 8, "red", "yellow", false, 0, 1, 100);
        mouse.click(34.98, 105);
        List<Renderable> marks = mouse.layer("Slop Analyse Mark Layer");
        assertEquals(1, marks.size());
        PlaceMark mark = (PlaceMark) marks.get(0);
        Position at = mark.getPosition();
        String[] info = slope.getMaxSlopeInformation(at.getLatitude().degrees, at.getLongitude().degrees, 0.5, 64).split("_");
        assertEquals("坡度：" + info[4] + "坡向:" + info[5], mark.getLabelText());
        assertTrue(info[5].startsWith("北"), info[5]);

        // Two clicks measure along a path: an arrow from the first click up to where the slope ends.
        slope.startupSlopAnalyse(1, "circle", 8, "red", "yellow", 0, 1, 500, false, true);
        mouse.click(34.97, 105);
        mouse.move(34.99, 105);
        mouse.click(34.99, 105);
        List<Renderable> paths = mouse.layer("Slop Analyse Painting Layer");
        assertEquals(1, paths.size());
        List<Position> arrow = new ArrayList<Position>();
        ((DirectedPathEx) paths.get(0)).getPositions().forEach(arrow::add);
        assertEquals(34.97, arrow.get(0).getLatitude().degrees, 0.001);
        assertEquals(500, metres(arrow.get(0), arrow.get(arrow.size() - 1)), 0.5);

        slope.shutdownSlopAnalyse();
        assertTrue(mouse.layer("Slop Analyse Mark Layer").isEmpty());
        assertTrue(mouse.layer("Slop Analyse Painting Layer").isEmpty());
    }

    static AbstractButton button(java.awt.Container c, String text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof java.awt.Container)
            {
                AbstractButton b = button((java.awt.Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    void slopeGraphTakesTheLegendGiven() throws Exception
    {
        SlopGraphOption slope = applet.getSlopGraphOption();
        slope.drawSlopeGraph("15,25,#0000FF|0,1,#00FF00");
        SurfaceImage graph = dragSlopeGraph();
        BufferedImage img = ImageIO.read(new File((String) graph.getImageSource()));
        assertEquals(0x0000ff, pixel(img, graph.getSector(), 34.97, 105));
        assertEquals(0x00ff00, pixel(img, graph.getSector(), 34.95, 105.005));
        slope.endDrawSlopeGraph();
    }

    @Test
    void slopeInformationComesFromTheElevations()
    {
        SlopGraphOption slope = applet.getSlopGraphOption();
        // Steepest slope at a point due south of the top: the lowest of the ray ends lies 0.5 m
        // further south, and the slope is the angle whose tangent is the drop over those 0.5 m.
        String[] info = slope.getMaxSlopeInformation(34.9775, 105, 0.5, 64).split("_");
        assertEquals(6, info.length);
        LatLon end = LatLon.fromDegrees(Double.parseDouble(info[2]), Double.parseDouble(info[3]));
        LatLon start = LatLon.fromDegrees(34.9775, 105);
        assertEquals(0.5, metres(start, end), 0.01);
        assertEquals(180, Math.abs(LatLon.greatCircleAzimuth(start, end).degrees), 6);
        double drop = elevation(34.9775, 105) - elevation(end.getLatitude().degrees, end.getLongitude().degrees);
        double degrees = (int) (Math.toDegrees(Math.atan(drop / 0.5)) * 100) / 100d;
        assertEquals(Angle.fromDegrees(degrees).toString(), info[4]);
        assertEquals(Math.toDegrees(Math.atan(0.2)), degrees, 0.3);
        assertEquals("北(N)", info[5]);
        // A radius over 2 m is taken as 2 m.
        info = slope.getMaxSlopeInformation(34.9775, 105, 50, 64).split("_");
        assertEquals(2, metres(start, LatLon.fromDegrees(Double.parseDouble(info[2]), Double.parseDouble(info[3]))), 0.01);

        // Up the flank northwards in 10 m steps as far as 1000 m: the average slope of the steps.
        info = slope.getSlopeInformation(34.97, 105, 35, 105, 1, 1000).split("_");
        end = LatLon.fromDegrees(Double.parseDouble(info[2]), Double.parseDouble(info[3]));
        assertEquals(1000, metres(LatLon.fromDegrees(34.97, 105), end), 0.01);
        double sum = 0;
        for (int i = 1; i <= 100; i++)
        {
            LatLon p = LatLon.greatCircleEndPosition(LatLon.fromDegrees(34.97, 105), 0, 10.0 * i / globe.getRadiusAt(LatLon.fromDegrees(34.97, 105)));
            sum += Math.toDegrees(Math.atan(Math.abs(elevation(34.97, 105) - elevation(p.getLatitude().degrees, p.getLongitude().degrees)) / (10.0 * i)));
        }
        assertEquals(Angle.fromDegrees((int) (sum / 100 * 100) / 100d).toString(), info[4]);
        assertEquals("北(N)", info[5]);
        // Down the flank southwards the slope still faces north, from the lower end up to the start.
        // Up over the top and down the far side: the scan stops at the first step down.
        info = slope.getSlopeInformation(34.99, 105, 35.01, 105, 1, 3000).split("_");
        assertEquals(35, Double.parseDouble(info[2]), 0.0002);
        info = slope.getSlopeInformation(34.99, 105, 34.9, 105, 1, 500).split("_");
        assertTrue(Double.parseDouble(info[2]) < 34.99);
        assertEquals("北(N)", info[5]);

        assertThrows(IllegalArgumentException.class, () -> slope.getSlopeInformation(34.97, 105, 35, 105, 20, 10));
    }
}
