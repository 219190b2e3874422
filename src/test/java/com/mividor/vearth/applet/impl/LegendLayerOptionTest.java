/*
 * Adds legend images to the screen through the applet's legend option and checks the layer they
 * share, their order, where they sit and how they are removed. It then moves a simulated mouse
 * over a close icon to check for the hand cursor, and clicks the icon to check that the legend is
 * removed. One applet and two PNGs, a 40 by 20 legend and a 10 by 10 close icon, are made once and
 * shared by both tests. The helpers copy a legend layer's contents as ScreenImgEx objects and list
 * their ids.
 */
package com.mividor.vearth.applet.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.ScreenImgEx;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import launcher.AppletLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Legends on the screen, added and removed as the page does and closed with their close icon. */
class LegendLayerOptionTest
{
    @TempDir
    static File tmp;
    static EarthApplet applet;
    static File legend;
    static File close;

    @BeforeAll
    static void start() throws Exception
    {
        applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName());
        legend = new File(tmp, "legend.png");
        close = new File(tmp, "close.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", legend);
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", close);
    }

    /**
     * Every renderable in the named layer is cast to ScreenImgEx, so anything else in it would
     * throw here.
     */
    static List<ScreenImgEx> images(String layerName)
    {
        List<ScreenImgEx> list = new ArrayList<ScreenImgEx>();
        for (Renderable r : ((RenderableLayer) applet.getLayerOption().getLayerByName(layerName)).getRenderables())
            list.add((ScreenImgEx) r);
        return list;
    }

    static List<String> ids(String layerName)
    {
        return images(layerName).stream().map(ScreenImgEx::getId).toList();
    }

    @Test
    void legendsShareOneLayerBeforeTheCompassAndAreRemovedByIdOrAll() throws Exception
    {
        LegendLayerOption lg = applet.getLegendLayerOption();
        lg.addLegend("a", "legends", legend.getPath(), 0.8, 300, 300, 1, 0, 0, true, close.getPath(), 0, 0, 5);
        // A path relative to the code base, and an empty close icon for the default one.
        lg.addLegend("b", "legends", "/image/compass.png", 0.8, 300, 400, 1, 0, 0, true, "", 0, 0, 5);

        LayerList layers = applet.getEwd().getModel().getLayers();
        RenderableLayer layer = (RenderableLayer) applet.getLayerOption().getLayerByName("legends");
        // Both legends land in one layer, and that layer appears once in the list.
        assertEquals(1, layers.stream().filter(l -> l == layer).count());
        assertEquals(layers.indexOf(applet.getLayerOption().getLayerByName("Compass")) - 1, layers.indexOf(layer));
        // Each legend is followed by its own close icon, whose id is the legend id plus
        // _CLOSE_ICON_ID.
        assertEquals(List.of("a", "a_CLOSE_ICON_ID", "b", "b_CLOSE_ICON_ID"), ids("legends"));
        // The close icon sits in the top right corner of its legend.
        ScreenImgEx aClose = images("legends").get(1);
        // The offsets fit 300 + 40 − 10 and 300 + 20 − 10, that is, the legend's spot plus its
        // size minus the icon's size.
        assertEquals(330, aClose.getScreenOffset().getX());
        assertEquals(310, aClose.getScreenOffset().getY());
        SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
        // The screen location is set only once a frame has drawn the image, so null here means the
        // image was never loaded.
        assertNotNull(images("legends").get(2).getScreenLocation(), "the code-base legend was not drawn");

        // Removing legend a also removes its close icon.
        lg.removeLegendLayerById("legends", "a");
        assertEquals(List.of("b", "b_CLOSE_ICON_ID"), ids("legends"));
        lg.removerAllLegendLayer("legends");
        assertEquals(List.of(), ids("legends"));
    }

    @Test
    void pointingAtACloseIconShowsTheHandAndClickingItRemovesTheLegend() throws Exception
    {
        applet.getLegendLayerOption().addLegend("c", "clicks", legend.getPath(), 1, 300, 300, 1, 0, 0, true,
            close.getPath(), 0, 0, 5);
        WorldWindowGLCanvas ewd = applet.getEwd();
        // Draws one frame so the close icon gets a screen location.
        SwingUtilities.invokeAndWait(ewd::redrawNow);
        Point p = images("clicks").get(1).getScreenLocation(); // lower left corner of the close icon
        long t = System.currentTimeMillis();
        // WorldWind hands select events to the listeners in a later event-thread task, so each step waits for
        // the event thread once more.
        SwingUtilities.invokeAndWait(() -> {
            // Five pixels right and five up from the lower left corner is the middle of the 10 by
            // 10 icon, because AWT y grows downward.
            ewd.dispatchEvent(new MouseEvent(ewd, MouseEvent.MOUSE_MOVED, t, 0, p.x + 5, p.y - 5, 0, false));
            ewd.redrawNow();
        });
        int[] cursor = new int[1];
        // The cursor is read on the event thread, after the select task queued by the move has
        // run.
        SwingUtilities.invokeAndWait(() -> cursor[0] = applet.getCursor().getType());
        assertEquals(Cursor.HAND_CURSOR, cursor[0]);
        SwingUtilities.invokeAndWait(() -> ewd.dispatchEvent(new MouseEvent(ewd, MouseEvent.MOUSE_CLICKED, t + 1, 0,
            p.x + 5, p.y - 5, 1, false, MouseEvent.BUTTON1)));
        // This empty task only waits for the queued task that handles the click, before the ids
        // are read.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(List.of(), ids("clicks"));
    }
}
