/*
 * Shows one picture at a time on the globe surface. buildSurfaceImage removes the previous image,
 * loads the new picture from a URL or a file, with a fixed not-found image as fallback, and wraps
 * it in a SurfaceImageEx placed on the given four corners or on a square fitted to the current
 * view, with a SurfaceImageEditor attached. Display settings live in fields; each setter stores
 * its value and forwards it to the current image only when one exists, so each build pushes the
 * stored values onto the new image.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.render.SurfaceImageEx;
import com.mividor.vearth.util.ShapeUtils;
import com.mividor.vearth.util.SurfaceImageEditor;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.text.JTextComponent;

public class SurfaceImageBuilder {
	/**
	 * The path is relative, so File resolves it against the process working directory.
	 */
	final static private String NOTFOUND_IMGPATH = "images/notfound.jpg";

	private final WorldWindow EWD;
	private final RenderableLayer LAYER;
	private SurfaceImageEx surfaceImage = null;
	private BufferedImage img = null;
	private SurfaceImageEditor editor = null;
	private String imageName = "";//无名的
	// 透明度
	private double opacity = 0.5;
	// 最小可见距离
	private double minVisibleDist = 0;
	// 最大可见距离
	private double maxVisibleDist = 2000000;
	// 与海平面的姿态角/俯仰角
	private double locPitch = 0;
	// 航向角
	private double locHeading = 0;
	// 海拔高度
	private double locAlt = 20000;
	// 输出绘制的顶点位置信息
	protected JTextComponent posOutputCom = null;

	/**
	 * Creates a new SurfaceImageBuilder for the WorldWindow and initializes the
	 * Layer to the provided Layer instance. If the Layer provided is null, the
	 * builder creates its own Layer instance.
	 * 
	 * @param window
	 *            the WorldWindow to associate the platform with. This builder's
	 *            associated Layer will be added to the WorldWindow's Model.
	 * @param layer
	 *            the Layer to associate the platform with. If null, this builder
	 *            will create its own Layer instance.
	 */
	public SurfaceImageBuilder(WorldWindow window, RenderableLayer layer) {
		this.EWD = window;
		this.LAYER = (layer != null) ? layer : new RenderableLayer();

		// Only a layer missing from the model is renamed and added; a layer already in the model
		// keeps its name.
		if (!this.EWD.getModel().getLayers().contains(this.LAYER)) {
			// Add the layer to the model.
			this.LAYER.setName("Temp Surface Images");
			this.EWD.getModel().getLayers().add(this.LAYER);
		}
	}

	/**
	 * Any path starting with "http", https included, is read as a URL, anything else as a file.
	 * Any exception, a null path included, falls back to the not-found image.
	 */
	private BufferedImage loadImgFile(String paramImgPath) {
		try {
			if (paramImgPath.startsWith("http"))
				img = ImageIO.read(new URL(paramImgPath));
			else
				img = ImageIO.read(new File(paramImgPath));
		} catch (Exception e) {
			img = this.loadNotFoundImgFile();
		}
		return img;
	}

	/**
	 * Returns null when the fallback file cannot be read, and loadImgFile then stores null in img.
	 */
	private BufferedImage loadNotFoundImgFile() {
		try {
			img = ImageIO.read(new File(NOTFOUND_IMGPATH));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return img;
	}

	private SurfaceImageEx createSurfaceImage(BufferedImage img,
			WorldWindow EWD, List<LatLon> corners) {
		// Anything but exactly four corners, null included, becomes a square in the current
		// viewport built from the view's position, heading and scale.
		if ((corners == null) || (corners.size() != 4)) {
			Position currPos = ShapeUtils.getNewShapePosition(EWD);
			Angle heading = ShapeUtils.getNewShapeHeading(EWD, false);
			double scaleFactor = ShapeUtils.getViewportScaleFactor(EWD);
			corners = ShapeUtils.createSquareInViewport(EWD, currPos, heading,
					scaleFactor);
		}

		SurfaceImageEx surfaceImage = new SurfaceImageEx(img, corners);

		return surfaceImage;
	}

	/**
	 * clear must run first to drop the old image and editor, and the setters run only after
	 * surfaceImage exists because they forward only to a non-null image.
	 */
	public void buildSurfaceImage(String paramImgPath, String name,
			List<LatLon> corners) {
		// 先清除
		this.clear();
		// 加载图片
		img = this.loadImgFile(paramImgPath);
		// 创建图片
		surfaceImage = createSurfaceImage(img, EWD, corners);
		editor = new SurfaceImageEditor(EWD, surfaceImage);
		if (this.getPosOutputCom() != null) {
		}
		this.setName(name);
		this.setOpacity(this.opacity);
		this.setLocPitch(this.locPitch);
		this.setLocHeading(this.locHeading);
		this.setLocAlt(this.locAlt);
		this.setMaxVisibleDist(this.maxVisibleDist);
		this.setMinVisibleDist(this.minVisibleDist);
		// 添加到渲染图层上
		this.LAYER.addRenderable(surfaceImage);
		// Update the globe info text
		this.buildImagePosInfo();
		// 重绘
		EWD.redraw();
	}

	/**
	 * One "lat,lon" line per corner, each value as %7.4f, so 30.5 and 120.25 give
	 * "30.5000,120.2500"; the final newline is cut off.
	 */
	protected void buildImagePosInfo() {
		if (this.getPosOutputCom() == null) {
			return;
		}
		if (this.surfaceImage == null) {
			return;
		}
		// 显示点位接地信息
		StringBuilder sb = new StringBuilder();
		for (LatLon p : this.surfaceImage.getCorners()) {
			sb.append(String.format("%7.4f", p.getLatitude().getDegrees()));
			sb.append(",");
			sb.append(String.format("%7.4f", p.getLongitude().getDegrees()));
			sb.append("\n");
		}
		this.getPosOutputCom().setText(
				sb.substring(0, sb.lastIndexOf("\n")).toString());
	}

	/**
	 * 清除图片
	 */
	public void clear() {
		// The editor is disarmed before both references are dropped; stored settings remain for
		// the next build.
		if (surfaceImage != null) {
			editor.setArmed(false);
			LAYER.removeRenderable(surfaceImage);
			surfaceImage = null;
			editor = null;
			EWD.redraw();
		}
	}

	// -------------------------------------------------------------------
	// 参数设置区域
	// -------------------------------------------------------------------
	public String getName() {
		return imageName;
	}

	/**
	 * Each setter below keeps its value for later builds and applies it to the current image if
	 * there is one.
	 */
	public void setName(String name) {
		this.imageName = name;
		if (surfaceImage != null) {
			surfaceImage.setName(name);
		}
	}

	public JTextComponent getPosOutputCom() {
		return posOutputCom;
	}

	public void setPosOutputCom(JTextComponent posOutputCom) {
		this.posOutputCom = posOutputCom;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
		if (surfaceImage != null) {
			surfaceImage.setOpacity(this.opacity);
		}
	}

	public double getMinVisibleDist() {
		return minVisibleDist;
	}

	public void setMinVisibleDist(double minVisibleDist) {
		this.minVisibleDist = minVisibleDist;
		if (surfaceImage != null) {
			surfaceImage.setMinVisibleDist(this.minVisibleDist);
		}
	}

	public double getMaxVisibleDist() {
		return maxVisibleDist;
	}

	public void setMaxVisibleDist(double maxVisibleDist) {
		this.maxVisibleDist = maxVisibleDist;
		if (surfaceImage != null) {
			surfaceImage.setMaxVisibleDist(this.maxVisibleDist);
		}
	}

	public double getLocPitch() {
		return locPitch;
	}

	public void setLocPitch(double locPitch) {
		this.locPitch = locPitch;
		if (surfaceImage != null) {
			surfaceImage.setLocPitch(this.locPitch);
		}
	}

	public double getLocHeading() {
		return locHeading;
	}

	public void setLocHeading(double locHeading) {
		this.locHeading = locHeading;
		if (surfaceImage != null) {
			surfaceImage.setLocHeading(this.locHeading);
		}
	}

	public double getLocAlt() {
		return locAlt;
	}

	public void setLocAlt(double locAlt) {
		this.locAlt = locAlt;
		if (surfaceImage != null) {
			surfaceImage.setLocAlt(this.locAlt);
		}
	}

}
