/*
 * Places and manages screen annotations and 3D text on the globe for an EarthApplet.
 * addCustomAnnotation and addSimpleInnerAnnotation fill in fixed styling defaults and delegate to
 * addInnerAnnotation, which turns string and numeric styling into an AnnotationAttributes.
 * Annotations live in AnnotationLayer instances found by name through getAnnotationLayer, which
 * can create a missing layer and insert it before the compass. Adding an annotation whose id
 * already exists with the same annotation type in that layer updates the existing object instead
 * of adding another. 3D text is kept as TextLine renderables in RenderableLayers. Methods that
 * change a layer finish by asking the world window to redraw.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.annotation.Annotation;
import com.mividor.vearth.annotation.AnnotationAttributes;
import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.annotation.FrameAnnotation;
import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.placemark.PlaceMark;
import com.mividor.vearth.render.airspace.TextLine;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <b>注记操作类</b>
 * <p>
 * 注记的添加、删除操作
 * 
 * <p><b>注记行为分析</b><br>
 * <ul style="1">
 * <li>添加注记</li>
 * <li>删除注记</li>
 * <li>显示注记</li>
 * <li>隐藏注记</li>
 * </ul>
 * 
 */
public class AnnotationOption {
	/**
	 * Supplies the code base for resolving images, colour parsing, layer lookup and the window to
	 * redraw. The add, visibility, delete and 3D-text methods all dereference it.
	 */
	private EarthApplet earthApplet = null;

	public AnnotationOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	/**
	 * 个性化注记
	 * 
	 * @param id
	 * @param description
	 * @param lat
	 * @param lon
	 * @param opacity
	 * @param fillColor
	 * @param borderColor
	 * @param drawOffsetY
	 * @param leaderGapWidth
	 * @param glowWidth
	 */
	public void addCustomAnnotation(String id, String description, double lat, double lon, double opacity,
			String fillColor, String borderColor, int drawOffsetY, int leaderGapWidth, double glowWidth) {
		// The id is wrapped in a font tag with a fixed colour and placed on its own line ahead of
		// the description.
		String text = "<font  color=\"#050B8C\">" + id + "</font><br>" + description;
		String font = "Dialog-BOLD-14";
		String textColor = "white";
		// The 100-pixel width is a starting size, because adjustWidthToText is true; height 0 is
		// passed as given.
		int width = 100;
		int height = 0;
		boolean adjustWidthToText = true;
		int cornerRadius = 5;
		int insetTop = 5;
		int insetLeft = 5;
		int insetBottom = 5;
		int insetRight = 20;
		String bgColor = fillColor;

		String bgImg = "";
		String imageRepeat = "";
		int imageOffsetY = 0;
		int imageOffsetX = 0;
		double imageScale = 1.0;

		double borderWidth = 1;
		short borderStipplePattern = 0;
		// The border uses the same opacity as the fill.
		double bdOpacity = opacity;

		int drawOffsetX = 10;

		String closeImg = "";

		int closeOffsetX = 4;
		int closeOffsetY = 4;
		double closeImgOpacity = 1.0;
		// An empty layer name makes getAnnotationLayer fall back to the layer named
		// "annotationLayer".
		String layerName = "";

		// The annotation is placed at altitude 0.0, and the "white" text colour above goes through
		// the same parseColor path as the other colours.
		addInnerAnnotation(id, text, font, textColor, width, height, adjustWidthToText, cornerRadius, insetTop, insetLeft,
				insetBottom, insetRight, lat, lon, 0.0, bgColor, opacity, bgImg, imageRepeat, imageOffsetY,
				imageOffsetX, imageScale, borderWidth, borderStipplePattern, borderColor, bdOpacity, drawOffsetX,
				drawOffsetY, leaderGapWidth, closeImg, closeOffsetX, closeOffsetY, closeImgOpacity, layerName);
	}

