/*
 * Creates, restyles, hides, finds and removes placemarks on named layers of a NASA WorldWind globe
 * held by the EarthApplet given to the constructor. The addCustomPlaceMark overloads fill in
 * defaults and funnel into the longest one. That method resolves the icon location, sizes the icon
 * and builds annotation attributes, and leaves the placemark itself to addImgMark. addShapeMark is
 * the parallel path for marks drawn as shapes rather than images. Most operations find their layer
 * through getMarkLayer, which maps a blank name to MarkLayer and creates a PlaceMarkLayer on first
 * use, so later calls with the same name see the same layer. Cluster display is switched per layer
 * by startClusterMark and cancelClusterMark, and the mutating methods end with an optional or
 * unconditional redraw.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.annotation.AnnotationAttributes;
import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.GuidCreator;
import com.mividor.vearth.placemark.PlaceMark;
import com.mividor.vearth.placemark.PlaceMarkAttributes;
import com.mividor.vearth.placemark.PlaceMarkLayer;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Holds no placemark state of its own; marks live in the layers the applet holds, so several
 * MarkOption instances over one applet see the same marks.
 */
public class MarkOption {

	/**
	 * Supplies the code base for relative paths, color and position parsing, the layer list and
	 * redraw; every method dereferences it, so it must be non-null.
	 */
	private EarthApplet earthApplet = null;

	public MarkOption (EarthApplet applet) {
		earthApplet = applet;
	}

	/** *********************************************************************************************************
	 * 功能：添加一个标注点.
	 * 参数：
	 * markTitle: 标注点的标签，即名称.
	 * markRemarkData: 标注点的注记内容，支持HTML标签.
	 * backgroundColor: 标注注记背景图片的路径.
	 * markIconURL: 标注点图标的URL.
	 * asl: 标注点的海拔高度.
	 * lat: 标注点的纬度.
	 * lon: 标注点的经度.
	 * BgOpcity: 标注注记背景的不透明度.
	 * maxScale: 标注点图标的显示范围.
	 * labelFontName: 标签的字体与字号，示例：宋体-BOLD-12.
	 * labelFontColor: 标签字体的颜色.
	 * labelIconScale: 标注点图标的尺寸，格式：宽,高.
	 * showMark：	标注点内容是否默认显示
	 *
	 * 返回值：null.
	 * *********************************************************************************************************  */
	public String addCustomPlaceMark(String markTitle,String markRemarkData,String backgroundImgUrl,String markIconURL,
									 double longitude, double latitude, double asl, double opacity,
									 double maxScale,String labelFontName,
									 String labelFontColor, String labelIconScale,boolean showMark, String layerName) {
		// Shortest overload. It fixes showTitle true, annotation font Dialog-BOLD-14, null
		// annotation colors, annotation opacity 0.8, size -1 by -1, image scale 0.7, icon scale 1,
		// the two int offsets -1, no custom annotation layer and a fresh GuidCreator id. It then
		// continues through the id-taking overload, which adds highLight false.
		return addCustomPlaceMark(markTitle, markRemarkData, backgroundImgUrl, markIconURL,
				longitude, latitude, asl, opacity,
				maxScale,labelFontName,labelFontColor,
				labelIconScale, showMark, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1, -1, false, new GuidCreator().createNewGuid(2));
	}
	
	/** *********************************************************************************************************
	 * 功能：添加一个标注点.
	 * 参数：
	 * markTitle: 标注点的标签，即名称.
	 * markRemarkData: 标注点的注记内容，支持HTML标签.
	 * backgroundColor: 标注注记背景图片的路径.
	 * markIconURL: 标注点图标的URL.
	 * asl: 标注点的海拔高度.
	 * lat: 标注点的纬度.
	 * lon: 标注点的经度.
	 * BgOpcity: 标注注记背景的不透明度.
	 * maxScale: 标注点图标的显示范围.
	 * labelFontName: 标签的字体与字号，示例：宋体-BOLD-12.
	 * labelFontColor: 标签字体的颜色.
	 * labelIconScale: 标注点图标的尺寸，格式：宽,高.
	 * showMark：	标注点内容是否默认显示
	 *
	 * 返回值：null.
	 * *********************************************************************************************************  */
	public String addCustomPlaceMark(String markTitle,String markRemarkData,String backgroundImgUrl,String markIconURL,
									 double longitude, double latitude, double asl, double opacity,
									 double maxScale,String labelFontName,
									 String labelFontColor, String labelIconScale,boolean showMark,
									 String layerName, boolean addToCusLayer) {

		//默认缩放比例为0.8，字体为Dialog-BOLD-14
		//修改注记的透明度，从0到1，0为全透，1为不透明
		return addCustomPlaceMark(markTitle, markRemarkData, backgroundImgUrl, markIconURL,
				longitude, latitude, asl, opacity,
				maxScale,labelFontName,labelFontColor,
				labelIconScale, showMark, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1, -1, addToCusLayer, new GuidCreator().createNewGuid(2));
	}

	/** *********************************************************************************************************
	 * 功能：添加一个标注点.
	 * 参数：
	 * markTitle: 标注点的标签，即名称.
	 * markRemarkData: 标注点的注记内容，支持HTML标签.
	 * backgroundColor: 标注注记背景图片的路径.
	 * markIconURL: 标注点图标的URL.
	 * asl: 标注点的海拔高度.
	 * lat: 标注点的纬度.
	 * lon: 标注点的经度.
	 * BgOpcity: 标注注记背景的不透明度.
	 * maxScale: 标注点图标的显示范围.
	 * labelFontName: 标签的字体与字号，示例：宋体-BOLD-12.
	 * labelFontColor: 标签字体的颜色.
	 * labelIconScale: 标注点图标的尺寸，格式：宽,高.
	 * showMark：	标注点内容是否默认显示
	 *
	 * 返回值：null.
	 * *********************************************************************************************************  */
	public String addCustomPlaceMark(String markTitle,String markRemarkData,String backgroundImgUrl,String markIconURL,
									 double longitude, double latitude, double asl, double opacity,
									 double maxScale,String labelFontName,
									 String labelFontColor, String labelIconScale,boolean showMark,
									 String layerName, boolean addToCusLayer, String id) {

		//默认缩放比例为0.8，字体为Dialog-BOLD-14
		//修改注记的透明度，从0到1，0为全透，1为不透明
		return addCustomPlaceMark(markTitle, markRemarkData, backgroundImgUrl, markIconURL,
				longitude, latitude, asl, opacity,
				maxScale,labelFontName,labelFontColor,
				labelIconScale, showMark, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1, -1, addToCusLayer, id);
	}

