/*
 * Builds a swallow-tailed arrow polygon on the globe from mouse input: left presses add control
 * points, mouse moves drag the last point as the arrow tip, and a double-click or a right-button
 * release ends the drawing. Each change rebuilds the outline through getArrowPos, which joins the
 * tail corners, the Bezier-smoothed body sides and a five-point head into one ring that is set on
 * the inherited SurfacePolygon. The listeners and the geometry helpers share the positions list
 * and startPos. The helpers treat the last entry of positions as the tip and the first as the
 * tail. The factor fields scale head, neck and tail sizes as fractions of the whole path length.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.impl.VectorGraphOption;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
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

/**
 * Drawing state lives in inherited fields such as positions, startPos, shape, armed and active;
 * the fields below only set the outline's proportions.
 */
public class SurfaceArrowBuilder extends PolygonBuilder {

	// 燕首占燕尾长度
	protected double headHeightFactor = 0.15;
	// 燕首宽度占箭头整个宽度
	protected double headWidthFactor = 0.4;
	// 燕江高度占燕首高度
	protected double neckHeightFactor = 0.75;
	// 燕江宽度占箭头燕尾长度的比例
	protected double neckWidthFactor = 0.1;
	// 箭尾占箭头整个长度的比例
	protected double tailWidthFactor = 0.1;
	// 箭尾是否给个缺口
	protected boolean hasSwallowTail = true;
	
	/**
	 * Sets how deep the tail notch is, as a fraction of the tail offset d in getArrowTailPoints;
	 * it is used only when hasSwallowTail is true.
	 */
	protected double swallowTailFactor = 0.5;

	public SurfaceArrowBuilder(WorldWindow eWD, RenderableLayer layer) {
		super(eWD, layer);
	}
	
	public SurfaceArrowBuilder(WorldWindowGLCanvas eWD, RenderableLayer layer,
			Color interiorColor, Color borderColor, double headHeightFactor,
			double headWidthFactor, double neckHeightFactor,
			double neckWidthFactor, double tailWidthFactor, double swallowTailFactor,
			boolean hasSwallowTail, String functionType) {
		super(eWD, layer, null, interiorColor, borderColor);
		// A factor argument of exactly -1 keeps the field's default, so callers can override only
		// some factors; hasSwallowTail has no such sentinel and is always taken from the argument.
		this.headHeightFactor = headHeightFactor == -1 ? this.headHeightFactor
				: headHeightFactor;
		this.headWidthFactor = headWidthFactor == -1 ? this.headWidthFactor
				: headWidthFactor;
		this.neckHeightFactor = neckHeightFactor == -1 ? this.neckHeightFactor
				: neckHeightFactor;
		this.neckWidthFactor = neckWidthFactor == -1 ? this.neckWidthFactor
				: neckWidthFactor;
		this.tailWidthFactor = tailWidthFactor == -1 ? this.tailWidthFactor
				: tailWidthFactor;
		this.swallowTailFactor = swallowTailFactor == -1 ? this.swallowTailFactor
				: swallowTailFactor;
		this.hasSwallowTail = hasSwallowTail;
		this.functionName = functionType;
		// The page function given here is told of the finished arrow.
		isSendInfo = true;
		//不连续绘制,即绘制完本次图形后,自动关闭绘图模式
		isContinuous = false;
	}

