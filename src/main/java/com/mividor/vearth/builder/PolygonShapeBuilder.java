/*
 * Builds an interactive surface polygon on the globe from mouse clicks, shows its area and
 * perimeter or its volume in an annotation, and reports it to a JavaScript callback. Point
 * handling matches the path builder: addPosition confirms points, mouseMoved keeps a preview point
 * at index pointNum, removePosition undoes, and updateShape keeps one SurfacePolygonEx in step
 * with positions. Measurements read the live polygon, so getArea and getLength give -1 until it
 * exists, that is until positions holds two entries. When editing is enabled, dragged control
 * points write back into positions.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.SurfacePolygonEx;
import com.mividor.vearth.util.measure.VolumeMeasurer;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class PolygonShapeBuilder extends AbstractShapeBuilder {

	/**
	 * Holds the confirmed points followed by at most one preview point; pointNum is the index of
	 * the preview.
	 */
	protected ArrayList<Position> positions = new ArrayList<Position>();// 构成多边形的所有点，索引0开始
	protected int pointNum = 0; // 已确定的点数

	/**
	 * When set, getDisplayString shows the volume instead of the area and perimeter.
	 */
	protected boolean isScaleVolume = false;
	/**
	 * A positive height makes getVolume use area times height; zero or a negative value uses the
	 * terrain-based measurer.
	 */
	protected double height = 0.0;

	public PolygonShapeBuilder(EarthApplet earthApplet) {
		super(earthApplet);
	}

	/**
	 * 添加新点
	 */
	@Override
	public void addPosition() {

		// Returns when the cursor is not over the globe.
		Position newPostion = ewd.getCurrentPosition();
		if (newPostion == null) {
			return;
		}

		// 记录到positions
		if (positions.size() == pointNum) {
			// Appends when there is no preview point; otherwise it confirms the preview in place
			// at index pointNum.
			positions.add(newPostion);
		} else {
			positions.set(pointNum, newPostion);
		}

		pointNum++;

		// 添加控制点
		if (isEditEnable()) {
			// The stored index lets moveControlPoint write a dragged vertex back to the right
			// entry.
			addControlPoint(positions.get(positions.size() - 1), "VectorTools.PositionIndexKey", positions.size() - 1);
		}

		updateShape();

		earthApplet.getEwd().redraw();
	}

	/**
	 * Creates the polygon once two entries exist, removes it and clears the field when one or none
	 * remain, and otherwise refreshes its locations. Unlike the path builder, the annotation is
	 * updated from the first point on.
	 */
	@Override
	public void updateShape() {
		// 至少2点时创建多边形
		if (positions.size() >= 2 && surfaceShape == null) {
			surfaceShape = getSurfaceShape();
		}

		// 多边形上的点不足2个时，删除
		if (positions.size() <= 1 && surfaceShape != null) {
			shapeLayer.removeRenderable(surfaceShape);
			surfaceShape = null;
		}

		// 根据点修改多边形
		if (surfaceShape != null) {
			((SurfacePolygonEx) surfaceShape).setLocations(positions);
			((SurfacePolygonEx) surfaceShape).setVisible(true);
		}

		// 添加提示标注
		if (positions.size() >= 1) {
			updateAnnotation(positions.get(positions.size() - 1), positions.size() - 1);
		}
	}

	/**
	 * Reuses the SurfacePolygonEx in the layer tagged with this builder's id; polylines and other
	 * surface shapes met with that id are removed from the layer. Otherwise a new polygon with the
	 * current attributes is created, tagged with the id under "SHAPE_ID_KEY" and added. Returns
	 * null when there is no shape layer.
	 */
	@Override
	protected SurfaceShape getSurfaceShape() {
		if (shapeLayer == null) {
			return null;
		}
		// 根据id查找
		if (getId() != null && !"".equals(getId())) {
			for (Renderable renderable : shapeLayer.getRenderables()) {
				// 图层中已有同id的多边形时直接使用
				if (renderable instanceof SurfacePolygonEx) {
					SurfaceShape surfaceShape = (SurfaceShape) renderable;
					if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY"))) {
						return surfaceShape;
					}
				} else if (renderable instanceof Polyline) {
					Polyline polyline = (Polyline) renderable;
					if (getId().equals(polyline.getValue("SHAPE_ID_KEY"))) {
						shapeLayer.removeRenderable(renderable);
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
		SurfaceShape shape = new SurfacePolygonEx(positions);
		shape.setAttributes(getShapeAttributes());
		shape.setValue("SHAPE_ID_KEY", getId());
		shapeLayer.addRenderable(shape);

		return shape;
	}

	/**
	 * Acts only when editing is enabled. A rollover outside a drag highlights the point and shows
	 * the move cursor once drawing is finished. Rollovers, Drag and DragEnd then go on to the
	 * dragger and the vertex update, and all other actions return.
	 */
	@Override
	public void doSelected(SelectEvent event) {

		if (!isEditEnable()) {// 非编辑，仅画图
			return;
		}

		// 控制点上
		if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover") && !dragger.isDragging()) {

			if (!isDraw()) {// 完毕且可编辑时，可拖动修改
				highLight((ControlPoint) event.getTopObject());
				earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
		} else
		// 无任何动作
		if (!(event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Drag")
				|| event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.DragEnd"))) {
			return;
		}

		ControlPoint point = (ControlPoint) event.getTopObject();

		dragger.selected(event);

		moveControlPoint(point);

		// 信息标签
		if (isShowInfo()) {
			// Shows the measurements against the index of the dragged vertex.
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
			// Keeps the dragged latitude and longitude, with the altitude of the computed surface
			// position.
			position = new Position(point.getPosition(), position.getAltitude());

			// 更新点
			positions.set(index, position);
		}

		// Refreshing the polygon also changes what later getArea and getLength calls return.
		updateShape();
	}

	/**
	 * The JSON carries the id, the layer name, the area in square metres and the perimeter in
	 * metres, then every entry of positions, all as quoted strings; area and length are -1 before
	 * the polygon exists. The other format lists lat,lon pairs in degrees, separated by |.
	 */
	@Override
	protected String getSendInfo() {
		// {"id":"id","layerName":"layerName","shape":"Polygon","area":"123","length":"123"
		// ,"positions":[{"lat":"123","lon":"123"}]}
		if ("json".equalsIgnoreCase(getSendInfoFormat())) {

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
			sb.append("Polygon");
			sb.append("\"");
			// area
			sb.append(",\"area\":");
			sb.append("\"");
			sb.append(getArea());
			sb.append("\"");
			// length
			sb.append(",\"length\":");
			sb.append("\"");
			sb.append(getLength());
			sb.append("\"");
			// positions
			sb.append(",\"positions\":[");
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
					sb.append("\"}");
				} else {
					sb.append("\"},");
				}
			}
			sb.append("]}");

			return sb.toString();

		} else {
			// shape=Polygon&positions=lat,lon|lat,lon

			StringBuilder sb = new StringBuilder();
			sb.append("shape=Polygon");
			sb.append("&positions=");
			for (Position pos : positions) {
				sb.append(pos.getLatitude().getDegrees());
				sb.append(",");
				sb.append(pos.getLongitude().getDegrees());
				sb.append("|");
			}

			// An empty list leaves nothing to trim after "positions=".
			return positions.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - 1);
		}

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
			// A preview point is dropped first, then the last confirmed point is removed. E.g.
			// four entries with pointNum 3 leave two entries and pointNum 2.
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

		Position newPostion = ewd.getCurrentPosition();
		if (newPostion == null) {
			return;
		}
		// Moves do nothing before the first click.
		if (positions.size() == 0) {
			return;
		}
		// 实时更新移动点的位置
		if (positions.size() == pointNum) {
			// The first move after a click appends the preview; later moves overwrite it at
			// pointNum.
			positions.add(newPostion);
		} else {
			positions.set(pointNum, newPostion);
		}

		updateShape();
		earthApplet.getEwd().redraw();
	}

	/**
	 * 获取标注显示字符串。pos：point的位置，i：在点集合中的索引
	 */
	@Override
	protected String getDisplayString(Position pos, int i) {
		// Shows area and perimeter by default, or the volume when isScaleVolume is set.
		StringBuilder sb = new StringBuilder();

		if (!isScaleVolume) {// 面积和周长
			// Metres are scaled to kilometres (square metres times 1e-6, metres times 0.001) and
			// formatted with digit grouping and three decimals; trim drops the padding to width
			// 12. E.g. an area of 2,500,000 m² becomes 2.500 km², and a perimeter of 12,345,678 m
			// becomes 12,345.678 km.
			final String areaStr = String.format("%,12.3f %s", getArea() * 1e-06, "km\u00b2");// km^2
			final String perimeterStr = String.format("%,12.3f %s", (getLength() * 0.001), "km");

			sb.append("面积：" + areaStr.trim() + "<br>");
			sb.append("周长：" + perimeterStr.trim());
		} else {// 体积
			// Cubic metres times 1e-9 give cubic kilometres, e.g. 3,000,000,000 m³ becomes 3.000
			// km³.
			final String volStr = String.format("%,12.3f %s", getVolume() * 1e-09, "km\u00b3");// km^3

			sb.append("体积：" + volStr.trim());
		}

		return sb.toString();
	}

	/**
	 * 获取多边形面积
	 *
	 * @return 返回面积 m^2
	 */
	public double getArea() {
		// The area comes from the live polygon on the model's globe, with followTerrain passed
		// through; -1 means no polygon exists yet.
		Globe globe = ewd.getModel().getGlobe();
		if (surfaceShape != null) {
			return ((SurfaceShape) surfaceShape).getArea(globe, followTerrain);
		}
		return -1;
	}

	/**
	 * 获取多边形周长
	 *
	 * @return 返回长度 m
	 */
	public double getLength() {
		// The perimeter likewise reads the live polygon, with -1 when none exists.
		Globe globe = ewd.getModel().getGlobe();
		if (surfaceShape != null) {
			return ((SurfaceShape) surfaceShape).getPerimeter(globe);
		}
		return -1;
	}

	/**
	 * 获取多边形体积
	 *
	 * @return 返回体积 m^3
	 */
	public double getVolume() {
		double volume = 0;
		// 有高度时按面积乘高度计算
		if (height > 0) {
			// E.g. a height of 100 and an area of 2,500,000 m² give 250,000,000 m³.
			volume = getArea() * height;
		}
		// 否则由VolumeMeasurer按地形计算
		else {
			// This branch uses the view's globe and measures from the raw positions, including any
			// preview point.
			Globe globe = ewd.getView().getGlobe();
			VolumeMeasurer measurer = new VolumeMeasurer();
			measurer.setPositions(positions);
			volume = measurer.getVolume(globe);
		}
		return volume;
	}

	// ////////////////////////////////////////////////////////////
	// 鼠标响应事件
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
			// The release confirms the point under the cursor and then finishes the polygon.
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
	public String getShapeType() {
		return "polygon";
	}

	public boolean isScaleVolume() {
		return isScaleVolume;
	}

	public void setScaleVolume(boolean isScaleVolume) {
		this.isScaleVolume = isScaleVolume;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}
}