	/** *********************************************************************************************************
	 * 功能：添加一个标注点.
	 * 参数：
	 * markTitle: 标注点的标签，即名称.
	 * markRemarkData: 标注点的注记内容，支持HTML标签.
	 * backgroundColor: 标注注记背景图片的路径.
	 * markIconURL: 标注点图标的URL.
	 * asl: 标注点的海拔高度.
	 * lat: 标注点的纬度.
	 * lon: 标注点的经度.
	 * BgOpcity: 标注注记背景的不透明度.
	 * maxScale: 标注点图标的显示范围.
	 * labelFontName: 标签的字体与字号，示例：宋体-BOLD-12.
	 * labelFontColor: 标签字体的颜色.
	 * labelIconScale: 标注点图标的尺寸，格式：宽,高.
	 * showMark：	标注点内容是否默认显示
	 *
	 * 返回值：null.
	 * *********************************************************************************************************  */
	public String addCustomPlaceMark(String markTitle,String markRemarkData,String backgroundImgUrl,String markIconURL,
									 double longitude, double latitude, double asl, double opacity,
									 double maxDistance,String labelFontName,
									 String labelFontColor, String labelIconScale,boolean showMark,
									 String layerName, boolean addToCusLayer, String id, boolean highLight) {

		//默认缩放比例为0.8，字体为Dialog-BOLD-14
		//修改注记的透明度，从0到1，0为全透，1为不透明
		return addCustomPlaceMark(markTitle, markRemarkData, backgroundImgUrl, markIconURL,
				longitude, latitude, asl, opacity,
				maxDistance,labelFontName,labelFontColor,
				labelIconScale, showMark, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1, -1, addToCusLayer, id, highLight);
	}
	
	/** *********************************************************************************************************
	 * 功能：添加一个标注点.
	 * 参数：
	 * markTitle: 标注点的标签，即名称.
	 * markRemarkData: 标注点的注记内容，支持HTML标签.
	 * backgroundColor: 标注注记背景图片的路径.
	 * markIconURL: 标注点图标的URL.
	 * asl: 标注点的海拔高度.
	 * lat: 标注点的纬度.
	 * lon: 标注点的经度.
	 * BgOpcity: 标注注记背景的不透明度.
	 * maxScale: 标注点图标的显示范围.
	 * labelFontName: 标签的字体与字号，示例：宋体-BOLD-12.
	 * labelFontColor: 标签字体的颜色.
	 * labelIconScale: 标注点图标的尺寸，格式：宽,高.
	 * showMark：	标注点内容是否默认显示
	 *
	 * 返回值：null.
	 * *********************************************************************************************************  */
	public String addCustomPlaceMark(String markTitle,String markRemarkData,
									 String backgroundImgUrl,String markIconURL,
									 double longitude, double latitude, double asl, double labelOpacity,
									 double accessHeight,String labelFontName,
									 String labelFontColor, String labelIconScale,boolean showMark,
									 String layerName, boolean showTitle,
									 String fontName, String annotationBackgroundColor, String annotationBorderColor, double annotationOpacity,
									 int annotationWidth, int annotationHeight, double annotationImgScale,
									 double markIconScale, int markIconOffsetRate, int markIconRotationAngle) {

		// Annotation-styled overload without an id: it always passes cusLayer false and a newly
		// generated GuidCreator id, and since the full method returns null the caller never learns
		// that id.
		return addCustomPlaceMark(markTitle, markRemarkData, backgroundImgUrl, markIconURL,
				longitude, latitude, asl, labelOpacity,
				accessHeight,labelFontName,labelFontColor,
				labelIconScale, showMark, layerName,
				showTitle, fontName, annotationBackgroundColor,
				annotationBorderColor, annotationOpacity, annotationWidth,
				annotationHeight, annotationImgScale,
				markIconScale, markIconOffsetRate, markIconRotationAngle, false, new GuidCreator().createNewGuid(2));
	}

	/** *********************************************************************************************************
	 * 功能：添加一个标注点，不高亮.
	 * 返回值：null.
	 * *********************************************************************************************************  */
	public String addCustomPlaceMark(String markTitle,String markRemarkData,
									 String backgroundImgUrl,String markIconURL,
									 double longitude, double latitude, double asl, double labelOpacity,
									 double accessHeight,String labelFontName,
									 String labelFontColor, String labelIconScale,boolean showMark,
									 String layerName, boolean showTitle,
									 String fontName, String annotationBackgroundColor,
									 String annotationBorderColor, double annotationOpacity,
									 int annotationWidth, int annotationHeight,
									 double annotationImgScale,
									 double markIconScale, int markIconOffsetRate,
									 int markIconRotationAngle, boolean cusLayer, String id) {

		// Fixes highLight to false and passes every other argument through unchanged.
		return addCustomPlaceMark(markTitle, markRemarkData, backgroundImgUrl, markIconURL,
				longitude, latitude, asl, labelOpacity,
				accessHeight,labelFontName,labelFontColor,
				labelIconScale, showMark, layerName,
				showTitle, fontName, annotationBackgroundColor,
				annotationBorderColor, annotationOpacity, annotationWidth,
				annotationHeight, annotationImgScale,
				markIconScale, markIconOffsetRate, markIconRotationAngle, cusLayer, id, false);
	}

