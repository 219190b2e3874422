/*
 * Holds one place mark's settings and the state of its current frame, and hands drawing to
 * PlaceMarkRender, both for plain rendering and, through pick, for picking. Per frame,
 * determineActiveAttributes sets activeAttrs and activeTexture, computePlacemarkPoints sets the
 * world, terrain and screen points, computeImageOffset turns the active offset into dx and dy, and
 * computeImageRectangle uses screenPoint, dx and dy. Each of these reads fields the earlier ones
 * set, so they must run in that order. getSendInfo turns the identifying fields and position into
 * a JSON string.
 */
package com.mividor.vearth.placemark;

import com.mividor.vearth.annotation.AnnotationAttributes;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.pick.PickSupport;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.BasicWWTexture;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.WWTexture;
import gov.nasa.worldwind.util.WWUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A place mark: an image or a shape (see PlaceMarkAttributes) at a position, with an optional label,
 * a line to the ground and the annotation attributes of the bubble opened on a click. It holds the
 * points of the current frame; PlaceMarkRender draws it, as WorldWind's PointPlacemark is drawn.
 */
public class PlaceMark extends AVListImpl implements OrderedRenderable {
	public static final Color DEFAULT_IMAGE_COLOR = Color.WHITE;
	public static final Color DEFAULT_LABEL_COLOR = Color.WHITE;
	public static final Offset DEFAULT_LABEL_OFFSET_IF_UNSPECIFIED = new Offset(1d, 0.6d, AVKey.FRACTION,
			AVKey.FRACTION);
	public static final Double DEFAULT_POINT_SIZE = 5d;
	/**
	 * determineActiveAttributes multiplies by this when highlighted without highlight attributes:
	 * a scale of 2 becomes 2.6, and a null scale becomes 1.3.
	 */
	protected static final double DEFAULT_HIGHLIGHT_SCALE = 1.3;

	protected Position position;
	protected String labelText;
	protected PlaceMarkAttributes normalAttrs;
	protected PlaceMarkAttributes highlightAttrs;
	/**
	 * A single object that determineActiveAttributes overwrites by copying, so getActiveAttributes
	 * always returns this same instance, never normalAttrs or highlightAttrs.
	 */
	protected PlaceMarkAttributes activeAttrs = new PlaceMarkAttributes();
	/**
	 * Textures keyed by image address. Only addresses that resolved to a local file are stored, so
	 * an unresolved address is requested again on every call.
	 */
	protected Map<String, WWTexture> textures = new HashMap<String, WWTexture>();
	protected WWTexture activeTexture;
	protected boolean highlighted;
	protected boolean visible = true;
	protected int altitudeMode = WorldWind.CLAMP_TO_GROUND;
	protected boolean lineEnabled;
	protected boolean enableBatchRendering = true;
	protected int linePickWidth = 10;
	protected boolean clipToHorizon = true;
	/**
	 * The defaults span every double, so altitude never limits the mark unless these are set.
	 */
	protected double minActiveAltitude = -Double.MAX_VALUE;
	protected double maxActiveAltitude = Double.MAX_VALUE;

	protected PickSupport pickSupport = new PickSupport();
	protected Layer pickLayer;
	protected long frameNumber = -1;
	// Computed each frame by computePlacemarkPoints and computeImageOffset.
	protected Vec4 placePoint;
	protected Vec4 terrainPoint;
	protected Vec4 screenPoint;
	/**
	 * Not reset by computePlacemarkPoints, so it keeps its last value when no place point can be
	 * computed.
	 */
	protected double eyeDistance;
	/**
	 * dx and dy are the negated image offset in screen pixels, added to screenPoint to get the
	 * image corner.
	 */
	protected double dx;
	protected double dy;

	private String id;
	private String layerName;
	private String backFun;
	private String description;
	private boolean showLable;
	private boolean tempShowLabe;
	private AnnotationAttributes annotationAttributes;

	public void render(DrawContext dc) {
		PlaceMarkRender.getInstance().render(dc, this);
	}

