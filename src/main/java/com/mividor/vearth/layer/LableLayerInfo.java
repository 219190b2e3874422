/*
 * Holds the settings of one layer: naming, visibility, the service address and request page that
 * form its URL, a visible distance range, a sector, a detal angle, a version, and font and color
 * styles kept as strings. Unlike CommLayerInfo, setting service or requestPage clears the cached
 * URL, so getUrl rebuilds it on its next call.
 */
package com.mividor.vearth.layer;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;

/**
 * 注记图层信息
 */
public class LableLayerInfo {
	private int dateType = -1;
	private String layerName = "";
	private String aliasName = "";
	private boolean visible = true;
	private String requestPage = "";
	private String service = "";
	private String url = "";
	/**
	 * Both distances default to 0.0 until set, and nothing here keeps the minimum below the
	 * maximum.
	 */
	private double minVisibleDistance;
	private double maxVisibleDistance;
	/**
	 * detal stays null until set, and so does sector.
	 */
	private Angle detal;
	private Sector sector = null;
	private int version = 0;
	private String font = "";
	private String color = "";
	private String bgColor = "";
	/**
	 * pickEnable has package access, so classes in this package can change it without the setter.
	 */
	boolean pickEnable = true;

	public int getDateType() {
		return dateType;
	}

	public void setDateType(int dateType) {
		this.dateType = dateType;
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

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getRequestPage() {
		return requestPage;
	}

	public void setRequestPage(String requestPage) {
		this.requestPage = requestPage;
		// Clearing url makes the next getUrl rebuild it from the new requestPage; setService does
		// the same.
		this.url = "";
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
		this.url = "";
	}

	public String getUrl() {
		// Appends '/' only if service is empty or does not end with one, then appends requestPage.
		// Example: service "host/tiles" with requestPage "label" gives "host/tiles/label"; an
		// empty service gives "/label". The local StringBuilder shadows the field, which is why
		// the result is written through this.url and the field is what gets returned.
		if ("".equals(url)) {
			StringBuilder url = new StringBuilder(this.service);
			if (url.length() == 0 || url.charAt(url.length() - 1) != '/') {
				url.append('/');
			}
			url.append(requestPage);
			this.url = url.toString();
		}
		return url;
	}

	public double getMinVisibleDistance() {
		return minVisibleDistance;
	}

	public void setMinVisibleDistance(double minVisibleDistance) {
		this.minVisibleDistance = minVisibleDistance;
	}

	public double getMaxVisibleDistance() {
		return maxVisibleDistance;
	}

	public void setMaxVisibleDistance(double maxVisibleDistance) {
		this.maxVisibleDistance = maxVisibleDistance;
	}

	public Angle getDetal() {
		return detal;
	}

	public void setDetal(Angle detal) {
		this.detal = detal;
	}

	public Sector getSector() {
		return sector;
	}

	public void setSector(Sector sector) {
		this.sector = sector;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public boolean isPickEnable() {
		return pickEnable;
	}

	public void setPickEnable(boolean pickEnable) {
		this.pickEnable = pickEnable;
	}

	@Override
	public String toString() {
		// Calls getUrl, so printing the object caches the URL from the current service and
		// requestPage.
		return "LableLayerInfo [aliasName=" + aliasName + ", color=" + color + ", dateType=" + dateType + ", detal="
				+ detal + ", font=" + font + ", layerName=" + layerName + ", maxVisibleDistance=" + maxVisibleDistance
				+ ", minVisibleDistance=" + minVisibleDistance + ", requestPage=" + requestPage + ", sector=" + sector
				+ ", service=" + service + ", url=" + getUrl() + ", version=" + version + ", visible=" + visible + "]";
	}
}
