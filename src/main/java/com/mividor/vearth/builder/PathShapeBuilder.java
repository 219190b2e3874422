/*
 * Builds an interactive directed path with arrowheads on the globe from mouse input, then reports
 * it to a JavaScript callback. Clicks go through addPosition, which records a point and calls
 * updateShape. Mouse moves keep a trailing preview point at index pointNum. Ctrl plus left click
 * undoes through removePosition, and a double click or right-button release ends drawing through
 * endDrawShape. The positions list and pointNum are shared by all of these and must stay in step:
 * positions holds the pointNum confirmed points plus at most one preview point. When editing is
 * enabled, dragged control points write back into positions through doSelected and
 * moveControlPoint.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.DirectedPathEx;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class PathShapeBuilder extends AbstractShapeBuilder {

	/**
	 * Holds the confirmed points, followed by at most one preview point that tracks the cursor.
	 */
	protected ArrayList<Position> positions = new ArrayList<Position>();// 所有点
	/**
	 * Number of confirmed points. It is also the index where the preview point sits, so in the
	 * flows below positions.size() is either pointNum or pointNum + 1.
	 */
	protected int pointNum = 0; // 根据点选顺序赋值

	public final static Angle DEFAULT_ARROW_ANGLE = Angle.fromDegrees(45);

	public final static double DEFAULT_ARROW_SIZE = 20;

	public final static double DEFAULT_CURVATURE = 0.5;

	public final static int DEFAULT_NUM_INTERVALS = 32;

	protected Angle arrowAngle = DEFAULT_ARROW_ANGLE;
	protected double arrowSize = DEFAULT_ARROW_SIZE;
	/**
	 * When true the path is built with arrow type 1, otherwise with type 2; the value is also
	 * passed on when drawing continues with a new path.
	 */
	protected boolean isMidLinehasHead = true;

	public PathShapeBuilder(EarthApplet earthApplet) {
		super(earthApplet);
	}

	/**
	 * Keeps the single path in step with positions. The path is created the first time there are
	 * two entries, removed from the layer when undo leaves one or none, and otherwise refreshed
	 * and made visible. E.g. the first click gives one point and no path; the first mouse move
	 * adds the preview point, the size becomes 2, and the path appears.
	 */
	@Override
	public void updateShape() {
		// 仅有1点时不画线
		// 无线时创建，有n(n>1)条时更新
		if (positions.size() >= 2 && surfaceShape == null) {
			surfaceShape = getSurfaceShape();// 创建线，有且仅有1条
		}

		// 线上的点不足2个时，删除线
		if (positions.size() <= 1 && surfaceShape != null) {
			shapeLayer.removeRenderable(surfaceShape);
			// Nulling the field lets the next update with two entries obtain a path again through
			// getSurfaceShape.
			surfaceShape = null;
		}

		// 根据点修改线
		if (surfaceShape != null) {
			((DirectedPathEx) surfaceShape).setPositions(positions);
			((DirectedPathEx) surfaceShape).setVisible(true);
		}

		// 添加提示标注
		if (positions.size() >= 2) {
			// The annotation follows the last entry, which is the preview point while the cursor
			// is moving.
			updateAnnotation(positions.get(positions.size() - 1), positions.size() - 1);
		}
	}

	/**
	 * Returns the layer's existing DirectedPathEx tagged with this builder's id, so the same path
	 * is reused; other surface shapes met with that id are removed from the layer. Otherwise it
	 * creates a new path from positions with the current style and arrow settings, tags it with
	 * the id under "SHAPE_ID_KEY" and adds it to the layer. Returns null when there is no shape
	 * layer.
	 */
	@Override
	protected DirectedPathEx getSurfaceShape() {
		if (shapeLayer == null) {
			return null;
		}
		// 根据id查找
		if (getId() != null && !"".equals(getId())) {
			for (Renderable renderable : shapeLayer.getRenderables()) {
				// If layer already has path on it, then use it
				if (renderable instanceof DirectedPathEx) {
					DirectedPathEx path = (DirectedPathEx) renderable;
					if (getId().equals(path.getValue("SHAPE_ID_KEY"))) {
						return path;
					}
				} else if (renderable instanceof SurfaceShape) {
					SurfaceShape surfaceShape = (SurfaceShape) renderable;
					if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY"))) {
						shapeLayer.removeRenderable(surfaceShape);
					}
				}
			}
		}
		// 生成
		DirectedPathEx shape = new DirectedPathEx(positions);
		shape.setAttributes(getShapeAttributes());

		shape.setArrowAngle(arrowAngle);
		shape.setMaxScreenSize(arrowSize);
		if (isMidLinehasHead) {
			shape.setArrowType(1);
		} else {
			shape.setArrowType(2);
		}

		// Terrain following, the fixed altitude mode and great-circle segments are set on each new
		// path. The id tag set below is what the lookup above matches on later calls.
		shape.setFollowTerrain(followTerrain);// 贴地
		shape.setAltitudeMode(1);
		shape.setPathType("gov.nasa.worldwind.avkey.GreatCircle");// 具有弧度
		shape.setFlag(false);
		shape.setValue("SHAPE_ID_KEY", getId());

		shapeLayer.addRenderable(shape);

		return shape;
	}

	/**
	 * 清屏
	 */
	@Override
	protected void clear() {
		// getSurfaceShape locates the path by id. If no path is found it adds a new one, which the
		// removal below takes off again. Each removal is skipped when its layer is null.
		ControlPointSet controlPointSet = getControlPointSet();
		NormalAnnotation normalAnnotation = getAnnotation();
		DirectedPathEx surfaceShape = getSurfaceShape();
		if (controlPointsLayer != null) {
			controlPointsLayer.removeRenderable(controlPointSet);
		}
		if (shapeLayer != null) {
			shapeLayer.removeRenderable(surfaceShape);
		}
		if (toolTipLayer != null) {
			toolTipLayer.removeAnnotation(normalAnnotation);
		}
	}

	/**
	 * 获取发送到js的数据串。格式为json时拼接json，否则以kvp模式拼接。
	 */
	@Override
	protected String getSendInfo() {

		// {"id":"id","layerName":"layerName","shape":"Path","positions":[{"lat":"123","lon":"123"}]}
		if ("json".equalsIgnoreCase(getSendInfoFormat())) {

			// The JSON is assembled by hand, and every value is written as a quoted string;
			// coordinates are in degrees, e.g. {"lat":"30.5","lon":"120.0"}.
			StringBuilder sb = new StringBuilder();
			sb.append("{\"id\":");
			sb.append("\"");
			sb.append(getId());
			sb.append("\"");
			sb.append(",\"layerName\":");
			sb.append("\"");
			sb.append(getLayerName());
			sb.append("\"");
			// shape
			sb.append(",\"shape\":");
			sb.append("\"");
			sb.append("Path");
			sb.append("\"");
			// positions
			sb.append(",\"positions\":[");
			// Every entry of positions is written, including the preview point if one is present.
			for (int i = 0; positions != null && i < positions.size(); i++) {
				LatLon latlon = positions.get(i);
				sb.append("{");
				// lat
				sb.append("\"lat\":");
				sb.append("\"");
				sb.append(latlon.getLatitude().getDegrees());
				sb.append("\"");
				// lon
				sb.append(",\"lon\":");
				sb.append("\"");
				sb.append(latlon.getLongitude().getDegrees());
				// 终止
				if (i == positions.size() - 1) {
					// Every point closes with "}, and the array is closed after the loop. E.g. two
					// points give [{...},{...}].
					sb.append("\"}");
				} else {
					sb.append("\"},");
				}
			}
			sb.append("]}");

			return sb.toString();

		} else {
			// shape=path&positions=lat,lon|lat,lon

			StringBuilder sb = new StringBuilder();
			// Each point is written as lat,lon followed by a separator, and the final separator is
			// cut off on return. E.g. two points give shape=path&positions=30.0,120.0|31.0,121.0.
			sb.append("shape=path");
			sb.append("&positions=");
			for (Position pos : positions) {
				sb.append(pos.getLatitude().getDegrees());
				sb.append(",");
				sb.append(pos.getLongitude().getDegrees());
				sb.append("|");
			}

			// With no points nothing follows "positions=", so the string is returned whole instead
			// of losing its last character.
			return positions.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - 1);
		}
	}

	/**
	 * 添加新点
	 */
	@Override
	public void addPosition() {

		// Returns without any change when the cursor is not over the globe.
		Position newPostion = ewd.getCurrentPosition();
		if (newPostion == null) {
			return;
		}

		// 记录到positions
		if (positions.size() == pointNum) {
			// With no preview point the click appends. Otherwise it confirms the preview by
			// overwriting index pointNum: e.g. pointNum 2 with three entries keeps three entries
			// and pointNum becomes 3.
			positions.add(newPostion);
		} else {
			positions.set(pointNum, newPostion);
		}

		pointNum++;

		// 添加控制点
		if (isEditEnable()) {

			// The control point carries its index under "VectorTools.PositionIndexKey", which
			// moveControlPoint later reads to update the right entry.
			addControlPoint(positions.get(positions.size() - 1), "VectorTools.PositionIndexKey", positions.size() - 1);
		}

		updateShape();

		earthApplet.getEwd().redraw();
	}

	/**
	 * 撤销点
	 */
	@Override
	public void removePosition() {
		// 所有点减1
		if (positions.size() == 0) {
			return;
		}

		// 最后1点移到n-1处
		if (positions.size() == pointNum + 1) {
			// When a preview point exists it is dropped first, and then the last confirmed point
			// is removed. E.g. three entries with pointNum 2 leave one entry and pointNum 1.
			positions.remove(pointNum);
		}
		// 移除最后
		positions.remove(positions.size() - 1);

		pointNum--;

		// 移除控制点
		removeControlPoint();

		updateShape();

		earthApplet.getEwd().redraw();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Moves are ignored while the cursor is off the globe and before the first click, so a
		// preview only ever trails a confirmed point.
		Position newPostion = ewd.getCurrentPosition();
		if (newPostion == null) {
			return;
		}
		if (positions.size() == 0) {
			return;
		}

		// The first move after a click appends the preview at index pointNum; later moves
		// overwrite it there.
		if (positions.size() == pointNum) {
			positions.add(newPostion);
		} else {
			positions.set(pointNum, newPostion);
		}

		updateShape();
		earthApplet.getEwd().redraw();
	}

	/**
	 * Acts only when editing is enabled. A rollover that is not part of a drag highlights the
	 * point and, once drawing is finished, shows the move cursor. It then continues into the
	 * handling below, as Drag and DragEnd do; every other action returns. The top object is taken
	 * to be a ControlPoint, which the dragger moves before its new position is copied into
	 * positions.
	 */
	@Override
	public void doSelected(SelectEvent event) {

		if (!isEditEnable()) {// 非编辑，仅画图
			return;
		}

		// 控制点上
		if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover") && !dragger.isDragging()) {
			highLight((ControlPoint) event.getTopObject());

			if (!isDraw()) {
				earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
		}
		// 无任何动作
		else if (!(event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Drag")
				|| event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.DragEnd"))) {
			return;
		}

		ControlPoint point = (ControlPoint) event.getTopObject();

		dragger.selected(event);

		moveControlPoint(point);

		// 信息标签
		if (isShowInfo()) {
			// The index stored on the control point identifies which vertex the annotation
			// describes.
			updateAnnotation(point.getPosition(), (Integer) point.getValue("VectorTools.PositionIndexKey"));
		}

		earthApplet.getEwd().redraw();
	}

	/**
	 * 移动控制点
	 * 
	 * @param point 被拖动的控制点
	 */
	protected void moveControlPoint(ControlPoint point) {
		// 图形的点
		if (point.getValue("VectorTools.PositionIndexKey") != null) {
			int index = (Integer) point.getValue("VectorTools.PositionIndexKey");
			// 矫正高程
			Position position = computeSurfacePosition(point.getPosition());
			// Keeps the dragged latitude and longitude, but takes the altitude from the surface
			// position computed for them.
			position = new Position(point.getPosition(), position.getAltitude());

			// 更新点
			positions.set(index, position);
		}

		// The shape is refreshed even when the control point had no index key.
		updateShape();
	}

	/**
	 * 获取标注显示字符串。pos：point的位置，i：在点集合中的索引
	 */
	@Override
	protected String getDisplayString(Position pos, int i) {
		// No text is supplied for path annotations.
		return "";
	}

	@Override
	public void mouseDown() {
		addPosition();
	}

	@Override
	public void doubleClick() {
		endDrawShape();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// 终止
		if (e.getButton() == MouseEvent.BUTTON3) {
			// The release first confirms the point under the cursor, then finishes the shape.
			addPosition();
			endDrawShape();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// 回退
		if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown()) {// 鼠标左键+ctrl
			removePosition();
		}
	}

	@Override
	public void endDrawShape() {

		// Ends drawing, reports the result, clears it when isClear is set, and starts another path
		// with the same style when isContinue is set.
		isDraw = false;

		// 控制鼠标光标
		surfaceShapeOption.shutdownController();
		earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		// The callback runs only when a non-blank function name is set; it receives getSendInfo in
		// the configured format.
		if (this.callFun != null && !"".equalsIgnoreCase(this.callFun.trim())) {

			// js解析信息
			System.out.println(getSendInfo());
			earthApplet.callJavascript(this.callFun, getSendInfo());
		}

		// 擦除已有绘制
		if (isClear()) {
			// 清屏
			clear();
		}

		// 继续绘制
		if (isContinue()) {
			// 图形属性
			ShapeAttributes attr = getShapeAttributes();
			// The outline style and control-point colour of this shape are read so that the next
			// path is drawn with the same look.
			Color outlineColor = attr.getOutlineMaterial().getDiffuse();
			double outlineWidth = attr.getOutlineWidth();
			double outlineOpacity = attr.getOutlineOpacity();
			int outlineStippleFactor = attr.getOutlineStippleFactor();

			// 控制点属性
			Color controlPointColor = controlPointsAttributes.getShapeColor();

			String callFun = getCallFun();

			// 未清屏时生成新id
			if (!isClear()) {
				// A fresh id is needed when the finished path stays on screen, because
				// getSurfaceShape reuses any path in the layer tagged with the current id.
				id = myGUID.createNewGuid(3);
			}
			surfaceShapeOption.drawDirectedPathShape(id, outlineColor, outlineWidth, outlineOpacity, arrowSize,
					arrowAngle.degrees, isMidLinehasHead, outlineStippleFactor, editEnable, controlPointColor,
					isClear, isContinue, layerName, callFun, getSendInfoFormat());
		}
	}

	@Override
	public String getShapeType() {
		return "path";
	}

	public Angle getArrowAngle() {
		return arrowAngle;
	}

	public void setArrowAngle(Angle arrowAngle) {
		this.arrowAngle = arrowAngle;
	}

	public double getArrowSize() {
		return arrowSize;
	}

	public void setArrowSize(double arrowSize) {
		this.arrowSize = arrowSize;
	}

	public boolean isMidLinehasHead() {
		return isMidLinehasHead;
	}

	public void setMidLinehasHead(boolean isMidLinehasHead) {
		this.isMidLinehasHead = isMidLinehasHead;
	}

}
