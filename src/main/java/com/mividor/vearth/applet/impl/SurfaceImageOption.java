/*
 * Places images on the globe as SurfaceImageEx renderables held in named RenderableLayers. Adding
 * an image parses four corner coordinates and loads the picture from a URL, a local file or the
 * applet's code base. The image is then configured, added to its layer, and the globe is redrawn.
 * Images can be removed by id within a layer, by XML info, by whole layer, or all at once from the
 * default layer. getSurfaceImageLayer creates any missing layer, so every add and remove path gets
 * a layer to work on.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.SurfaceImageEx;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.GuidCreator;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

public final class SurfaceImageOption {
	/**
	 * Default layer for callers that give no usable layer name; XML-info lookups and
	 * removeAllSurfaceImage search only this layer.
	 */
	private final String OLD_TEMP_LAYERNAME = "tempSurfaceImageLayerName";
	
	private EarthApplet earthApplet = null;

	public SurfaceImageOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	/**
	 * A null or empty name skips the lookup and always builds a fresh unnamed, non-pickable layer.
	 * A found layer is cast to RenderableLayer, so a layer of another type with that name throws
	 * ClassCastException.
	 */
	protected RenderableLayer getSurfaceImageLayer(String layerName) {
		Layer layer = null;
		if (layerName != null && !"".equals(layerName)) {
			layer = this.earthApplet.getLayerOption().getLayerByName(layerName);
		}
		if (layer == null) {
			layer = new RenderableLayer();
			layer.setPickEnabled(false);
			layer.setName(layerName);
			this.earthApplet.getLayerOption().insertBeforeCompass(layer);
		}
		return (RenderableLayer) layer;
	}

	/**
	 * Draws the image once at pixel (500,100) on the applet's current Graphics and disposes it in
	 * finally. A malformed URL is printed and nothing is drawn.
	 */
	public void addAppletImg(String url) {
		try {
			Image img = earthApplet.getImage(new URL(url));
			Graphics ig = earthApplet.getGraphics();
			if (ig != null) {
				try {
					ig.drawImage(img, 500, 100, earthApplet);
				} finally {
					ig.dispose();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public String addSurfaceImage(String imagePath, String name,
			double opacity, String positions, double minVisibleDist,
			double maxVisibleDist, double locPitch, double locHeading,
			double locAlt) {
		// A fresh GUID becomes the image id, and the image goes into the default layer.
		return addSurfaceImage(new GuidCreator().createNewGuid(2), OLD_TEMP_LAYERNAME,
				imagePath, name, opacity, positions, minVisibleDist,
				maxVisibleDist, locPitch, locHeading, locAlt);
	}

	public String addSurfaceImage(String imgID, String layerName,
			String imagePath, String name, double opacity, String positions,
			double minVisibleDist, double maxVisibleDist, double locPitch,
			double locHeading, double locAlt) {
		// A null, blank or "undefined" layer name (any case) falls back to the default layer. The
		// same values for the id get a new GUID, so the returned XML always describes a named,
		// identified image.
		if (layerName == null || "".equals(layerName.trim()) || "undefined".equalsIgnoreCase(layerName)) {
			layerName = OLD_TEMP_LAYERNAME;
		}
		if (imgID == null || "".equals(imgID.trim()) || "undefined".equalsIgnoreCase(imgID)) {
			GuidCreator creator = new GuidCreator();
			imgID = creator.createNewGuid(2);
		}
		SurfaceImageEx image = this.rtSurfaceImageEx(imgID, layerName, imagePath, name,
				opacity, positions, minVisibleDist, maxVisibleDist, locPitch,
				locHeading, locAlt);
		return image.getXmlInfo();
	}

	public void addSurfaceImageWithNoXml(String imgID, String layerName,
			String imagePath, String name, double opacity, String positions,
			double minVisibleDist, double maxVisibleDist, double locPitch,
			double locHeading, double locAlt) {
		// Unlike addSurfaceImage, the id and layer name are passed on without the blank or
		// "undefined" substitutions.
		rtSurfaceImageEx(imgID, layerName, imagePath, name, opacity, positions,
				minVisibleDist, maxVisibleDist, locPitch, locHeading, locAlt);
	}

	private SurfaceImageEx rtSurfaceImageEx(String imgID, String layerName,
			String imagePath, String name, double opacity, String positions,
			double minVisibleDist, double maxVisibleDist, double locPitch,
			double locHeading, double locAlt) {
		// Expects exactly four "lat,lon" corners. For example, "10,20|10,30|0,30|0,20" gives four
		// LatLon values. Any other count, or a non-numeric value, throws IllegalArgumentException.
		ArrayList<LatLon> pList = null;
		String[] tempP = null;

		// A single "|" anywhere makes the pipe the only separator, so newlines are then treated as
		// part of the entries.
		if (positions.contains("|")) {
			tempP = positions.split("\\|");
		} else {
			tempP = positions.split("\n");
		}
		if (tempP != null && tempP.length == 4) {
			pList = new ArrayList<LatLon>();
			try {
				for (int i = 0; i < tempP.length; i++) {
					double dLat = Double.parseDouble(tempP[i].split(",")[0]
							.trim());
					double dLon = Double.parseDouble(tempP[i].split(",")[1]
							.trim());
					LatLon latlon = LatLon.fromDegrees(dLat, dLon);
					pList.add(latlon);
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(
						"positions argument is not correct");
			}
		} else {
			throw new IllegalArgumentException(
					"positions argument is not correct");
		}

		BufferedImage img = null;
		String tempLower = imagePath.toLowerCase();
		// Paths starting with "http", and paths that exist as local files, are loaded directly.
		// Other paths are appended to the code base with one leading slash removed. For example,
		// "/img/a.png" becomes codeBase + "img/a.png".
		if (tempLower.startsWith("http") || new File(imagePath).exists()) {
			img = loadImgFile(imagePath);
		} else {
			String tempPath = this.earthApplet.getCodeBase()
					+ (imagePath.startsWith("/") ? imagePath.substring(1)
							: imagePath);
			img = loadImgFile(tempPath);
		}

		SurfaceImageEx si = new SurfaceImageEx(img, pList);
		si.setImgID(imgID);
		si.setName(name);
		si.setOpacity(opacity);
		si.setMinVisibleDist(minVisibleDist);
		si.setMaxVisibleDist(maxVisibleDist);

		si.setLocAlt(locAlt);
		si.setLocPitch(locPitch);
		si.setLocHeading(locHeading);

		// The layer is created here if it does not exist yet.
		this.getSurfaceImageLayer(layerName).addRenderable(si);
		this.earthApplet.getCommonOption().getEW().redraw();
		return si;
	}

	public void removeSurfaceImage(String imgID, String layerName) {
		// With no usable layer name, a missing id removes every image from the default layer; a
		// given id searches the default layer.
		if (layerName == null || "".equals(layerName.trim()) || "undefined".equalsIgnoreCase(layerName)) {
			{
				if (imgID == null || "".equals(imgID.trim()) || "undefined".equalsIgnoreCase(imgID)) {
					this.removeAllSurfaceImage();
					return;
				} else {
					layerName = OLD_TEMP_LAYERNAME;
				}
			}
		}
		RenderableLayer renderableLayer = this.getSurfaceImageLayer(layerName);

		Iterator<Renderable> iter = renderableLayer.getRenderables().iterator();
		// The id is matched ignoring case, and only the first match is removed. The break stops
		// the iterator straight after the removal. Each renderable in the layer is cast to
		// SurfaceImageEx.
		if (null != imgID && !"".equals(imgID)) {
			while (iter.hasNext()) {
				SurfaceImageEx renderable = (SurfaceImageEx) iter.next();
				if (renderable.getImgID().equalsIgnoreCase(imgID)) {
					renderableLayer.removeRenderable(renderable);

					break;
				}
			}
		} else {
			// An empty id with a named layer clears every renderable in that layer, not only
			// images.
			renderableLayer.removeAllRenderables();
		}
		this.earthApplet.getCommonOption().getEW().redraw();
	}

	public void removeSurfaceImage(String xmlInfo) {
		// Matches are gathered first and removed in a second loop, so the layer is not changed
		// while its renderables are being iterated. Every image with equal XML info is removed.
		ArrayList<SurfaceImageEx> remList = new ArrayList<SurfaceImageEx>();
		Iterable<?> iterable = this.getSurfaceImageLayer(OLD_TEMP_LAYERNAME)
				.getRenderables();
		Iterator<?> iterator = iterable.iterator();
		while (iterator.hasNext()) {
			Renderable renderable = (Renderable) iterator.next();
			if (renderable instanceof SurfaceImageEx) {
				if (((SurfaceImageEx) renderable).getXmlInfo().equals(xmlInfo)) {
					remList.add((SurfaceImageEx) renderable);
				}
			}
		}

		Iterator<SurfaceImageEx> remIterator = remList.iterator();
		while (remIterator.hasNext()) {
			SurfaceImageEx remImage = remIterator.next();
			this.getSurfaceImageLayer(OLD_TEMP_LAYERNAME).removeRenderable(remImage);
		}
		this.earthApplet.getCommonOption().getEW().redraw();
	}

	public void removeSurfaceImageByLayerName(String layerName) {
		// Removes the whole named layer, including any renderables that are not images.
		ArgumentsCheckUtil.checkIsNullPointException(layerName);
		this.earthApplet.getLayerOption().removeLayerByName(layerName);
		this.earthApplet.getCommonOption().getEW().redraw();
	}

	public void removeAllSurfaceImage() {
		// Only SurfaceImageEx renderables in the default layer are removed; other renderables and
		// images in named layers stay.
		ArrayList<SurfaceImageEx> remList = new ArrayList<SurfaceImageEx>();
		Iterable<?> iterable = this.getSurfaceImageLayer(OLD_TEMP_LAYERNAME)
				.getRenderables();
		Iterator<?> iterator = iterable.iterator();
		while (iterator.hasNext()) {
			Renderable renderable = (Renderable) iterator.next();
			if (renderable instanceof SurfaceImageEx) {
				remList.add((SurfaceImageEx) renderable);
			}
		}

		Iterator<SurfaceImageEx> remIterator = remList.iterator();
		while (remIterator.hasNext()) {
			SurfaceImageEx remImage = remIterator.next();
			this.getSurfaceImageLayer(OLD_TEMP_LAYERNAME).removeRenderable(remImage);
		}
		this.earthApplet.getCommonOption().getEW().redraw();
	}

	public SurfaceImageEx getSurfaceImage(String xmlInfo) {
		// Null or empty XML info returns null before the default layer is looked up or created.
		if (xmlInfo == null || xmlInfo.length() < 1) {
			return null;
		}
		Iterable<?> iterable = this.getSurfaceImageLayer(OLD_TEMP_LAYERNAME).getRenderables();
		Iterator<?> iterator = iterable.iterator();
		while (iterator.hasNext()) {
			Renderable renderable = (Renderable) iterator.next();
			if (renderable instanceof SurfaceImageEx) {
				if (((SurfaceImageEx) renderable).getXmlInfo().equals(xmlInfo)) {
					return (SurfaceImageEx) renderable;
				}
			}
		}
		return null;
	}

	/**
	 * Strings starting with "http" or "file:" are read as URLs, and existing regular files are
	 * read directly. Anything else gets a leading "/" and is read relative to the code base. Any
	 * IOException makes this return null.
	 */
	private BufferedImage loadImgFile(String imagePath) {
		BufferedImage img = null;
		try {
			if (imagePath.startsWith("http") || imagePath.startsWith("file:")) {
				img = ImageIO.read(new URL(imagePath));
			} else {
				File file = new File(imagePath);
				if (file.isFile()) {
					img = ImageIO.read(file);
				} else {
					if (!imagePath.startsWith("/")) {
						imagePath = "/" + imagePath;
					}
					img = ImageIO.read(new URL(this.earthApplet.getCodeBase()
							+ imagePath));
				}
			}
		} catch (IOException e) {
			img = null;
		}
		return img;
	}
}
