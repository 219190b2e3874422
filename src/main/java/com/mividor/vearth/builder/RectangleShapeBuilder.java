/*
 * Lets the user draw and then reshape a rectangle on the globe surface, turned to a given heading,
 * by dragging corner control points. A mouse press calls addPosition, which fixes the center and
 * the initial heading, sizes a minimal rectangle against the north-east corner and makes that
 * corner the rubber band. After that, positionMoved and doSelected push a control point's new
 * position through updateShapeProperties, updateShapeControlPoints and updateShape, in that order.
 * The center, orientation and rectangle fields are the state those steps share: each step reads
 * what the previous one wrote. The control point set holds the center at index 0, followed by four
 * corners labelled under CONTROL_TYPE_REGULAR_SHAPE. getSendInfo serializes the finished rectangle
 * either as JSON or as a query-style string.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.SurfaceRectEx;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.pick.PickedObjectList;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class RectangleShapeBuilder extends AbstractShapeBuilder {

	/**
	 * 多边形的中心位置
	 */
	protected Position shapeCenterPosition = null;
	/**
	 * 多边形的方向，根据控制点的移动改变
	 */
	protected Angle shapeOrientation = null;
	/**
	 * 长方形对象
	 */
	protected Rectangle2D.Double shapeRectangle = null;

	/**
	 * Role labels stored on each control point. Corner labels are two letters: the first gives the
	 * north/south side and the second the east/west side, which swapCornerControls relies on when
	 * it compares characters. This class adds only CENTER and the four corners as control points;
	 * the edge labels are understood only by the lookup and geometry helpers.
	 */
	protected static final String CENTER = "Center";
	protected static final String NORTH = "North";
	protected static final String EAST = "East";
	protected static final String SOUTH = "South";
	protected static final String WEST = "West";
	protected static final String NORTHEAST = "NE";
	protected static final String SOUTHEAST = "SE";
	protected static final String SOUTHWEST = "SW";
	protected static final String NORTHWEST = "NW";
	/**
	 * 限定一下最小正多边形为10厘米
	 */
	protected static final double SHAPE_MIN_WIDTH_METERS = 0.1;
	/**
	 * Both dimensions are clamped to at least this many meters, so a zero-length drag, such as the
	 * initial two-step setup, still gives a drawable rectangle.
	 */
	protected static final double SHAPE_MIN_HEIGHT_METERS = 0.1;
	/**
	 * Key under which each control point stores its role label; lookups skip points that lack it.
	 */
	public static final String CONTROL_TYPE_REGULAR_SHAPE = "RectangleShapeBuilder.ControlTypeRegularShape";

	/*
	 * 绘制矩形构建器当前用到的橡皮绳。
	 */
	AbstractShapeBuilder.ControlPoint rubberBandTarget = null;

	public RectangleShapeBuilder(EarthApplet earthApplet) {
		super(earthApplet);
	}

	@Override
	protected String getDisplayString(Position position, int control) {
		return null;
	}

	@Override
	public void addPosition() {
		setEditEnable(isEditEnable());
		// Clearing first and then calling doAddPosition twice builds the shape in one press. The
		// first call fixes the center and creates the CENTER control point; the second sizes a
		// minimal rectangle and adds the corners.
		clearControlPointSet();
		doAddPosition();
		doAddPosition();
		// The north-east corner becomes the point that positionMoved drags. It is looked up only
		// now, because before the second call the set holds only the center.
		this.rubberBandTarget = getControlPoint(getShapeInitialControl(ewd.getCurrentPosition()));
	}

	protected void doAddPosition() {
		Position currentPosition = ewd.getCurrentPosition();
		// Without a current globe position nothing is set and no redraw happens.
		if (currentPosition == null) {
			return;
		}
		// Acts only while the center or the rectangle is unset; once both exist, later calls only
		// refresh the shape and redraw.
		if (shapeCenterPosition == null) {
			shapeCenterPosition = currentPosition;
			// The initial heading is taken from the view heading, so the rectangle's up axis
			// matches the current view.
			shapeOrientation = getShapeInitialHeading();
			updateShapeControlPoints();
		} else if (shapeRectangle == null) {
			// With only the center control point present, the opposite of the north-east corner
			// resolves to the center. If the pointer has not moved between the two calls, the
			// distance is zero and both sides clamp to the minimum size.
			updateShapeProperties(getShapeInitialControl(currentPosition), currentPosition, null);
			updateShapeControlPoints();
		}
		updateShape();
		earthApplet.getEwd().redraw();
	}

	/**
	 * 更新图形的属性，包括中心位置、大小等
	 * 
	 * @param currentControl
	 * @param vp
	 */
	protected void updateShapeProperties(String currentControl, Position vp, String shift) {
		// CENTER moves the whole shape, and any other label is treated as a corner that resizes
		// it. The shift argument is not read here.
		if (currentControl.equals(CENTER))
			updateShapeCenter(currentControl, vp);
		else
			updateShapeSize(currentControl, vp);
	}

	protected void updateShapeCenter(String currentControl, Position vp) {
		// Only the center changes and size and heading keep their values, so the next
		// updateShapeControlPoints moves every corner along with it.
		this.shapeCenterPosition = vp;
	}

	/**
	 * 根据当前位置获取所选的控制点。
	 * 
	 * @param vp
	 * @return
	 */
	public String getShapeInitialControl(Position vp) {
		// The position is ignored, so every new rectangle is grown from its north-east corner.
		return NORTHEAST;
	}

	@Override
	public void updateShape() {
		// The surface shape is created lazily, once both center and size exist, and then reused.
		if ((shapeCenterPosition != null) && (shapeRectangle != null) && (this.surfaceShape == null))
			this.surfaceShape = getSurfaceShape();
		// Once the shape exists, each update copies center, size and heading onto it and makes it
		// visible.
		if (this.surfaceShape != null && shapeRectangle != null) {
			((SurfaceRectEx) this.surfaceShape).setCenter(shapeCenterPosition);
			((SurfaceRectEx) this.surfaceShape).setSize(shapeRectangle.width, shapeRectangle.height);
			((SurfaceRectEx) this.surfaceShape).setHeading(shapeOrientation);
			((SurfaceRectEx) this.surfaceShape).setVisible(true);
		}
	}

	/**
	 * 获取图形对象。
	 * 
	 */
	@Override
	protected SurfaceShape getSurfaceShape() {
		// Without a shape layer there is nowhere to add the shape, so updateShape keeps it null
		// and skips the update.
		if (this.shapeLayer == null)
			return null;
		// 影像裁切图件已存在的情况下，删除原有图件。
		if (getId() != null && !"".equals(getId())) {
			for (Renderable renderable : this.shapeLayer.getRenderables()) {
				if (renderable instanceof SurfaceRectEx) {
					SurfaceShape surfaceShape = (SurfaceShape) renderable;
					if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
						return surfaceShape;
				} else if (renderable instanceof Polyline) {
					Polyline line = (Polyline) renderable;
					if (getId().equals(line.getValue("SHAPE_ID_KEY")))
						this.shapeLayer.removeRenderable(renderable);
				} else if (renderable instanceof SurfaceShape) {
					SurfaceShape surfaceShape = (SurfaceShape) renderable;
					if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
						this.shapeLayer.removeRenderable(surfaceShape);
				}
			}
		}
		// Otherwise a new rectangle is built from the current fields, tagged with the id and added
		// to the layer. shapeRectangle must already be set, which updateShape checks before
		// calling this.
		SurfaceShape surfaceShape = new SurfaceRectEx(ewd, shapeCenterPosition, shapeRectangle.width,
				shapeRectangle.height, shapeOrientation);
		surfaceShape.setAttributes(getShapeAttributes());
		surfaceShape.setValue("SHAPE_ID_KEY", getId());
		this.shapeLayer.addRenderable(surfaceShape);
		return surfaceShape;
	}

	protected void updateShapeSize(String currentControl, Position vp) // update
																		// control
	{
		// The corner opposite the dragged one stays fixed, and the new center is the great-circle
		// midpoint between it and the dragged position.
		ControlPoint oppositeControl = getOppositeControl(currentControl);

		Angle heading = LatLon.greatCircleAzimuth(oppositeControl.getPosition(), vp);
		Angle length = LatLon.greatCircleDistance(oppositeControl.getPosition(), vp);
		LatLon newCenterPosition = LatLon.greatCircleEndPosition(oppositeControl.getPosition(), heading,
				length.divide(2.0));

		// The azimuth from the new center to the dragged point, taken relative to the shape
		// heading, splits the half-diagonal into half-width (sine) and half-height (cosine). For
		// example, a 100 m half-diagonal at 30° gives a width of 2·100·0.5 = 100 m and a height of
		// 2·100·0.866 ≈ 173 m. The absolute values keep both sides positive whichever corner is
		// dragged.
		Angle controlPointAzimuth = computeControlPointAzimuthInShapeCoordinates(currentControl,
				LatLon.greatCircleAzimuth(newCenterPosition, vp));
		length = LatLon.greatCircleDistance(newCenterPosition, vp);

		// The angular distance is turned into meters using the globe radius at the new center.
		double radius = ewd.getModel().getGlobe().getRadiusAt(newCenterPosition);
		double lengthMeters = radius * length.radians;
		double width = 2.0 * lengthMeters * Math.abs(controlPointAzimuth.sin());
		double height = 2.0 * lengthMeters * Math.abs(controlPointAzimuth.cos());

		if (width <= SHAPE_MIN_WIDTH_METERS)
			width = SHAPE_MIN_WIDTH_METERS;
		if (height <= SHAPE_MIN_HEIGHT_METERS)
			height = SHAPE_MIN_HEIGHT_METERS;

		// The center must be stored before swapCornerControls runs, because that method classifies
		// the dragged position against it.
		this.shapeCenterPosition = new Position(newCenterPosition, 0.0);
		this.shapeRectangle = new Rectangle2D.Double(0.0, 0.0, width, height);
		swapCornerControls(currentControl, vp);
	}

	protected void swapCornerControls(String currentControl, Position vp) {
		ControlPointSet cpSet = getControlPointSet();
		// There is nothing to relabel while only the center control point exists.
		if (cpSet.getSize() < 2)
			return;
		// When the drag crosses into another quadrant of the rectangle, labels are flipped. The
		// dragged point then takes the name of the corner it now is, and its opposite still names
		// the diagonal corner.
		String cornerControlType = computeCornerControl(vp);
		if (currentControl.equals(cornerControlType))
			return;
		if (currentControl.length() != 2 || cornerControlType.length() != 2)
			return;
		// Differing first letters mean the north/south side was crossed, so N and S are swapped on
		// every corner. For example, a north-east point dragged below the center becomes
		// south-east.
		if (currentControl.charAt(0) != cornerControlType.charAt(0)) {
			for (Renderable renderable : cpSet.getRenderables()) {
				ControlPoint controlPoint = (ControlPoint) renderable;
				String cpType = controlPoint.getStringValue(CONTROL_TYPE_REGULAR_SHAPE);
				if (cpType == null)
					continue;
				if (cpType.equals(NORTHEAST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, SOUTHEAST);
				else if (cpType.equals(SOUTHEAST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, NORTHEAST);
				else if (cpType.equals(SOUTHWEST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, NORTHWEST);
				else if (cpType.equals(NORTHWEST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, SOUTHWEST);
			}
		}
		// Differing second letters mean the east/west side was crossed, so E and W are swapped on
		// every corner. Both swaps apply when the drag crosses diagonally.
		if (currentControl.charAt(1) != cornerControlType.charAt(1)) {
			for (Renderable renderable : cpSet.getRenderables()) {
				ControlPoint controlPoint = (ControlPoint) renderable;
				String cpType = controlPoint.getStringValue(CONTROL_TYPE_REGULAR_SHAPE);
				if (cpType == null)
					continue;
				if (cpType.equals(NORTHEAST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, NORTHWEST);
				else if (cpType.equals(SOUTHEAST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, SOUTHWEST);
				else if (cpType.equals(SOUTHWEST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, SOUTHEAST);
				else if (cpType.equals(NORTHWEST))
					controlPoint.setValue(CONTROL_TYPE_REGULAR_SHAPE, NORTHEAST);
			}
		}
	}

	protected String computeCornerControl(Position vp) {
		if ((this.shapeCenterPosition == null) || (this.shapeOrientation == null))
			return null;
		// The azimuth from the center, minus the shape heading and normalized to [0, 360), selects
		// the quadrant. For example, heading 10° and azimuth 130° give 120°, which is south-east.
		Angle headingToCtlPt = LatLon.greatCircleAzimuth(this.shapeCenterPosition, vp);
		headingToCtlPt = computeNormalizedHeading(headingToCtlPt.subtract(this.shapeOrientation));
		if (headingToCtlPt.degrees < 90.0)
			return NORTHEAST;
		if (headingToCtlPt.degrees < 180.0)
			return SOUTHEAST;
		if (headingToCtlPt.degrees < 270.0)
			return SOUTHWEST;
		return NORTHWEST;
	}

	/**
	 * Returns an angle whose absolute sine and cosine give the width and height shares of the
	 * corner's half-diagonal; labels other than corners give null.
	 */
	protected Angle computeControlPointAzimuthInShapeCoordinates(String controlType, Angle controlPointAzimuth) {
		if (controlType.equals(NORTHEAST))
			return controlPointAzimuth.subtract(this.shapeOrientation);

		if (controlType.equals(SOUTHEAST))
			return this.shapeOrientation.addDegrees(180.0).subtract(controlPointAzimuth);

		if (controlType.equals(SOUTHWEST))
			return controlPointAzimuth.subtract(this.shapeOrientation.addDegrees(180.0));

		if (controlType.equals(NORTHWEST)) {
			return this.shapeOrientation.subtract(controlPointAzimuth);
		}
		return null;
	}

	public ControlPoint getControlPoint(String controlType) {
		for (Renderable renderable : getControlPointSet().getRenderables()) {
			ControlPoint controlPoint = (ControlPoint) renderable;
			String cpType = controlPoint.getStringValue(CONTROL_TYPE_REGULAR_SHAPE);
			if ((cpType == null) || (!cpType.equals(controlType))) {
				continue;
			}
			return (ControlPoint) renderable;
		}
		return null;
	}

	protected ControlPoint getOppositeControl(String controlType) {
		ControlPointSet cpSet = getControlPointSet();
		// With only the center present, every label's opposite is the center; this is how the
		// initial rectangle gets sized.
		if (cpSet.getSize() == 0)
			return null;
		if (cpSet.getSize() == 1)
			return getControlPoint(CENTER);

		if (controlType.equals(NORTH))
			return getControlPoint(SOUTH);
		if (controlType.equals(EAST))
			return getControlPoint(WEST);
		if (controlType.equals(SOUTH))
			return getControlPoint(NORTH);
		if (controlType.equals(WEST))
			return getControlPoint(EAST);
		if (controlType.equals(NORTHEAST))
			return getControlPoint(SOUTHWEST);
		if (controlType.equals(SOUTHEAST))
			return getControlPoint(NORTHWEST);
		if (controlType.equals(SOUTHWEST))
			return getControlPoint(NORTHEAST);
		if (controlType.equals(NORTHWEST))
			return getControlPoint(SOUTHEAST);
		return null;
	}

	/**
	 * 创建及更新控制点。
	 */
	protected void updateShapeControlPoints() {
		ControlPointSet cpSet = getControlPointSet();
		if (this.shapeCenterPosition != null) {
			// The center control point is added first into a set that addPosition cleared, so it
			// sits at index 0, which the next line relies on.
			if (cpSet.getSize() < 1) {
				addControlPoint(Position.ZERO, CONTROL_TYPE_REGULAR_SHAPE, CENTER);
			}
			cpSet.getControlPoint(0).setPosition(new Position(this.shapeCenterPosition, 0.0));
		}
		if (this.shapeRectangle != null) {
			// The four corners are added once, when only the center is present.
			if (cpSet.getSize() < 5) {
				addAllControlPoints();
			}
			Globe globe = ewd.getModel().getGlobe();
			for (Renderable renderable : cpSet.getRenderables()) {
				ControlPoint controlPoint = (ControlPoint) renderable;
				String cpType = controlPoint.getStringValue(CONTROL_TYPE_REGULAR_SHAPE);
				if (cpType == null)
					continue;
				// Each labelled point is repositioned from center, heading and size, so this must
				// run after updateShapeProperties has set them.
				LatLon location = computeControlPointLocation(cpType, globe, this.shapeOrientation,
						this.shapeCenterPosition, this.shapeRectangle.getWidth(), this.shapeRectangle.getHeight());
				if (location == null)
					continue;
				controlPoint.setPosition(new Position(location, 0.0));
			}
		}
	}

	protected void addAllControlPoints() {
		addControlPoint(Position.ZERO, CONTROL_TYPE_REGULAR_SHAPE, NORTHEAST);
		addControlPoint(Position.ZERO, CONTROL_TYPE_REGULAR_SHAPE, SOUTHEAST);
		addControlPoint(Position.ZERO, CONTROL_TYPE_REGULAR_SHAPE, SOUTHWEST);
		addControlPoint(Position.ZERO, CONTROL_TYPE_REGULAR_SHAPE, NORTHWEST);
	}

	protected LatLon computeControlPointLocation(String controlType, Globe globe, Angle shapeOrientation,
			LatLon shapeCenter, double shapeWidth, double shapeHeight) {
		// The center control point sits on the center itself. Other labels are placed along a
		// great circle at their shape-frame azimuth plus the shape heading.
		if (controlType.equals(CENTER))
			return shapeCenter;

		Angle az = computeControlPointAzimuth(controlType, shapeWidth, shapeHeight);
		Angle dist = computeControlPointPathLength(controlType, shapeWidth, shapeHeight,
				globe.getRadiusAt(shapeCenter));
		if ((az != null) && (dist != null)) {
			return LatLon.greatCircleEndPosition(shapeCenter, az.add(shapeOrientation), dist);
		}
		return null;
	}

	protected Angle computeControlPointPathLength(String controlType, double widthMeters, double heightMeters,
			double earthRadius) {
		Angle pathLength = null;
		if (controlType.equals(NORTH) || controlType.equals(SOUTH))
		{
			pathLength = Angle.fromRadians(heightMeters / 2.0 / earthRadius);
		} else if (controlType.equals(EAST) || controlType.equals(WEST))
		{
			pathLength = Angle.fromRadians(widthMeters / 2.0 / earthRadius);
		} else if ((controlType.equals(NORTHEAST)) || (controlType.equals(SOUTHEAST))
				|| (controlType.equals(SOUTHWEST)) || (controlType.equals(NORTHWEST))) {
			// A corner lies half a diagonal from the center. For example, 300 m by 400 m gives
			// sqrt(22500 + 40000) = 250 m, which is then divided by the radius to get the arc
			// angle.
			double lengthMeters = Math
					.sqrt(widthMeters * widthMeters / 4.0 + heightMeters * heightMeters / 4.0);
			pathLength = Angle.fromRadians(lengthMeters / earthRadius);
		}
		return pathLength;
	}

	protected Angle computeControlPointAzimuth(String controlType, double widthMeters, double heightMeters) {
		Angle az = null;
		if (controlType.equals(NORTH)) {
			az = Angle.ZERO;
		} else if (controlType.equals(EAST)) {
			az = Angle.POS90;
		} else if (controlType.equals(SOUTH)) {
			az = Angle.POS180;
		} else if (controlType.equals(WEST)) {
			az = Angle.fromDegrees(270.0);
		} else if (controlType.equals(NORTHEAST)) {
			// atan2(width, height) measures the corner's angle clockwise from the shape's up axis.
			// For 300 m by 400 m this gives 36.87° for north-east, 143.13° for south-east,
			// -143.13° for south-west and -36.87° for north-west; the last two are normalized to
			// 216.87° and 323.13°.
			az = Angle.fromRadians(Math.atan2(widthMeters, heightMeters));
		} else if (controlType.equals(SOUTHEAST)) {
			az = Angle.fromRadians(Math.atan2(widthMeters, -heightMeters));
		} else if (controlType.equals(SOUTHWEST)) {
			az = Angle.fromRadians(Math.atan2(-widthMeters, -heightMeters));
		} else if (controlType.equals(NORTHWEST)) {
			az = Angle.fromRadians(Math.atan2(-widthMeters, heightMeters));
		}
		return (az != null) ? computeNormalizedHeading(az) : null;
	}

	protected static Angle computeNormalizedHeading(Angle heading) {
		// The remainder lies strictly between -360 and 360, so negative values are shifted up by
		// 360. For example, -36.87 becomes 323.13 and 450 becomes 90.
		double degrees = heading.degrees % 360.0;
		return Angle.fromDegrees((degrees > 360.0) ? degrees - 360.0 : (degrees < 0.0) ? 360.0 + degrees : degrees);
	}

	protected void clearControlPointSet() {
		getControlPointSet().removeAllRenderables();
	}

	protected void addControlPoint(Position vp, String key, String value) {
		ControlPointSet cpSet = getControlPointSet();
		// Each control point is created at zero altitude with the shared control point attributes
		// and this builder as owner, then tagged with its label.
		ControlPoint controlPoint = new ControlPoint(new Position(vp, 0.0), controlPointsAttributes, this, 0);
		controlPoint.setValue(key, value);
		cpSet.addRenderable(controlPoint);
	}

	protected Angle getShapeInitialHeading()
	// determine a default initial heading for the shape based on globe view
	// heading
	{
		return ewd.getView().getHeading();
	}

	public double getArea() {
		Globe globe = ewd.getModel().getGlobe();
		if (this.surfaceShape != null) {
			return ((SurfaceShape) this.surfaceShape).getArea(globe, followTerrain);
		}
		// -1 signals that no surface shape exists yet; otherwise area and perimeter come from the
		// shape on the current globe.
		return -1.0;
	}

	public double getLength() {
		Globe globe = ewd.getModel().getGlobe();
		if (this.surfaceShape != null) {
			return ((SurfaceShape) this.surfaceShape).getPerimeter(globe);
		}
		return -1.0;
	}

	@Override
	protected String getSendInfo() {
		// Nothing is sent until both heading and size exist.
		if (null == this.shapeOrientation)
			return "";
		if (null == this.shapeRectangle)
			return "";
		Globe globe = ewd.getModel().getGlobe();
		ArrayList<Position> posList = new ArrayList<Position>();
		{
			// Locations come from the rendered rectangle; without a surface shape the list stays
			// empty.
			if (null != this.surfaceShape) {
				Iterable<? extends LatLon> positions = ((SurfaceRectEx) this.surfaceShape).getLocations(globe);
				if (null != positions) {
					for (LatLon location : positions) {
						posList.add(new Position(location, 0));
					}
				}
			}
		}
		// The format "json", in any case, gives an object in which every value is written as a
		// quoted string; any other format gives a query-style string.
		if ("json".equalsIgnoreCase(this.getSendInfoFormat())) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"id\":");
			sb.append("\"");
			sb.append(this.getId());
			sb.append("\",");
			sb.append("\"layerName\":");
			sb.append("\"");
			sb.append(this.getLayerName());
			sb.append("\",");
			sb.append("\"shape\":");
			sb.append("\"");
			sb.append("Rectangle");
			sb.append("\",");
			sb.append("\"area\":");
			sb.append("\"");
			sb.append(this.getArea());
			sb.append("\",");
			sb.append("\"width\":");
			sb.append("\"");
			sb.append(this.shapeRectangle.width);
			sb.append("\",");
			sb.append("\"height\":");
			sb.append("\"");
			sb.append(this.shapeRectangle.height);
			sb.append("\",");
			sb.append("\"heading\":");
			sb.append("\"");
			sb.append(this.shapeOrientation.degrees);
			sb.append("\",");
			sb.append("\"length\":");
			sb.append("\"");
			sb.append(this.getLength());

			sb.append("\",");
			sb.append("\"positions\":[");

			// The closing bracket of the positions array is written together with the brace of the
			// last position.
			for (int i = 0; posList != null && i < posList.size(); i++) {
				Position pos = posList.get(i);
				sb.append("{");

				sb.append("\"lat\":");
				sb.append("\"");
				sb.append(pos.getLatitude().getDegrees());
				sb.append("\",");
				sb.append("\"lon\":");
				sb.append("\"");
				sb.append(pos.getLongitude().getDegrees());
				sb.append("\"");

				if (i == posList.size() - 1) {
					sb.append("}]");
				} else {
					sb.append("},");
				}
			}
			sb.append("}");
			return sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("shape=Rectangle");
			sb.append("&");
			sb.append("info=");
			// Latitude/longitude pairs are written separated by commas, leaving out the last
			// location returned. For example, five locations write pairs 0 to 3, with no comma
			// after the fourth pair.
			for (int i = 0; posList != null && i < posList.size() - 1; i++) {
				Position pos = posList.get(i);
				sb.append(pos.getLatitude().getDegrees());
				sb.append(",");
				sb.append(pos.getLongitude().getDegrees());
				// 最后一点不添加逗号
				if (i == posList.size() - 2) {
				} else {
					sb.append(",");
				}
			}
			return sb.toString();
		}
	}

	private void moveControlPoint(ControlPoint controlPoint) {
		String cpType = (String) controlPoint.getValue(CONTROL_TYPE_REGULAR_SHAPE);
		Position vp = controlPoint.getPosition();
		// The point's label decides whether the shape moves or resizes. Properties, control points
		// and shape are updated in that order because each step reads what the previous one wrote.
		updateShapeProperties(cpType, vp, null);
		updateShapeControlPoints();
		updateShape();
	}

	@Override
	public void positionMoved(PositionEvent event) {
		// Ignored until addPosition has produced both center and size; only the rubber-band corner
		// follows the pointer.
		if ((this.shapeCenterPosition == null) || (this.shapeRectangle == null))
			return;
		PickedObjectList pickList = ewd.getObjectsAtCurrentPosition();
		if (pickList == null)
			return;
		// The terrain pick supplies the surface position under the cursor, which is set at zero
		// altitude.
		PickedObject topObject = pickList.getTerrainObject();
		if (topObject == null)
			return;
		this.rubberBandTarget.setPosition(new Position(topObject.getPosition(), 0));
		moveControlPoint(this.rubberBandTarget);
		ewd.redraw();
	}

	@Override
	public void mouseDown() {
		// A press starts a new rectangle at the cursor. Movement then drags its north-east corner
		// until the release ends the drawing.
		this.addPosition();
	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent) {
		endDrawShape();
	}

	@Override
	public void doSelected(SelectEvent event) {
		if (!isEditEnable())// 禁止编辑绘制
		{
			return;
		}
		// Rollover highlights the point and, when not drawing, shows a move cursor, then falls
		// through like a drag. Actions other than rollover, drag and drag end are ignored.
		if ((event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover")) && (!this.dragger.isDragging())) {
			highLight((ControlPoint) event.getTopObject());
			if (!isDraw()) {
				this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
		} else if (!(event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Drag"))
				&& !(event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.DragEnd"))) {
			return;
		}
		// The top object is cast to ControlPoint, so events reaching here must have a control
		// point on top. The dragger moves the point first, and the shape is then rebuilt from its
		// new position.
		ControlPoint controlPoint = (ControlPoint) event.getTopObject();
		this.dragger.selected(event);
		moveControlPoint(controlPoint);
		earthApplet.getEwd().redraw();
	}

	@Override
	public String getShapeType() {
		return "rectangle";
	}

}