	/**
	 * 添加区域注记<br>
	 * 包括纯文本类型和图文混排注记
	 * 
	 * @param id
	 * @param text
	 * @param latitude
	 * @param longitude
	 * @param opacity
	 * @param bgColor
	 */
	public void addSimpleInnerAnnotation(String id, String text, double latitude, double longitude, double opacity,
			String bgColor, int borderWidth, String borderColor, int drawOffsetX,
			int drawOffsetY, int leaderGapWidth, String layerName) {
		// 内容框宽
		int width = 100;
		// 内容框高
		int height = 0;
		// 是否自适应宽
		boolean adjustWidthToText = true;
		// 四角R半径
		int cornerRadius = 5;
		// 文字top填充
		int insetTop = 5;
		// 文字left填充
		int insetLeft = 5;
		// 文字bottom填充
		int insetBottom = 5;
		// 文字right填充
		int insetRight = 20;
		// 标签背景图
		String bgImg = "";
		// x方向平铺，y方向拉伸
		String imageRepeat = "";
		int imageOffsetY = 0;
		int imageOffsetX = 0;
		double imageScale = 1.0;

		// 标签边框样式
		short borderStipplePattern = 0;
		// 边框透明度
		double bdOpacity = opacity;
		// 关闭按钮图标URL
		String closeImg = "";
		// 关闭按钮图标位置
		int closeOffsetX = 4;
		int closeOffsetY = 4;
		// 关闭按钮透明度
		double closeImgOpacity = 1.0;

		// Passes an empty textColor, so the colour comes from parseColor with the Color.WHITE
		// fallback given in addInnerAnnotation.
		addInnerAnnotation(id, text, "Dialog-BOLD-14", "", width, height, adjustWidthToText, cornerRadius, insetTop,
				insetLeft, insetBottom, insetRight, latitude, longitude, 0.0, bgColor, opacity, bgImg,
				imageRepeat, imageOffsetY, imageOffsetX, imageScale, borderWidth, borderStipplePattern, borderColor,
				bdOpacity, drawOffsetX, drawOffsetY, leaderGapWidth, closeImg, closeOffsetX, closeOffsetY,
				closeImgOpacity, layerName);
	}

