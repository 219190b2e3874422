/*
 * Draws flags on the globe surface from two mouse presses. The first press fixes an anchor corner,
 * mouse moves rebuild a preview in the inherited shape, and a second press at another spot turns
 * the two corners into a finished SurfacePolygon on LAYER. The listeners, addPosition,
 * replacePosition and removePosition all share the inherited positions list and startPos, which
 * hold [anchor, cursor] between presses and are emptied after each flag. A double-click or a
 * right-button release ends drawing, and disarms the builder unless isContinuous is set.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.impl.VectorGraphOption;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SurfaceFlagbuilder extends PolygonBuilder {
	
	/**
	 * Compared case-insensitively with "RectFlag" and "TriangleFlag" in addPosition and
	 * replacePosition; any other value, null included, gives the curved flag.
	 */
	private String flagType;

	/**
	 * flagType stays null with this constructor, so addPosition and replacePosition draw
	 * curved flags.
	 */
	public SurfaceFlagbuilder(WorldWindow EWD, RenderableLayer LAYER) {
		super(EWD, LAYER);
	}
	
	public SurfaceFlagbuilder(final WorldWindow EWD, final RenderableLayer LAYER,
			final Color interiorColor, final Color borderColor, String flagType, String functionName) {
		super(EWD, LAYER, interiorColor, borderColor);
		this.flagType = flagType;
		this.functionName = functionName;
		// The page function given here is told of each flag when it is made.
		isSendInfo = true;
	}

	/**
	 * Both listeners go on the window's input handler, and handled events are consumed while armed
	 * so the window's own navigation does not also act on them.
	 */
	@Override
	protected void appendMouseListener() {

		this.EWD.getInputHandler().addMouseListener(new MouseAdapter() {

			// Time and point of the previous left press, used only by isDoubleClick; starting at 0
			// and null means the first press never counts as a double-click.
			long oldTime = 0;
			Point oldPos = null;

			/** 单击一次为创建第一个点，双击一次创建最后一个点 */
			@Override
			public void mousePressed(MouseEvent e) {
				// The first press of a double-click has already run as a single press through
				// addPosition; the second one discards the unfinished corners.
				if (armed && (e.getButton() == MouseEvent.BUTTON1)) {
					if (this.isDoubleClick(e)) {
						SurfacePolygon polygon = (SurfacePolygon) shape;

						if (!isContinuous) {
							// 关闭鼠标动作
							setArmed(false);
							((Component)EWD).setCursor(null);
						}
						// Mark the event consumed so that it's not interpreted by
						// the World Window.
						e.consume();
						positions.clear();
						// 判断是否擦除图形
						if (isClear) {
							polygon.setVisible(false);
						}

					} else {
						// Ctrl-presses are left out here because mouseClicked uses Ctrl with the
						// left button to remove the last corner.
						if (armed
								&& ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0)
								&& (!e.isControlDown())) {
							active = true;
							addPosition();
						}
					}
				}
			}

			// A press counts as a double-click when it comes under 330 ms after the previous press
			// and within 1 pixel on each axis, e.g. (100,100) then (101,99) 200 ms later. The
			// stored time and point are updated on every call, so each press is compared only with
			// the one just before it.
			private boolean isDoubleClick(MouseEvent event) {
				Point newPos = event.getPoint();
				long newTime = new Date().getTime();

				boolean equalPos = false;
				boolean doubleClick = false;
				if (newTime - this.oldTime < 330) {
					if (this.oldPos != null) {
						equalPos = Math.abs(newPos.x - this.oldPos.x) <= 1
								&& Math.abs(newPos.y - this.oldPos.y) <= 1;
					}

					if (equalPos) {
						doubleClick = true;
					}
				}

				this.oldPos = newPos;
				this.oldTime = newTime;
				return doubleClick;
			}

			// The left release clears active so mouseDragged stops consuming drags; the right
			// release ends drawing as a double-click does.
			@Override
			public void mouseReleased(MouseEvent event) {
				// 转换类型
				SurfacePolygon polygon = (SurfacePolygon) shape;

				// Left button release ends the current press; right button
				// release finishes drawing.
				if (armed && (event.getButton() == MouseEvent.BUTTON1)) {
					active = false;
					event.consume();
				} else if (armed && (event.getButton() == MouseEvent.BUTTON3)) {
					if (!isContinuous) {
						// 关闭鼠标动作
						setArmed(false);
						((Component)EWD).setCursor(null);
					}
					// Mark the event consumed so that it's not interpreted by the World
					// Window.
					event.consume();
					positions.clear();
					// 判断是否擦除图形
					if (isClear) {
						polygon.setVisible(false);
					}
				}
				// 判断是否擦除图形
				if (isClear && !positions.isEmpty()) {
					polygon.setVisible(true);
				}
			}

			@Override
			public void mouseClicked(MouseEvent event) {
				// Remove the last position only if the builder is armed AND the
				// left mouse button has been clicked AND the control key is down.
				if (armed && (event.getButton() == MouseEvent.BUTTON1)
						&& (event.isControlDown())) {
					removePosition();
				}
				// Mark the events consumed so they're not interpreted by the
				// World Window.
				if (armed) {
					event.consume();
				}
			}
		});
		// Consume left-button drags while drawing; mouse moves update the
		// preview of the flag.
		this.EWD.getInputHandler().addMouseMotionListener(
				new MouseMotionAdapter() {

					@Override
					public void mouseDragged(MouseEvent event) {
						if (armed
								&& ((event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0)
								&& active) {
							event.consume();
						}
					}

					@Override
					public void mouseMoved(MouseEvent event) {
						if (armed) {
							// There are two entries only after the first press, so moves before
							// the anchor is set are just consumed.
							if (positions.size() >= 2) {
								replacePosition();
							}
							event.consume();
						}
					}
				});
	}
	
	/**
	 * The pole runs along the smaller longitude from the higher latitude to the lower, and the
	 * triangle points to the larger longitude at the middle latitude; left holds the lower
	 * latitude. For (lat,lon) corners (10,20) and (30,40) the list is (30,20), (20,20), (10,20),
	 * (20,20), (20,40).
	 */
	private ArrayList<LatLon> getTriangleFlagDots(List<LatLon> points) {
		ArrayList<LatLon> positionList = new ArrayList<LatLon>();
		if (points.size() == 2 && !LatLon.equals(points.get(0), points.get(1))) {
			Angle topLat;
			Angle left;
			Angle right;
			
			left = points.get(1).getLatitude().degrees -
					points.get(0).getLatitude().degrees > 0 ? points.get(0).getLatitude() : points.get(1).getLatitude();
			right = points.get(1).getLongitude().degrees -
					points.get(0).getLongitude().degrees > 0 ? points.get(0).getLongitude() : points.get(1).getLongitude();
			LatLon p1 = new LatLon(left, right);
			
			topLat = points.get(1).getLatitude().degrees -
					points.get(0).getLatitude().degrees > 0 ? points.get(1).getLatitude() : points.get(0).getLatitude();
			LatLon p2 = new LatLon(topLat, right);
			
			Angle midLat = Angle.fromDegrees((topLat.degrees + left.degrees) / 2);
			LatLon p3 = new LatLon(midLat, right);
			
			right = points.get(1).getLongitude().degrees -
					points.get(0).getLongitude().degrees > 0 ? points.get(1).getLongitude() : points.get(0).getLongitude();
			LatLon p4 = new LatLon(midLat, right);
			
			positionList.add(p2);
			positionList.add(p3);
			positionList.add(p1);
			
			positionList.add(p3);
			positionList.add(p4);
		}
		return positionList;
	}
	
	/**
	 * Same pole as the triangle flag, but the cloth is a rectangle from the middle latitude to the
	 * top; for (10,20) and (30,40) the list ends (20,20), (20,40), (30,40).
	 */
	private ArrayList<Position> getRectFlagDots(List<LatLon> points) {
		ArrayList<Position> positionList = new ArrayList<Position>();
		if (points.size() == 2 && !LatLon.equals(points.get(0), points.get(1))) {
			Angle topLat;
			Angle left;
			Angle right;
			
			left = points.get(1).getLatitude().degrees -
					points.get(0).getLatitude().degrees > 0 ? points.get(0).getLatitude() : points.get(1).getLatitude();
			right = points.get(1).getLongitude().degrees -
					points.get(0).getLongitude().degrees > 0 ? points.get(0).getLongitude() : points.get(1).getLongitude();
			Position p1 = new Position(new LatLon(left, right), 0);
			
			topLat = points.get(1).getLatitude().degrees -
					points.get(0).getLatitude().degrees > 0 ? points.get(1).getLatitude() : points.get(0).getLatitude();
			Position p2 = new Position(new LatLon(topLat, right), 0);
			
			Angle midLat = Angle.fromDegrees((topLat.degrees + left.degrees) / 2);
			Position p3 = new Position(new LatLon(midLat, right), 0);
			
			right = points.get(1).getLongitude().degrees -
					points.get(0).getLongitude().degrees > 0 ? points.get(1).getLongitude() : points.get(0).getLongitude();
			Position p4 = new Position(new LatLon(midLat, right), 0);
			Position p5 = new Position(new LatLon(topLat, right), 0);
			
			positionList.add(p2);
			positionList.add(p3);
			positionList.add(p1);
			
			positionList.add(p3);
			positionList.add(p4);
			positionList.add(p5);
		}
		return positionList;
	}
	
	/**
	 * The top edge p2 to p5 and the lower cloth edge p3 to p4 each get two control points from
	 * getThirdPoint, scaled by midLength, and go to getBezierPoints as four-point lists. The ring
	 * starts at the pole foot p1, follows the top curve, runs back along the reversed lower curve
	 * and repeats its first point to close.
	 */
	private List<LatLon> getCurveFlagDots(ArrayList<LatLon> points) {
		/**
		 * 旗面上下两边利用贝塞尔曲线拟合
		 */
		ArrayList<LatLon> positionList = new ArrayList<LatLon>();
		if (points.size() == 2 && !LatLon.equals(points.get(0), points.get(1))) {
			Angle topLat;
			Angle left;
			Angle right;
			
			left = points.get(1).getLatitude().degrees -
					points.get(0).getLatitude().degrees > 0 ? points.get(0).getLatitude() : points.get(1).getLatitude();
			right = points.get(1).getLongitude().degrees -
					points.get(0).getLongitude().degrees > 0 ? points.get(0).getLongitude() : points.get(1).getLongitude();
			Position p1 = new Position(new LatLon(left, right), 0);
			
			topLat = points.get(1).getLatitude().degrees -
					points.get(0).getLatitude().degrees > 0 ? points.get(1).getLatitude() : points.get(0).getLatitude();
			LatLon p2 = new LatLon(topLat, right);
			
			Angle midLat = Angle.fromDegrees((topLat.degrees + left.degrees) / 2);
			LatLon p3 = new LatLon(midLat, right);
			
			right = points.get(1).getLongitude().degrees -
					points.get(0).getLongitude().degrees > 0 ? points.get(1).getLongitude() : points.get(0).getLongitude();
			LatLon p4 = new LatLon(midLat, right);
			LatLon p5 = new LatLon(topLat, right);
			
			double midLength = CurveLineUtil.computeDistance(p5.getLatitude().degrees,
					p5.getLongitude().degrees, p2.getLatitude().degrees,
					p2.getLongitude().degrees);
			
			double length = midLength / 2.0;
			
			// 4.71238898038469 为 270° 的弧度
			// 上边的控制点
			LatLon tx1 = CurveLineUtil.getThirdPoint(p2,
					CurveLineUtil.getThirdPoint(p5, p2, 0, midLength / 4.0, "left"), 4.71238898038469, length,
					"right");
			LatLon tx2 = CurveLineUtil.getThirdPoint(p2,
					CurveLineUtil.getThirdPoint(p5, p2, 0, length / 4.0 * 3.0, "left"), 4.71238898038469,
					midLength, "left");
			// 下边的控制点
			LatLon tx3 = CurveLineUtil.getThirdPoint(p3,
					CurveLineUtil.getThirdPoint(p4, p3, 0, length / 4.0, "left"), 4.71238898038469, midLength,
					"right");
			LatLon tx4 = CurveLineUtil.getThirdPoint(p3,
					CurveLineUtil.getThirdPoint(p4, p3, 0, length / 4.0 * 3.0, "left"), 4.71238898038469,
					midLength, "left");
			
			positionList.add(p2);
			positionList.add(tx1);
			positionList.add(tx2);
			positionList.add(p5);
			List<LatLon> ppr = CurveLineUtil.getBezierPoints(positionList);
			
			ArrayList<LatLon> pl = new ArrayList<LatLon>();
			pl.add(p3);
			pl.add(tx3);
			pl.add(tx4);
			pl.add(p4);
			List<LatLon> ppl = CurveLineUtil.getBezierPoints(pl);
			
			positionList.clear();
			positionList.add(p1);
			positionList.addAll(ppr);
			
			Collections.reverse(ppl);
			positionList.addAll(ppl);
			positionList.add(positionList.get(0));
		}
		return positionList;
	}

	/**
	 * From an empty list the first press adds the cursor and startPos, the same point, giving [p,
	 * p], so nothing is built yet. mouseMoved then replaces the second entry, and the next press
	 * builds the flag. Nothing happens when the cursor has no globe position.
	 */
	private void addPosition() {
		if (EWD.getCurrentPosition() == null) {
			return;
		}

		Position pos = EWD.getCurrentPosition();
		LatLon latLon = new LatLon(pos.getLatitude(), pos.getLongitude());

		if (positions.size() < 2) {
			positions.add(latLon);
			if (positions.size() == 1) {
				startPos = latLon;
			}
			positions.add(startPos);
		}
		
		if (positions.size() == 2) {
			// Returns with the list kept, so a second press without moving the mouse neither
			// finishes nor cancels the flag.
			if (LatLon.equals(positions.get(0), positions.get(1))) return;
			
			ShapeAttributes attrs = new BasicShapeAttributes();
			SurfacePolygon sg = new SurfacePolygon();
			attrs.setInteriorMaterial(new Material(interiorColor));
			attrs.setOutlineMaterial(new Material(borderColor));

			attrs.setInteriorOpacity(opacity);

			sg.setAttributes(attrs);
			// This dispatch matches the one in replacePosition, so the finished flag has the same
			// outline as the preview.
			if ("RectFlag".equalsIgnoreCase(flagType)) {
				sg.setLocations(getRectFlagDots(positions));
			} else if ("TriangleFlag".equalsIgnoreCase(flagType)) {
				sg.setLocations(getTriangleFlagDots(positions));
			} else {
				sg.setLocations(getCurveFlagDots(positions));
			}
			
			// Besides LAYER, the flag goes into VectorGraphOption.tempRenderableList, a static
			// list reachable outside this builder.
			LAYER.addRenderable(sg);
			// 将当前绘制结果添加到图形列表中
			VectorGraphOption.tempRenderableList.add(sg);
			//将匹配图像信息发送到目标方法参数中
			if (isSendInfo)
				sendInfo();

			// Update the globe info text
			buildGraphInfoText();

			// 重绘地球
			EWD.redraw();
			// Clearing restarts the two-press cycle for the next flag. The preview empties, so the
			// flag stands once, as sg.
			positions.clear();
			((SurfacePolygon) shape).setLocations(new ArrayList<LatLon>());
		}

	}

	/**
	 * The preview becomes the remaining raw corners closed back to startPos. startPos is appended
	 * only for the setLocations call and then removed, so positions ends one entry shorter.
	 */
	private void removePosition() {
		if (positions.size() == 0) {
			return;
		}

		positions.remove(positions.size() - 1);
		positions.add(startPos);
		((SurfacePolygon) shape).setLocations(positions);
		positions.remove(positions.size() - 1);

		// Update the globe info text
		buildGraphInfoText();

		// 重绘地球
		EWD.redraw();
	}

	/**
	 * mouseMoved calls this only with at least two entries; the cursor takes the last slot and the
	 * preview outline is rebuilt, so the shape follows the mouse until the second press.
	 */
	private void replacePosition() {
		if (EWD.getCurrentPosition() == null) {
			return;
		}

		Position pos = EWD.getCurrentPosition();
		LatLon latLon = new LatLon(pos.getLatitude(), pos.getLongitude());
		// 用当前位置替换最后一个点
		int size = positions.size() - 1;
		size = size < 0 ? 0 : size;
		positions.set(size, latLon);

		if ("RectFlag".equalsIgnoreCase(flagType)) {
			((SurfacePolygon) shape).setLocations(getRectFlagDots(positions));
		} else if ("TriangleFlag".equalsIgnoreCase(flagType)) {
			((SurfacePolygon) shape).setLocations(getTriangleFlagDots(positions));
		} else {
			((SurfacePolygon) shape).setLocations(getCurveFlagDots(positions));
		}
		// Update the globe info text
		buildGraphInfoText();

		// 重绘地球
		EWD.redraw();
	}
}
