/*
 * Drives the applet's layer, label and surface-image options through the same calls a page makes,
 * then checks the WorldWind layer list, each layer's settings and its renderables. One applet is
 * launched for the whole class, and a small PNG is written to a temporary folder before any test
 * runs. Every test shares both, so each one works under its own layer names and removes most of
 * what it adds. The helpers read the live layer list, find the index of the Compass layer that new
 * layers are placed in front of, and copy out a renderable layer's contents for comparison.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.SurfaceImageEx;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.BasicTiledImageLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.TextureTile;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Level;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import launcher.AppletLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom tile layers, labels and surface images, called as the page calls them. */
class LayerOptionTest
{
    @TempDir
    static File tmp;
    /**
     * Launched once and shared by every test in the class, so a layer left by one test is still
     * there in the next.
     */
    static EarthApplet applet;
    static File png;

    @BeforeAll
    static void start() throws Exception
    {
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName());
        png = new File(tmp, "img.png");
        // An 8 by 4 image; the surface-image test later checks that the loaded width is 8.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
    }

    static LayerList layers()
    {
        // This is the live list, so later calls see every insert, move and removal.
        return applet.getEwd().getModel().getLayers();
    }

    static int compass()
    {
        // Layers said to go before the compass are expected at this index minus one.
        return layers().indexOf(applet.getLayerOption().getLayerByName("Compass"));
    }

    static List<Renderable> renderables(String layerName)
    {
        List<Renderable> list = new ArrayList<Renderable>();
        // Copies the iterable into a list so tests can use size and get; the named layer must
        // exist and be a RenderableLayer, or this line throws.
        for (Renderable r : ((RenderableLayer) applet.getLayerOption().getLayerByName(layerName)).getRenderables())
            list.add(r);
        return list;
    }

    @Test
    void customTileLayerGoesBeforeTheCompassAndIsShownMovedAndRemoved() throws Exception
    {
        LayerOption lo = applet.getLayerOption();
        lo.addCustomLayer("http://localhost:8089/VEServer/", 4, "Roads", "roads", 2, 0, 0, 5, 1024, true, "png", 0.5,
            256, 36, "110,20,120,30", "hdf.jsp");

        // The layer is added as "roads" but looked up as "ROADS", so lookup by name ignores case.
        BasicTiledImageLayer roads = (BasicTiledImageLayer) lo.getLayerByName("ROADS");
        assertEquals(compass() - 1, layers().indexOf(roads));
        assertEquals(0.5, roads.getOpacity());
        // The rectangle 110,20,120,30 becomes latitudes 20 to 30 and longitudes 110 to 120, so it
        // is read as longitude,latitude pairs.
        assertEquals(Sector.fromDegrees(20, 30, 110, 120), roads.getLevels().getSector());
        assertEquals(6, roads.getLevels().getNumLevels());
        Level level0 = roads.getLevels().getFirstLevel();
        assertEquals(256, level0.getTileWidth());
        // The cache folder joins the layer name with the number 2 that follows it in the call.
        assertEquals("CustomLayers/roads2", level0.getCacheName());
        // Builds the URL of the tile at column 0, row 0 of level 0 to check how the server
        // address, page name and query parts are joined.
        String url = level0.getTileResourceURL(new TextureTile(roads.getLevels().getSector(), level0, 0, 0), null)
            .toString();
        assertTrue(url.startsWith("http://localhost:8089/VEServer/hdf.jsp?&request=GetMap&layerName=roads&column=0"
            + "&row=0&level=0&userID="), url);

        assertTrue(lo.getLayerStateByLayerName("roads"));
        lo.setLayerAction("roads", false);
        assertFalse(lo.getLayerStateByLayerName("roads"));
        lo.setLayerOpacityByName("roads", 0.3);
        assertEquals(0.3, roads.getOpacity());

        // The shorter form replaces the layer of the same name.
        lo.addCustomLayer("http://localhost:8089/VEServer/", 4, "Roads", "Roads", 3, 0, 5, true, "png", 1,
            "110,20,120,30", "hdf.jsp");
        // Counting case-insensitive matches shows the old layer was replaced rather than a second
        // one added.
        assertEquals(1, layers().stream().filter(l -> l.getName().equalsIgnoreCase("roads")).count());
        assertEquals("CustomLayers/Roads3",
            ((BasicTiledImageLayer) lo.getLayerByName("roads")).getLevels().getFirstLevel().getCacheName());
        // A malformed rectangle leaves the layer of that name in place.
        lo.addCustomLayer("http://localhost:8089/VEServer/", 4, "Roads", "Roads", 4, 0, 5, true, "png", 1, "110,20",
            "hdf.jsp");
        assertNotNull(lo.getLayerByName("roads"));

        RenderableLayer marks = new RenderableLayer();
        marks.setName("marks");
        // The short name WorldMap places the layer just before the one found as WorldMapLayer.
        lo.insertBeforeLayerName(marks, "WorldMap");
        assertEquals(layers().indexOf(lo.getLayerByName("WorldMapLayer")) - 1, layers().indexOf(marks));
        lo.setLayerIndexBeforeLayerName("marks", "ScalebarLayer");
        assertEquals(layers().indexOf(lo.getLayerByName("ScalebarLayer")) - 1, layers().indexOf(marks));
        lo.setLayerIndex("marks", 1);
        // Position 1 is the top, which is the end of the list.
        assertEquals(layers().size() - 1, layers().indexOf(marks));

        assertTrue(lo.removeLayerByName("marks"));
        assertTrue(lo.removeLayerByName("roads"));
        assertNull(lo.getLayerByName("roads"));
        // Removing the same name a second time reports false.
        assertFalse(lo.removeLayerByName("roads"));
    }

    @Test
    void aCustomLayersTileCacheIsDeletedAndUpdated() throws Exception
    {
        LayerOption lo = applet.getLayerOption();
        lo.addCustomLayer("http://localhost:8089/VEServer/", 4, "Cache", "cachetest", 3, 0, 0, 5, 1024, false, "png",
            1, 256, 36, "110,20,120,30", "hdf.jsp");
        // Tiles for this layer are kept under the data store's write location, in CustomLayers
        // followed by the layer name and the number given.
        File cache = new File(WorldWind.getDataFileStore().getWriteLocation(), "CustomLayers/cachetest3");
        // Runs twice, creating a fake tile each time: the first pass deletes the cache and the
        // second updates it, and both must leave no folder behind.
        for (int i = 0; i < 2; i++)
        {
            new File(cache, "0/0").mkdirs();
            new File(cache, "0/0/0_0.png").createNewFile();
            assertTrue(i == 0 ? lo.deleteCustomLayerCacheByName("cachetest") : lo.updateCustomLayerCacheByName("cachetest"));
            assertFalse(cache.exists());
        }
        // An unknown layer name returns false.
        assertFalse(lo.updateCustomLayerCacheByName("nosuchlayer"));
        lo.removeLayerByName("cachetest");
    }

    @Test
    void reorderClampsTheIndexAndUnknownNamesChangeNothing()
    {
        LayerOption lo = applet.getLayerOption();
        RenderableLayer a = new RenderableLayer();
        a.setName("ruleLayer");
        lo.insertBeforeCompass(a);
        // Index 1 is the top of the list (drawn last), the layer count the bottom; out of range is clamped.
        lo.setLayerIndex("RULELAYER", 0);
        // Position 0 is clamped up to 1, which is the end of the list.
        assertEquals(layers().size() - 1, layers().indexOf(a));
        lo.setLayerIndex("ruleLayer", 1000);
        // Position 1000 is clamped down to the layer count, which is the start of the list; all
        // three checks fit list index = count − position.
        assertEquals(0, layers().indexOf(a));

        // Copies the current order so the calls that name missing layers can be shown to leave it
        // untouched.
        List<Layer> before = new ArrayList<Layer>(layers());
        lo.setLayerIndex("nope", 3);
        lo.setLayerIndexBeforeLayerName("nope", "Compass");
        lo.setLayerIndexBeforeLayerName("ruleLayer", "nope");
        lo.setLayerAction("nope", false);
        lo.setLayerOpacityByName("nope", 0.1);
        assertEquals(before, new ArrayList<Layer>(layers()));
        assertFalse(lo.getLayerStateByLayerName("nope"));
        // A blank name is rejected with an exception rather than answered with null.
        assertThrows(IllegalArgumentException.class, () -> lo.getLayerByName(" "));
        lo.removeLayer(a);
    }

    @Test
    void labelsAreAddedBeforeTheCompassAndRemovedByTextOrAll()
    {
        LabelOption lb = applet.getLabelOption();
        // The font string uses the Font.decode form, and the check below compares against that
        // decoding.
        lb.addLabel("Wuhan", 30.5, 114.3, 0, "Arial-BOLD-20", "blue");
        lb.addLabel("Wuhan", 31, 115, 0, null, "#00FF00");
        // An unrecognized color word falls back to yellow, as the last check shows, while
        // "#00FF00" gives green.
        lb.addLabel("Hankou", 30.6, 114.2, 0, null, "nocolor");
        // All labels share one layer named Labels, placed right before the compass.
        assertEquals(compass() - 1, layers().indexOf(applet.getLayerOption().getLayerByName("Labels")));
        List<Renderable> labels = renderables("Labels");
        assertEquals(3, labels.size());
        GlobeAnnotation first = (GlobeAnnotation) labels.get(0);
        assertEquals(30.5, first.getPosition().getLatitude().degrees, 1e-9);
        assertEquals(114.3, first.getPosition().getLongitude().degrees, 1e-9);
        assertEquals(Font.decode("Arial-BOLD-20"), first.getAttributes().getFont());
        assertEquals(Color.blue, first.getAttributes().getTextColor());
        assertEquals(Color.green, ((GlobeAnnotation) labels.get(1)).getAttributes().getTextColor());
        assertEquals(Color.yellow, ((GlobeAnnotation) labels.get(2)).getAttributes().getTextColor());

        // Removal matches by text, so both Wuhan labels go.
        lb.removeLabel("Wuhan");
        assertEquals(List.of("Hankou"), renderables("Labels").stream().map(r -> ((GlobeAnnotation) r).getText()).toList());
        // A blank label text throws.
        assertThrows(IllegalArgumentException.class, () -> lb.addLabel(" ", 30, 114, 0, null, null));
        lb.removeAllLabel();
        assertEquals(0, renderables("Labels").size());
    }

    @Test
    void surfaceImagesAreAddedWithAndWithoutXmlAndRemovedByIdXmlLayerAndAll() throws Exception
    {
        SurfaceImageOption si = applet.getSurfaceImageOption();
        String corners = "30,114|30,118|32,118|32,114";
        // Without an id or layer name, the image goes into the default layer
        // tempSurfaceImageLayerName, and the call returns the XML that describes it.
        String xml = si.addSurfaceImage(png.getPath(), "pic", 0.7, corners, 0, 2e9, 0, 0, 1000);
        SurfaceImageEx pic = (SurfaceImageEx) renderables("tempSurfaceImageLayerName").get(0);
        assertEquals(xml, pic.getXmlInfo());
        assertTrue(xml.contains("<Name><![CDATA[pic]]></Name>") && xml.contains("<Opacity>0.7</Opacity>"), xml);
        // Corners are latitude,longitude pairs, so the four corners span latitudes 30 to 32 and
        // longitudes 114 to 118.
        assertEquals(Sector.fromDegrees(30, 32, 114, 118), pic.getSector());

        // A path relative to the code base, with a leading slash, and corners on separate lines.
        si.addSurfaceImageWithNoXml("id2", "images", "/image/clouds.png", "clouds", 1, corners.replace('|', '\n'), 0,
            2e9, 0, 0, 1000);
        // Given an id and a layer name, the image goes into that layer, which is created before
        // the compass.
        si.addSurfaceImage("id3", "images", png.getPath(), "third", 1, corners, 0, 2e9, 0, 0, 1000);
        assertEquals(compass() - 1, layers().indexOf(applet.getLayerOption().getLayerByName("images")));
        // The id "ID2" matches "id2", so ids match without regard to case.
        si.removeSurfaceImage("ID2", "images");
        assertEquals(List.of("id3"), renderables("images").stream().map(r -> ((SurfaceImageEx) r).getImgID()).toList());

        // Removal by XML finds the image whose stored XML equals the string returned when it was
        // added.
        si.removeSurfaceImage(xml);
        assertEquals(0, renderables("tempSurfaceImageLayerName").size());
        si.addSurfaceImage(png.getPath(), "again", 1, corners, 0, 2e9, 0, 0, 1000);
        // Only the default layer is cleared; the images layer keeps id3.
        si.removeAllSurfaceImage();
        assertEquals(0, renderables("tempSurfaceImageLayerName").size());
        assertEquals(1, renderables("images").size());
        si.removeSurfaceImageByLayerName("images");
        // Removing by layer name drops the layer itself, not only its contents.
        assertNull(applet.getLayerOption().getLayerByName("images"));

        // The applet fetches the image through its context and draws it, which loads it.
        si.addAppletImg(png.toURI().toURL().toString());
        Image img = Toolkit.getDefaultToolkit().getImage(png.toURI().toURL());
        // Polls up to 50 times, 100 ms apart (about five seconds), until every bit of the image
        // has loaded.
        for (int i = 0; i < 50 && (applet.checkImage(img, null) & ImageObserver.ALLBITS) == 0; i++)
            Thread.sleep(100);
        assertEquals(8, img.getWidth(null));
    }

    @Test
    void surfaceImageCornersMustBeFourPairsAndBlankIdsFallBackToTheDefaultLayer()
    {
        SurfaceImageOption si = applet.getSurfaceImageOption();
        // Only three corner pairs is rejected.
        assertThrows(IllegalArgumentException.class,
            () -> si.addSurfaceImage(png.getPath(), "bad", 1, "30,114|30,118|32,118", 0, 2e9, 0, 0, 1000));
        // A pair with a non-numeric value is rejected as well.
        assertThrows(IllegalArgumentException.class,
            () -> si.addSurfaceImage(png.getPath(), "bad", 1, "30,114|30,118|32,118|x,114", 0, 2e9, 0, 0, 1000));
        // An id and layer of "undefined" count as blank, so the default layer and a generated id
        // are used.
        si.addSurfaceImage("undefined", "undefined", png.getPath(), "fallback", 1, "30,114|30,118|32,118|32,114", 0,
            2e9, 0, 0, 1000);
        List<Renderable> temp = renderables("tempSurfaceImageLayerName");
        assertEquals(1, temp.size());
        // The generated id is 32 characters long.
        assertEquals(32, ((SurfaceImageEx) temp.get(0)).getImgID().length());
        // Empty id and layer remove the one image in the default layer, and that layer stays in
        // the list, empty.
        si.removeSurfaceImage("", "");
        assertEquals(0, renderables("tempSurfaceImageLayerName").size());
        assertNotNull(applet.getLayerOption().getLayerByName("tempSurfaceImageLayerName"));
    }
}
