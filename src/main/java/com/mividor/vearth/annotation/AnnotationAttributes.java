package com.mividor.vearth.annotation;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.render.BasicWWTexture;
import gov.nasa.worldwind.render.WWTexture;

import java.awt.Point;

/**
 * WorldWind's annotation attributes plus the border opacity and the close image that the
 * project's annotations draw.
 */
public class AnnotationAttributes extends gov.nasa.worldwind.render.AnnotationAttributes {
	// -1: the border takes the annotation's opacity
	private double bdOpacity = -1;
	private WWTexture closeTexture;
	private Point closeOffset = new Point(0, 0);
	private double closeImgOpacity = 1;

	/**
	 * Unset values read through to the given attributes; the background image, visibility and the
	 * project's own values are taken over.
	 */
	public void copy(AnnotationAttributes attributes) {
		this.setDefaults(attributes);
		this.setImageSource(attributes.getImageSource());
		this.setVisible(attributes.isVisible());
		this.bdOpacity = attributes.bdOpacity;
		this.closeTexture = attributes.closeTexture;
		this.closeOffset = attributes.closeOffset;
		this.closeImgOpacity = attributes.closeImgOpacity;
	}

	public void setAdjustWidthToText(boolean adjust) {
		this.setAdjustWidthToText(adjust ? AVKey.SIZE_FIT_TEXT : AVKey.SIZE_FIXED);
	}

	public void setBgImageSource(Object imageSource) {
		this.setImageSource(imageSource);
	}

	public double getBdOpacity() {
		return bdOpacity >= 0 ? bdOpacity : this.getOpacity();
	}

	public void setBdOpacity(double bdOpacity) {
		this.bdOpacity = bdOpacity;
	}

	public WWTexture getCloseTexture() {
		return closeTexture;
	}

	public void setCloseImageSource(Object imageSource) {
		this.closeTexture = imageSource != null ? new BasicWWTexture(imageSource, true) : null;
	}

	public Point getCloseOffset() {
		return closeOffset;
	}

	public void setCloseOffset(Point closeOffset) {
		this.closeOffset = closeOffset;
	}

	public double getCloseImgOpacity() {
		return closeImgOpacity;
	}

	public void setCloseImgOpacity(double closeImgOpacity) {
		this.closeImgOpacity = closeImgOpacity;
	}
}
