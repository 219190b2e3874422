/*
 * Launches the capture applet and finds the button at index 0 of its TestBtnBar. It then polls the
 * real screen until the pixel at the middle of the globe component is no longer black. The button
 * is clicked with user.home pointed at a JUnit temporary folder. The test checks that the folder
 * gets exactly one image the size of the whole screen, whose pixel at that screen point matches
 * the colour sampled before the click. Robot reads the actual display, so the test needs one.
 */
package com.mividor.vearth.applet.testapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.mividor.vearth.util.TestBtnBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import launcher.AppletLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The capture applet's button saves a picture of the screen with the globe on it. */
class EarthAppletCaptureTest
{
    @Test
    void captureButtonSavesTheScreenWithTheGlobe(@TempDir File home) throws Exception
    {
        EarthApplet_Capture applet = (EarthApplet_Capture) AppletLauncher.launch(EarthApplet_Capture.class.getName());
        JButton button = null;
        // The loop keeps the last TestBtnBar found. With none, button stays null and getText
        // throws.
        for (Component c : applet.getContentPane().getComponents())
            if (c instanceof TestBtnBar)
                button = (JButton) ((TestBtnBar) c).getComponent(0);
        assertEquals("截图测试", button.getText());

        // The user clicks once the globe is on the screen.
        Point o = applet.getEwd().getLocationOnScreen();
        Point middle = new Point(o.x + applet.getEwd().getWidth() / 2, o.y + applet.getEwd().getHeight() / 2);
        // The loop makes at most 50 tries, 100 ms apart, which is about five seconds. It stops as
        // soon as the middle pixel is anything but black, and the assert below fails if it never
        // changes.
        for (int i = 0; i < 50 && new Robot().getPixelColor(middle.x, middle.y).equals(Color.BLACK); i++)
        {
            SwingUtilities.invokeAndWait(() -> applet.getEwd().redrawNow());
            Thread.sleep(100);
        }
        Color shown = new Robot().getPixelColor(middle.x, middle.y);
        assertNotEquals(Color.BLACK, shown);

        // The picture goes to the user's home folder: a temporary one here, removed after the test.
        String userHome = System.getProperty("user.home");
        // user.home is a JVM-wide property, so the finally block restores it even when the click
        // throws.
        System.setProperty("user.home", home.getPath());
        try
        {
            SwingUtilities.invokeAndWait(button::doClick);
        }
        finally
        {
            System.setProperty("user.home", userHome);
        }

        File[] files = home.listFiles();
        assertEquals(1, files.length);
        BufferedImage image = ImageIO.read(files[0]);
        // The saved image must cover the full screen. Because of that, screen coordinates index it
        // directly on the next line.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), new Dimension(image.getWidth(), image.getHeight()));
        // The colour was sampled before the click, so the capture must show the same globe pixel
        // that was on the screen.
        assertEquals(shown.getRGB(), image.getRGB(middle.x, middle.y));
    }
}
