/*
 * Holds the settings that describe one model layer. These are its service path and request page,
 * names, version, visibility, model format, extent, tile size and visible distance range.
 * getServerUrl joins the service and the request page. setService makes the service path always
 * end with a slash, so the join reads as a path.
 */
package com.mividor.vearth.layer;

import gov.nasa.worldwind.geom.Sector;

/**
 * 模型层对象
 * 主要用于设置和获取模型层的基本信息
 */
public class ModelLayerInfo {
	/**
	 * 模型服务路径
	 */
	private String service = "";
	/**
	 * 数据类型
	 */
	private int dataType = 0;
	/**
	 * 别名
	 */
	private String aliasName = "";
	/**
	 * 图层的名称
	 */
	private String layerName = "";
	/**
	 * 模型服务的版本
	 */
	private int version = 1;
	/**
	 * 是否显示图层
	 */
	private boolean isVisible = false;
	/**
	 * 模型类型
	 */
	private String ModelType = "3ds";
	/**
	 * 模型的范围
	 */
	private Sector sector = null;
	/**
	 * 请求页面,拼接在服务路径之后
	 */
	private String requestPage = "";
	/**
	 * 瓦片的大小
	 */
	private double delta = 36.0;
	/**
	 * 图层显示的最小可见距离
	 */
	private double minVisibleDistance;
	/**
	 * 图层显示的最大可见距离
	 */
	private double maxVisibleDistance;
	/**
	 * @return 完整的服务地址
	 */
	public String getServerUrl() {
		// Plain concatenation, for example "svc/" + "page" gives "svc/page". With both defaults
		// empty, the result is an empty string.
		return this.service + this.requestPage;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		// Adds a slash only if one is missing, so "svc" becomes "svc/" and "svc/" is kept as is. A
		// null argument throws NullPointerException here.
		if (!service.endsWith("/")) {
			service += "/";
		}
		this.service = service;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getAliasName() {
		return aliasName;
	}
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
	public String getLayerName() {
		return layerName;
	}
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	public String getModelType() {
		return ModelType;
	}
	public void setModelType(String modelType) {
		ModelType = modelType;
	}
	public Sector getSector() {
		return sector;
	}
	public void setSector(Sector sector) {
		this.sector = sector;
	}
	public String getRequestPage() {
		return requestPage;
	}
	public void setRequestPage(String requestPage) {
		// Stored as given, so a page that starts with a slash yields a doubled slash in
		// getServerUrl.
		this.requestPage = requestPage;
	}
	public double getDelta() {
		return delta;
	}
	public void setDelta(double delta) {
		this.delta = delta;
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
	@Override
	public String toString() {
		// Lists all twelve fields in alphabetical order by field name. A null sector prints as
		// "null".
		return "ModelLayerInfo [ModelType=" + ModelType + ", aliasName="
				+ aliasName + ", dataType=" + dataType + ", delta=" + delta
				+ ", isVisible=" + isVisible + ", layerName=" + layerName
				+ ", maxVisibleDistance=" + maxVisibleDistance
				+ ", minVisibleDistance=" + minVisibleDistance
				+ ", requestPage=" + requestPage + ", sector=" + sector
				+ ", service=" + service + ", version=" + version + "]";
	}
}
