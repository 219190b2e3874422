/*
 * Drives MaxOption as the page does, against one running EarthApplet whose model layers read lists
 * and zipped models from a local VEServer serving a temp folder. start builds that folder, starts
 * the server and applet, and waits until the served house and tower are in memory. All tests share
 * the applet, the server and JSObject.CALLS, where each callback to the page is recorded as a
 * string such as "added(...)". Tests check placing, moving, hiding, renaming, removing, publishing
 * back to the server and refused calls, partly by the exact callbacks recorded. Helpers redraw
 * frames until a condition holds and look models up by layer and name.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.dae.DaeInfo;
import com.mividor.vearth.layer.model.max.MaxInfo;
import com.mividor.vearth.layer.model.max.parse.MaxLoader;
import com.mividor.vearth.render.MaxInfoRender;

import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;
import veserver.VEServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The page places 3ds and DAE models through MaxOption; the model layers of
 * src/test/resources/model/ModelConfig.xml fetch their lists and models from the model server (the
 * VEServer stand-in on localhost:18081, the port that config names), and a model is published to it.
 */
class MaxOptionTest
{
    /**
     * Temp root that holds the file store, the served folder and the local models the tests place.
     */
    static File tmp;
    /**
     * Folder the server serves; the publish tests read uploads back from it as <layer>/<name>.zip.
     */
    static File served;
    static VEServer server;
    static EarthApplet applet;
    /**
     * The applet's MaxOption, shared by all tests, so a model one test adds stays in its layer for
     * the tests that run after it.
     */
    static MaxOption max;

