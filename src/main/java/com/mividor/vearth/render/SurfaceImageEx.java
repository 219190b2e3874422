/*
 * Surface image that carries extra viewing data: a name, visibility distances, and a location
 * pitch, heading and altitude. getXmlInfo writes these out as an XML string, together with the
 * image source, reference center and opacity.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.render.SurfaceImage;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * @Description 贴地图片
 */
public class SurfaceImageEx extends SurfaceImage {

	private String imgID;

	/**
	 * Default band runs from the smallest positive double up to the largest double; getXmlInfo
	 * writes both values.
	 */
	private double minVisibleDist = Double.MIN_VALUE;
	private double maxVisibleDist = Double.MAX_VALUE;
	private double locPitch = 0;
	private double locHeading = 0;
	/**
	 * Defaults to 20000 and is written into the LocAlt element.
	 */
	private double locAlt = 20000;
	private String name = "";

	public String getImgID() {
		return imgID;
	}

	public void setImgID(String imgID) {
		this.imgID = imgID;
	}

	/**
	 * Constructs a new SurfaceImage with the specified image and locations.
	 * 
	 * @param imageSource
	 *            the image in memory.
	 * @param locations
	 *            the locations the image is to cover.
	 */
	public SurfaceImageEx(BufferedImage imageSource, List<LatLon> locations) {
		super(imageSource, locations);
	}

	public double getMinVisibleDist() {
		return minVisibleDist;
	}

	public void setMinVisibleDist(double minVisibleDist) {
		this.minVisibleDist = minVisibleDist;
	}

	public double getMaxVisibleDist() {
		return maxVisibleDist;
	}

	public void setMaxVisibleDist(double maxVisibleDist) {
		this.maxVisibleDist = maxVisibleDist;
	}

	public double getLocPitch() {
		return locPitch;
	}

	public void setLocPitch(double locPitch) {
		this.locPitch = locPitch;
	}

	public double getLocHeading() {
		return locHeading;
	}

	public void setLocHeading(double locHeading) {
		this.locHeading = locHeading;
	}

	public double getLocAlt() {
		return locAlt;
	}

	public void setLocAlt(double locAlt) {
		this.locAlt = locAlt;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Builds a single-line XML document with a declaration and a SurfaceImage root. The elements
	 * always come in this order: Name, ImagePath, ReferenceCenter, Opacity, MinVisibleDist,
	 * MaxVisibleDist, LocAlt, LocPitch, LocHeading.
	 */
	public String getXmlInfo() {
		StringBuilder sb = new StringBuilder();

		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		// The name sits inside CDATA, so angle brackets and ampersands in it need no escaping.
		sb.append("<SurfaceImage><Name><![CDATA[");
		sb.append(this.getName());
		sb.append("]]></Name><ImagePath><![CDATA[");
		// A String source is written as a path with backslashes turned into forward slashes. Any
		// other source, such as an in-memory image, is written as the literal text
		// "BufferedImage".
		sb.append(this.getImageSource() instanceof String ? this.getImageSource().toString().replace("\\", "/") : "BufferedImage");
		sb.append("]]></ImagePath><ReferenceCenter><Latitude>");
		// The superclass's reference position supplies the latitude and longitude, in degrees.
		sb.append(this.getReferencePosition().getLatitude().getDegrees());
		
		sb.append("</Latitude><Longitude>");
		sb.append(this.getReferencePosition().getLongitude().getDegrees());
		
		sb.append("</Longitude></ReferenceCenter><Opacity>");
		sb.append(this.getOpacity());
		
		sb.append("</Opacity><MinVisibleDist>");
		sb.append(this.getMinVisibleDist());
		sb.append("</MinVisibleDist><MaxVisibleDist>");
		sb.append(this.getMaxVisibleDist());
		
		sb.append("</MaxVisibleDist><LocAlt>");
		sb.append(this.getLocAlt());
		sb.append("</LocAlt>");
		
		sb.append("<LocPitch>");
		sb.append(this.getLocPitch());
		sb.append("</LocPitch>");
		
		sb.append("<LocHeading>");
		sb.append(this.getLocHeading());
		sb.append("</LocHeading></SurfaceImage>");
		
		return sb.toString();
	}
}
