package com.mividor.vearth.util.capture;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Takes a picture of the whole screen and saves it as a PNG file in the user's home folder.
 */
public class DesktopCapture {

	/** @return the file written, or null when the picture could not be taken or saved */
	public File capture() {
		File file = new File(System.getProperty("user.home"), "capture_" + System.currentTimeMillis() + ".png");
		try {
			Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			ImageIO.write(new Robot().createScreenCapture(screen), "png", file);
			System.out.println("capture saved: " + file.getAbsolutePath());
			return file;
		} catch (AWTException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
