/*
 * Draws a fixed image on the screen through World Wind's ordered-renderable queue, either as a
 * preset logo or crosshair or as a general image with caller-given offsets. Both constructors load
 * the texture right away through initializeTexture, which tries the classpath, then a URL, then a
 * file path. Each frame, render sizes the image from the texture, sets the offsets for the preset
 * kinds, sets the ordered image's distance from the layer index and queues it. World Wind later
 * calls back into the inner OrderedImage, which draws through the inherited draw method.
 */
package com.mividor.vearth.layer;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.render.BasicWWTexture;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.ScreenImage;
import gov.nasa.worldwind.render.Size;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class ScreenImgEx extends ScreenImage {

	public static enum ICONTYPE {
		cross, logo, normal
	}

	protected String id;
	protected String layerName;
	protected OrderedImage orderedImage = new OrderedImage();
	protected EarthApplet earthApplet;
	private ICONTYPE iconType;
	private int iconLayerIndex;
	private double scale = 1d;

	/**
	 * The name must match an ICONTYPE constant exactly or valueOf throws IllegalArgumentException;
	 * "normal" reaches the empty default branch, so no texture is loaded and render returns at
	 * once.
	 */
	public ScreenImgEx(String iconType) {
		switch (ICONTYPE.valueOf(iconType)) {
		case logo:
			this.iconType = ICONTYPE.logo;
			this.id = "LOGO_ID";
			this.earthApplet = null;
			this.layerName = "LogoLayer";
			this.imageSource = "image/logo.png";
			this.setScale(1d);
			this.screenOffset = null;
			this.imageOffset = null;
			this.initializeTexture();
			break;
		case cross:
			this.iconType = ICONTYPE.cross;
			this.id = "CROSS_ID";
			this.earthApplet = null;
			this.layerName = "CrossLayer";
			this.imageSource = "image/cross.png";
			this.setScale(1d);
			this.screenOffset = null;
			this.imageOffset = null;
			this.initializeTexture();
			break;
		default:

			break;
		}
	}

	/**
	 * 普通的屏幕图片
	 * 
	 * @param earthApplet
	 * @param id
	 * @param layerName
	 * @param imageSource
	 * @param imageOffSet
	 * @param screenOffset
	 * @param scale
	 * @param iconLayerIndex
	 */
	public ScreenImgEx(EarthApplet earthApplet, String id, String layerName,
			String imageSource, Offset imageOffSet, Offset screenOffset,
			double scale, int iconLayerIndex) {
		this.id = id;
		this.layerName = layerName;
		this.imageSource = imageSource;
		// Scales below 1 are raised to 1, so 0.5 becomes 1 while 2.5 stays 2.5.
		this.setScale(scale < 1d ? 1d : scale);
		this.imageOffset = imageOffSet;
		this.screenOffset = screenOffset;
		this.iconType = ICONTYPE.normal;
		this.iconLayerIndex = iconLayerIndex;
		this.initializeTexture();
	}

	@Override
	protected BasicWWTexture initializeTexture() {
		Object imageSource = this.getImageSource();
		// Non-string sources, such as an image object, go straight to BasicWWTexture; a failed
		// string read only prints the trace and the name, leaving the texture as it was before the
		// call.
		if (imageSource instanceof String) {
			String asName = (String) imageSource;
			try {
				// Classpath resource first, then URL or local file
				InputStream is = this.getClass().getResourceAsStream(
						"/" + asName);

				BufferedImage tmpTextureSource;
				// A null stream means the name is not on the classpath. Names starting with "http"
				// or "file:" are then read as a URL, and anything else as a file path.
				if (null == is) {
					if (((String) imageSource).startsWith("http") || asName.startsWith("file:")) {
						URL url = new URL(asName);
						tmpTextureSource = ImageIO.read(url);
					} else {

						File file = new File(asName);
						tmpTextureSource = ImageIO.read(file);
					}

				} else {
					try {
						tmpTextureSource = ImageIO.read(is);
					} finally {
						is.close();
					}
				}

				this.texture = new BasicWWTexture(tmpTextureSource, true);

			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(asName);
			}
		} else {
			this.texture = new BasicWWTexture(imageSource, true);
		}

		return this.texture;
	}

	@Override
	public void render(DrawContext dc) {

		if (this.texture == null) {
			return;
		}

		size = Size.fromPixels(this.texture.getWidth(dc),
				this.texture.getHeight(dc));

		int screenWidth = dc.getView().getViewport().width;
		switch (this.iconType) {
		// The logo is placed in pixels from the viewport width; with a 1024-pixel viewport and a
		// 200-pixel texture, x is 1024 - 200 + 30 = 854 and y is 60.
		case logo:
			screenOffset = new Offset(screenWidth
					- this.texture.getWidth(dc) + 30d, 60d,
					"gov.nasa.worldwind.avkey.Pixels",
					"gov.nasa.worldwind.avkey.Pixels");
			break;
		case cross:
			screenOffset = null;
			// The crosshair is anchored at its own center, half its width and half its height, and
			// has no screen offset of its own.
			imageOffset = new Offset(0.5d, 0.5d,
					"gov.nasa.worldwind.avkey.Fraction",
					"gov.nasa.worldwind.avkey.Fraction");

			break;
		default:
			break;
		}

		// Ordered renderables are drawn farthest first, so a higher layer index gives a smaller
		// distance and draws later, on top; index 5 gives 995, while the preset icons, whose index
		// stays 0, get 1000.
		orderedImage.setDistanceFromEye(1000 - iconLayerIndex);

		// Offsets are recomputed every frame so placement follows viewport changes, such as the
		// logo's width-based offset.
		this.computeOffsets(dc);

		this.doRender(dc);

	}

	@Override
	protected void doRender(DrawContext dc) {
		// In picking mode the current layer is recorded so that picks of this image report it.
		if (dc.isPickingMode()) {
			pickLayer = dc.getCurrentLayer();
		}

		dc.addOrderedRenderable(orderedImage);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	/**
	 * Holds the queue distance and hands both the pick pass and the render pass to the outer
	 * image's draw, so picking and drawing use the same placement.
	 */
	protected class OrderedImage implements OrderedRenderable {
		private int distance = 1000;

		public double getDistanceFromEye() {
			return distance;
		}

		public void setDistanceFromEye(int distance) {
			this.distance = distance;
		}

		public void pick(DrawContext dc, Point pickPoint) {
			draw(dc);
		}

		public void render(DrawContext dc) {
			draw(dc);
		}
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return this.scale;
	}
}