    @BeforeAll
    static void start() throws Exception
    {
        tmp = Files.createTempDirectory("maxoption").toFile();
        // WorldWind keeps downloaded lists and models in its file store: a fresh one for each run
        System.setProperty("gov.nasa.worldwind.platform.alluser.store", new File(tmp, "store").getPath());
        served = new File(tmp, "served");
        // Served zips sit at <layer>/<name>.zip; this one's model.xml places the house at 30.01,
        // 114.01, which the first test reads back as its latitude.
        zip(new File(served, "MaxLayer/house.zip"), "model/house.3ds", triangle3ds(), 30.01, 114.01);
        // a list longer than 1 KB
        for (int i = 1; i <= 8; i++)
            zip(new File(served, "MaxLayer/m" + i + ".zip"), "model/m" + i + ".3ds", triangle3ds(), 30.03, 114.03);
        // The tower's longitude, 114.02, is read back through its Collada root.
        zip(new File(served, "DaeLayer/tower.zip"), "model/tower.dae", dae(), 30.02, 114.02);
        server = new VEServer(18081, served);
        // The view starts at 30N 114E, beside the served models; WebConfigPath names the config
        // whose layers point at the server.
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(), "InitialLatitude=30",
            "InitialLongitude=114", "InitialAltitude=100000", "WebConfigPath=src/test/resources/model/ModelConfig.xml");
        max = applet.getMaxOption();
        // The page adds its models once the server's lists are in: a list that comes later keeps
        // only the server's models.
        await(() -> loaded("MaxLayer", "house") && loaded("DaeLayer", "tower"));
    }

    @AfterAll
    static void close() throws Exception
    {
        AppletLauncher.close(applet);
        server.close();
    }

    @Test
    void serverModelsAreListedOnceAndLoadedWhereTheListPutsThem() throws Exception
    {
        // Each served model shows up exactly once in its layer, including m8, the last one in the
        // longer MaxLayer list.
        assertEquals(1, named("MaxLayer", "house").size());
        assertEquals(1, named("MaxLayer", "m8").size());
        assertEquals(1, named("DaeLayer", "tower").size());
        MaxInfo house = (MaxInfo) named("MaxLayer", "house").get(0);
        assertEquals(30.01, house.getModelFromMemory().getLocation().getLat(), 1e-9);
        // tri.3ds holds one triangle object, so the loaded house has one object.
        assertEquals(1, house.getModelFromMemory().getObjects().size());
        DaeInfo tower = (DaeInfo) named("DaeLayer", "tower").get(0);
        assertEquals(114.02, tower.getModelFromMemory().getColladaRoot().getLocation().getLon(), 1e-9);
    }

    @Test
    void placesMovesHidesRenamesAndRemovesModels() throws Exception
    {
        // The 3ds sits in placed/a/, while the DAE sits in placed/dae with its texture under
        // images/.
        String box = local("placed/a/box.3ds", triangle3ds()).getPath();
        String tri = localDae("placed/dae", "images").getPath();
        // Cleared so the list holds only the two add callbacks; each reports elevation 3.0,
        // heading 0 and unit scale for a new model.
        JSObject.CALLS.clear();
        max.addModel("box", box, "MaxLayer", 30.05, 114.05, "added");
        max.addModel("tri", tri, "DaeLayer", 30.06, 114.06, "added");
        assertEquals(List.of("added({\"name\":\"box\",\"lon\":114.05,\"lat\":30.05,\"ele\":3.0,\"heading\":0.0,\"x\":1.0,\"y\":1.0,\"z\":1.0})",
            "added({\"name\":\"tri\",\"lon\":114.06,\"lat\":30.06,\"ele\":3.0,\"heading\":0.0,\"x\":1.0,\"y\":1.0,\"z\":1.0})"), JSObject.CALLS);
        // Models load after addModel has answered, and setModelPostion needs a loaded model.
        await(() -> loaded("MaxLayer", "box") && loaded("DaeLayer", "tri"));

        // Argument order is lat, lon, ele, heading, x, y, z, as the pos callback below shows:
        // 30.07, 114.08, 10, 45, 2, 3, 4.
        assertTrue(max.setModelPostion("box", 30.07, 114.08, 10, 45, 2, 3, 4, "MaxLayer"));
        assertTrue(max.setModelPostion("tri", 30.04, 114.03, 20, 90, 5, 5, 5, "DaeLayer"));
        assertEquals(30.04, ((DaeInfo) named("DaeLayer", "tri").get(0)).getModelFromMemory().getColladaRoot().getPosition().getLatitude().degrees, 1e-9);
        JSObject.CALLS.clear();
        // The four calls answer in the order they run; pos sends every number as a quoted string.
        max.getModelPosInfo("box", "MaxLayer", "pos");
        max.setModelVisible("tri", "DaeLayer", false, "shown");
        max.setModelName("tri2", "tri", "DaeLayer", "renamed");
        max.removeModelFromLayer("box", "MaxLayer", "removed");
        assertEquals(List.of("pos({\"name\":\"box\",\"heading\":\"45.0\",\"lat\":\"30.07\",\"lon\":\"114.08\",\"ele\":\"10.0\",\"x\":\"2.0\",\"y\":\"3.0\",\"z\":\"4.0\"})",
            "shown(success)", "renamed(tri2)", "removed(success)"), JSObject.CALLS);
        // The model renamed to tri2 is still hidden, so renaming keeps the visibility set under
        // its old name.
        assertFalse(named("DaeLayer", "tri2").get(0).isModelVisible());
        assertTrue(named("MaxLayer", "box").isEmpty());

        // The info is added as a MaxInfoRender with id i1 in "Max Information Layer", and removing
        // it by id empties that layer again.
        max.addMaxInfo("i1", "30,114,100", "30.01,114.01,200", 1, "label", 30, "red", 2, "yellow", true, "black");
        assertEquals(List.of("i1"), infoIds());
        max.removeMaxInfo("i1");
        assertEquals(List.of(), infoIds());
    }

    @Test
    void publishUploadsTheZippedModelWithItsPlace() throws Exception
    {
        // The model sits in published/box/, so the check at the end looks one folder above the
        // model's own.
        File box = local("published/box/pubbox.3ds", triangle3ds());
        max.addModel("pubbox", box.getPath(), "MaxLayer", 30.03, 114.03, "");
        await(() -> loaded("MaxLayer", "pubbox"));
        // Moved before publishing, so model.xml should carry lon 114.04, lat 30.03, ele 5, heading
        // 90 and scale 2.
        max.setModelPostion("pubbox", 30.03, 114.04, 5, 90, 2, 2, 2, "MaxLayer");
        JSObject.CALLS.clear();
        max.transferModelToServer("pubbox", "MaxLayer", "published");
        // The upload answers later, so the test waits for the success callback before it opens the
        // zip.
        await(() -> JSObject.CALLS.contains("published(success)"));

        try (ZipFile zip = new ZipFile(new File(served, "MaxLayer/pubbox.zip")))
        {
            // The zip keeps the 3ds bytes unchanged under model/<name>.3ds.
            assertArrayEquals(triangle3ds(), zip.getInputStream(zip.getEntry("model/pubbox.3ds")).readAllBytes());
            String xml = new String(zip.getInputStream(zip.getEntry("model.xml")).readAllBytes(), "UTF-8");
            assertTrue(xml.contains("<lon>114.04</lon><lat>30.03</lat><ele>5.0</ele><heading>90.0</heading><x>2.0</x>"), xml);
        }
        // Publishing leaves no zip in published/.
        assertFalse(new File(tmp, "published/pubbox.zip").exists());
    }

    @Test
    void publishedDaeModelsCarryTheirOwnTexturesOnly() throws Exception
    {
        // the second model keeps its texture in another folder than the first
        for (String name : new String[] {"images", "tex"})
        {
            // Each DAE file is named tri.dae but is added under the name of its texture folder, so
            // the zip's folder entry follows the model.
            max.addModel(name, localDae("dae-" + name, name).getPath(), "DaeLayer", 30.05, 114.0, "");
            await(() -> loaded("DaeLayer", name));
            JSObject.CALLS.clear();
            max.transferModelToServer(name, "DaeLayer", "published");
            await(() -> JSObject.CALLS.contains("published(success)"));
            List<String> entries = new ArrayList<String>();
            try (ZipFile zip = new ZipFile(new File(served, "DaeLayer/" + name + ".zip")))
            {
                zip.stream().forEach(e -> entries.add(e.getName()));
            }
            entries.sort(null);
            // The sorted entries show only this model's texture folder, so the second zip carries
            // no images/ entry from the first model.
            assertEquals(List.of("model.xml", "model/" + name + "/", "model/" + name + "/t.png", "model/tri.dae"), entries);
        }
    }

    @Test
    void aCutShort3dsFileLoadsNothing() throws Exception
    {
        // Only the first 40 bytes of the triangle file are kept; within 5 s the loader must give
        // null instead of a model.
        String cut = local("cut/cut.3ds", Arrays.copyOf(triangle3ds(), 40)).getPath();
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertNull(new MaxLoader().getModeFromPath(cut)));
    }

    @Test
    void refusedCallsTellThePage() throws Exception
    {
        // Placed at -40, -60, far from the view at 30N 114E, so it is not drawn and stays
        // unloaded; its callback comes before the clear.
        max.addModel("far", local("refused/far.3ds", triangle3ds()).getPath(), "MaxLayer", -40, -60, "r");
        JSObject.CALLS.clear();
        // An empty path is refused with a message of its own.
        max.addModel("x", "", "MaxLayer", 30, 114, "r");
        // A house is already in MaxLayer, so this add is answered "exist".
        max.addModel("house", local("refused/house.3ds", triangle3ds()).getPath(), "MaxLayer", 30, 114, "r");
        // a model not drawn yet is not loaded, so it is neither moved nor described
        assertFalse(max.setModelPostion("far", 30, 114, 0, 0, 1, 1, 1, "MaxLayer"));
        // The refused move leaves the model at latitude -40.
        assertEquals(-40, named("MaxLayer", "far").get(0).getPosition().getLatitude().degrees, 0);
        max.getModelPosInfo("far", "MaxLayer", "pos");
        max.getModelPosInfo("far", "NoSuchLayer", "pos");
        max.setModelName("y", "nobody", "MaxLayer", "renamed");
        max.setModelVisible("far", "NoSuchLayer", false, "shown");
        max.removeModelFromLayer("", "MaxLayer", "removed");
        max.transferModelToServer("nobody", "MaxLayer", "published");
        // Each refused call answers once: pos() is empty both for an unloaded model and for an
        // unknown layer, and the others report failure.
        assertEquals(List.of("r(模型路径不能为空)", "r(exist)", "pos()", "pos()", "renamed(failure)", "shown(failure)",
            "removed(failure)", "published(failure)"), JSObject.CALLS);
    }

    // ------------------------------------------------------------------------------------------

    static void await(BooleanSupplier done) throws Exception
    {
        // Up to 400 frames 50 ms apart, about 20 s; invokeAndWait runs each redraw on the Swing
        // event thread and waits for it before sleeping.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
        {
            SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
            Thread.sleep(50);
        }
        // Checked once more, so a condition that never holds fails here.
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static List<AbstractModelInfo> named(String layer, String name)
    {
        List<AbstractModelInfo> infos = new ArrayList<AbstractModelInfo>();
        for (AbstractModelInfo info : ((AbstractModelLayer) applet.getLayerOption().getLayerByName(layer)).getModelList())
        {
            // The name is the receiver, so a model with a null name never matches.
            if (name.equals(info.getModelName()))
                infos.add(info);
        }
        return infos;
    }

    static boolean loaded(String layer, String name)
    {
        for (AbstractModelInfo info : named(layer, name))
        {
            // Loaded means the model is in memory; any info that is not a MaxInfo is read as a
            // DaeInfo.
            if ((info instanceof MaxInfo ? ((MaxInfo) info).getModelFromMemory() : ((DaeInfo) info).getModelFromMemory()) != null)
                return true;
        }
        return false;
    }

    static List<String> infoIds()
    {
        List<String> ids = new ArrayList<String>();
        // Every renderable in this layer is read as a MaxInfoRender.
        for (Renderable r : ((RenderableLayer) applet.getLayerOption().getLayerByName("Max Information Layer")).getRenderables())
            ids.add(((MaxInfoRender) r).getId());
        return ids;
    }

    static File local(String path, byte[] data) throws Exception
    {
        File f = new File(tmp, path);
        // Parent folders are made first, so paths can nest, as in placed/a/box.3ds.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** The test DAE, in a folder of its own, with the texture it names kept in images/ or another folder. */
    static File localDae(String folder, String images) throws Exception
    {
        File png = new File(tmp, folder + "/" + images + "/t.png");
        png.getParentFile().mkdirs();
        // A 1x1 PNG is enough for the texture the DAE names.
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
        // Every "images/" in tri.dae is replaced by the given folder, so the texture reference
        // follows the PNG; with "images" the text stays the same.
        return local(folder + "/tri.dae", new String(dae(), "UTF-8").replace("images/", images + "/").getBytes("UTF-8"));
    }

    static byte[] dae() throws Exception
    {
        return Files.readAllBytes(new File("src/test/resources/model/tri.dae").toPath());
    }

    /** The test 3ds file: one triangle in the main, editor, object, mesh, vertex and face chunks. */
    static byte[] triangle3ds() throws Exception
    {
        return Files.readAllBytes(new File("src/test/resources/model/tri.3ds").toPath());
    }

    /** A model zip as the server keeps it: the model file and model.xml with its place. */
    static void zip(File zip, String entry, byte[] model, double lat, double lon) throws Exception
    {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry(entry));
            out.write(model);
            out.putNextEntry(new ZipEntry("model.xml"));
            // model.xml holds lon before lat, ground elevation 0, heading 0 and unit scale,
            // matching what publishing writes.
            out.write(("<location><lon>" + lon + "</lon><lat>" + lat + "</lat><ele>0</ele><heading>0</heading>"
                + "<x>1</x><y>1</y><z>1</z></location>").getBytes("UTF-8"));
        }
    }
}
