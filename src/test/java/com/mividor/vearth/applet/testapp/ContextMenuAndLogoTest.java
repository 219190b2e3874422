/*
 * Drives launched applets with synthetic mouse events on the globe component and checks the popup
 * menu that opens and the page calls its items make. rightPress sends a move, then a synchronous
 * redraw, then a right press. It reads the open menu from the shared MenuSelectionManager, and
 * items turns that menu into a list of texts for comparison. Each test launches its own applet,
 * clears the JSObject call list before acting, and closes the applet at the end. The last test
 * checks that the logo layer sits at the end of the layer list and has a screen location once
 * drawn.
 */
package com.mividor.vearth.applet.testapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.ScreenImgEx;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import launcher.AppletLauncher;
import netscape.javascript.JSObject;

import org.junit.jupiter.api.Test;

/** The right-click menu of the test applets, read from the ContextConfigPath XML, and the logo layer. */
class ContextMenuAndLogoTest
{
    /** A right press at x,y on the globe (after the mouse rests there); returns the menu that opened. */
    private static JPopupMenu rightPress(EarthApplet applet, int x, int y) throws Exception
    {
        Component ewd = applet.getEwd();
        // Clears the manager's path so that a menu left over from an earlier press cannot be read
        // back as element 0 of the selected path.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        // Each step runs through invokeAndWait on the event thread, so the move is fully handled
        // before the redraw, and the redraw before the press.
        SwingUtilities.invokeAndWait(() -> ewd.dispatchEvent(new MouseEvent(ewd, MouseEvent.MOUSE_MOVED,
            System.currentTimeMillis(), 0, x, y, 0, false, MouseEvent.NOBUTTON)));
        // The globe draws once with the cursor resting at x,y before the press arrives.
        SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
        SwingUtilities.invokeAndWait(() -> ewd.dispatchEvent(new MouseEvent(ewd, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
        // This empty task waits until the event queue has run everything posted before it. A menu
        // shown from a later event is therefore open before the path is read.
        SwingUtilities.invokeAndWait(() -> { });
        // If no menu opened, the selected path is empty and this line throws, which fails the
        // calling test.
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    private static List<String> items(JPopupMenu menu)
    {
        List<String> texts = new ArrayList<String>();
        for (Component c : menu.getComponents())
            texts.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-");
        return texts;
    }

    @Test
    void rightPressOnTheGlobeShowsTheShippedDefaultMenuWhoseItemCallsThePage() throws Exception
    {
        EarthApplet applet = (EarthApplet) AppletLauncher.launch(EarthApplet_3dMaxTest.class.getName());
        // CALLS is static and shared by every applet in the JVM, so it is cleared after launch.
        // Only the calls made by the menu item remain to be compared.
        JSObject.CALLS.clear();

        JPopupMenu menu = rightPress(applet, 500, 300);
        assertEquals(List.of("View information"), items(menu));
        // doClick(0) presses the item without holding it down, on the event thread, so the page
        // call is recorded before the assert runs.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu.getComponent(0)).doClick(0));
        assertEquals(List.of("showViewInfo()"), JSObject.CALLS);
        AppletLauncher.close(applet);
    }

    @Test
    void pickedObjectGetsTheFirstMenuOfItsClassNameWithSeparators() throws Exception
    {
        EarthApplet applet = (EarthApplet) AppletLauncher.launch(EarthApplet_TestDae.class.getName(),
            "ContextConfigPath=src/test/resources/com/mividor/vearth/applet/testapp/ContextMenuTest.xml");
        JSObject.CALLS.clear();

        // The world map sits in the upper left corner of the globe.
        JPopupMenu menu = rightPress(applet, 80, 50);
        assertEquals(List.of("Go here", "-", "Map info"), items(menu));
        // Index 2 is "Map info", because index 1 is the separator.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu.getComponent(2)).doClick(0));
        assertEquals(List.of("mapInfo()"), JSObject.CALLS);
        AppletLauncher.close(applet);
    }

    @Test
    void isHasLogoAddsTheLogoLayerAfterTheConfiguredLayersAndItDraws() throws Exception
    {
        EarthApplet applet = (EarthApplet) AppletLauncher.launch(EarthApplet.class.getName(), "IsHasLogo=TRUE");

        LayerList layers = applet.getEwd().getModel().getLayers();
        Layer last = layers.get(layers.size() - 1);
        assertEquals("LogoLayer", last.getName());
        // Takes the first renderable of the last layer, so the logo must be the first thing that
        // layer holds.
        ScreenImgEx logo = (ScreenImgEx) ((RenderableLayer) last).getRenderables().iterator().next();
        assertEquals("LOGO_ID", logo.getId());
        SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
        // Checked only after a synchronous redraw, because the location is expected once the layer
        // has drawn.
        assertNotNull(logo.getScreenLocation());
        AppletLauncher.close(applet);
    }
}
