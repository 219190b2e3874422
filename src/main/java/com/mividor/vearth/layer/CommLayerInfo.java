/*
 * Plain holder for one layer entry of the configuration: names, visibility, a data-type code, and
 * the service address and request page that form its URL. getServiceUrl joins service and
 * requestPage on its first call and caches the result in url.
 */
package com.mividor.vearth.layer;

public class CommLayerInfo {
	private int dateType = -1;
	private String layerName = "";
	private String aliasName = "";
	private boolean visible = true;
	private String requestPage = "";
	private String service = "";
	private String url = "";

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
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getServiceUrl() {

		// The URL is built only while url is empty, so later setService or setRequestPage calls do
		// not change it. Example: service "host/wms" with requestPage "map" gives "host/wms/map",
		// and service "host/wms/" gives the same result without a doubled slash.
		if ("".equals(url)) {
			if (this.service.endsWith("/")) {
				url = service + requestPage;
			} else {
				url = service + "/" + requestPage;
			}
		}

		return url;
	}

	@Override
	public String toString() {
		// The url field is printed directly, so it shows empty until getServiceUrl has been
		// called.
		return "CommLayerInfo [aliasName=" + aliasName + ", dateType=" + dateType + ", layerName=" + layerName
				+ ", requestPage=" + requestPage + ", service=" + service + ", url=" + url + ", visible=" + visible
				+ "]";
	}
}