	/**
	 * 图文混排标注
	 * 
	 * @param id
	 * @param text
	 * @param font
	 * @param textColor
	 * @param width
	 * @param height
	 * @param adjustWidthToText
	 * @param cornerRadius
	 * @param insetTop
	 * @param insetLeft
	 * @param insetBottom
	 * @param insetRight
	 * @param latitude
	 * @param longitude
	 * @param altitude
	 * @param bgColor
	 * @param opacity
	 * @param bgImg
	 * @param imageRepeat
	 * @param imageOffsetY
	 * @param imageOffsetX
	 * @param imageScale
	 * @param borderWidth
	 * @param borderStipplePattern
	 * @param borderColor
	 * @param bdOpacity
	 * @param drawOffsetX
	 * @param drawOffsetY
	 * @param leaderGapWidth
	 * @param closeImg
	 * @param closeOffsetX
	 * @param closeOffsetY
	 * @param closeImgOpacity
	 * @param layerName
	 */
	public void addInnerAnnotation(String id, String text, String font, String textColor, int width, int height,
			boolean adjustWidthToText, int cornerRadius, int insetTop, int insetLeft, int insetBottom, int insetRight,
			double latitude, double longitude, double altitude, String bgColor, double opacity,
			String bgImg, String imageRepeat, int imageOffsetY, int imageOffsetX, double imageScale, double borderWidth,
			short borderStipplePattern, String borderColor, double bdOpacity, int drawOffsetX, int drawOffsetY,
			int leaderGapWidth, String closeImg, int closeOffsetX, int closeOffsetY, double closeImgOpacity,
			String layerName) {
		// A non-blank bgImg that neither starts with "http" nor names an existing local file is
		// resolved against the code base. A leading "/" is dropped, so "/img/a.png" becomes the
		// code base text followed by "img/a.png".
		if (bgImg != null && !"".equals(bgImg.trim()) && !bgImg.toLowerCase().startsWith("http")) {
			if (!new File(bgImg).exists())
				bgImg = earthApplet.getCodeBase() + ((bgImg.startsWith("/")) ? bgImg.substring(1) : bgImg);
		}

		// A null id is stored as "", so the annotation's id is never null for later equals
		// comparisons.
		if (id == null) {
			id = "";
		}

		// A zero or negative scale is replaced by 1, e.g. -2 becomes 1.
		if (imageScale <= 0) {
			imageScale = 1;
		}

		// 准备AttributesInner注记属性
		AnnotationAttributes attributes = new AnnotationAttributes();
		// 字体和颜色
		attributes.setFont(Font.decode(("".equals(font) ? "DIALOG-PLAIN-12" : font)));
		// An empty font string falls back to "DIALOG-PLAIN-12". Each colour string is parsed by
		// the applet's common option, which receives a fallback colour: white for text here.
		attributes.setTextColor(earthApplet.getCommonOption().parseColor(textColor, Color.WHITE));
		// 大小和内容框自适应宽
		attributes.setSize(new Dimension(width, height));
		attributes.setAdjustWidthToText(adjustWidthToText);
		// 圆角半径
		attributes.setCornerRadius(cornerRadius);
		// 文字区域设置
		attributes.setInsets(new Insets(insetTop, insetLeft, insetBottom, insetRight));
		// 背景颜色和透明度
		attributes.setBackgroundColor(earthApplet.getCommonOption().parseColor(bgColor, new Color(0, 0, 0, 0.5f)));
		// The fallback for the background colour is black at half alpha.
		attributes.setOpacity(opacity);

		// 图像地址
		if (bgImg == null || "".equals(bgImg.trim())) {

		} else {
			// An address starting with "http" is first tried as a URL; if the URL constructor
			// rejects it, the raw string is kept instead.
			if (bgImg.toLowerCase().startsWith("http")) {
				try {
					attributes.setBgImageSource(new URL(bgImg));
				} catch (MalformedURLException e) {
					attributes.setBgImageSource(bgImg);
				}
			} else {
				// A local path that exists, or the code-base text built above, is passed as a
				// plain string.
				attributes.setBgImageSource(bgImg);
			}
			// Offset and scale are set only when a background image is given; otherwise the
			// attribute defaults remain.
			attributes.setImageOffset(new Point(imageOffsetX, imageOffsetY));
			attributes.setImageScale(imageScale);
		}
		// 图片平铺类型
		if ("x".equalsIgnoreCase(imageRepeat)) {
			// Matching is case-insensitive, so "x", "xy" and "y" select the repeat modes. Any
			// other value, including null or "", selects RepeatNone.
			attributes.setImageRepeat("gov.nasa.worldwind.avkey.RepeatX");
		}

		else if ("xy".equalsIgnoreCase(imageRepeat)) {
			attributes.setImageRepeat("gov.nasa.worldwind.avkey.RepeatXY");
		}

		else if ("y".equalsIgnoreCase(imageRepeat)) {
			attributes.setImageRepeat("gov.nasa.worldwind.avkey.RepeatY");
		} else {
			attributes.setImageRepeat("gov.nasa.worldwind.avkey.RepeatNone");
		}

		// 边框和颜色透明度
		attributes.setBorderWidth(borderWidth);
		// A border colour that cannot be used falls back to mid grey (171, 171, 171).
		attributes.setBorderColor(earthApplet.getCommonOption().parseColor(borderColor, new Color(171, 171, 171)));
		attributes.setBdOpacity(bdOpacity);

		// 边框样式A
		if (borderStipplePattern > 0) {
			// A positive pattern enables stippling with factor 1; zero or a negative pattern sets
			// the factor to 0.
			attributes.setBorderStippleFactor(1);
			attributes.setBorderStipplePattern(borderStipplePattern);

		}

		else {
			attributes.setBorderStippleFactor(0);
		}

		// 指示线
		attributes.setLeaderGapWidth(leaderGapWidth);
		// The draw offset and leader gap width control where the box sits relative to its anchor
		// position.
		attributes.setDrawOffset(new Point(drawOffsetX, drawOffsetY));

		// 右上关闭按钮的图标
		if (closeImg == null || "".equals(closeImg.trim())) {

		} else {
			// A non-http close image that is not an existing local file is resolved against the
			// code base, in the same way as bgImg.
			if (!closeImg.toLowerCase().startsWith("http")) {
				if (!new File(closeImg).exists()) {
					closeImg = earthApplet.getCodeBase() + ((closeImg.startsWith("/")) ? closeImg.substring(1) : closeImg);
					try {
						attributes.setCloseImageSource(new URL(closeImg));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			attributes.setCloseImageSource(closeImg);
		}

		// 右上关闭按钮的图标 的位置
		attributes.setCloseOffset(new Point(closeOffsetX, closeOffsetY));
		// 右上关闭按钮的 透明度
		attributes.setCloseImgOpacity(closeImgOpacity);

		// 获得相同名称的AnnotationLayer
		AnnotationLayer annL = getAnnotationLayer(layerName, true);

		// The lookup matches only NormalAnnotation entries. A FrameAnnotation with the same id in
		// the same layer is left alone, so the two can coexist.
		boolean sameAnn = false;

		NormalAnnotation na = null;

		// 查找相同ID屏幕窗注记名称
		for (Annotation ann : annL.getAnnotations()) {
			// Every annotation already in the layer must have a non-null id, since getId() is
			// dereferenced.
			if (ann instanceof NormalAnnotation && ann.getId().equals(id)) {
				sameAnn = true;
				na = (NormalAnnotation) ann;
				break;
			}
		}

		// 创建新的
		if (!sameAnn) {
			// 创建NormalAnnotation

			na = new NormalAnnotation();
			// A new annotation is added to the layer first and then configured below on the same
			// object; a matched one is simply reconfigured.
			annL.addAnnotation(na);
		}

		// 内容文字
		na.setText(text);
		// 经纬度和海拔高度
		na.setPosition(Position.fromDegrees(latitude, longitude, altitude));
		// 标识和不随图层变化而变化
		na.setId(id);
		na.setAltitudeMode(2);
		na.setLayerName(layerName);
		// 设置当前样式
		na.setAttributes(attributes);
		// 添加并显示并重绘
		na.setVisible(true);

		// The redraw makes the added or updated annotation appear without waiting for other view
		// changes.
		earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 添加网页注记（已废弃，不执行任何操作）
	 * 
	 * @param id
	 * @param url
	 * @param latitude
	 * @param longitude
	 * @param width
	 * @param height
	 * @param fillColor
	 * @param opacity
	 * @param spareOpacity
	 * @param borderColor
	 * @param spareX
	 * @param spareY
	 * @param leaderGapWidth
	 */
	@Deprecated
	public void addBrowserAnnotation(String id, String url, double latitude, double longitude, int width, int height,
			String fillColor, double opacity, double spareOpacity, String borderColor, double spareX, double spareY,
			double leaderGapWidth, int offsetX, int offsetY, String layerName) {
	}

	/**
	 * 添加网页框注记
	 * 
	 * @param id
	 * @param url
	 * @param latitude
	 * @param longitude
	 * @param width
	 * @param height
	 * @param fillColor
	 * @param opacity
	 * @param borderWidth
	 * @param borderColor
	 * @param borderOpacity
	 * @param offsetX
	 * @param offsetY
	 * @param leaderGapWidth
	 * @param layerName
	 */
	public void addFrameAnnotation(String id, String url, double latitude, double longitude, int width, int height,
			String fillColor, double opacity, double borderWidth, String borderColor, double borderOpacity,
			int offsetX, int offsetY, int leaderGapWidth, String layerName) {
		// 边框透明度
		double bdOpacity = borderOpacity < 0 ? 1 : (borderOpacity > 1 ? 1 : borderOpacity);
		// 标签透明度
		double fillOpacity = opacity < 0 ? 1 : (opacity > 1 ? 1 : opacity);

		// 准备AttributesInner注记属性
		AnnotationAttributes attributes = new AnnotationAttributes();
		// 大小和内容框自适应宽
		attributes.setSize(new Dimension(width, height));
		// 文字区域设置
		attributes.setInsets(new Insets(0, 0, 0, 0));
		// 指示线
		attributes.setLeaderGapWidth(leaderGapWidth);
		// 圆角半径
		attributes.setCornerRadius(0);
		// 字体和颜色
		attributes.setFont(Font.decode("Arial-PLAIN-12"));
		attributes.setTextColor(Color.BLACK);
		// 边框宽度，颜色和透明度
		attributes.setBorderWidth(borderWidth);
		attributes.setBorderColor(earthApplet.getCommonOption().parseColor(borderColor, new Color(171, 171, 171)));
		// bdOpacity was clamped above so that a negative value becomes 1, not 0: -0.5 gives 1, 1.7
		// gives 1, and 0.4 stays 0.4.
		attributes.setBdOpacity(bdOpacity);
		// 无边框样式
		attributes.setBorderStippleFactor(0);
		// 背景颜色和透明度
		attributes.setBackgroundColor(earthApplet.getCommonOption().parseColor(fillColor, new Color(0, 0, 0, 0.5f)));
		// fillOpacity follows the same clamp, so any value outside 0 to 1 ends up fully opaque.
		attributes.setOpacity(fillOpacity);
		// 指示线
		attributes.setDrawOffset(new Point(offsetX, offsetY));

		// 获得相同名称的AnnotationLayer
		AnnotationLayer annL = getAnnotationLayer(layerName, true);

		boolean sameAnn = false;

		FrameAnnotation na = null;

		// 查找相同ID屏幕窗注记名称
		for (Annotation ann : annL.getAnnotations()) {
			// Only FrameAnnotation entries are matched by id here.
			if (ann instanceof FrameAnnotation && ann.getId().equals(id)) {
				sameAnn = true;
				na = (FrameAnnotation) ann;
				break;
			}
		}

		// 创建新的
		if (!sameAnn) {
			// 创建FrameAnnotation
			na = new FrameAnnotation(earthApplet, url);
			// The url is used only when the frame is constructed. Reusing an existing id updates
			// position and style but keeps the frame's original url.
			annL.addAnnotation(na);
		}

		// 经纬度和海拔高度
		na.setPosition(Position.fromDegrees(latitude, longitude, 0));
		// 标识和不随图层变化而变化
		na.setId(id);
		na.setAltitudeMode(2);
		na.setLayerName(layerName);
		// 设置当前样式
		na.setAttributes(attributes);
		// 添加并显示并重绘
		na.setVisible(true);

		// Requests a redraw so the frame shows at its new position and style.
		earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 标记注记
	 * 
	 * @param placeMark
	 */
	public void addMarkAnnation(PlaceMark placeMark) {

		// A place mark without annotation attributes gets no annotation, and nothing is redrawn.
		if (placeMark.getAnnotationAttributes() == null) {
			return;
		}
		// 获得相同名称的AnnotationLayer
		String layName = placeMark.getLayerName() + "ann";
		// The layer name is the mark's layer name plus "ann", e.g. "roads" becomes "roadsann". A
		// null layer name becomes "nullann", which is non-blank and so does not hit the default
		// name.
		AnnotationLayer annL = getAnnotationLayer(layName, true);

		boolean sameAnn = false;

		NormalAnnotation na = null;

		// 查找相同ID屏幕窗注记名称
		for (Annotation ann : annL.getAnnotations()) {
			// The place mark's id must be non-null, and the annotation is matched only among
			// NormalAnnotation entries.
			if (ann instanceof NormalAnnotation && ann.getId().equals(placeMark.getId())) {
				sameAnn = true;
				na = (NormalAnnotation) ann;
				break;
			}
		}

		// 创建新的
		if (!sameAnn) {

			// 创建NormalAnnotation
			na = new NormalAnnotation();
			annL.addAnnotation(na);
		}

		// 内容文字
		na.setText(placeMark.getDescription());
		// 经纬度和海拔高度
		na.setPosition(placeMark.getPosition());
		// 标识和不随图层变化而变化
		na.setId(placeMark.getId());
		na.setAltitudeMode(2);
		na.setLayerName(placeMark.getLayerName() + "ann");
		// 设置当前样式
		na.setAttributes(placeMark.getAnnotationAttributes());
		// 添加并显示并重绘
		na.setVisible(true);

		// Redraws after the annotation's text, position and style are copied from the place mark.
		earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 获得指定图层名称的AnnotationLayer
	 * 
	 * @param layName
	 * @param iscreate
	 *            是否创建
	 * @return
	 */
	public AnnotationLayer getAnnotationLayer(String layName, boolean iscreate) {
		// A null or blank name maps to the shared default layer "annotationLayer".
		if (layName == null || "".equals(layName.trim())) {
			layName = "annotationLayer";
		}

		// 按名称查找AnnotationLayer
		AnnotationLayer annotationLayer = (AnnotationLayer) earthApplet.getLayerOption().getLayerByName(layName);

		// A layer found under that name but of another type makes the cast above throw
		// ClassCastException. A new layer is created only when none exists and iscreate is true.
		if (annotationLayer == null && iscreate) {
			// 创建AnnotationLayer，命名，插入到指南针图层之前
			annotationLayer = new AnnotationLayer();
			annotationLayer.setName(layName);

			// The new layer goes into the applet's layer list ahead of the compass layer.
			earthApplet.getLayerOption().insertBeforeCompass(annotationLayer);
		}

		// Returns null when the layer is absent and iscreate is false.
		return annotationLayer;
	}

	/**
	 * 根据bubbleid和layName显示/隐藏注记
	 * 
	 * @param bubbleid
	 * @param ifShow
	 */
	public void setAnnotationVisible(String bubbleid, String layName, boolean ifShow) {
		// 获得相同名称的AnnotationLayer
		AnnotationLayer annotationLayer = getAnnotationLayer(layName, true);

		Annotation curr = null;
		// The layer is created if missing, so an unknown layer name leaves an empty
		// AnnotationLayer behind. Only the first annotation with the id is affected.
		for (Annotation annotation : annotationLayer.getAnnotations()) {
			if (annotation.getId().equals(bubbleid)) {
				curr = annotation;
				break;
			}
		}

		// When no annotation matches, the method returns without redrawing.
		if (curr != null) {
			curr.setVisible(ifShow);
		} else {
			return;
		}

		earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 删除注记
	 * 
	 * @param bubbleid
	 * @param layName
	 */
	public void deleteAnnotation(String bubbleid, String layName) {
		// Deletion passes false so that it never creates a layer; if the layer is missing there is
		// nothing to delete.
		AnnotationLayer annotationLayer = getAnnotationLayer(layName, false);

		if (annotationLayer == null) {
			return;
		}

		// 删除指定注记
		if (bubbleid != null && !"".equals(bubbleid.trim())) {
			// Only the first annotation whose id equals bubbleid is removed. A null or blank
			// bubbleid instead clears the whole layer.
			for (Annotation annotation : annotationLayer.getAnnotations()) {
				if (annotation.getId().equals(bubbleid)) {
					annotationLayer.removeAnnotation(annotation);
					break;
				}
			}

			// Both branches redraw after the removal.
			earthApplet.getCommonOption().getEW().redraw();
		} else {
			// 删除所有
			annotationLayer.removeAllAnnotations();
			// Redraws after the whole layer is cleared, as the single-id branch does.
			earthApplet.getCommonOption().getEW().redraw();
		}
	}

	/**
	 * 三维文本添加
	 * 
	 * @param id
	 *            123456
	 * @param coordinates
	 *            36.3117231,117.134587,600
	 * @param text
	 *            sdfasdafasdf
	 * @param fontDescription
	 *            Landmark3D
	 * @param textColor
	 *            Red
	 * @param effectType
	 * @param letterSpacing
	 *            0.0
	 * @param lineSpacing
	 *            0.09
	 * @param lineColor
	 * @param lineThickness
	 *            1.0
	 * @param lineStippleFactor
	 *            0
	 * @param rotateX
	 *            0.0
	 * @param rotateY
	 *            10.0
	 * @param rotateZ
	 *            0.0
	 * @param layerName
	 */
	public void add3DText(String id, String coordinates, String text, String fontDescription, String textColor,
			String effectType, double letterSpacing , double lineSpacing, 
			String lineColor, float lineThickness, short lineStippleFactor, float rotateX, float rotateY,
			float rotateZ, String layerName) {
		// 检查
		ArgumentsCheckUtil.checkIsNullPointException(new Object[] { id });

		// 生成Position
		Position textPosition = Position.fromDegrees(Double.parseDouble(coordinates.split(",")[0]),
				Double.parseDouble(coordinates.split(",")[1]), Double.parseDouble(coordinates.split(",")[2]));
		// 封装属性
		Font font = Font.decode(fontDescription);
		// coordinates was split above as latitude, longitude, altitude, e.g.
		// "36.3117231,117.134587,600". Fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException. Both
		// colours fall back to red.
		Color color = earthApplet.getCommonOption().parseColor(textColor, Color.RED);
		Color cline = earthApplet.getCommonOption().parseColor(lineColor, Color.RED);

		// 加入图层
		RenderableLayer baseLayer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);

		// The text layer, created if missing, is passed to setLayerIndex with index 0 on each
		// call.
		earthApplet.getLayerOption().setLayerIndex(layerName, 0);

		// 生成并加入
		TextLine treeText = new TextLine(text, textPosition, font, color, letterSpacing, lineSpacing);
		// Letter and line spacing are fixed at construction. Line colour, width, stipple and
		// rotations are set afterwards.
		treeText.setId(id);
		treeText.setEffectType(effectType);
		treeText.setLineColor(cline);
		treeText.setLineWidth(lineThickness);
		treeText.setStippleFactor(lineStippleFactor);
		treeText.setRotateX(rotateX);
		treeText.setRotateY(rotateY);
		treeText.setRotateZ(rotateZ);

		// The layer is not checked for an existing id, so repeated calls add separate TextLines
		// that share the id.
		baseLayer.addRenderable(treeText);

		// The redraw goes through the applet's canvas getter rather than the common option used
		// elsewhere.
		earthApplet.getEwd().redraw();
	}

	/**
	 * 三维文本删除
	 * 
	 * @param id
	 * @param layerName
	 */
	public void remove3DText(String id, String layerName) {
		// 删除指定ID的三维文本，ID为空时删除全部
		RenderableLayer baseLayer = earthApplet.getLayerOption().getRenderableLayer(layerName, false);

		if (baseLayer == null) {
			return;
		}

		// A null or blank id removes every TextLine in the layer; otherwise only the first
		// TextLine with that id is removed. Other renderables are never touched.
		for (Renderable bl : baseLayer.getRenderables()) {
			if (!(bl instanceof TextLine)) {
				continue;
			}

			TextLine tree = (TextLine) bl;

			if (id == null || "".equals(id.trim())) {
				baseLayer.removeRenderable(bl);
				continue;
			}

			if (id.equals(tree.getId())) {
				baseLayer.removeRenderable(bl);
				break;
			}
		}

		// Redraws even when nothing matched.
		earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 三维文本修改
	 * 
	 * @param id
	 * @param layerName
	 * @param coordinates
	 * @param rotateX
	 * @param rotateY
	 * @param rotateZ
	 */
	public void change3DText(String id, String layerName, String coordinates, float rotateX,
			float rotateY, float rotateZ) {
		// 检查
		ArgumentsCheckUtil.checkIsNullPointException(new Object[] { id, layerName, coordinates, rotateX, rotateY,
				rotateZ });

		// 生成Position
		Position textPosition = Position.fromDegrees(Double.parseDouble(coordinates.split(",")[0]),
				Double.parseDouble(coordinates.split(",")[1]), Double.parseDouble(coordinates.split(",")[2]));

		// Passes false so that a change never creates a layer.
		RenderableLayer baseLayer = earthApplet.getLayerOption().getRenderableLayer(layerName, false);

		if (baseLayer == null) {
			return;
		}

		// 修改
		for (Renderable bl : baseLayer.getRenderables()) {
			if (!(bl instanceof TextLine)) {
				continue;
			}

			TextLine tree = (TextLine) bl;

			// Only the first TextLine with a matching id gets the new position and rotations, and
			// its text and styling are kept.
			if (!id.equals(tree.getId())) {
				continue;
			}

			// 更改属性
			tree.setPosition(textPosition);
			tree.setRotateX(rotateX);
			tree.setRotateY(rotateY);
			tree.setRotateZ(rotateZ);

			break;
		}

		// Redraws whether or not a TextLine was found.
		earthApplet.getCommonOption().getEW().redraw();
	}

}