	@SuppressWarnings("unused")
	@Override
	protected void appendMouseListener() {
		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			// Time and screen point of the previous left press, kept for isDoubleClick.
			long oldTime = 0;
			Point oldPos = null;

			public void mousePressed(MouseEvent event) {
				// 点击鼠标左键
				if (armed && event.getButton() == MouseEvent.BUTTON1) {
					boolean eventDoubleClick = this.isDoubleClick(event);
					// Have we just finish a 'stroke'?
					if (eventDoubleClick) {
						// Finishes the arrow: it is reported if enabled, disarmed and recorded
						// when drawing is one-shot, and the points are cleared so the next press
						// starts a new arrow.
						SurfacePolygon shape = (SurfacePolygon) SurfaceArrowBuilder.this.shape;
						if(isSendInfo) {
							sendInfo();
						}
						// 不需要连续绘制时,自动关闭绘图模式
						if (!isContinuous) {
							setArmed(false);
							VectorGraphOption.tempRenderableList.add(SurfaceArrowBuilder.this.shape);
							((Component) EWD).setCursor(null);
						}
						event.consume();

						positions.clear();

						if (isClear)
							shape.setVisible(false);
					} else if (armed
							&& (event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0
							&& !event.isControlDown()) {
						active = true;
						// The first press goes through addPosition, which also sets startPos. Once
						// mouseMoved has added a second point, each press fixes the current tip by
						// appending a new point, and later moves drag that point.
						if (positions.size() > 1) {
							replacePosition(true);
						} else {
							addPosition();
						}
					}
				}
			}

			private boolean isDoubleClick(MouseEvent event) {
				int douTimes = 0;
				Point pos = event.getPoint();
				boolean eventDoubleClick = false;
				long curTime = (new Date()).getTime();
				long dt = curTime - oldTime;
				// Example: presses 200 ms apart at (100,50) and (101,50) count as a double-click,
				// but presses 400 ms apart or 2 pixels away do not. The stored time and point are
				// updated on every press, so each press is compared only with the one before it.
				if (dt < 330) {
					if (oldPos != null && Math.abs(pos.x - oldPos.x) <= 1 && Math.abs(pos.y - oldPos.y) <= 1) {
						douTimes = douTimes + 1;
						eventDoubleClick = true;
					}
				}
				oldPos = pos;
				oldTime = curTime;
				return eventDoubleClick;
			}

			@Override
			public void mouseReleased(MouseEvent event) {

				SurfacePolygon shape = (SurfacePolygon) SurfaceArrowBuilder.this.shape;

				// 点击鼠标左键
				if (armed && event.getButton() == MouseEvent.BUTTON1) {
					// No longer painting.
					active = false;
					event.consume();
				} else if (armed && event.getButton() == MouseEvent.BUTTON3) {
					// A right-button release finishes the arrow the same way a double-click does
					// in mousePressed.
					if(isSendInfo) {
						sendInfo();
					}
					if (!isContinuous) {
						setArmed(false);
						VectorGraphOption.tempRenderableList.add(SurfaceArrowBuilder.this.shape);
						((Component) EWD).setCursor(null);
					}
					event.consume();

					positions.clear();

					if (isClear)
						shape.setVisible(false);
				}

				// Shows the shape again once a new arrow has points, after isClear hid it at the
				// end of the previous arrow.
				if (isClear && positions.size() > 0) {
					shape.setVisible(true);
				}

			}

			@Override
			public void mouseClicked(MouseEvent event) {
				if (armed && event.getButton() == MouseEvent.BUTTON1
						&& event.isControlDown()) {
					removePosition();
				}
				// Clicks are consumed only while the builder is armed.
				if (armed)
					event.consume();
			}
		});