	public void pick(DrawContext dc, Point pickPoint) {
		// Called for the ordered renderable; the render call draws in the pick colours.
		this.pickSupport.clearPickList();
		try {
			this.pickSupport.beginPicking(dc);
			this.render(dc);
		} finally {
			this.pickSupport.endPicking(dc);
			// Kept in finally so the pick list is closed and resolved even if rendering throws.
			this.pickSupport.resolvePick(dc, pickPoint, this.pickLayer);
		}
	}

	public double getDistanceFromEye() {
		return this.eyeDistance;
	}

	protected PickedObject createPickedObject(DrawContext dc, Color pickColor) {
		return new PickedObject(pickColor.getRGB(), this, this.position, false);
	}

	protected void computePlacemarkPoints(DrawContext dc) {
		// Cleared first so a missing position or place point leaves these null instead of last
		// frame's values.
		this.placePoint = null;
		this.terrainPoint = null;
		this.screenPoint = null;

		Position pos = this.getPosition();
		if (pos == null)
			return;

		// Clamped marks sit at height 0 above terrain, relative ones at their altitude above
		// terrain, and any other mode uses elevation times exaggeration from the globe, so 100 m
		// with exaggeration 2 is placed at 200 m.
		if (this.altitudeMode == WorldWind.CLAMP_TO_GROUND)
			this.placePoint = dc.computeTerrainPoint(pos.getLatitude(), pos.getLongitude(), 0);
		else if (this.altitudeMode == WorldWind.RELATIVE_TO_GROUND)
			this.placePoint = dc.computeTerrainPoint(pos.getLatitude(), pos.getLongitude(), pos.getAltitude());
		else
			this.placePoint = dc.getGlobe().computePointFromPosition(pos.getLatitude(), pos.getLongitude(),
					pos.getElevation() * dc.getVerticalExaggeration());
		// Without a place point, screenPoint stays null and eyeDistance is not updated.
		if (this.placePoint == null)
			return;

		// The terrain point is only the lower end of the ground line, so it is not computed for a
		// clamped mark, whose line would have zero length.
		if (this.lineEnabled && this.altitudeMode != WorldWind.CLAMP_TO_GROUND)
			this.terrainPoint = dc.computeTerrainPoint(pos.getLatitude(), pos.getLongitude(), 0);

		this.screenPoint = dc.getView().project(this.placePoint);
		this.eyeDistance = this.placePoint.distanceTo3(dc.getView().getEyePoint());
	}

	/**
	 * The normal attributes, or the highlight ones (the normal ones 1.3 times larger when there
	 * are none) while highlighted, and the texture of their image.
	 */
	protected void determineActiveAttributes() {
		if (this.highlighted && this.highlightAttrs != null) {
			this.activeAttrs.copy(this.highlightAttrs);
		} else {
			this.activeAttrs.copy(this.normalAttrs);
			// Only reached without highlight attributes, so the normal attributes are enlarged
			// instead.
			if (this.highlighted) {
				Double scale = this.activeAttrs.getScale();
				this.activeAttrs.setScale(scale != null ? scale * DEFAULT_HIGHLIGHT_SCALE : DEFAULT_HIGHLIGHT_SCALE);
			}
		}
		// A shape needs a size: a null scale becomes 5, which computeImageRectangle uses as a
		// radius in pixels.
		if (this.activeAttrs.getScale() == null && this.activeAttrs.isUseShapeAsDefaultImage())
			this.activeAttrs.setScale(DEFAULT_POINT_SIZE);
		// chooseTexture may overwrite activeAttrs' offset and scale, so it runs after the scale
		// above is settled.
		this.activeTexture = this.chooseTexture(this.activeAttrs);
	}

