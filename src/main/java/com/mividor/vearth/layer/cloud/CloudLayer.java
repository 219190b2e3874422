/*
 * Keeps a list of Cloud sheets and renders them as one World Wind layer, but only while the eye is
 * at or above showHeight. AddCloudLayer fills in a default image or the full sphere when these are
 * missing, and skips any cloud whose trimmed image URL matches an existing one. changeCloudTexture
 * queues an image swap, which each matching cloud applies on its next draw.
 */
package com.mividor.vearth.layer.cloud;

import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;

import java.util.ArrayList;

public class CloudLayer extends AbstractLayer {

	private final String DEFAULT_CLOUD_IMAGE = "image/clouds.png";

	private ArrayList<Cloud> cloudList = new ArrayList<Cloud>();

	private double showHeight = 0;

	/**
	 * Every call overwrites showHeight, even one that adds nothing, and it takes the raw height
	 * rather than Cloud's adjusted elevation. Height 5000 places the sheet at 20000 but shows the
	 * layer from an eye elevation of 5000.
	 */
	public void AddCloudLayer(Sector sector, double height, String textUrl, String cloudId) {
		showHeight = height;

		if (textUrl == null || "".equals(textUrl)) {
			textUrl = DEFAULT_CLOUD_IMAGE;
		}

		if (sector == null) {
			sector = Sector.FULL_SPHERE;
		}

		// TODO 对于ID不同而URL相同的图层不使用.
		for (Cloud cd : cloudList) {
			if (cd.getCurTextureUrl().trim().equals(textUrl.trim())) {
				return;
			}
		}

		Cloud cloud = new Cloud(sector, height, textUrl, cloudId);
		if (cloud != null) {
			cloudList.add(cloud);
		}
	}

	/**
	 * @param oldUri
	 *            将要被改变的旧图片路径
	 * @param newUri
	 *            将要被改变的新图片路径
	 * */
	public void changeCloudTexture(String oldUri, String newUri) {
		// The swap is refused if any cloud already shows newUri. Only current URLs are compared,
		// so swaps still pending are not seen.
		for (Cloud cd : cloudList) {
			if (cd.getCurTextureUrl().trim().equals(newUri.trim())) {
				return;
			}
		}

		// Every cloud whose current URL matches oldUri gets the request.
		for (Cloud cd : cloudList) {

			if (cd.getCurTextureUrl().trim().equals(oldUri.trim())) {
				cd.setNewTextureUrl(newUri);
			}
		}

	}

	@Override
	protected void doRender(DrawContext dc) {
		if (!isVisible(dc)) {
			return;
		}
		for (Cloud cd : cloudList) {
			cd.draw(dc);
		}
	}

	/**
	 * With showHeight 20000, an eye at 15000 hides the layer, while an eye at exactly 20000 draws
	 * it.
	 */
	private boolean isVisible(DrawContext dc) {
		if (dc.getView().getEyePosition().getElevation() < showHeight) {
			return false;
		}
		return true;
	}

	public double getShowHeight() {
		return showHeight;
	}

	public void setShowHeight(double showHeight) {
		this.showHeight = showHeight;
	}

	public ArrayList<Cloud> getCloudList() {
		return cloudList;
	}

}