	/** *********************************************************************************************************
	 * 功能：添加一个标注点.
	 * 参数：
	 * markTitle: 标注点的标签，即名称.
	 * markRemarkData: 标注点的注记内容，支持HTML标签.
	 * backgroundColor: 标注注记背景图片的路径.
	 * markIconURL: 标注点图标的URL.
	 * asl: 标注点的海拔高度.
	 * lat: 标注点的纬度.
	 * lon: 标注点的经度.
	 * BgOpcity: 标注注记背景的不透明度.
	 * maxScale: 标注点图标的显示范围.
	 * labelFontName: 标签的字体与字号，示例：宋体-BOLD-12.
	 * labelFontColor: 标签字体的颜色.
	 * labelIconScale: 标注点图标的尺寸，格式：宽,高.
	 * showMark：	标注点内容是否默认显示
	 *
	 * 返回值：null.
	 * *********************************************************************************************************  */
	public String addCustomPlaceMark(String markTitle,String markRemarkData,
									 String backgroundImgUrl,String markIconURL,
									 double longitude, double latitude, double asl, double labelOpacity,
									 double accessHeight,String labelFontName,
									 String labelFontColor, String labelIconScale,boolean showMark,
									 String layerName, boolean showTitle,
									 String fontName, String annotationBackgroundColor,
									 String annotationBorderColor, double annotationOpacity,
									 int annotationWidth, int annotationHeight,
									 double annotationImgScale,
									 double markIconScale, int markIconOffsetRate,
									 int markIconRotationAngle, boolean cusLayer, String id, boolean highLight) {

		// The full method normalizes the icon path and numeric inputs and derives an icon scale
		// from the requested pixel size. It builds the placemark through addImgMark, which adds it
		// to its layer and redraws, then prepares annotation attributes and optionally registers
		// the mark with the annotation option. A null, blank or "default" icon URL falls back to
		// the bundled image/mark.png.
		if ((markIconURL == null)
				|| (markIconURL.trim().length() < 1)
				|| (markIconURL.trim().equalsIgnoreCase("default"))){
			markIconURL = "image/mark.png";
		} else {
			// Paths that are neither http(s) URLs nor existing local files are taken as relative
			// to the applet code base, with a single leading slash dropped first, e.g.
			// "/img/a.png" becomes code base + "img/a.png".
			if (!markIconURL.toLowerCase().startsWith("http") && !(new File(markIconURL).exists())) {
				markIconURL = earthApplet.getCodeBase() + (markIconURL.startsWith("/") ? markIconURL.substring(1) : markIconURL);
			}
		}

		// NaN becomes 0; this value goes to addImgMark in the BgOpcity slot, which is stored as
		// the mark's minimum active altitude.
		if(Double.isNaN(labelOpacity)){
			labelOpacity = 0;
		}
		// NaN, zero or negative heights become 2e7, which addImgMark stores as the maximum active
		// altitude.
		if (Double.isNaN(accessHeight) || accessHeight <= 0) {
			accessHeight = 2e7;
		}

		// Only an empty string is replaced; a null font name passes through unchanged to
		// addImgMark.
		if ("".equals(labelFontName)) {
			labelFontName = "宋体-BOLD-12";
		}

		Dimension iconSize = null;
		try {
			// labelIconScale is "width,height" in pixels, e.g. "24.7, 32" gives 24 by 32 after
			// truncation. A null string, a missing comma or a non-number lands in the catch and
			// yields 16 by 16.
			String[] s = labelIconScale.split(",");
			iconSize = new Dimension((int)Double.parseDouble(s[0].trim()), (int)Double.parseDouble(s[1].trim()));
		} catch(Exception ex) {
			iconSize = new Dimension(16, 16);
		}
		
		// This is the scale that fits the image inside iconSize while keeping its aspect ratio; it
		// stays 1 if the image cannot be read either way.
		double iconScale = 1;
		try {
			// First tries the path as a URL. A relative name such as image/mark.png is not a valid
			// URL and throws, and ImageIO.read returns null for data it cannot decode, which then
			// fails on getWidth. Both cases fall through to the class-path attempt.
			Image image = ImageIO.read(new URL(markIconURL));
			double iconWidth = image.getWidth(null);
			double iconHeight = image.getHeight(null);
			// The smaller ratio wins, e.g. a 48x64 image with iconSize 24x24 gives min(0.5, 0.375)
			// = 0.375, so the taller side sets the size.
			iconScale = Math.min(iconSize.getWidth() / iconWidth, iconSize.getHeight() / iconHeight);
		} catch (Exception e) {
			// 不是有效URL时，按类路径资源读取图标
			try (InputStream in = getClass().getResourceAsStream("/" + markIconURL)) {
				Image image = ImageIO.read(in);
				double iconWidth = image.getWidth(null);
				double iconHeight = image.getHeight(null);
				iconScale = Math.min(iconSize.getWidth() / iconWidth, iconSize.getHeight() / iconHeight);
			} catch (Exception ee) {
				Logging.logger().severe(ee.getMessage());
			}
		}

		if (showTitle) {
			// The title is prepended before the remark becomes the mark's description, e.g. title
			// "A" and remark "text" become a font-tagged "A", a <br>, then "text". Moving this
			// after addImgMark would leave the title out of the stored description.
			markRemarkData = "<font  color=\"#050B8C\">" + markTitle + "</font><br>" + markRemarkData;
		}
		
		// Creates and adds the mark with redraw on. The default icon is passed as an empty string,
		// which addImgMark maps back to image/mark.png. Fixed values are: no ground line, image
		// offset fractions -0.3 and 0, label offset 1 and 0.5, and empty background and outline
		// colors. Border width and all insets are 0, and showMark decides whether the label shows.
		PlaceMark mark = addImgMark(id, latitude, longitude, asl, false, labelOpacity, accessHeight,
				"image/mark.png".equals(markIconURL) ? "" : markIconURL,
				iconScale, -0.3, 0, showMark, markTitle,
				labelFontName, labelFontColor, 1, 0.5, "", 0, "", 0, 0, 0, 0, 0, "", markRemarkData,
				layerName);

		// Empty annotation font falls back to Dialog-BOLD-14; Font.decode reads "Name-STYLE-size"
		// specs.
		if (fontName.equals("")) {
			fontName = "Dialog-BOLD-14";
		}
		// NaN opacity falls back to 0.8; any other value goes straight to setOpacity.
		if (Double.isNaN(annotationOpacity)) {
			annotationOpacity = 0.8;
		}
		AnnotationAttributes attributes = new AnnotationAttributes();
		attributes.setFont(Font.decode(fontName.trim()));
		// Each color string goes through the applet's parseColor with its own fallback color.
		attributes.setBackgroundColor(earthApplet.getCommonOption().parseColor(annotationBackgroundColor, new Color(0xc2d9f1)));
		attributes.setBorderColor(earthApplet.getCommonOption().parseColor(annotationBorderColor, Color.blue));
		attributes.setOpacity(annotationOpacity);
		// The shorter overloads pass -1 for both width and height.
		attributes.setSize(new Dimension(annotationWidth, annotationHeight));
		// Draws the background image once instead of tiling it.
		attributes.setImageRepeat("gov.nasa.worldwind.avkey.RepeatNone");
		// The background image is resolved like the icon path. A relative name that is not an
		// existing file gets the code base prefix and is handed over as a URL, or as a plain
		// string if URL parsing fails. http paths and existing files are handed over as strings.
		// Image offset and scale are set only when a background image is given.
		if (backgroundImgUrl != null && !"".equals(backgroundImgUrl.trim())) {
			if (!backgroundImgUrl.toLowerCase().startsWith("http") && !(new File(backgroundImgUrl).exists())) {
				backgroundImgUrl = earthApplet.getCodeBase() + (backgroundImgUrl.startsWith("/") ? backgroundImgUrl.substring(1) : backgroundImgUrl);
				try {
					attributes.setBgImageSource(new URL(backgroundImgUrl));
				} catch (MalformedURLException e) {
					attributes.setBgImageSource(backgroundImgUrl);
				}
			} else {
				attributes.setBgImageSource(backgroundImgUrl);
			}
			attributes.setImageOffset(new Point(markIconOffsetRate, markIconRotationAngle));
			attributes.setImageScale(markIconScale);
		}
		attributes.setCornerRadius(5);
		
		NormalAnnotation annotation = new NormalAnnotation();
		annotation.setPosition(Position.fromDegrees(longitude, latitude));
		annotation.setAttributes(attributes);
		annotation.setText(markRemarkData);
		annotation.setVisible(true);
		annotation.setId(id);
		annotation.setLayerName(layerName + "ann");

		// The annotation attributes are attached to the placemark itself; cusLayer then decides
		// whether the mark is also handed to the applet's annotation option.
		mark.setAnnotationAttributes(attributes);
		if (cusLayer) {
			earthApplet.getAnnotationOption().addMarkAnnation(mark);
		}

		// Always returns null, so a caller that needs the mark later must know its id and use
		// getPlaceMark.
		return null;
	}

	
	/** *********************************************************************************************************
	 * 功能：在绘制面板上添加一个自定义图标的标注点.
	 * 参数：
	 * @param id ,标注点id
	 * @param lat,标注点纬度
	 * @param lon,标注点经度
	 * @param asl,标注点高度
	 * @param desp,标注点地表到点的连接线开关()
	 * @param BgOpcity,标注点显示的最低视点高度(米)
	 * @param maxDistance,标注点显示的最高视点高度(米)
	 * @param markIconURL,标注点使用的图标路径
	 * @param iconScale,标注点图标放缩比例[0~1](1：原图缺省)
	 * @param iconWidthScale,标注点图标宽度放缩[0~1](1：原图缺省)
	 * @param iconHeightScale,标注点图标高度放缩[0~1](1：原图缺省)
	 * @param markTitle,标注点标签名称
	 * @param labelFontName,标注点的字体和字号[FontName-[PLAIN/BOLD/ITALIC/BOLD_ITALIC]-Size]
	 * @param color,标注点的字体颜色(\#[00000000~FFFFFFFF])
	 * @param labelOffsetScale,标注点字体的偏移比率(原点为左上角,1:标注点的长度)
	 * @param labelOffsetRate,标注点字体的偏移比率(原点为左上角_,1标注点的长度)
	 * @param rgbaBgColor,标注点渲染背景颜色(\#[00000000~FFFFFFFF])
	 * @param backgroundOpcity,标注点渲染背景透明度
	 * @param rgbaOutlineColor,标注点渲染边框颜色(\#[00000000~FFFFFFFF])
	 * @param BorderWidth,标注点渲染边框的宽度[最小为0]
	 * @param insetTop,标注点渲染内边距的上
	 * @param insetBottom,标注点渲染内边距下
	 * @param insetLeft,标注点渲染内边距左
	 * @param insetRight,标注点渲染内边距右
	 * @param backUrl,标注点渲染背景图片使用路径 
	 * @param description,标注点的描述
	 * @return 新建的标注点
	 * *********************************************************************************************************  */
	public PlaceMark addImgMark(String id, double lat, double lon,
								double asl,boolean desp,double BgOpcity,
								double maxDistance,String markIconURL,
								double iconScale,double iconWidthScale,
								double iconHeightScale,boolean showtitle,String markTitle,String labelFontName,
								String rgba,double labelOffsetRate,double labelOffsetScale,String rgbaBgColor,
								double backgroundOpcity,String rgbaOutlineColor,float BorderWidth,
								int insetTop,int insetBottom,int insetLeft,int insetRight,String backUrl,String description,
								String layerName) {
		// Same as the full addImgMark with redraw true, so each call repaints the globe
		// immediately.
		return addImgMark(id, lat, lon,
				asl, desp, BgOpcity,
				maxDistance, markIconURL,
				iconScale, iconWidthScale,
				iconHeightScale, showtitle, markTitle, labelFontName,
				rgba, labelOffsetRate, labelOffsetScale, rgbaBgColor,
				backgroundOpcity, rgbaOutlineColor, BorderWidth,
				insetTop, insetBottom, insetLeft, insetRight, backUrl, description,
				layerName, true);
	}
	/**
	 * 图标标注
	 * @param id
	 * @param lat
	 * @param lon
	 * @param asl
	 * @param desp
	 * @param BgOpcity
	 * @param maxDistance
	 * @param markIconURL
	 * @param iconScale
	 * @param iconWidthScale
	 * @param iconHeightScale
	 * @param showtitle
	 * @param markTitle
	 * @param labelFontName
	 * @param rgba
	 * @param labelOffsetRate
	 * @param labelOffsetScale
	 * @param rgbaBgColor
	 * @param backgroundOpcity
	 * @param rgbaOutlineColor
	 * @param BorderWidth
	 * @param insetTop
	 * @param insetBottom
	 * @param insetLeft
	 * @param insetRight
	 * @param backUrl
	 * @param description
	 * @param redraw
	 * @return
	 */
	public PlaceMark addImgMark(String id, double lat, double lon,
			double asl,boolean desp,double BgOpcity,
			double maxDistance,String markIconURL,
			double iconScale,double iconWidthScale,
			double iconHeightScale,boolean showtitle,String markTitle,String labelFontName,
			String rgba,double labelOffsetRate,double labelOffsetScale,String rgbaBgColor,
			double backgroundOpcity,String rgbaOutlineColor,float BorderWidth,
			int insetTop,int insetBottom,int insetLeft,int insetRight,String backUrl,String description,
			String layerName, boolean redraw) {

		// Icon resolution matches addCustomPlaceMark: a blank, null or "default" value means
		// image/mark.png, and other relative names missing on disk get the code base prefix. The
		// resulting string may hold several addresses joined by |.
		if ((markIconURL == null)
				|| (markIconURL.trim().length() < 1)
				|| (markIconURL.trim().equalsIgnoreCase("default"))){
			markIconURL = "image/mark.png";
		} else {
			if (!markIconURL.toLowerCase().startsWith("http") && !(new File(markIconURL).exists())) {
				markIconURL = earthApplet.getCodeBase() + (markIconURL.startsWith("/") ? markIconURL.substring(1) : markIconURL);
			}
		}

		// Built by the applet's parser from longitude, latitude and altitude, in that argument
		// order.
		Position pos = earthApplet.getCommonOption().parsePosition(lon, lat, asl);

		// NaN becomes 0; BgOpcity is stored below as the minimum active altitude.
		if(Double.isNaN(BgOpcity)){
			BgOpcity = 0;
		}
		// NaN or non-positive upper altitude becomes 2e7.
		if(Double.isNaN(maxDistance) || maxDistance <= 0){
			maxDistance = 2e7;
		}

		// Empty label font falls back to DIALOG-PLAIN-12 here, unlike the bold 12-point default
		// used by addShapeMark and startClusterMark.
		if("".equals(labelFontName)){
			labelFontName = "DIALOG-PLAIN-12";
		}

		PlaceMarkAttributes normalAttributes = new PlaceMarkAttributes();

		//label scale
		normalAttributes.setScale(iconScale);
		// 以"|"分隔的多个图标地址
		if (markIconURL.split("\\|").length > 1) {
			// A value such as "a.png|b.png" becomes a list of both addresses, and the first is
			// also set as the current image; a single address sets only the image address.
			List<String> urlList = new ArrayList<>();
			Collections.addAll(urlList, markIconURL.split("\\|"));
			normalAttributes.setImagesAddressList(urlList);
			normalAttributes.setImageAddress(urlList.get(0));
		} else {
			normalAttributes.setImageAddress(markIconURL);
		}
		normalAttributes.setLabelFont(Font.decode(labelFontName));
		normalAttributes.setBgMaterial(new Material(earthApplet.getCommonOption().parseColor(rgbaBgColor, Color.gray)));
		normalAttributes.setOutlineMaterial(new Material(earthApplet.getCommonOption().parseColor(rgbaOutlineColor, Color.gray)));
		normalAttributes.setOutlineWidth(BorderWidth);

		normalAttributes.setLabelOffset(
				new Offset(labelOffsetRate, labelOffsetScale, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));

		// java.awt.Insets takes top, left, bottom, right, so the parameters are reordered from
		// their declared top, bottom, left, right order.
		normalAttributes.setLableInsets(new Insets(insetTop, insetLeft, insetBottom, insetRight));
		normalAttributes.setBgOpacity(backgroundOpcity);

		normalAttributes.setLabelMaterial(new Material(earthApplet.getCommonOption().parseColor(rgba, Color.red)));

		// Image marks draw the icon, not a shape; addShapeMark sets the opposite.
		normalAttributes.setUseShapeAsDefaultImage(false);

		// The width fraction is negated and the height fraction used as given, e.g. iconWidthScale
		// -0.3 and iconHeightScale 0 give an offset of 0.3 and 0 of the image size.
		normalAttributes.setImageOffset(new Offset(-1 * iconWidthScale, iconHeightScale, "gov.nasa.worldwind.avkey.Fraction",
				"gov.nasa.worldwind.avkey.Fraction"));

		PlaceMark newMark = new PlaceMark();
		newMark.setId(id);
		// The visibility range comes from the two altitudes checked above: BgOpcity is the lower
		// bound and maxDistance the upper.
		newMark.setMinActiveAltitude(BgOpcity);
		newMark.setMaxActiveAltitude(maxDistance);
		newMark.setBackFun(backUrl);
		newMark.setDescription(description);
		newMark.setLabelText(markTitle);
		newMark.setPosition(pos);
		newMark.setNormalAttrs(normalAttributes);
		newMark.setShowLable(showtitle);
		newMark.setLayerName(layerName);

		// Only marks above zero altitude get altitude mode 2 and the desp ground-line setting; at
		// asl 0 or below both keep PlaceMark's defaults.
		if (asl > 0) {
			newMark.setAltitudeMode(2);
			newMark.setLineEnabled(desp);
		}

		// layerName must not name an existing layer of another type, because getMarkLayer then
		// returns null and this call fails.
		getMarkLayer(layerName).addRenderable(newMark);
		if (redraw) {
			earthApplet.getEwd().redrawNow();
		}

		// Returns the same mark object that was added to the layer, so later changes to it affect
		// what is drawn.
		return newMark;
    }
  
