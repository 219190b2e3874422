/*
 * Shows a fixed image on screen as a logo, a crosshair or a freely placed icon, on top of the
 * World Wind ScreenImage. The type constructor fills in a built-in image path for logo and cross,
 * while the full constructor takes every placement value for a normal icon. Each render call sizes
 * the image from its texture, moves a logo or cross to its spot for the current viewport, and sets
 * the queue distance. It then hands the inner OrderedImage to the draw context, which later calls
 * back into draw.
 */
package com.mividor.vearth.layer;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.ScreenImage;
import gov.nasa.worldwind.render.Size;

import java.awt.Point;

/**
 * 贴在屏幕中的图片，基类为ScreenImage,主要可用于显示LOGO,十字丝
 */
public class ScreenImgEx extends ScreenImage {
	protected String id;
	protected ScreenImgEx.OrderedImage orderedImage = new ScreenImgEx.OrderedImage();
	protected String layerName;
	protected EarthApplet earthApplet;
	/**
	 * 图标类型
	 */
	private ICONTYPE iconType;
	/**
	 * 图标所在的层级
	 */
	private int iconLayerIndex;
	/**
	 * 缩放比例
	 */
	private double scale = 1.0D;
	/**
	 * 图标类型枚举
	 */
	public static enum ICONTYPE{
		cross,logo,normal
	}

	/**
	 * ICONTYPE.valueOf throws for null or any name other than cross, logo or normal. Passing
	 * "normal" here only records the type: no image source is set and no texture is started.
	 */
	public ScreenImgEx(String type){
		ICONTYPE icontype = ICONTYPE.valueOf(type);
		switch(icontype){
			case logo:
				this.iconType = ICONTYPE.logo;
				this.id = "LOGO_ID";
				this.earthApplet = null;
				this.layerName = "LOGOLAYERNAME";
				this.imageSource = "image/logo.png";
				this.setScale(1.0D);
				this.screenOffset = null;
				this.imageOffset = null;
				this.initializeTexture();
			break;
			case cross:
				 this.iconType = ICONTYPE.cross;
				 this.id = "CROSS_ID";
				 this.earthApplet = null;
				 this.layerName = "CROSSLAYERNAME";
				 this.imageSource = "image/cross.png";
				 this.setScale(1.0D);
				 this.screenOffset = null;
				 this.imageOffset = null;
				 this.initializeTexture();
			break;
		default:
			this.iconType = icontype;
		break;
		}
	}
	/**
	 * @param id 图标ID
	 * @param imagePath	图标路径
	 * @param imageOffset  图标的偏移位置
	 * @param screenOffset 图标在屏幕上的定位
	 * @param positionZ 图片所处的层级
	 */
	public ScreenImgEx(EarthApplet earthApplet,String id,String layerName,String imagePath,Offset imageOffset,
			Offset screenOffset,double scale,int positionZ){
		this.id = id;
		this.layerName = layerName;
		this.imageSource = imagePath;
		this.setScale(scale<1.0D?1.0D:scale);//缩放比例不小于1
		this.imageOffset =imageOffset;
		this.screenOffset = screenOffset;
		this.iconType = ICONTYPE.normal;
		this.iconLayerIndex = positionZ;
		this.initializeTexture();
	}

	public void render(DrawContext dc) {
		this.size = Size.fromPixels(this.texture.getWidth(dc), this.texture.getHeight(dc));
		int width = dc.getView().getViewport().width;
		switch(iconType){
			case logo:
				// Pins the logo near the viewport's right side, 60 pixels up. With a viewport 1000
				// wide and a texture 200 wide, x = 1000 - 200 + 30 = 830 pixels.
				this.screenOffset = new Offset(width - texture.getWidth(dc)+30.0,60.0,"gov.nasa.worldwind.avkey.Pixels","gov.nasa.worldwind.avkey.Pixels");
			break;
			case cross:
				this.screenOffset = null;
				// The fraction 0.5, 0.5 puts the image's centre on its anchor point.
				this.imageOffset = new Offset(0.5,0.5,"gov.nasa.worldwind.avkey.Fraction","gov.nasa.worldwind.avkey.Fraction");
			break;
			case normal:
			break;
		}
		// A larger positionZ gives a smaller distance from the eye, so the image sorts nearer than
		// lower indexes; for example, index 5 gives 995.
		this.orderedImage.setDistanceFromEye(1000-iconLayerIndex);
		this.computeOffsets(dc);
		this.doRender(dc);
	}

	protected void doRender(DrawContext dc) {
		if (dc.isPickingMode()) {
			// Records the layer being picked so a pick hit on this image can be traced back to it.
			this.pickLayer = dc.getCurrentLayer();
		}
		dc.addOrderedRenderable(this.orderedImage);
	}

	/**
	 * Lets the image sit in the draw context's ordered queue; both pick and render draw the same
	 * image.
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
			ScreenImgEx.this.draw(dc);
		}

		public void render(DrawContext dc) {
			ScreenImgEx.this.draw(dc);
		}
	}

	//每张图标唯一性标记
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
	public void setScale(double scaleArg) {
		this.scale = scaleArg;
	}
	public double getScale() {
		return this.scale;
	}

}
