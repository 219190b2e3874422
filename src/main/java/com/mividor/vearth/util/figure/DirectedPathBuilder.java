/*
 * Builds a directed path (an arrow-style line) on a WorldWind globe from mouse input and styles it
 * from the constructor's arguments. In curve mode, holding the left button adds a point at each
 * cursor position change until release, and the release ends drawing. In multi-point mode, each
 * left press adds a point, cursor movement drags the newest point, and a right click ends drawing.
 * Every change edits the local positions list, hands the shape a fresh copy of it, refreshes the
 * coordinate text and redraws the window.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.armysymbol.DirectedPathEx;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

public class DirectedPathBuilder extends AbstractSurfaceShapeBuilder {

	/**
	 * Chosen once in the constructor; it decides which listener set appendMouseListener2
	 * registers.
	 */
	protected boolean isCurveLine = false;
	/**
	 * The points drawn so far, oldest first. The shape only ever receives clones of this list, so
	 * it changes on screen only through addPosition, replacePosition and removePosition.
	 */
	protected ArrayList<Position> positions = new ArrayList<Position>();
	
	/**
	 * 构造函数
	 * 
	 * @param eapplet
	 *            作为展示用的地球小部件
	 * @param layer
	 *            形状层
	 * @param color
	 *            形状的颜色
	 * @param opacity
	 *            透明度
	 * @param lineWidth
	 *            线宽
	 * @param maxScreenSize
	 *            最大显示尺寸（不同的绘制模式上有不同的效果）
	 * @param arrowAngle
	 *            箭头的两边角的角度值（两者之和）
	 * @param isMidLinehasHead
	 *            是否带有中间箭头
	 * @param isCurveline
	 *            是否曲线模式绘制
	 */
	public DirectedPathBuilder(
			WorldWindow eapplet, 
			RenderableLayer layer, 
			Color color, 
			double opacity, 
			double lineWidth, 
			double maxScreenSize,
			double arrowAngle, 
			boolean isMidLinehasHead, 
			boolean isCurveline) {

		super(eapplet, layer, null, color, color);

		isCurveLine = isCurveline;
		// Curve mode always turns the middle arrow head off, whatever the caller passed.
		if (isCurveLine) {
			isMidLinehasHead = false;
		}

		appendMouseListener2();

		// The cast relies on shape already holding a DirectedPathEx, which initShape creates when
		// it is given no renderable.
		DirectedPathEx shape = (DirectedPathEx) this.shape;
		ShapeAttributes attr = new BasicShapeAttributes();
		attr.setInteriorMaterial(new Material(color));
		attr.setInteriorOpacity(opacity);
		attr.setOutlineMaterial(new Material(color));
		attr.setOutlineWidth(lineWidth);
		attr.setOutlineOpacity(opacity);
		shape.setAttributes(attr);
		// The angle is given in degrees and covers both sides of the arrow head together.
		shape.setArrowAngle(Angle.fromDegrees(arrowAngle));// 箭头的两边角的角度值
		shape.setMaxScreenSize(maxScreenSize);// 最大尺寸（箭头时模拟尺寸）
		shape.setMidLinehasHead(isMidLinehasHead);
		shape.setVisible(true);
		shape.setFollowTerrain(true);
		shape.setAltitudeMode(1);// 相对地面
		// This path type makes the segments between points follow great circles.
		shape.setPathType("gov.nasa.worldwind.avkey.GreatCircle");
	}

	@Override
	protected void initShape(Renderable r) {
		
		if(null != r){
			DirectedPathEx dp = (DirectedPathEx)r;
		}else{
			shape = new DirectedPathEx();
		}
	}
	
	/**
	 * Registers the press, release and position handlers for the chosen mode, plus one drag
	 * handler shared by both modes.
	 */
	protected void appendMouseListener2() {
		
		// 曲线模式且拖拽模式
		if (isCurveLine) {
				
			EWD.getInputHandler().addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent mouseEvent) {
					// The outer test takes only the left button while armed; the inner test also
					// requires that the button is still held and Ctrl is not pressed.
					if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {

						if (armed && ((mouseEvent.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)
								&& !mouseEvent.isControlDown()) {
							// 一直点着左键且不按住ctrl键，默认一直增加点
							active = true;
						}
						mouseEvent.consume();
					}
				}

				public void mouseReleased(MouseEvent mouseEvent) {
					if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {

						// A stroke that left only one point is dropped, because one point makes no
						// path.
						if (positions.size() == 1) {
							removePosition();
						}

						// A single stroke finishes the figure: after release, no handler here adds
						// points until armed is set again.
						armed = false;// 手动取消增加点
						earthApplet.getCommonOption().getEW().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						active = false;
						mouseEvent.consume();
					}
				}
			});
			EWD.addPositionListener(new PositionListener() {// 鼠标移动
				public void moved(PositionEvent arg0) {
					// Points are added only between a left press and its release.
					if (!(armed && active))
						return;

					addPosition();
				}
			});
		}
		// 多点模式
		else {
			EWD.getInputHandler().addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent mouseEvent) {// 鼠标按下事件
					if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {

						if (armed && ((mouseEvent.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)
								&& !mouseEvent.isControlDown()) {
							// 一直点着左键且不按住ctrl键，默认一直增加点
							active = true;
							// Each left press adds a point at the current cursor position.
							addPosition();
						}
						
						mouseEvent.consume();
					}
				}

				public void mouseReleased(MouseEvent mouseEvent) {// 鼠标释放事件

					if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {
						active = true;
						mouseEvent.consume();
					}
				}

				public void mouseClicked(MouseEvent mouseEvent) {// 鼠标单击事件

					// A right click ends multi-point drawing and restores the default cursor,
					// keeping the points already placed.
					if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON3)) {

						armed = false;// 手动取消增加点
						earthApplet.getCommonOption().getEW().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

						mouseEvent.consume();
					}
					if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {
						mouseEvent.consume();
					}
				}
			});
			EWD.addPositionListener(new PositionListener() {// 鼠标移动
				public void moved(PositionEvent arg0) {
					if (!(armed && active))
						return;

					// The first move after a press adds a second point that follows the cursor.
					// Later moves overwrite that last point until the next press fixes it.
					if (positions.size() == 1) {
						addPosition();
					} else {
						replacePosition();
					}
				}
			});
		}

		EWD.getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {// 鼠标按下移动
			public void mouseDragged(MouseEvent mouseEvent) {
				// Marks left-button drags consumed while armed, in both modes.
				if (armed && ((mouseEvent.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)) {

					if (!armed) {
						return; // Armed at the start of the drag operation. If
								// not armed, ignore the drag operation.
					}

					mouseEvent.consume();
				}
			}
		});
	}

	/**
	 * Empty; the input handling for this builder is registered by appendMouseListener2.
	 */
	protected void appendMouseListener() {

	}

	private void addPosition() {
		// If the cursor is off the globe the position is null, and the event is ignored.
		Position pos = EWD.getCurrentPosition();

		if (pos == null)
			return;

		positions.add(pos);

		// Cloning means that later set or remove calls on positions do not alter the list the
		// shape holds.
		ArrayList<Position> list = (ArrayList<Position>) positions.clone();
		((DirectedPathEx)shape).setPositions(list);
		
		buildGraphInfoText();

		EWD.redraw();
	}

	private void replacePosition() {
		Position pos = EWD.getCurrentPosition();
		if (pos == null)
			return;

		// With an empty list, index is clamped to 0, and set(0, …) on an empty ArrayList throws.
		// Callers reach this only when at least two points exist.
		int index = positions.size() - 1;
		if (index < 0)
			index = 0;

		positions.set(index, pos);

		ArrayList<Position> list = (ArrayList<Position>) positions.clone();
		((DirectedPathEx)shape).setPositions(list);
		
		buildGraphInfoText();

		EWD.redraw();
	}

	private void removePosition() {
		if (positions.size() == 0)
			return;

		positions.remove(positions.size() - 1);

		ArrayList<Position> list = (ArrayList<Position>) positions.clone();
		((DirectedPathEx)shape).setPositions(list);
		
		buildGraphInfoText();

		EWD.redraw();
	}

	public void clear() {

	}

	/**
	 * Two points (30.5, 120.25) and (31, 121) give
	 * "shape=DirectedPath&positions=30.5,120.25|31.0,121.0". With no points, the result ends at
	 * "positions=".
	 */
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("shape=DirectedPath");
		sb.append("&positions=");
		for (Position position : positions) {
			sb.append(position.getLatitude().getDegrees());
			sb.append(",");
			sb.append(position.getLongitude().getDegrees());
			sb.append("|");
		}
		return positions.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - 1);
	}

	@Override
	public void buildGraphInfoText() {

		if (this.getPosOutputCom() == null)
			return;

		DirectedPathEx dpath = ((DirectedPathEx)this.getShape());
		// The text is taken from the shape's own positions, not from the local list.
		if (!dpath.getPositions().iterator().hasNext()) {
			this.getPosOutputCom().setText("");
			return;
		}

		StringBuilder sbGraphInfo = new StringBuilder();
		
		for (Position pos : dpath.getPositions()) {
			// "%7.4f" pads to width 7 with four decimals, so 30.5 becomes "30.5000" and 5.0
			// becomes " 5.0000".
			String strLat = String.format("%7.4f", pos.getLatitude().getDegrees());
			String strlon = String.format("%7.4f", pos.getLongitude().getDegrees());

			sbGraphInfo.append(strLat);
			sbGraphInfo.append(",");

			sbGraphInfo.append(strlon);
			sbGraphInfo.append("\n");
		}

		// Strips the trailing newline left by the loop. The list is known to be non-empty here, so
		// lastIndexOf finds it.
		String strGraphInfo = sbGraphInfo.substring(0, sbGraphInfo.lastIndexOf("\n"));

		this.getPosOutputCom().setText(strGraphInfo);
	}
}
