/*
 * Holds the settings of one custom tile layer as plain fields with defaults, each read and written
 * through paired accessors. The geographic extent is kept as four corner values in degrees. A
 * Sector is built from them when the object is constructed and again on every getSector call, so
 * callers change the extent by setting the corners. getServerUrl joins the service and request
 * page strings to form the request address. Nothing here checks ranges or how the values relate to
 * each other, so callers must keep them consistent.
 */
package com.mividor.vearth.layer;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;

/**
 * Settings for a custom tile layer. The sector is always derived from the SW and NE corner
 * degrees.
 */
public class CustomLayerInfo {
	/**
	 * Base part of the request address: getServerUrl puts it in front of requestPage, so with the
	 * empty default the result is just the page string.
	 */
	private String service = "";

	private int dataType = 0;
	private String aliasName = "";
	private String layerName = "";
	private int version = 1;
	private int dataStartLevel = 0;
	private int visibleStartLevel = 0;
	private int visibleEndLevel = 0;
	private int bigPicSize = 1024;
	/**
	 * New custom layers start hidden, while CommLayerInfo and LableLayerInfo start visible.
	 */
	private boolean isVisible = false;
	private String drawType = "dds";
	private double opacity = 1.0;
	/**
	 * Holds the most recent Sector built from the corners. The constructor assigns it, so it is
	 * not null after construction.
	 */
	private Sector sector = null;
	/**
	 * Corner values are stored exactly as given. Angle.fromDegrees converts them only when a
	 * Sector is built.
	 */
	private double SWLongitude = 0.0;
	private double SWLatitude = 0.0;
	private double NELongitude = 0.0;
	private double NELatitude = 0.0;
	/**
	 * With the default empty page, getServerUrl returns the service string alone.
	 */
	private String requestPage = "";
	private int tileSize = 512;
	/**
	 * Stored and returned unchanged; no method of this class reads it to compute anything.
	 */
	private double delta = 36;

	/**
	 * All corners start at 0.0, so the initial sector is a zero-size area at latitude 0, longitude
	 * 0. Arguments go in the order SW latitude, NE latitude, SW longitude, NE longitude.
	 */
	public CustomLayerInfo() {
		this.sector = new Sector(Angle.fromDegrees(this.SWLatitude), Angle.fromDegrees(this.NELatitude),
				Angle.fromDegrees(this.SWLongitude), Angle.fromDegrees(this.NELongitude));
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public String getDrawType() {
		return drawType;
	}

	public void setDrawType(String drawType) {
		this.drawType = drawType;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public int getDataStartLevel() {
		return dataStartLevel;
	}

	public void setDataStartLevel(int dataStartLevel) {
		this.dataStartLevel = dataStartLevel;
	}

	public int getVisibleStartLevel() {
		return visibleStartLevel;
	}

	public void setVisibleStartLevel(int visibleStartLevel) {
		this.visibleStartLevel = visibleStartLevel;
	}

	public int getVisibleEndLevel() {
		return visibleEndLevel;
	}

	public void setVisibleEndLevel(int visibleEndLevel) {
		this.visibleEndLevel = visibleEndLevel;
	}

	public Sector getSector() {
		// Rebuilt from the four corner fields on every call, so the corner setters take effect
		// here without setSector.
		this.sector = new Sector(Angle.fromDegrees(this.SWLatitude), Angle.fromDegrees(this.NELatitude),
				Angle.fromDegrees(this.SWLongitude), Angle.fromDegrees(this.NELongitude));
		// The new instance is also stored in the sector field, so toString shows it after this
		// call.
		return sector;
	}

	public void setSector(Sector sector) {
		this.sector = new Sector(Angle.fromDegrees(this.SWLatitude), Angle.fromDegrees(this.NELatitude),
				Angle.fromDegrees(this.SWLongitude), Angle.fromDegrees(this.NELongitude));
	}

	public double getSWLongitude() {
		return SWLongitude;
	}

	public void setSWLongitude(double longitude) {
		this.SWLongitude = longitude;
	}

	public double getSWLatitude() {
		return SWLatitude;
	}

	public void setSWLatitude(double latitude) {
		this.SWLatitude = latitude;
	}

	public double getNELatitude() {
		return NELatitude;
	}

	public void setNELatitude(double latitude) {
		this.NELatitude = latitude;
	}

	public double getNELongitude() {
		return NELongitude;
	}

	public void setNELongitude(double longitude) {
		this.NELongitude = longitude;
	}

	public int getBigPicSize() {
		return bigPicSize;
	}

	public void setBigPicSize(int bigPicSize) {
		this.bigPicSize = bigPicSize;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public String getRequestPage() {
		return requestPage;
	}

	public void setRequestPage(String requestPage) {
		this.requestPage = requestPage;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public int getTileSize() {
		return tileSize;
	}

	public void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}

	public String getServerUrl() {
		return this.service + this.requestPage;
	}

	@Override
	public String toString() {
		// Prints the sector field as last built, which can lag behind the corner fields until
		// getSector is called.
		return "CustomLayerInfo [NELatitude=" + NELatitude + ", NELongitude=" + NELongitude + ", SWLatitude="
				+ SWLatitude + ", SWLongitude=" + SWLongitude + ", aliasName=" + aliasName + ", bigPicSize="
				+ bigPicSize + ", dataStartLevel=" + dataStartLevel + ", dataType=" + dataType + ", delta=" + delta
				+ ", drawType=" + drawType + ", isVisible=" + isVisible + ", layerName=" + layerName + ", opacity="
				+ opacity + ", requestPage=" + requestPage + ", sector=" + sector + ", service=" + service
				+ ", tileSize=" + tileSize + ", version=" + version + ", visibleEndLevel=" + visibleEndLevel
				+ ", visibleStartLevel=" + visibleStartLevel + "]";
	}
}
