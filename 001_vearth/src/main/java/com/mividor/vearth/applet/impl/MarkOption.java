/*
 * Builds and manages image and shape place marks on named PlaceMarkLayer instances of the applet's
 * globe. It also handles the annotation attributes of those marks, their visibility, reflective
 * attribute edits and cluster settings for their layers. The addCustomPlaceMark overloads fill in
 * defaults and all lead to the 28-parameter one. That one resolves the mark image, derives a scale
 * that fits the image to a requested size, delegates creation to addImgMark and then attaches
 * annotation attributes. Every operation finds its layer through getMarkLayerByName, which only
 * the add methods ask to create a layer. Most changes end in a redraw or redrawNow on the applet's
 * world window.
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

public class MarkOption {

	/**
	 * Applet that supplies the code base for relative image paths, the common, layer and
	 * annotation helpers, and the world window that is redrawn after changes; it is set once by
	 * the constructor.
	 */
	private EarthApplet earthApplet = null;

	public MarkOption(EarthApplet earthApplet) {
		super();
		this.earthApplet = earthApplet;
	}
	
	/**
	 * Shortest form: annotation text is shown with font "Dialog-BOLD-14", null back and border
	 * colors, opacity 0.8, size -1 by -1, angle 0.7, scale 1 and offsets -1,-1. No annotation is
	 * added, and the id comes from GuidCreator, so callers who need to find the mark later must
	 * use an overload that takes an id.
	 */
	public String addCustomPlaceMark(String label, String description, String bgImg, String markImg,
			double longitude, double latitude, double altitude, // 坐标:经度纬度等
			double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String labelFont, String labelColor,// 标注属性：字体、颜色(名称或十六进制),
			String imgSize, boolean showLabel, String layerName) { // 是否显示提示
		return this.addCustomPlaceMark(label, description, bgImg, markImg, longitude, latitude, altitude, minActiveAltitude, maxActiveAltitude, labelFont, labelColor, imgSize, showLabel, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1,-1,false, new GuidCreator().createNewGuid(2));
	}
	
	/**
	 * Same defaults as the shortest form, with extraFlag passed on to the 28-parameter overload.
	 */
	public String addCustomPlaceMark(String label, String description, String bgImg, String markImg,
			double longitude, double latitude, double altitude, // 坐标:经度纬度等
			double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String labelFont, String labelColor,// 标注属性：字体、颜色(名称或十六进制),
			String imgSize, boolean showLabel, String layerName, boolean extraFlag) { // 是否显示提示
		return this.addCustomPlaceMark(label, description, bgImg, markImg, longitude, latitude, altitude, minActiveAltitude, maxActiveAltitude, labelFont, labelColor, imgSize, showLabel, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1,-1,false, new GuidCreator().createNewGuid(2), extraFlag);
	}
	
	/**
	 * Takes a caller-chosen id and the annotation switch, with the other annotation settings
	 * defaulted as in the shortest form; reusing that id finds the mark later through getPlaceMark
	 * or the remove and visibility methods.
	 */
	public String addCustomPlaceMark(String label, String description, String bgImg, String markImg,
			double longitude, double latitude, double altitude, // 坐标:经度纬度等
			double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String labelFont, String labelColor,// 标注属性：字体、颜色(名称或十六进制),
			String imgSize,boolean showLabel, String layerName, boolean addAnnation, String id) {
		return this.addCustomPlaceMark(label, description, bgImg, markImg, longitude, latitude, altitude, minActiveAltitude, maxActiveAltitude, labelFont, labelColor, imgSize, showLabel, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1,-1,addAnnation, id);
	}
	
	/**
	 * Like the id-taking form, with extraFlag carried through to the full overload.
	 */
	public String addCustomPlaceMark(String label, String description, String bgImg, String markImg,
			double longitude, double latitude, double altitude, // 坐标:经度纬度等
			double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String labelFont, String labelColor,// 标注属性：字体、颜色(名称或十六进制),
			String imgSize,boolean showLabel, String layerName, boolean addAnnation, String id,boolean extraFlag) {
		return this.addCustomPlaceMark(label, description, bgImg, markImg, longitude, latitude, altitude, minActiveAltitude, maxActiveAltitude, labelFont, labelColor, imgSize, showLabel, layerName,
				true, "Dialog-BOLD-14", null, null, 0.8, -1, -1, 0.7, 1, -1,-1,addAnnation, id,extraFlag);
	}
	
	/**
	 * Full annotation styling with a generated id; no annotation is handed to the annotation
	 * option.
	 */
	public String addCustomPlaceMark(String label, String description, String bgImg, String markImg,
			double longitude, double latitude, double altitude, // 坐标:经度纬度等
			double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String labelFont, String labelColor,// 标注属性：字体、颜色(名称或十六进制),
			String imgSize,boolean showLabel, String layerName, 
			boolean showLabText,String font,String backColor,String borderColor,double transparent,
			int width,int height,double angle,double scale,int offsX,int offsY) //添加注记的属性
	{
		return this.addCustomPlaceMark(label, description, bgImg, markImg, longitude, latitude, altitude, minActiveAltitude, maxActiveAltitude, labelFont, labelColor, imgSize, showLabel, layerName,
				showLabText,font,backColor,borderColor,transparent,width,height,angle,scale,offsX,offsY,false,new GuidCreator().createNewGuid(2));
	}
	
	/**
	 * Full annotation styling with the caller's id; extraFlag defaults to false.
	 */
	public String addCustomPlaceMark(String label, String description, String bgImg, String markImg,
			double longitude, double latitude, double altitude, // 坐标:经度纬度等
			double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String labelFont, String labelColor,// 标注属性：字体、颜色(名称或十六进制),
			String imgSize,boolean showLabel, String layerName, 
			boolean showLabText,String font,String backColor,String borderColor,double transparent,
			int width,int height,double angle,double scale,int offsX,int offsY,
			boolean addAnnation, String id) //添加注记的属性
	{
		return this.addCustomPlaceMark(label, description, bgImg, markImg, longitude, latitude, altitude, minActiveAltitude, maxActiveAltitude, labelFont, labelColor, imgSize, showLabel, layerName,
				showLabText,font,backColor,borderColor,transparent,width,height,angle,scale,offsX,offsY,addAnnation,id,false);
	}

	/**
	 * Creates the image mark through addImgMark and then builds its annotation attributes. The
	 * mark image path is resolved first so that the image's pixel size can be read to derive the
	 * mark scale.
	 */
	public String addCustomPlaceMark(String label, String description, String bgImg, String markImg,
			double longitude, double latitude, double altitude, // 坐标:经度纬度等
			double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String labelFont, String labelColor,// 标注属性：字体、颜色(名称或十六进制),
			String imgSize,boolean showLabel, String layerName, 
			boolean showLabText,String font,String backColor,String borderColor,double transparent,
			int width,int height,double angle,double scale,int offsX,int offsY,
			boolean addAnnation, String id,boolean extraFlag) //添加注记的属性
	{
		// Null, blank or "default" selects the bundled icon. Any other value that does not start
		// with http (compared case-insensitively, so https also passes) and does not name an
		// existing local file is taken as relative to the applet code base, with one leading slash
		// dropped: "/icons/a.png" becomes code base + "icons/a.png".
		if (markImg == null || markImg.trim().length() < 1 || markImg.trim().equalsIgnoreCase("default")) {
			markImg = "image/mark.png"; // 默认图标
		} else if (!markImg.toLowerCase().startsWith("http"))
		{
			if (!new File(markImg).exists()) {
				markImg = earthApplet.getCodeBase() + (markImg.startsWith("/") ? markImg.substring(1) : markImg);
			}
		}
		
		// A NaN lower limit falls back to 0, and a NaN or non-positive upper limit to 20000000, so
		// the mark is given a numeric altitude range.
		if(Double.isNaN(minActiveAltitude))
		{
			minActiveAltitude=0;
		}
		
		if(Double.isNaN(maxActiveAltitude) || maxActiveAltitude <= 0)
		{
			maxActiveAltitude=20000000;
		}
		
		// Only the empty string is replaced here; a null font is passed on to addImgMark as it is.
		if("".equals(labelFont))
		{
			labelFont = "宋体-BOLD-12";
		}
		
		Dimension destinationSize = null;
		double scaled = 1;
		// imgSize is "width,height" in pixels, parsed as doubles and truncated: "24.7,20" gives 24
		// by 20. Null, a missing comma or a non-number falls back to 16 by 16.
		try {
			String[] split = imgSize.split(",");
			destinationSize = new Dimension((int) Double.parseDouble(split[0].trim()), (int) Double.parseDouble(split[1].trim()));
		} catch (Exception e) {
			destinationSize = new Dimension(16, 16);
		}
		// The scale keeps the aspect ratio by taking the smaller ratio: a 64 by 64 image with
		// imgSize "32,24" gives min(0.5, 0.375) = 0.375. The first attempt reads the path as a
		// URL.
		try {
			Image bi = ImageIO.read(new URL(markImg));
			double sourceWidth = bi.getWidth(null);
			double sourceHeight = bi.getHeight(null);
			double scaleWidth = destinationSize.getWidth() / sourceWidth;
			double scaleHeight = destinationSize.getHeight() / sourceHeight;
			scaled = Math.min(scaleWidth, scaleHeight);
		} catch (Exception e) {
			// Paths that are not URLs, such as the bundled "image/mark.png", are retried from the
			// classpath root, and the stream is closed whether or not decoding succeeds. If this
			// also fails, the error is only logged and scaled stays 1.
			try {
				InputStream in = this.getClass().getResourceAsStream("/" + markImg);
				Image bi;
				try {
					bi = ImageIO.read(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				double sourceWidth = bi.getWidth(null);
				double sourceHeight = bi.getHeight(null);
				double scaleWidth = destinationSize.getWidth() / sourceWidth;
				double scaleHeight = destinationSize.getHeight() / sourceHeight;
				scaled = Math.min(scaleWidth, scaleHeight);
			} catch (Exception e1) {
				Logging.logger().severe(e1.getMessage());
			}
		}

		// Puts the label as a colored first line above the description, so the annotation text
		// shows both.
		if(showLabText)
		{
			description = "<font  color=\"#050B8C\">"+label+"</font><br>"+description;
		}
		// The bundled icon is passed as an empty string, which addImgMark turns back into its own
		// default. Hot spot x -0.3 and label offset 1, 0.5 are fractions, empty color strings
		// reach parseColor with addImgMark's fallbacks, and the addImgMark overload without a flag
		// redraws immediately.
		PlaceMark pm = addImgMark(id,latitude, longitude, altitude, false, minActiveAltitude, maxActiveAltitude, "image/mark.png".equals(markImg) ? "" : markImg, 
				scaled, -0.3, 0, showLabel, label, labelFont, labelColor, 1, 0.5, "", 0, "", 0f, 0, 0, 0, 0, "",description, layerName);
		// An empty font falls back to "Dialog-BOLD-14" and NaN transparency to 0.8; Font.decode
		// reads the name-style-size form.
		if(font.equals(""))
		{
			font = "Dialog-BOLD-14";
		}
		if(Double.isNaN(transparent))
		{
			transparent = 0.8;
		}
	
		AnnotationAttributes normalAttributes = new AnnotationAttributes();
		normalAttributes.setFont(Font.decode(font.trim()));
		// Back and border colors are handed to parseColor together with fixed fallback colors.
		normalAttributes.setBackgroundColor(this.earthApplet.getCommonOption().parseColor(backColor, new Color(194, 217, 241)));
		normalAttributes.setBorderColor(this.earthApplet.getCommonOption().parseColor(borderColor, Color.blue));
	
		normalAttributes.setOpacity(transparent);
		normalAttributes.setSize(new Dimension(width,height));
		// Background image repeat uses the World Wind no-repeat key.
		normalAttributes.setImageRepeat("gov.nasa.worldwind.avkey.RepeatNone");
		
		// A background image path is resolved like the mark image. A code-base path is tried as a
		// URL and kept as a plain string if malformed, while http addresses and existing local
		// files are set as strings. Image offset and scale are applied only when a background
		// image is given.
		if(bgImg!=null && !"".equals(bgImg.trim()))
		{
			if (!bgImg.toLowerCase().startsWith("http")) {
				if (!new File(bgImg).exists()) {
					bgImg = earthApplet.getCodeBase()+ (bgImg.startsWith("/") ? bgImg.substring(1) : bgImg);
					try
					{
						normalAttributes.setBgImageSource((new URL(bgImg)));
					}catch(MalformedURLException e){
						normalAttributes.setBgImageSource(bgImg);
					}
				}else{
					normalAttributes.setBgImageSource(bgImg);
				}
			}else{
				normalAttributes.setBgImageSource(bgImg);
			}
			normalAttributes.setImageOffset(new Point(offsX,offsY));
			normalAttributes.setImageScale(scale);
		}
		// The corner radius of 5 is fixed for every custom mark annotation.
		normalAttributes.setCornerRadius(5);
		
		NormalAnnotation ann = new NormalAnnotation();
		ann.setPosition(Position.fromDegrees(longitude, latitude));
		ann.setAttributes(normalAttributes);
		ann.setText(description);
		ann.setVisible(true);
		ann.setId(id);
		ann.setLayerName(layerName+"ann");
		
		// The mark carries the annotation attributes either way; addAnnation decides whether the
		// mark is also handed to the annotation option's addMarkAnnation.
		pm.setAnnotationAttributes(normalAttributes);
		if(addAnnation){
			this.earthApplet.getAnnotationOption().addMarkAnnation(pm);
		}
		return null;
	}

	/**
	 * Convenience form that always redraws immediately after adding.
	 */
	public PlaceMark addImgMark(String id,double latitude, double longitude, double altitude, // 坐标:经度纬度等
			boolean isLineEnable, double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String markImg, double scale, double placemarkHotX,
			double placemarkHotY,
			boolean showLabel, String label, String labelFont, String labelColor, double textScaleX, double textScaleY,
			String bgColor, double bgOpacity, String outlineColor, float outlineWidth, int marginTop, int marginBottom,
			int marginLeft, int marginRight, String backFun, String description, String layerName) {
		return this.addImgMark(id,latitude, longitude, altitude, isLineEnable, minActiveAltitude, maxActiveAltitude, markImg, scale, placemarkHotX, placemarkHotY, showLabel, label,
				labelFont, labelColor, textScaleX, textScaleY, bgColor, bgOpacity, outlineColor, outlineWidth, marginTop, marginBottom, marginLeft, marginRight, backFun,
				description, layerName,true);
	}

	/**
	 * Builds a PlaceMark from image attributes, adds it to the named layer (creating that layer if
	 * absent) and returns it; flag selects an immediate redrawNow.
	 */
	public PlaceMark addImgMark(String id,double latitude, double longitude, double altitude, // 坐标:经度纬度等
			boolean isLineEnable, double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String markImg, double scale, double placemarkHotX,
			double placemarkHotY,
			boolean showLabel, String label, String labelFont, String labelColor, double textScaleX, double textScaleY,
			String bgColor, double bgOpacity, String outlineColor, float outlineWidth, int marginTop, int marginBottom, int marginLeft, int marginRight,
			String backFun, String description, String layerName,boolean flag) {
		
		// Same image-path resolution as in addCustomPlaceMark, so an empty value yields the
		// bundled icon.
		if (markImg == null || markImg.trim().length() < 1 || markImg.trim().equalsIgnoreCase("default")) {
			markImg = "image/mark.png"; // 默认图标
		} else if (!markImg.toLowerCase().startsWith("http")) {
			if (!new File(markImg).exists()) {
				markImg = earthApplet.getCodeBase() + (markImg.startsWith("/") ? markImg.substring(1) : markImg);
				System.out.println(markImg);
			}
		}

		// Coordinates go to parsePosition in longitude, latitude, altitude order, although this
		// method receives latitude first.
		Position position = this.earthApplet.getCommonOption().parsePosition(longitude, latitude, altitude);
		
		// Same altitude range defaults as addCustomPlaceMark, but an empty label font falls back
		// to "DIALOG-PLAIN-12" here rather than the font used by the other add methods.
		if(Double.isNaN(minActiveAltitude))
		{
			minActiveAltitude=0;
		}
		
		if(Double.isNaN(maxActiveAltitude) || maxActiveAltitude <= 0)
		{
			maxActiveAltitude=20000000;
		}
		
		if("".equals(labelFont))
		{
			labelFont = "DIALOG-PLAIN-12";
		}
		PlaceMarkAttributes attr = new PlaceMarkAttributes();
		// 设置标注图标(支持图片组)
		if (markImg.split("\\|").length > 1) {
			// A "|"-separated value becomes an image list whose first entry is the initial image:
			// "a.png|b.png" gives [a.png, b.png] with a.png set. The escape is needed because
			// split takes a regex.
			List<String> imgs = new ArrayList<String>();
			Collections.addAll(imgs, markImg.split("\\|"));
			attr.setImagesAddressList(imgs);
			attr.setImageAddress(imgs.get(0));
		} else
			attr.setImageAddress(markImg); // 设置标注图标
		attr.setScale(scale); // 设置缩放
		attr.setLabelFont(Font.decode(labelFont)); // 设置标注字体
		attr.setBgMaterial(new Material(this.earthApplet.getCommonOption().parseColor(bgColor, Color.gray)));
		attr.setOutlineMaterial(new Material(this.earthApplet.getCommonOption().parseColor(outlineColor, Color.gray)));
		attr.setOutlineWidth(outlineWidth);

		// Offsets are fractions of the image size; the margins are reordered because Insets takes
		// top, left, bottom, right.
		attr.setLabelOffset(new Offset(textScaleX, textScaleY, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction")); // 设置标注文本的摆放位置
		attr.setLableInsets(new Insets(marginTop, marginLeft, marginBottom, marginRight)); // 设置标注边距
		attr.setBgOpacity(bgOpacity); // 设置背景不透明度

		attr.setLabelMaterial(new Material(this.earthApplet.getCommonOption().parseColor(labelColor, Color.red))); // 设置字体颜色
		// false keeps the image rather than a drawn shape as the default appearance, the reverse
		// of addShapeMark.
		attr.setUseShapeAsDefaultImage(false);	
		// Hot spot x is negated, so the -0.3 passed by addCustomPlaceMark becomes 0.3.
		attr.setImageOffset(new Offset(-1 * placemarkHotX, placemarkHotY, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));

		PlaceMark pm = new PlaceMark();
		pm.setId(id);
		pm.setMaxActiveAltitude(maxActiveAltitude);
		pm.setMinActiveAltitude(minActiveAltitude);
		pm.setBackFun(backFun);
		pm.setDescription(description);

		pm.setLabelText(label);
		pm.setPosition(position);
		pm.setNormalAttrs(attr);
		pm.setShowLable(showLabel);
		pm.setLayerName(layerName);
		// Only a positive altitude switches to altitude mode 2 and applies isLineEnable; at or
		// below zero the line flag is ignored.
		if (altitude > 0) {
			pm.setAltitudeMode(2); // relative to ground
			pm.setLineEnabled(isLineEnable);
		}
		// true creates and inserts the layer when no PlaceMarkLayer has this name, so the result
		// is not null here; a blank layer name throws IllegalArgumentException.
		PlaceMarkLayer layer = this.getMarkLayerByName(layerName, true);
		layer.addRenderable(pm);
		if(flag){
			this.earthApplet.getEwd().redrawNow();
		}
		
		return pm;
	}
	
	/**
	 * A blank id toggles the whole layer; otherwise every PlaceMark whose id matches is shown or
	 * hidden, not just the first. Any exception, including one from a layer name that is not
	 * found, is printed and the redraw is skipped.
	 */
	public void setCustomPlaceMarkVisible(String id,String layerName,boolean flag)
	{
		try
		{
			PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
			if(id==null || "".equals(id.trim()))
			{
				layer.setEnabled(flag);
			}else
			{
				Iterator<Renderable> iterator = layer.getRenderables().iterator();
				while (iterator.hasNext()) {
					Renderable penRenderable = iterator.next();
					if (penRenderable instanceof PlaceMark) {
						PlaceMark cpm = (PlaceMark) penRenderable;
						if (cpm.getId().equals(id)) {
							cpm.setVisible(flag);
						}
					}
				}
			}
			
			this.earthApplet.getCommonOption().getEW().redraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies "fieldName:value" pairs from changeString, for example "a:1,b:x", to the marks whose
	 * ids are listed in markNames, or to every mark of the layer when markNames is null or empty.
	 * Nothing changes when the layer is absent, and the redraw happens only on request.
	 */
	public void changeMarkAttribute(String markNames,String layerName,String changeString,boolean redraw)
	{
		// Null layerName or changeString is rejected before splitting; a blank layer name is
		// rejected by getMarkLayerByName.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{layerName, changeString});
		
		String[] changes = changeString.split(",");
		
		PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
		if(layer!=null)
		{
			Iterator<Renderable> iterator = layer.getRenderables().iterator();
			while (iterator.hasNext()) {
				Renderable penRenderable = iterator.next();

				if (penRenderable instanceof PlaceMark) {
					PlaceMark cpm = (PlaceMark) penRenderable;
					if(markNames==null || "".equals(markNames))
					{
						changeMarkAttribute(cpm, changes);
					}else{
						// Ids are matched exactly after comma splitting, without trimming, so "a,
						// b" matches "a" and " b"; an id listed twice applies the changes twice.
						String[] names = markNames.split(",");
						for(int i=0;i<names.length;i++)
						{
							if(names[i]!=null && names[i].equals(cpm.getId()))
							{
								changeMarkAttribute(cpm, changes);
							}
						}
					}
				}
			}
		}
		
		if(redraw){
			this.earthApplet.getEwd().redraw();
		}

	}
	
	/**
	 * Sets fields declared directly on PlaceMarkAttributes on the mark's attributes object through
	 * reflection; inherited fields are not returned by getDeclaredFields.
	 */
	private void changeMarkAttribute(PlaceMark cpm,String[] changes)
	{
		Field[] fields = PlaceMarkAttributes.class.getDeclaredFields();
		
		for(int i=0;i<fields.length;i++)
		{
			for(int j=0;j<changes.length;j++)
			{
				// Only the text between the first and second colon is used as the value, so
				// "x:1:2" sets x from "1", and entries without a colon are ignored. Because fields
				// form the outer loop, a field named twice is set twice and the later entry wins.
				String[] ps = changes[j].split(":");
				if(ps!=null && ps.length>=2)
				{
					if(ps[0]!=null && ps[0].equals(fields[i].getName()))
					{
						// The conversion is chosen from the type's string: exactly "int" for the
						// primitive, otherwise a substring match, so String, Double, Boolean and
						// Long wrappers are caught too. An Integer, float or char field matches
						// nothing and is left unchanged. A parse or access failure is logged and
						// the next pair still runs.
						Type ft = fields[i].getGenericType();
						fields[i].setAccessible(true);
						try {
							if (ft.toString().equals("int")) {
								fields[i].set(cpm.getAttributes(), Integer.parseInt(ps[1]));
							} else if (ft.toString().toLowerCase().contains("string")) {
								fields[i].set(cpm.getAttributes(), ps[1]);
							} else if (ft.toString().toLowerCase().contains("double")) {
								fields[i].set(cpm.getAttributes(), Double.parseDouble(ps[1]));
							}else if (ft.toString().toLowerCase().contains("boolean")) {
								fields[i].set(cpm.getAttributes(), Boolean.parseBoolean(ps[1]));
							}else if (ft.toString().toLowerCase().contains("long")) {
								fields[i].set(cpm.getAttributes(),Long.parseLong(ps[1]));
							}
						} catch (Exception e) {
							Logging.logger().severe(e.getMessage());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds a mark drawn as a shape instead of an image, with the same altitude, label and layer
	 * handling as addImgMark; the mark is not returned.
	 */
	public void addShapeMark(String id,double latitude, double longitude, double altitude, // 坐标:经度纬度等
			boolean isLineEnable, double minActiveAltitude, double maxActiveAltitude, // 是否显示标注的高程范围
			String markShape, double scale, //标记类型
			String shapeColor, float shapeLineWidth,String shapeLineColor,
			boolean showLabel, String label, String labelFont, String labelColor, double textScaleX, double textScaleY,
			String bgColor, double bgOpacity, String outlineColor, float outlineWidth, int marginTop, int marginBottom,
			int marginLeft, int marginRight, String backFun, String description, String layerName,boolean flag)
	{
		Position position = this.earthApplet.getCommonOption().parsePosition(longitude, latitude, altitude);
		
		if(Double.isNaN(minActiveAltitude))
		{
			minActiveAltitude=0;
		}
		
		if(Double.isNaN(maxActiveAltitude) || maxActiveAltitude <= 0)
		{
			maxActiveAltitude=20000000;
		}
		
		// An empty label font falls back to the same default as in addCustomPlaceMark.
		if("".equals(labelFont))
		{
			labelFont = "宋体-BOLD-12";
		}
		
		PlaceMarkAttributes attr = new PlaceMarkAttributes();
		attr.setScale(scale); // 设置缩放
		attr.setLabelFont(Font.decode(labelFont)); // 设置标注字体
		attr.setBgMaterial(new Material(this.earthApplet.getCommonOption().parseColor(bgColor, Color.gray)));
		attr.setOutlineMaterial(new Material(this.earthApplet.getCommonOption().parseColor(outlineColor, Color.gray)));
		attr.setOutlineWidth(outlineWidth);

		attr.setLabelOffset(new Offset(textScaleX, textScaleY, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction")); // 设置标注文本的摆放位置
		attr.setLableInsets(new Insets(marginTop, marginLeft, marginBottom, marginRight)); // 设置标注边距
		attr.setBgOpacity(bgOpacity); // 设置背景不透明度

		attr.setLabelMaterial(new Material(this.earthApplet.getCommonOption().parseColor(labelColor, Color.red))); // 设置字体颜色
		// true selects the shape as the default appearance; the shape outline and fill fall back
		// to yellow and red through parseColor.
		attr.setUseShapeAsDefaultImage(true);
		attr.setMarkShape(markShape);
		attr.setShapeOutlineColor(this.earthApplet.getCommonOption().parseColor(shapeLineColor, Color.yellow));
		attr.setShapeColor(this.earthApplet.getCommonOption().parseColor(shapeColor, Color.red));
		attr.setShapeOutLineWidth(shapeLineWidth);

		PlaceMark pm = new PlaceMark();
		pm.setId(id);
		pm.setBackFun(backFun);
		pm.setMaxActiveAltitude(maxActiveAltitude);
		pm.setMinActiveAltitude(minActiveAltitude);
		pm.setLayerName(layerName);
		pm.setDescription(description);
		pm.setLabelText(label);
		pm.setPosition(position);
		pm.setNormalAttrs(attr);
		pm.setShowLable(showLabel);
		if (altitude > 0) {
			pm.setAltitudeMode(2); // relative to ground
			pm.setLineEnabled(isLineEnable);
		}
		PlaceMarkLayer layer = this.getMarkLayerByName(layerName, true);
		layer.addRenderable(pm);
		if(flag){
			this.earthApplet.getEwd().redrawNow();
		}
	}
	
	/**
	 * Returns the first layer in the world window's model whose name equals labelName ignoring
	 * case and which is a PlaceMarkLayer; a layer of another type with the same name is skipped.
	 * With isNew, a missing layer is created and inserted before the compass; otherwise null is
	 * returned and callers must allow for it.
	 */
	public PlaceMarkLayer getMarkLayerByName(String labelName, boolean isNew){
		if (labelName == null || labelName.trim().length() < 1) {
			throw new IllegalArgumentException("参数不合法：图层名为null或空字符串");
		}
		PlaceMarkLayer result = null;
		Iterator<Layer> layerIte = this.earthApplet.getCommonOption().getEW().getModel().getLayers().iterator();
		while (layerIte.hasNext()) {
			Layer layer = (Layer) layerIte.next();
			if (layer.getName().equalsIgnoreCase(labelName) && (layer instanceof PlaceMarkLayer)) {
				result = (PlaceMarkLayer) layer;
				break;
			}
		}
		if (result == null && isNew) {
			result = new PlaceMarkLayer();
			result.setName(labelName);
			this.earthApplet.getLayerOption().insertBeforeCompass(result);
		}
		return result;
	}
	
	//根据标记名删除标记
	public void removeCustomPlaceMarkByName(String name,String layerName)
	{
		try
		{
			// Matches on the label text rather than the id and removes every mark with that label;
			// errors such as a missing layer are printed and the redraw is skipped.
			PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
			Iterator<Renderable> iterator = layer.getRenderables().iterator();
			while (iterator.hasNext()) {
				Renderable penRenderable = iterator.next();
				if (penRenderable instanceof PlaceMark) {
					PlaceMark cpm = (PlaceMark) penRenderable;
					if (cpm.getLabelText().equals(name)) {
						layer.removeRenderable(penRenderable);
					}
				}
			}
			this.earthApplet.getCommonOption().getEW().redraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A blank id clears the whole layer through removeAllCustomPlaceMark; otherwise all marks with
	 * that id are removed. The layer is looked up first, so a blank layer name throws before
	 * either branch and ends in the catch.
	 */
	public void removeCustomPlaceMarkByID(String id,String layerName)
	{
		try
		{
			PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
			if(id==null || "".equals(id.trim()))
			{
				removeAllCustomPlaceMark(layerName);
			}else
			{
				Iterator<Renderable> iterator = layer.getRenderables().iterator();
				while (iterator.hasNext()) {
					Renderable penRenderable = iterator.next();
					if (penRenderable instanceof PlaceMark) {
						PlaceMark cpm = (PlaceMark) penRenderable;
						if (cpm.getId().equals(id)) {
							layer.removeRenderable(penRenderable);
						}
					}
				}
			}
			
			this.earthApplet.getCommonOption().getEW().redraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing layer is checked for here and simply leaves nothing to do, with no redraw.
	 */
	public void removeAllCustomPlaceMark(String layerName) {
		try
		{
			PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
			if(layer!=null)
			{
				layer.removeAllRenderables();
				this.earthApplet.getCommonOption().getEW().redraw();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first mark in the layer with this id, or null when none matches or the lookup
	 * fails.
	 */
	public PlaceMark getPlaceMark(String layerName,String id)
	{
		try
		{
			PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
			Iterator<Renderable> iterator = layer.getRenderables().iterator();
			while (iterator.hasNext()) {
				Renderable penRenderable = iterator.next();
				if (penRenderable instanceof PlaceMark) {
					PlaceMark cpm = (PlaceMark) penRenderable;
					if (cpm.getId().equals(id)) {
						return cpm;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 设置聚合标记
	 */
	public void startClusterMark(String layerName,String clusterImgAddress,double clusterScale,double clusterOffsetX,double clusterOffsetY,int maxAnnations, String borderColor,String clusterFont,String clusterTextColor,String clusterBgColor,double clusterBgAlpha,String clusterOutlineColor,float clusterOutlineWidth,double textScaleX, double textScaleY)
	{
		// Only an existing layer is configured. The cluster look has two parts: an elliptical
		// annotation style whose border uses borderColor, and placemark attributes for the cluster
		// icon, label and background. Both are stored on the layer along with maxAnnations, and
		// keepSeparated is set to true.
		try
		{
			PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
			if(layer!=null)
			{
				Color bcolor = this.earthApplet.getCommonOption().parseColor(borderColor, Color.YELLOW);
				Color tcolor = this.earthApplet.getCommonOption().parseColor(clusterTextColor, Color.RED);
				Color occolor = this.earthApplet.getCommonOption().parseColor(clusterBgColor, Color.WHITE);
				Color bocolor = this.earthApplet.getCommonOption().parseColor(clusterOutlineColor, Color.BLUE);
				
				
				// Only the empty string selects the default cluster font.
				if("".equals(clusterFont))
				{
					clusterFont = "宋体-BOLD-12";
				}
				AnnotationAttributes attribute = new AnnotationAttributes();
				attribute.setFrameShape("gov.nasa.worldwind.avkey.ShapeEllipse");
				attribute.setOpacity(1);
				// The annotation background is always white; clusterBgColor goes only to the
				// placemark background material below.
				attribute.setBackgroundColor(Color.WHITE);
				attribute.setVisible(true);
				attribute.setBorderColor(bcolor);
				attribute.setBorderWidth(1);
				attribute.setLeaderGapWidth(1);
				attribute.setCornerRadius(0);
				attribute.setInsets(new Insets(0,0,0,0));
				attribute.setImageScale(1);
				attribute.setImageRepeat("gov.nasa.worldwind.avkey.RepeatX");
				attribute.setImageOffset(new Point(0,0));
				attribute.setImageOpacity(1d);
				attribute.setAdjustWidthToText(false);
				
				// Cluster image resolution mirrors the mark image: blank or "default" gives the
				// bundled cluster icon, and non-http paths that are not local files are joined to
				// the code base.
				if(clusterImgAddress!=null && clusterImgAddress.trim().length()>=1 && !clusterImgAddress.trim().equalsIgnoreCase("default"))
				{
					if (!clusterImgAddress.toLowerCase().startsWith("http")) {
						if (!new File(clusterImgAddress).exists()) {
							clusterImgAddress = earthApplet.getCodeBase() + (clusterImgAddress.startsWith("/") ? clusterImgAddress.substring(1) : clusterImgAddress);
						}
					}
				}else
				{
					clusterImgAddress = "image/cluster-mark.png";
				}
				
				PlaceMarkAttributes attr = new PlaceMarkAttributes();
				attr.setLabelFont(Font.decode(clusterFont)); // 宋体是中文字体
				attr.setLabelScale(1.5); // lable的缩放：0-无穷大
				attr.setLabelMaterial(new Material(tcolor));

				attr.setBgMaterial(new Material(occolor));
				attr.setOutlineMaterial(new Material(bocolor));
				attr.setOutlineWidth(clusterOutlineWidth);

				attr.setLabelOffset(new Offset(textScaleX, textScaleY, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));
				attr.setBgOpacity(clusterBgAlpha);
				
				attr.setImageAddress(clusterImgAddress);
				attr.setScale(clusterScale);
				// Unlike in addImgMark, the x offset is used without negation.
				attr.setImageOffset(new Offset(clusterOffsetX, clusterOffsetY, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));
				
				layer.setKeepSeparated(true);
				layer.setClusterMarkAnnoMax(maxAnnations);
				layer.setClusterMarkAnnAttrs(attribute);
				layer.setClusterMarkAttrs(attr);
				this.earthApplet.getEwd().redraw();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets keepSeparated back to false on an existing layer. The cluster attributes set by
	 * startClusterMark stay on the layer, and a later startClusterMark call replaces them.
	 */
	public void cancelClusterMark(String layerName)
	{
		try
		{
			PlaceMarkLayer layer = this.getMarkLayerByName(layerName, false);
			if(layer!=null)
			{
				layer.setKeepSeparated(false);
				this.earthApplet.getEwd().redraw();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