	/**
	 * The texture of the attributes' image. Without one, or while it is not yet local, a mark that
	 * is not drawn as a shape shows the default pushpin (PlaceMarkAttributes.DEFAULT_IMAGE_*).
	 */
	protected WWTexture chooseTexture(PlaceMarkAttributes attrs) {
		WWTexture texture = WWUtil.isEmpty(attrs.getImageAddress()) ? null : this.getTexture(attrs.getImageAddress());
		// A null texture is returned in shape mode, and the mark is then drawn as a shape.
		if (texture != null || attrs.isUseShapeAsDefaultImage())
			return texture;
		// Writes into activeAttrs rather than the attrs argument, and multiplies any given scale
		// into the default image scale.
		this.activeAttrs.setImageOffset(PlaceMarkAttributes.DEFAULT_IMAGE_OFFSET);
		this.activeAttrs.setScale(attrs.getScale() != null ? PlaceMarkAttributes.DEFAULT_IMAGE_SCALE * attrs.getScale()
				: PlaceMarkAttributes.DEFAULT_IMAGE_SCALE);
		// May itself be null while the default image is not yet local.
		return this.getTexture(PlaceMarkAttributes.DEFAULT_IMAGE_PATH);
	}

	/**
	 * The texture of an image address, kept per address; null while the image is not yet local.
	 */
	protected WWTexture getTexture(String address) {
		WWTexture texture = this.textures.get(address);
		if (texture == null) {
			URL localUrl = WorldWind.getDataFileStore().requestFile(address);
			// Nothing is cached on a miss, so the lookup is retried on later calls.
			if (localUrl == null)
				return null;
			texture = new BasicWWTexture(localUrl, true);
			this.textures.put(address, texture);
		}
		return texture;
	}

	protected void computeImageOffset(DrawContext dc) {
		// The screen offset that puts the image's hot spot on the place mark's point.
		this.dx = 0;
		this.dy = 0;
		Offset os = this.activeAttrs.getImageOffset();
		// Without a texture or offset, dx and dy stay 0 and the image corner is the point itself.
		if (this.activeTexture == null || os == null)
			return;
		// With fraction units the offset is the fraction times the scaled size, so a 32 by 32
		// image at scale 1 with offset (0.5, 0) gives (16, 0) and dx = -16, dy = 0.
		Point2D.Double offset = os.computeOffset(this.activeTexture.getWidth(dc), this.activeTexture.getHeight(dc),
				this.activeAttrs.getScale(), this.activeAttrs.getScale());
		this.dx = -offset.x;
		this.dy = -offset.y;
	}

	/**
	 * The screen rectangle of the image; a shape, drawn around the point with its scale as radius,
	 * gets the square that holds it.
	 */
	protected Rectangle computeImageRectangle(DrawContext dc) {
		// A null scale counts as 1.
		double s = this.activeAttrs.getScale() != null ? this.activeAttrs.getScale() : 1;
		// A shape gets a square of side 2s centred on the point: s = 5 at (100, 200) gives (95,
		// 195, 10, 10).
		if (this.activeTexture == null)
			return new Rectangle((int) (this.screenPoint.x - s), (int) (this.screenPoint.y - s),
					(int) Math.ceil(2 * s), (int) Math.ceil(2 * s));
		// Size is the texture size times scale rounded up, so 32 pixels at scale 1.3 become 42.
		return new Rectangle((int) (this.screenPoint.x + this.dx), (int) (this.screenPoint.y + this.dy),
				(int) Math.ceil(s * this.activeTexture.getWidth(dc)), (int) Math.ceil(s * this.activeTexture.getHeight(dc)));
	}

	protected boolean isDrawLine(DrawContext dc) {
		// No line for clamped marks, or when computePlacemarkPoints set no terrain point.
		if (!this.lineEnabled || this.altitudeMode == WorldWind.CLAMP_TO_GROUND || this.terrainPoint == null)
			return false;
		// While picking, the line must cross a pick frustum near the cursor; otherwise it only has
		// to cross the view frustum.
		if (dc.isPickingMode())
			return dc.getPickFrustums().intersectsAny(this.placePoint, this.terrainPoint);
		return dc.getView().getFrustumInModelCoordinates().intersectsSegment(this.placePoint, this.terrainPoint);
	}

	protected boolean isDrawPoint(DrawContext dc) {
		// True only in shape mode without a texture. A mark whose default image is not yet local
		// therefore draws neither point nor image.
		return this.activeTexture == null && this.activeAttrs.isUseShapeAsDefaultImage();
	}