		EWD.getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent event) {
				if (armed
						&& (event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0
						&& active) {
					// We're painting a stroke.
					// Prevent panning with the mouse--capture the event.
					event.consume();
				}
			}

			public void mouseMoved(MouseEvent event) {
				// track the mouse
				if (armed) {
					// After the first press, the first move adds a second point via addPosition.
					// Every move then overwrites the last point with the cursor position, so the
					// tip follows the mouse.
					if (positions.size() >= 1) {
						if (positions.size() == 1) {
							addPosition();
						}
						replacePosition(false);
					}

					event.consume();
				}
			}
		});
	}

	private void addPosition() {
		// Returns without any change when the cursor is not over the globe.
		if (EWD.getCurrentPosition() == null)
			return;

		// add a new position and update the array
		Position currentPos = EWD.getCurrentPosition();
		LatLon newPosition = new LatLon(currentPos.getLatitude(),
				currentPos.getLongitude());
		positions.add(newPosition);
		if (positions.size() == 1) {
			startPos = newPosition;
		}
		// startPos is appended only for the outline computation and is removed again below, so
		// positions keeps just the clicked points. On the first press the path is [p, p], which
		// has zero length.
		positions.add(startPos);
		List<LatLon> polyPositions = getArrowPos();
		// 绘制面
		SurfacePolygon shape = (SurfacePolygon) this.shape;
		ShapeAttributes attrs = shape.getAttributes();

		// Colours and opacity are applied only here; replacePosition only updates the locations.
		attrs.setInteriorMaterial(new Material(interiorColor));
		attrs.setOutlineMaterial(new Material(borderColor));
		attrs.setInteriorOpacity(opacity);

		shape.setAttributes(attrs);
		shape.setLocations(polyPositions);
		positions.remove(positions.size() - 1);
		// 标注
		buildGraphInfoText();

		EWD.redraw();
	}

	private void replacePosition(boolean isAppend) {
		if(EWD.getCurrentPosition() == null)
			return;
		
		// replace the current position and update the array
		
		Position currentPos = EWD.getCurrentPosition();
		LatLon newPosition = new LatLon(currentPos.getLatitude(), currentPos.getLongitude());
		
		// With isAppend false the last point is overwritten; callers reach that branch only when
		// at least one point exists.
		int posNum = positions.size() - 1;
		posNum = posNum < 0 ? 0 : posNum;
		
		if (isAppend) {
			positions.add(newPosition);
		} else {
			positions.set(posNum, newPosition);	
		}
		List<LatLon> polyPositions = getArrowPos();
		
		((SurfacePolygon)shape).setLocations(polyPositions);
		
		//标注
		buildGraphInfoText();
		
		EWD.redraw();
	}
	
	//获取燕尾坐标点
	private List<LatLon> getArrowPos() {
		List<LatLon> headPoints = getArrowHeadPoints(positions, headHeightFactor, headWidthFactor,
				neckHeightFactor, neckWidthFactor);
		// Index 4 is the neck point built with "left" and index 0 the one built with "right";
		// getArrowBodyPoints uses half their spacing as the body width where the body meets the
		// head.
		LatLon arrowHeadRightPoint = headPoints.get(4);
		LatLon arrowHeadLeftPoint = headPoints.get(0);
		List<LatLon> bodyPoints = getArrowBodyPoints(positions,
				arrowHeadRightPoint, arrowHeadLeftPoint,
				tailWidthFactor,
				1, 1);
		LatLon swallowTailMilldPoint = null, swallowTailRightPoint = null, swallowTailLeftPoint = null;
		List<LatLon> tailPoints = getArrowTailPoints(positions, tailWidthFactor,
				hasSwallowTail, swallowTailFactor);
		swallowTailRightPoint = tailPoints.get(0);
		// The middle is element 1 in both cases. Without a swallow tail the list has two entries,
		// so the middle and left points are the same corner and the tail closes with a straight
		// edge.
		swallowTailMilldPoint = tailPoints.size() == 3 ? tailPoints.get(1) : tailPoints.get(1);
		swallowTailLeftPoint = tailPoints.size() == 3 ? tailPoints.get(2) : tailPoints.get(1);

		int size = bodyPoints.size();
		List<LatLon> rightPoints = new ArrayList<LatLon>();
		List<LatLon> leftPoints = new ArrayList<LatLon>();
		try {
			// bodyPoints holds all right offsets followed by all left offsets, one of each per
			// interior vertex, so splitting at size/2 (integer division) separates the two sides.
			// With only two points there are no interior vertices, and each side holds only its
			// neck point and tail point.
			for (int i = 0; i < (int) Math.ceil(size / 2); i++) {
				rightPoints.add(bodyPoints.get(i));
				leftPoints
						.add(bodyPoints.get((int) Math.ceil(size / 2) + i));
			}
		} catch (Exception e) {
		}
		// Each side is built tail-to-neck and then reversed after its neck point is added, so it
		// runs from the neck to the tail before the tail corner is appended.
		rightPoints.add(arrowHeadLeftPoint);
		leftPoints.add(arrowHeadRightPoint);
		Collections.reverse(rightPoints);
		rightPoints.add(swallowTailRightPoint);
		Collections.reverse(leftPoints);
		leftPoints.add(swallowTailLeftPoint);

		// 将各点构造成曲线
		List<LatLon> posRightPoints = CurveLineUtil
				.getBezierPoints(rightPoints);
		List<LatLon> posLeftPoints = CurveLineUtil
				.getBezierPoints(leftPoints);
		// 将箭尾补齐
		if (swallowTailMilldPoint != null) {
			posRightPoints.add(swallowTailMilldPoint);
			posLeftPoints.add(swallowTailMilldPoint);
		}
		// 反向排序
		Collections.reverse(posRightPoints);
		posRightPoints.addAll(headPoints);
		posRightPoints.addAll(posLeftPoints);

		return posRightPoints;
	}
	
	private ArrayList<LatLon> getArrowTailPoints(
			ArrayList<LatLon> lineLatLons, double tailWidthFactor,
			boolean hasSwallowTail, double swallowTailFactor) {

		// With fewer than two points the input list itself is returned.
		if (lineLatLons.size() < 2) {
			return lineLatLons;
		}

		// 按箭尾比例取得总距离的一部分
		double d = CurveLineUtil.wholeDistance(lineLatLons) * tailWidthFactor;

		ArrayList<LatLon> arrowTailPoints = new ArrayList<LatLon>();
		LatLon arrowTailRightPoint = CurveLineUtil.getThirdPoint(lineLatLons.get(1),
				lineLatLons.get(0), Math.PI * 3 / 2, d, "right");
		LatLon arrowTailLeftPoint = CurveLineUtil.getThirdPoint(lineLatLons.get(1),
				lineLatLons.get(0), Math.PI * 3 / 2, d, "left");
		if (hasSwallowTail) {
			LatLon swallowTailMillPoint = CurveLineUtil.getThirdPoint(
					lineLatLons.get(1), lineLatLons.get(0), 0,
					d * swallowTailFactor, "left");
			arrowTailPoints.add(arrowTailRightPoint);
			arrowTailPoints.add(swallowTailMillPoint);
			arrowTailPoints.add(arrowTailLeftPoint);
		} else {
			arrowTailPoints.add(arrowTailRightPoint);
			arrowTailPoints.add(arrowTailLeftPoint);
		}
		
		return arrowTailPoints;
	}
	
	private ArrayList<LatLon> getArrowBodyPoints(
			ArrayList<LatLon> lineLatLons, LatLon rightPoint, LatLon leftPoint,
			double tailWidthFactor, double rightOffset, double leftOffset) {

		if (lineLatLons.size() < 2) {
			return lineLatLons;
		}

		// The width shrinks linearly with path distance, from commonEr at the tail to half the
		// neck-point spacing at the head. Example: a path of 1000 with tailWidthFactor 0.1 gives
		// commonEr 100, and neck points 30 apart give subDistance 85. At a vertex 500 along the
		// path the width is 100 − 85 × 0.5 = 57.5 before the division by sin.
		double wholeDistance = CurveLineUtil.wholeDistance(lineLatLons);
		// 按箭尾比例取得总距离的一部分
		double commonEr = CurveLineUtil.wholeDistance(lineLatLons) * tailWidthFactor;

		// 箭尾宽度与箭颈半宽之差,箭身宽度沿线逐渐收窄
		double subDistance = commonEr - CurveLineUtil.computeDistance(
				rightPoint.getLatitude().degrees, rightPoint.getLongitude().degrees,
				leftPoint.getLatitude().degrees, leftPoint.getLongitude().degrees) / 2;
		double exceptDis = 0;
		ArrayList<LatLon> rightPoints = new ArrayList<LatLon>();
		ArrayList<LatLon> leftPoints = new ArrayList<LatLon>();
		ArrayList<LatLon> allPoints = new ArrayList<LatLon>();
		for (int i = 1; i < lineLatLons.size() - 1; i++) {
			// LatLon 两个值为拓宽总距离的一半
			double angle = CurveLineUtil.getAngleOfThreePoints(lineLatLons.get(i - 1),
					lineLatLons.get(i), lineLatLons.get(i + 1));
			double r = 0;
			// exceptDis adds up the distance from the first point to vertex i, so each vertex's
			// width depends on how far along the path it lies.
			exceptDis = exceptDis
					+ CurveLineUtil.computeDistance(lineLatLons.get(i - 1)
							.getLatitude().degrees, lineLatLons.get(i - 1)
							.getLongitude().degrees, lineLatLons.get(i)
							.getLatitude().degrees, lineLatLons.get(i)
							.getLongitude().degrees);
			// 这里取角度的一半来计算，sin之后就是需要的竖直宽度(这里别忘了用拓宽一半的值)
			r = (commonEr - subDistance * (exceptDis / wholeDistance))
					/ Math.sin(angle / 2);
			// The right point is offset at angle/2 and the left at π − angle/2, both along the
			// half-angle bisector and scaled by the offsets, which getArrowPos passes as 1.
			rightPoints.add(CurveLineUtil.getThirdPoint(lineLatLons.get(i - 1),
					lineLatLons.get(i), angle / 2,
					r * rightOffset, "right"));
			leftPoints.add(CurveLineUtil.getThirdPoint(lineLatLons.get(i - 1),
					lineLatLons.get(i), Math.PI - angle / 2,
					r * leftOffset, "left"));
		}
		allPoints.addAll(rightPoints);
		allPoints.addAll(leftPoints);
		return allPoints;
	}

	private ArrayList<LatLon> getArrowHeadPoints(
			ArrayList<LatLon> lineLatLons, double headHeightFactor,
			double headWidthFactor, double neckHeightFactor,
			double neckWidthFactor) {

		if (lineLatLons.size() < 2) {
			return lineLatLons;
		}

		// Sizes scale with the whole path. A length of 1000 with headHeightFactor 0.15 gives er
		// 150, head points offset 60 to each side (× 0.4) and neck points offset 15 (× 0.1). If
		// the last segment is only 100 long, headLength is capped to 100 and neckLength becomes
		// 75, while the widths still use the uncapped er.
		double er = CurveLineUtil.wholeDistance(lineLatLons) * headHeightFactor;
		double angle = er * headWidthFactor;
		double bngle = er * neckWidthFactor;
		double headLength = er;

		int last = lineLatLons.size();
		// The last position is the tip; the head and neck centres are measured back from it toward
		// the previous point.
		LatLon startPoint = new LatLon(lineLatLons.get(last - 1).getLatitude(), lineLatLons.get(last - 1).getLongitude());

		double d = CurveLineUtil.computeDistance(
				startPoint.getLatitude().degrees, startPoint.getLongitude().degrees,
				lineLatLons.get(last - 2).getLatitude().degrees, lineLatLons
						.get(last - 2).getLongitude().degrees);
		headLength = er <= d ? headLength : d;
		double neckLength = headLength * neckHeightFactor;

		LatLon headPoint = CurveLineUtil.getThirdPoint(lineLatLons.get(last - 2),
				startPoint, 0, headLength, "left");
		LatLon neckPoint = CurveLineUtil.getThirdPoint(lineLatLons.get(last - 2),
				startPoint, 0, neckLength, "left");
		LatLon headRightPoint = CurveLineUtil.getThirdPoint(startPoint, headPoint,
				Math.PI * 3 / 2, angle, "right");
		LatLon neckRightPoint = CurveLineUtil.getThirdPoint(startPoint, neckPoint,
				Math.PI * 3 / 2, bngle, "right");
		LatLon headLeftPoint = CurveLineUtil.getThirdPoint(startPoint, headPoint,
				Math.PI * 3 / 2, angle, "left");
		LatLon neckLeftPoint = CurveLineUtil.getThirdPoint(startPoint, neckPoint,
				Math.PI * 3 / 2, bngle, "left");
		
		// The order matters, because getArrowPos reads index 0 and index 4 as the neck points and
		// joins the body sides to them.
		ArrayList<LatLon> arrowHeadPoints = new ArrayList<LatLon>();
		arrowHeadPoints.add(neckRightPoint);
		arrowHeadPoints.add(headRightPoint);
		arrowHeadPoints.add(startPoint);
		arrowHeadPoints.add(headLeftPoint);
		arrowHeadPoints.add(neckLeftPoint);
		return arrowHeadPoints;
	}

	/**
	 * A Ctrl+left click drops the last point. The shape then shows the remaining clicked points
	 * with startPos appended, as raw locations rather than the arrow outline, and startPos is
	 * removed from positions again afterwards.
	 */
	private void removePosition() {
		if (positions.size() == 0)
			return;

		// remove last position
		positions.remove(positions.size() - 1);
		positions.add(startPos);

		((SurfacePolygon) shape).setLocations(positions);

		// remove rest position
		positions.remove(positions.size() - 1);

		// 标注
		buildGraphInfoText();

		EWD.redraw();

	}

	/**
	 * getArrowPos reads these factors on every call, so a change takes effect from the next mouse
	 * move or press.
	 */
	public void setHeadHeightFactor(double headHeightFactor) {
		this.headHeightFactor = headHeightFactor;
	}

	public void setHeadWidthFactor(double headWidthFactor) {
		this.headWidthFactor = headWidthFactor;
	}

	public void setNeckHeightFactor(double neckHeightFactor) {
		this.neckHeightFactor = neckHeightFactor;
	}

	public void setNeckWidthFactor(double neckWidthFactor) {
		this.neckWidthFactor = neckWidthFactor;
	}

	public void setTailWidthFactor(double tailWidthFactor) {
		this.tailWidthFactor = tailWidthFactor;
	}

	public void setHasSwallowTail(boolean hasSwallowTail) {
		this.hasSwallowTail = hasSwallowTail;
	}
	
	/**
	 * @param swallowTailFactor the swallowTailFactor to set
	 */
	public void setSwallowTailFactor(double swallowTailFactor) {
		this.swallowTailFactor = swallowTailFactor;
	}
}
