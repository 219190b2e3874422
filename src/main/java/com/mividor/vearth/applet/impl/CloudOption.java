/*
 * Manages cloud overlays kept in named CloudLayer instances in the applet's layer list. Each
 * public method maps a null, blank or "undefined" layer name to a shared default layer, and
 * texture URLs not starting with "http" are prefixed with the applet code base.
 * getCloudLayerByName finds or creates the layer, inserts a new one before the compass, enables it
 * and stores it in the cloudLayer field. Callers then add clouds, swap textures or remove clouds,
 * and ask the window to redraw.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.cloud.Cloud;
import com.mividor.vearth.layer.cloud.CloudLayer;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.GuidCreator;
import gov.nasa.worldwind.geom.Sector;

public class CloudOption {
	private EarthApplet earthApplet = null;
	/**
	 * Holds the layer most recently found or created by getCloudLayerByName.
	 */
	protected CloudLayer cloudLayer = null;
	/**
	 * Name of the layer used when callers give no usable layer name; removeCloudFromLayer treats
	 * it specially.
	 */
	private final String OLD_INTERFACE_LAYER = "old_interface_layer";

	public CloudOption(EarthApplet theEarthApplet) {
		this.earthApplet = theEarthApplet;
	}

	public void changeCloudTextureByTextureUrlName(String oldTextureUrl, String newTextureUrl, String cloudLayerName) {
		if (oldTextureUrl == null || oldTextureUrl.equals("")) {
			return;
		}
		if (newTextureUrl == null || newTextureUrl.equals("")) {
			return;
		}
		// Identical URLs are compared before code-base prefixing, so "a.png" and the code base
		// plus "a.png" count as different.
		if (oldTextureUrl.equals(newTextureUrl)) {
			return;
		}
		if (cloudLayerName == null || "".equals(cloudLayerName.trim()) || "undefined".equalsIgnoreCase(cloudLayerName)) {
			cloudLayerName = OLD_INTERFACE_LAYER;
		}
		if (oldTextureUrl != null && !oldTextureUrl.equals("") && !oldTextureUrl.toLowerCase().startsWith("http")) {
			oldTextureUrl = earthApplet.getCodeBase() + oldTextureUrl;
		}
		if (newTextureUrl != null && !newTextureUrl.equals("") && !newTextureUrl.toLowerCase().startsWith("http")) {
			newTextureUrl = earthApplet.getCodeBase() + newTextureUrl;
		}
		// Errors from the layer lookup or the texture swap are only printed.
		try {
			CloudLayer cloudLayer = getCloudLayerByName(cloudLayerName);
			cloudLayer.changeCloudTexture(oldTextureUrl, newTextureUrl);
			earthApplet.getEwd().redrawNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the lookup returns null or throws, including when the named layer is not a CloudLayer, a
	 * new CloudLayer with that name is inserted before the compass. The layer is enabled in every
	 * case.
	 */
	private CloudLayer getCloudLayerByName(String cloudLayerName) {
		ArgumentsCheckUtil.checkIsNullPointException(cloudLayerName);
		try {
			cloudLayer = (CloudLayer) earthApplet.getLayerOption().getLayerByName(cloudLayerName);
			if (cloudLayer == null) {
				cloudLayer = new CloudLayer();
				cloudLayer.setName(cloudLayerName);
				earthApplet.getLayerOption().insertBeforeCompass(cloudLayer);
			}
		} catch (Exception e) {
			cloudLayer = new CloudLayer();
			cloudLayer.setName(cloudLayerName);
			earthApplet.getLayerOption().insertBeforeCompass(cloudLayer);
		}

		cloudLayer.setEnabled(true);
		return cloudLayer;
	}

	/**
	 * 添加云层
	 */
	public void addCloudLayer(String cloudId, String cloudLayerName, double minLat, double minLng, double maxLat,
			double maxLng, double altitude, String textureUrl) {
		ArgumentsCheckUtil.checkIsNullPointException(textureUrl);
		if (cloudLayerName == null || "".equals(cloudLayerName.trim()) || "undefined".equalsIgnoreCase(cloudLayerName)) {
			cloudLayerName = OLD_INTERFACE_LAYER;
		}
		if (cloudId == null || "".equals(cloudId.trim()) || "undefined".equalsIgnoreCase(cloudId)) {
			// A missing id is replaced by a generated GUID.
			cloudId = new GuidCreator().createNewGuid(2);
		}
		Sector sector = earthApplet.getCommonOption().parseSector(minLat, minLng, maxLat, maxLng);
		// An out-of-range bound makes parseSector return null, and the call is dropped before any
		// layer is created.
		if (sector == null) {
			return;
		}

		if (textureUrl != null && !textureUrl.equals("") && !textureUrl.toLowerCase().startsWith("http")) {
			textureUrl = earthApplet.getCodeBase() + textureUrl;
		}
		CloudLayer cloudLayer = getCloudLayerByName(cloudLayerName);
		cloudLayer.AddCloudLayer(sector, altitude, textureUrl, cloudId);
		earthApplet.getEwd().redraw();
	}

	// 设置云层显示与隐藏
	public void setCloudLayerAction(String cloudLayerName, boolean visible) {
		if (cloudLayerName == null || "".equals(cloudLayerName.trim()) || "undefined".equalsIgnoreCase(cloudLayerName)) {
			cloudLayerName = OLD_INTERFACE_LAYER;
		}
		earthApplet.getLayerOption().setLayerAction(cloudLayerName, visible);
	}

	// 移除云层
	public void removeCloudFromLayer(String cloudId, String cloudLayerName) {
		if (cloudLayerName == null || "".equals(cloudLayerName.trim()) || "undefined".equalsIgnoreCase(cloudLayerName)) {
			cloudLayerName = OLD_INTERFACE_LAYER;
		}
		ArgumentsCheckUtil.checkIsNullPointException(cloudId);
		CloudLayer cloudLayerTemp = (CloudLayer) earthApplet.getLayerOption().getLayerByName(cloudLayerName);
		if (cloudLayerTemp != null) {
			for (Cloud cloud : cloudLayerTemp.getCloudList()) {
				// On the default layer the first cloud in the list is removed whatever its id.
				// Returning right after the removal keeps the loop from continuing over the
				// changed list.
				if (cloud.getCloudId().equals(cloudId) || OLD_INTERFACE_LAYER.equals(cloudLayerName)) {
					cloudLayerTemp.getCloudList().remove(cloud);
					earthApplet.getEwd().redraw();
					return;
				}
			}
		}
	}
}