	/**
	 * The label is drawn when it is shown, or while the mark is highlighted.
	 */
	protected boolean mustDrawLabel() {
		// A null label is never drawn, whatever the flags.
		return this.labelText != null && (this.showLable || this.tempShowLabe);
	}

	/**
	 * A place mark the page added; the shape builders' control points are tagged otherwise.
	 */
	public boolean isCustomMark() {
		// True when no value is stored under the key; any non-null value marks the point as not
		// custom.
		return this.getValue("CUSTOM_MARK_KEY") == null;
	}

	/**
	 * What the page's callback receives on a click: the mark as a JSON object.
	 */
	public String getSendInfo() {
		// Every value is written as a quoted string and the position fields are left out when
		// position is null, e.g. {"id":"a","layerName":"b","name":"","description":""}.
		StringBuilder sb = new StringBuilder();
		sb.append("{\"id\":\"").append(json(id));
		sb.append("\",\"layerName\":\"").append(json(layerName));
		sb.append("\",\"name\":\"").append(json(labelText));
		sb.append("\",\"description\":\"").append(json(description));
		if (position != null) {
			sb.append("\",\"longitude\":\"").append(position.getLongitude().degrees);
			sb.append("\",\"latitude\":\"").append(position.getLatitude().degrees);
			sb.append("\",\"altitude\":\"").append(position.getAltitude());
		}
		sb.append("\"}");
		return sb.toString();
	}

	private static String json(String s) {
		// Null becomes an empty string. Backslashes are escaped first so the backslashes added
		// before quotes are not doubled.
		return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public PlaceMarkAttributes getAttributes() {
		// These are the normal attributes. Highlighted or scaled values are only in
		// getActiveAttributes.
		return normalAttrs;
	}

	public void setNormalAttrs(PlaceMarkAttributes normalAttrs) {
		this.normalAttrs = normalAttrs;
	}

	public PlaceMarkAttributes getActiveAttributes() {
		return activeAttrs;
	}

	public WWTexture getActiveTexture() {
		return activeTexture;
	}

	public void setHighlighted(boolean highlighted) {
		// Takes effect at the next determineActiveAttributes.
		this.highlighted = highlighted;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setAltitudeMode(int altitudeMode) {
		this.altitudeMode = altitudeMode;
	}

	public void setLineEnabled(boolean lineEnabled) {
		this.lineEnabled = lineEnabled;
	}

	public boolean isEnableBatchRendering() {
		return enableBatchRendering;
	}

	public int getLinePickWidth() {
		return linePickWidth;
	}

	public boolean isClipToHorizon() {
		return clipToHorizon;
	}

	public double getMinActiveAltitude() {
		return minActiveAltitude;
	}

	public void setMinActiveAltitude(double minActiveAltitude) {
		this.minActiveAltitude = minActiveAltitude;
	}

	public double getMaxActiveAltitude() {
		return maxActiveAltitude;
	}

	public void setMaxActiveAltitude(double maxActiveAltitude) {
		this.maxActiveAltitude = maxActiveAltitude;
	}

	public PickSupport getPickSupport() {
		return pickSupport;
	}

	public long getFrameNumber() {
		return frameNumber;
	}

	public void setFrameNumber(long frameNumber) {
		this.frameNumber = frameNumber;
	}

	public Vec4 getPlacePoint() {
		return placePoint;
	}

	public Vec4 getTerrainPoint() {
		return terrainPoint;
	}

	public Vec4 getScreenPoint() {
		return screenPoint;
	}

	public double getEyeDistance() {
		return eyeDistance;
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public String getBackFun() {
		return backFun;
	}

	public void setBackFun(String backFun) {
		this.backFun = backFun;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isShowLable() {
		return showLable;
	}

	public void setShowLable(boolean showLable) {
		this.showLable = showLable;
	}

	public void setTempShowLabe(boolean tempShowLabe) {
		this.tempShowLabe = tempShowLabe;
	}

	public AnnotationAttributes getAnnotationAttributes() {
		return annotationAttributes;
	}

	public void setAnnotationAttributes(AnnotationAttributes annotationAttributes) {
		this.annotationAttributes = annotationAttributes;
	}
}
