/*
 * Creates, updates, hides and removes globe annotations kept in named annotation layers, which
 * getAnnotationLayer looks up or creates. Each add method builds an AnnotationAttributes from its
 * arguments, with colours parsed by the applet's parseColor against a fallback. It then reuses an
 * annotation of the same class and id in the target layer, or adds a new one, so repeated calls
 * update in place. Changes end with a redraw of the world window, and a null or blank layer name
 * maps to annotationLayer.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.annotation.Annotation;
import com.mividor.vearth.annotation.AnnotationAttributes;
import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.annotation.FrameAnnotation;
import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.placemark.PlaceMark;
import gov.nasa.worldwind.geom.Position;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class AnnotationOption {
	private EarthApplet earthApplet = null;

	public AnnotationOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	/**
	 * Preset marker: the id is shown in dark blue above btnName, in white bold 14 text, in a
	 * 100-wide box that fits its text, on the default layer. Note the mapping: lined becomes the
	 * vertical draw offset (horizontal is fixed at 10), and width becomes the leader gap width,
	 * not the box width.
	 */
	public void addCustomAnnotation(String id, String btnName, final double lat, final double lng, final double opacity,
			String bgk, String bdk, int lined, int width, double bdO) {

		addInnerAnnotation(id, "<font  color=\"#050B8C\">" + id + "</font><br>" + btnName, "Dialog-BOLD-14", "white",
				100, 0, true, 5, 5, 5, 5, 20, lat, lng, 0, bgk, opacity, "", "", 0, 0, 1.0, 1.0, (short) 0, bdk, opacity,
				10, lined, width, "", 4, 4, 1.0, "");
	}

	/**
	 * Same preset, but the caller sets the text, border width, draw offsets, leader gap and layer;
	 * the empty text colour leaves the choice to parseColor with its white fallback.
	 */
	public void addSimpleInnerAnnotation(String id, String tipText, final double lat, final double lng,
			final double opacity, String bgk, int bdWidth, String bdk, int drawOffsetX, int drawOffsetY,
			int leaderGapWidth, String layerName) {

		addInnerAnnotation(id, tipText, "Dialog-BOLD-14", "", 100, 0, true, 5, 5, 5, 5, 20, lat, lng, 0, bgk, opacity,
				"", "", 0, 0, 1.0, bdWidth, (short) 0, bdk, opacity, drawOffsetX, drawOffsetY, leaderGapWidth, "", 4, 4,
				1.0, layerName);
	}

	/**
	 * imgOffsetX and imgOffsetY move the whole annotation and lineWidth sets the leader gap, while
	 * imageOffsetX and imageOffsetY only position the background image.
	 */
	public void addInnerAnnotation(String id, String tipText, String font, String txtColor, final int width,
			final int height, boolean adjustWidthToText, final int cornerRadius, final int Top, final int Left,
			final int Bottom, final int Right, final double lat, final double lng, final double alt, String bgkColor,
			final double opacity, String bgImageSource, String imageRepeat, int imageOffsetY, int imageOffsetX,
			double imageScale, double bdWidth, short stipplePattern, String bdColor, double bdOpacity, int imgOffsetX,
			int imgOffsetY, int lineWidth, String closeImgSource, int closeOx, int closeOy, double closeImgOpacity,
			String layerName) {

		// relative local paths are resolved against the applet code base
		if (!"".equals(bgImageSource.trim()) && !bgImageSource.toLowerCase().startsWith("http")) {

			File file = new File(bgImageSource);

			// An existing local file keeps its path; otherwise one leading slash is dropped and
			// the code base prefixed, e.g. "/img/bg.png" becomes code base + "img/bg.png".
			if (!file.exists()) {
				bgImageSource = earthApplet.getCodeBase()
						+ (bgImageSource.startsWith("/") ? bgImageSource.substring(1) : bgImageSource);
			}
		}

		// A null id becomes "" so the id comparison below works, and a scale of 0.0 or less falls
		// back to 1.0.
		id = id == null ? "" : id;
		imageScale = imageScale <= 0.0 ? 1.0 : imageScale;

		AnnotationAttributes attr = new AnnotationAttributes();

		// Font.decode reads name-style-size strings; an empty font selects Dialog plain 12.
		attr.setFont(java.awt.Font.decode("".equals(font) ? "DIALOG-PLAIN-12" : font));
		attr.setTextColor(this.earthApplet.getCommonOption().parseColor(txtColor, java.awt.Color.WHITE));
		attr.setSize(new java.awt.Dimension(width, height));
		attr.setAdjustWidthToText(adjustWidthToText);

		attr.setCornerRadius(cornerRadius);

		attr.setInsets(new java.awt.Insets(Top, Left, Bottom, Right));

		attr.setBackgroundColor(this.earthApplet.getCommonOption().parseColor(bgkColor,
				new java.awt.Color(0f, 0f, 0f, 0.5f)));
		attr.setOpacity(opacity);

		if (bgImageSource != null && !"".equals(bgImageSource.trim())) {

			if (bgImageSource.toLowerCase().startsWith("http")) {

				// A string that starts with http becomes a URL, and a malformed one is stored as
				// the plain string.
				try {
					attr.setBgImageSource(new URL(bgImageSource));

				} catch (MalformedURLException e) {
					attr.setBgImageSource(bgImageSource);
				}
			} else {
				attr.setBgImageSource(bgImageSource);
			}

			attr.setImageOffset(new java.awt.Point(imageOffsetX, imageOffsetY));
			attr.setImageScale(imageScale);
		}

		// The repeat mode is case-insensitive: x, y and xy tile the image, and anything else,
		// including null, disables tiling.
		if ("x".equalsIgnoreCase(imageRepeat)) {
			attr.setImageRepeat("gov.nasa.worldwind.avkey.RepeatX");
		} else if ("xy".equalsIgnoreCase(imageRepeat)) {
			attr.setImageRepeat("gov.nasa.worldwind.avkey.RepeatXY");
		} else if ("y".equalsIgnoreCase(imageRepeat)) {
			attr.setImageRepeat("gov.nasa.worldwind.avkey.RepeatY");
		} else {
			attr.setImageRepeat("gov.nasa.worldwind.avkey.RepeatNone");
		}

		attr.setBorderWidth(bdWidth);

		attr.setBorderColor(
				this.earthApplet.getCommonOption().parseColor(bdColor, new Color(171, 171, 171)));
		attr.setBdOpacity(bdOpacity);

		// A positive pattern turns stippling on with factor 1; zero or a negative short (top bit
		// set) gives factor 0, a solid border.
		if (stipplePattern > 0) {
			attr.setBorderStippleFactor(1);
			attr.setBorderStipplePattern(stipplePattern);
		} else {
			attr.setBorderStippleFactor(0);
		}

		attr.setLeaderGapWidth(lineWidth);

		attr.setDrawOffset(new Point(imgOffsetX, imgOffsetY));

		if (closeImgSource != null && !"".equals(closeImgSource.trim())) {

			if (!closeImgSource.toLowerCase().startsWith("http")) {

				File file = new File(closeImgSource);

				if (!file.exists()) {

					closeImgSource = this.earthApplet.getCodeBase()
							+ (closeImgSource.startsWith("/") ? closeImgSource.substring(1) : closeImgSource);

					try {
						attr.setCloseImageSource(new URL(closeImgSource));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}

			attr.setCloseImageSource(closeImgSource);
		}

		attr.setCloseOffset(new Point(closeOx, closeOy));

		attr.setCloseImgOpacity(closeImgOpacity);

		NormalAnnotation ann = null;

		// Only a NormalAnnotation with this id is reused, so a frame annotation with the same id
		// stays and a new one is added beside it.
		for (Annotation a : getAnnotationLayer(layerName, true).getAnnotations()) {

			if (a instanceof NormalAnnotation && a.getId().equals(id)) {
				ann = (NormalAnnotation) a;
				break;
			}
		}

		if (ann == null) {

			ann = new NormalAnnotation();

			getAnnotationLayer(layerName, true).addAnnotation(ann);
		}

		ann.setText(tipText);
		ann.setPosition(Position.fromDegrees(lat, lng, alt));
		ann.setId(id);
		ann.setLayerName(layerName);
		ann.setAttributes(attr);
		ann.setVisible(true);

		this.earthApplet.getCommonOption().getEW().redraw();
	}

	@Deprecated
	public void addBrowserAnnotation(String id, String msg, final double lat, final double lng, int width, int height,
			String url, double type, double radius, String bdc, double bdo, double closeX, double closeY, int cw,
			int ch, String layerName) {
	}

	public void addFrameAnnotation(String id, String msg, final double lat, final double lng, int width, int height,
			String fillColor, double fillOpacity, double bdWidth, String borderColor, double borderOpacity, int offsetX,
			int offsetY, int leaderGapWidth, String layerName) {

		// Out-of-range values are not clamped to the nearest bound: -0.2 and 1.5 both become 1.0,
		// while 0.4 stays.
		borderOpacity = borderOpacity < 0 ? 1.0 : borderOpacity > 1.0 ? 1.0 : borderOpacity;

		fillOpacity = fillOpacity < 0 ? 1.0 : fillOpacity > 1.0 ? 1.0 : fillOpacity;

		// The frame style is fixed: no insets, square corners, black Arial plain 12 text and no
		// stipple.
		AnnotationAttributes attr = new AnnotationAttributes();
		attr.setSize(new Dimension(width, height));
		attr.setInsets(new Insets(0, 0, 0, 0));
		attr.setLeaderGapWidth(leaderGapWidth);
		attr.setCornerRadius(0);
		attr.setFont(Font.decode("Arial-PLAIN-12"));

		attr.setTextColor(Color.BLACK);
		attr.setBorderWidth(bdWidth);
		attr.setBorderColor(earthApplet.getCommonOption().parseColor(borderColor, new Color(171, 171, 171)));
		attr.setBdOpacity(borderOpacity);
		attr.setBorderStippleFactor(0);
		attr.setBackgroundColor(earthApplet.getCommonOption().parseColor(fillColor, new Color(0f, 0f, 0f, 0.5f)));
		attr.setOpacity(fillOpacity);

		attr.setDrawOffset(new Point(offsetX, offsetY));

		FrameAnnotation ann = null;

		for (Annotation a : getAnnotationLayer(layerName, true).getAnnotations()) {

			if (a instanceof FrameAnnotation && a.getId().equals(id)) {
				ann = (FrameAnnotation) a;
				break;
			}
		}

		// msg is read only when the frame is first created; a later call with the same id updates
		// position and style but keeps the old content.
		if (ann == null) {
			ann = new FrameAnnotation(earthApplet, msg);

			getAnnotationLayer(layerName, true).addAnnotation(ann);
		}
		ann.setPosition(Position.fromDegrees(lat, lng, 0));
		ann.setId(id);
		ann.setLayerName(layerName);
		ann.setAttributes(attr);
		ann.setVisible(true);

		this.earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * Shows the placemark's description in a layer named after its own layer plus "ann", e.g.
	 * "cities" becomes "citiesann"; placemarks without annotation attributes are skipped.
	 */
	public void addMarkAnnation(PlaceMark placeMark) {

		if (placeMark.getAnnotationAttributes() == null) {
			return;
		}

		String layerName = placeMark.getLayerName() + "ann";

		NormalAnnotation ann = null;

		for (Annotation a : getAnnotationLayer(layerName, true).getAnnotations()) {

			if (a instanceof NormalAnnotation && a.getId().equals(placeMark.getId())) {
				ann = (NormalAnnotation) a;
				break;
			}
		}

		if (ann == null) {

			ann = new NormalAnnotation();

			getAnnotationLayer(layerName, true).addAnnotation(ann);
		}

		ann.setText(placeMark.getDescription());
		ann.setPosition(placeMark.getPosition());
		ann.setId(placeMark.getId());
		ann.setLayerName(layerName);
		ann.setAttributes(placeMark.getAnnotationAttributes());
		ann.setVisible(true);

		this.earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * With isAdd true, a missing layer is created, named and inserted through insertBeforeCompass;
	 * with false, null is returned. A layer found under the name must be an AnnotationLayer, or
	 * the cast throws.
	 */
	public AnnotationLayer getAnnotationLayer(String layerName, boolean isAdd) {

		if (layerName == null || "".equals(layerName.trim())) {
			layerName = "annotationLayer";
		}

		AnnotationLayer layer = (AnnotationLayer) this.earthApplet.getLayerOption().getLayerByName(layerName);

		if (layer == null && isAdd) {

			layer = new AnnotationLayer();
			layer.setName(layerName);

			this.earthApplet.getLayerOption().insertBeforeCompass(layer);
		}

		return layer;
	}

	public void setAnnotationVisible(String id, String layerName, boolean visible) {

		Annotation ann = null;

		// This matches any annotation type by id, and because isAdd is true an unknown layer name
		// creates an empty layer; the redraw happens only on a match.
		for (Annotation a : this.getAnnotationLayer(layerName, true).getAnnotations()) {

			if (a.getId().equals(id)) {
				ann = a;
				break;
			}
		}

		if (ann != null) {
			ann.setVisible(visible);
			this.earthApplet.getCommonOption().getEW().redraw();
		}
	}

	public void deleteAnnotation(String id, String layerName) {


		// isAdd is false, so a missing layer is not created and the call simply returns.
		AnnotationLayer layer = getAnnotationLayer(layerName, false);

		if (layer == null) {
			return;
		}

		// A null or blank id clears the whole layer; otherwise only the first annotation with that
		// id is removed.
		if (id == null || "".equals(id.trim())) {
			layer.removeAllAnnotations();
		} else {

			for (Annotation a : layer.getAnnotations()) {

				if (a.getId().equals(id)) {
					layer.removeAnnotation(a);
					break;
				}
			}
		}

		this.earthApplet.getCommonOption().getEW().redraw();
	}
}