	/** *********************************************************************************************************
	 * 功能：设置标注点是否显示.
	 * 参数：
	 * markID: 标注点id，为空时设置整个图层.
	 * 返回值：无.
	 * *********************************************************************************************************  */
	public void setCustomPlaceMarkVisible(String markID, String layerName, boolean visiable) {
		// A null or blank id toggles the whole layer. Otherwise each PlaceMark whose id equals
		// markID is shown or hidden, so every duplicate changes. Exceptions are printed rather
		// than rethrown, and the redraw is then skipped.
		try {
			PlaceMarkLayer layer = getMarkLayer(layerName);
			if (markID == null || "".equals(markID.trim())) {
				layer.setEnabled(visiable);
			} else {
				Iterator<Renderable> iterator = layer.getRenderables().iterator();
				while (iterator.hasNext()) {
					Renderable renderable = iterator.next();
					if (renderable instanceof PlaceMark) {
						if (((PlaceMark)renderable).getId().equals(markID)) {
							((PlaceMark)renderable).setVisible(visiable);
						}
					}
				}
			}
			earthApplet.getCommonOption().getEW().redraw();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
	/**
	 * 修改标注属性
	 * @param markID
	 * @param layerName
	 * @param paramString
	 * @param flag
	 */
    public void changeMarkAttribute(String markID, String layerName, String paramString, boolean flag) {
    	// layerName and paramString both go through ArgumentsCheckUtil's null check before use;
    	// markID may be null.
    	ArgumentsCheckUtil.checkIsNullPointException(new Object[] {layerName, paramString});

    	// paramString is a comma list of name:value pairs, e.g. "fieldA:3,fieldB:true".
    	String[] arrayOfString = paramString.split(",");
    	Layer layer = earthApplet.getLayerOption().getLayerByName(layerName);
		// A name owned by another layer type returns at once without a redraw. A missing layer
		// skips the update but still redraws when flag is set. Unlike getMarkLayer, no layer is
		// created here.
		if (layer != null && !(layer instanceof PlaceMarkLayer)) {
			return;
    	}

    	PlaceMarkLayer markLayer = (PlaceMarkLayer) layer;
    	if (markLayer != null) {
    	    Iterator<Renderable> localIterator = markLayer.getRenderables().iterator();
			// A null or empty markID applies the pairs to every renderable on the layer.
			if (markID == null || "".equals(markID) ) {
				while (localIterator.hasNext()) {
					changeMarkAttribute((PlaceMark) localIterator.next(), arrayOfString);
                }
			} else {
				// markID may list several ids separated by commas; a mark whose id appears twice
				// in the list is updated twice.
				String[] markIDs = markID.split(",");
				while (localIterator.hasNext()) {
					PlaceMark localPlaceMark = (PlaceMark)localIterator.next();
                    for (int i = 0; i < markIDs.length; i++) {
                        if (markIDs[i] == null || (!markIDs[i].equals(localPlaceMark.getId()))) {
                        	continue;
                        } else {
							changeMarkAttribute(localPlaceMark, arrayOfString);
                        }
                    }
                }
    	    }
        }
    	if (flag) {
    		earthApplet.getEwd().redraw();
    	}
	}

	// 按"字段名:值"设置PlaceMarkAttributes中同名字段
	private void changeMarkAttribute(PlaceMark paramPlaceMark, String[] paramArrayOfString) {
		// Uses reflection over the fields declared directly on PlaceMarkAttributes, not inherited
		// ones. Each field is compared by exact name with every pair, and a match writes into the
		// mark's current attributes object.
		Field[] arrayOfField = PlaceMarkAttributes.class.getDeclaredFields();
		for (int i = 0; i < arrayOfField.length; i++) {
			for (int j = 0; j < paramArrayOfString.length; j++) {
				// Only the text between the first and second colon is the value, so "name:a:b"
				// yields "a"; entries without a colon are skipped.
				String[] arrayOfString = paramArrayOfString[j].split(":");
				if (arrayOfString == null || arrayOfString.length < 2
						|| (arrayOfString[0] == null) || (!arrayOfString[0].equals(arrayOfField[i].getName()))) {
					continue;
				}
				Type localType = arrayOfField[i].getGenericType();
				arrayOfField[i].setAccessible(true);
				try {
					// Dispatch is on the type's text form. A primitive int matches only "int", so
					// an Integer field is left unchanged. The other branches use contains, so
					// primitive and boxed double, boolean and long match, as does String. Fields
					// of any other type are ignored.
					if (localType.toString().equals("int")) {
						arrayOfField[i].set(paramPlaceMark.getAttributes(), Integer.parseInt(arrayOfString[1]));
					} else if (localType.toString().toLowerCase().contains("string")) {
						arrayOfField[i].set(paramPlaceMark.getAttributes(), arrayOfString[1]);
					} else if (localType.toString().toLowerCase().contains("double")) {
						arrayOfField[i].set(paramPlaceMark.getAttributes(), Double.parseDouble(arrayOfString[1]));
					} else if (localType.toString().toLowerCase().contains("boolean")) {
						arrayOfField[i].set(paramPlaceMark.getAttributes(), Boolean.parseBoolean(arrayOfString[1]));
					} else if (localType.toString().toLowerCase().contains("long")) {
						arrayOfField[i].set(paramPlaceMark.getAttributes(), Long.parseLong(arrayOfString[1]));
					}
				} catch (Exception e) {
					// Parse failures, such as "abc" for an int field, are logged and the loop
					// moves on to the next pair.
					Logging.logger().severe(e.getMessage());
				}
			}
		}
	}

	/** *********************************************************************************************************
	 * 功能：在绘制面板上添加一个默认图标的标注点.
	 * 参数：
	 * id,标注点id
	 * asl,标注点高度
	 * lat,标注点纬度
	 * lon,标注点经度
	 * desp,标注点地表到点的连接线开关()
	 * BgOpcity,标注点显示的最低视点高度(米)
	 * maxDistance,标注点显示的最高视点高度(米)
	 * shape,标注点使用的形状名称(ShapeEllipse,ShapeBuilding等)
	 * iconScale,标注点图标放缩比例[0~1](1：原图缺省)
	 * iconColor,标注点代表的颜色
	 * outLineWidth,标注点轮廓宽度
	 * outLineColor,标注点轮廓颜色
	 * showLable,标注点是否显示标签
	 * labelname,标注点的标签名称
	 * labelFontName,标注点的字体和字号[FontName-[PLAIN/BOLD/ITALIC/BOLD_ITALIC]-Size]
	 * rgba,标注点的字体颜色(\#[00000000~FFFFFFFF])
	 * labelOffsetScale,标注点字体的偏移比率(原点为左上角,1:标注点的长度)
	 * labelOffsetRate,标注点字体的偏移比率(原点为左上角_,1标注点的长度)
	 * rgbaBgColor,标注点渲染背景颜色(\#[00000000~FFFFFFFF])
	 * backgroundOpcity,标注点渲染背景透明度
	 * rgbaOutlineColor,标注点渲染边框颜色(\#[00000000~FFFFFFFF])
	 * BorderWidth,标注点渲染边框的宽度[最小为0]
	 * insetTop,标注点渲染内边距的上
	 * insetBottom,标注点渲染内边距下
	 * insetLeft,标注点渲染内边距左
	 * insetRight,标注点渲染内边距右
	 * backUrl,标注点渲染背景图片使用路径 
	 * description,标注点的描述
	 * layerName[标注点的类名]
	 * 
	 * 返回值：无.
	 * *********************************************************************************************************  */
	public void addShapeMark(String id, double lat, double lon,
			double asl, boolean desp, double BgOpcity,
			double maxDistance, String shape,
			double iconScale, String iconColor, float outLineWidth,
			String outLineColor, boolean showLable, String labelname,
			String labelFontName, String rgba, double labelOffsetScale,
			double labelOffsetRate, String rgbaBgColor,
			double backgroundOpcity, String rgbaOutlineColor, float BorderWidth,
			int insetTop, int insetBottom, int insetLeft, int insetRight, String backUrl,
			String description, String layerName, boolean redraw){

		// Shape-drawn counterpart of addImgMark. It handles position, altitudes and label the same
		// way, but draws the named shape with its own fill, outline color and width instead of an
		// icon, and returns nothing.
		Position pos = earthApplet.getCommonOption().parsePosition(lon, lat, asl);

		if(Double.isNaN(BgOpcity)){
			BgOpcity = 0;
		}

		if(Double.isNaN(maxDistance) || maxDistance <= 0){
			maxDistance = 2e7;
		}

		// Empty label font falls back to the bold 12-point spec.
		if("".equals(labelFontName)){
			labelFontName = "宋体-BOLD-12";
		}

		PlaceMarkAttributes normalAttributes = new PlaceMarkAttributes();
		//label scale	
		normalAttributes.setScale(iconScale);
		normalAttributes.setLabelFont(Font.decode(labelFontName));
		normalAttributes.setBgMaterial(new Material(earthApplet.getCommonOption().parseColor(rgbaBgColor, Color.gray)));
		normalAttributes
				.setOutlineMaterial(new Material(earthApplet.getCommonOption().parseColor(rgbaOutlineColor, Color.gray)));
		normalAttributes.setOutlineWidth(BorderWidth);

		normalAttributes.setLabelOffset(
				new Offset(labelOffsetScale, labelOffsetRate, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));

		normalAttributes.setLableInsets(new Insets(insetTop, insetLeft, insetBottom, insetRight));
		normalAttributes.setBgOpacity(backgroundOpcity);

		normalAttributes.setLabelMaterial(new Material(earthApplet.getCommonOption().parseColor(rgba, Color.red)));

		// Rendering switches to the shape named by shape; no image address is set on this path.
		normalAttributes.setUseShapeAsDefaultImage(true);
		normalAttributes.setMarkShape(shape);

		// Yellow and red are given to parseColor as the fallbacks for the shape outline and fill.
		normalAttributes.setShapeOutlineColor(earthApplet.getCommonOption().parseColor(outLineColor, Color.yellow));
		normalAttributes.setShapeColor(earthApplet.getCommonOption().parseColor(iconColor, Color.red));
		normalAttributes.setShapeOutLineWidth(outLineWidth);

		PlaceMark newMark = new PlaceMark();
		newMark.setId(id);
		newMark.setMinActiveAltitude(BgOpcity);
		newMark.setMaxActiveAltitude(maxDistance);
		newMark.setBackFun(backUrl);
		newMark.setLayerName(layerName);
		newMark.setDescription(description);
		newMark.setLabelText(labelname);
		newMark.setPosition(pos);
		newMark.setNormalAttrs(normalAttributes);
		newMark.setShowLable(showLable);

		// Same altitude rule as addImgMark: mode 2 and the ground-line setting apply only when asl
		// is positive.
		if (asl > 0) {
			newMark.setAltitudeMode(2);
			newMark.setLineEnabled(desp);
		}

		getMarkLayer(layerName).addRenderable(newMark);
		if (redraw) {
			earthApplet.getEwd().redrawNow();
		}
    }

    /** *********************************************************************************************************
	 * 功能：按名称获取标注图层，不存在时新建；同名图层不是标注图层时返回null.
	 * 参数：
	 * layerName: 图层名称，为空时使用MarkLayer.
	 * 返回值：标注图层.
	 * *********************************************************************************************************  */
	private PlaceMarkLayer getMarkLayer(String layerName) {
		// Returns the existing PlaceMarkLayer for the name, or null if the name belongs to a layer
		// of another type. Otherwise it creates, names and inserts a new one before the compass,
		// so even lookups such as getPlaceMark or the remove methods create an empty layer when
		// none exists. Null or blank names map to MarkLayer.
		try {
			if (layerName == null || "".equals(layerName.trim())) {
				layerName = "MarkLayer";
			}
			
			Layer layer = earthApplet.getLayerOption().getLayerByName(layerName);
			if (layer != null && layer instanceof PlaceMarkLayer) {
				return (PlaceMarkLayer) layer;
			} else {
				if (layer != null){
					return null;
				}
				layer = new PlaceMarkLayer();
				layer.setName(layerName);
				earthApplet.getLayerOption().insertBeforeCompass(layer);
				return (PlaceMarkLayer) layer;
			}
		} catch (Exception e) {
			// Errors are printed and the method falls through to return null.
			e.printStackTrace();
		}
		
		return null;
	}
	
	/** *********************************************************************************************************
	 * 功能：根据标注点的名称标签删除.
	 * 参数：
	 * labelText: 标注点的名称标签.
	 * 返回值：无.
	 * *********************************************************************************************************  */
	public void removeCustomPlaceMarkByName(String markTitle, String layerName) {
		// Removes every PlaceMark on the layer whose label text equals markTitle, then redraws;
		// errors are printed, not thrown.
		try {
			PlaceMarkLayer layer = getMarkLayer(layerName);
			Iterator<Renderable> iterator = layer.getRenderables().iterator();
			while (iterator.hasNext()) {
				Renderable renderable = iterator.next();
				if (renderable instanceof PlaceMark) {
					if (((PlaceMark)renderable).getLabelText().equals(markTitle)) {
						layer.removeRenderable(renderable);
					}
				}
			}
			earthApplet.getCommonOption().getEW().redraw();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** *********************************************************************************************************
	 * 功能：根据标注点的id删除，id为空时删除图层内所有标注点.
	 * 参数：
	 * markID: 标注点id.
	 * 返回值：无.
	 * *********************************************************************************************************  */
	public void removeCustomPlaceMarkByID(String markID, String layerName) {
		// A non-blank id removes every PlaceMark with that id; a null or blank id clears the whole
		// layer through removeAllCustomPlaceMark.
		try {
			PlaceMarkLayer layer = getMarkLayer(layerName);
			if (markID != null && !"".equals(markID.trim())) {
				Iterator<Renderable> iterator = layer.getRenderables().iterator();
				while (iterator.hasNext()) {
					Renderable renderable = iterator.next();
					if (renderable instanceof PlaceMark) {
						if (((PlaceMark)renderable).getId().equals(markID)) {
							layer.removeRenderable(renderable);
						}
					}
				}
			} else {
				removeAllCustomPlaceMark(layerName);
			}
			// Repaints after both branches; in the clear-all case removeAllCustomPlaceMark has
			// already repainted once.
			earthApplet.getCommonOption().getEW().redraw();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** *********************************************************************************************************
	 * 功能：移除所有标注点.
	 * 参数：layerName: 图层名称.
	 * 返回值：无.
	 * *********************************************************************************************************  */
	public void removeAllCustomPlaceMark(String layerName) {
		try {
			PlaceMarkLayer layer = getMarkLayer(layerName);
			// The null check covers names owned by non-mark layers. Otherwise every renderable is
			// dropped, not only PlaceMarks.
			if (layer != null) {
				layer.removeAllRenderables();
				earthApplet.getCommonOption().getEW().redraw();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** *********************************************************************************************************
	 * 功能：得到个性化标注
	 * 参数：	id
	 * 返回值：标注对象.
	 * *********************************************************************************************************  */
	public PlaceMark getPlaceMark(String layerName , String id) {
		// Returns the first PlaceMark with the given id, or null when none matches or the lookup
		// throws; a missing layer is created as a side effect of getMarkLayer.
		try {
			Iterator<Renderable> iterator = getMarkLayer(layerName).getRenderables().iterator();
			while (iterator.hasNext()) {
				Renderable renderable = iterator.next();
				if (renderable instanceof PlaceMark) {
					if (((PlaceMark)renderable).getId().equals(id)) {
						return (PlaceMark) renderable;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/** *********************************************************************************************************
	 * 功能：开始聚合
	 * *********************************************************************************************************  */
	public void startClusterMark(String layerName, String markIconURL,
								 double markIconScale, double iconOffsetScale,
								 double iconOffsetRate, int clusterMarkMax, String annotationBorderColor,
								 String labelFontName, String labelFontColor,
								 String annotationBackgroundColor, double annotationOpacity,
								 String markColor, float markCluterBorderWidth, double iconOffsetRate2,
								 double iconOffsetScale2) {
		// Stores cluster-display settings on the layer rather than building marks. These are an
		// annotation style for the cluster bubble, a placemark style for the cluster icon and
		// label, the maximum count clusterMarkMax and keepSeparated true. cancelClusterMark clears
		// only keepSeparated, so the stored styles remain for the next start.
		try {
			PlaceMarkLayer markLayer = getMarkLayer(layerName);
			if (markLayer != null) {
				// Fallback colors are yellow border, red label, white background and blue outline.
				Color borderColor = earthApplet.getCommonOption().parseColor(annotationBorderColor, Color.YELLOW);
				Color labelColor = earthApplet.getCommonOption().parseColor(labelFontColor, Color.RED);
				Color bgColor = earthApplet.getCommonOption().parseColor(annotationBackgroundColor, Color.WHITE);
				Color outlineColor = earthApplet.getCommonOption().parseColor(markColor, Color.BLUE);
				
				if ("".equals(labelFontName)) {
					labelFontName = "宋体-BOLD-12";
				}

				// The bubble style is mostly fixed: elliptical frame, full opacity, white
				// background whatever bgColor is, border width 1, no insets, and an unscaled image
				// repeated along X.
				AnnotationAttributes annAttr = new AnnotationAttributes();
				annAttr.setFrameShape("gov.nasa.worldwind.avkey.ShapeEllipse");
				annAttr.setOpacity(1);
				annAttr.setBackgroundColor(Color.WHITE);
				annAttr.setVisible(true);
				annAttr.setBorderColor(borderColor);
				annAttr.setBorderWidth(1);
				annAttr.setLeaderGapWidth(1);
				annAttr.setCornerRadius(0);
				annAttr.setInsets(new Insets(0, 0, 0, 0));

				annAttr.setImageScale(1);
				annAttr.setImageRepeat("gov.nasa.worldwind.avkey.RepeatX");
				annAttr.setImageOffset(new Point(0, 0));
				annAttr.setImageOpacity(1);
				annAttr.setAdjustWidthToText(false);
				
				// Default cluster icon is image/cluster-mark.png; other relative names are
				// resolved against the code base as for single marks.
				if ((markIconURL == null)
						|| (markIconURL.trim().length() < 1)
						|| (markIconURL.trim().equalsIgnoreCase("default"))){
					markIconURL = "image/cluster-mark.png";
				} else {
					if (!markIconURL.toLowerCase().startsWith("http") && !(new File(markIconURL).exists())) {
						markIconURL = earthApplet.getCodeBase() + (markIconURL.startsWith("/") ? markIconURL.substring(1) : markIconURL);
					}
				}

				PlaceMarkAttributes attr = new PlaceMarkAttributes();
				attr.setLabelFont(Font.decode(labelFontName));
				attr.setLabelScale(1.5);
				attr.setLabelMaterial(new Material(labelColor));
				attr.setBgMaterial(new Material(bgColor));
				attr.setOutlineMaterial(new Material(outlineColor));
				attr.setOutlineWidth(markCluterBorderWidth);
				// The label offset uses the second pair of offset parameters, and the image offset
				// below uses iconOffsetScale and iconOffsetRate.
				attr.setLabelOffset(new Offset(iconOffsetRate2, iconOffsetScale2, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));
				attr.setBgOpacity(annotationOpacity);
				attr.setImageAddress(markIconURL);
				attr.setScale(markIconScale);
				attr.setImageOffset(new Offset(iconOffsetScale, iconOffsetRate, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));
				
				markLayer.setKeepSeparated(true);
				markLayer.setClusterMarkAnnoMax(clusterMarkMax);
				markLayer.setClusterMarkAnnAttrs(annAttr);
				markLayer.setClusterMarkAttrs(attr);
				earthApplet.getEwd().redraw();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** *********************************************************************************************************
	 * 功能：移除聚合绘画
	 * *********************************************************************************************************  */
	public void cancelClusterMark(String layerName) {
		// Turns clustering off by clearing keepSeparated and repainting; a name owned by another
		// layer type does nothing.
		try {
			PlaceMarkLayer markLayer = getMarkLayer(layerName);
			if (markLayer != null) {
				markLayer.setKeepSeparated(false);
				earthApplet.getEwd().redraw();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
