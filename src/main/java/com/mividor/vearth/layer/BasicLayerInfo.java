/*
 * Mutable holder for one basic screen-layer entry: name, alias, visibility, a resource and a
 * free-form extra string. Strings start empty and visibility starts true, so an entry whose
 * setters are never called has no null fields and counts as visible.
 */
package com.mividor.vearth.layer;

public class BasicLayerInfo {
	private String layerName = "";
	private String aliasName = "";
	private boolean visible = true;
	private String resource = "";
	private String otherInfo = "";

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

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getOtherInfo() {
		return otherInfo;
	}
}
