/*
 * Builds a polyline on a WorldWind globe interactively, with triangular arrowheads drawn as
 * surface polygons in the same layer. A mouse listener turns single left clicks into vertices and
 * Ctrl-clicks into undo, and it finishes the line on a double click or a right click. A position
 * listener keeps the last vertex and the newest arrowhead following the cursor. Vertices live in
 * the inherited positions list, while headShapes and arrowPos grow alongside it, and getInfo
 * serialises both. addPosition must run before replacePosition, since it creates the head that
 * replacePosition reshapes.
 */
package com.mividor.vearth.util.figure;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AbstractSurfaceShape;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.symbology.TacticalGraphicUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 绘制带箭头的单线
 */
public class SingleLineArrowBuilder extends LineBuilder {
	protected String headType = "arrow";
	//头的顶点到尾端的距离比例
	protected double arrowlength = 0.15;
	/**
	 * Full apex angle of the head in degrees; computeArrowheadPositions uses the tangent of half
	 * of it.
	 */
	protected double arrowAngle = 30;
	/**
	 * When true, every added vertex gets its own head; when false, one head is created with the
	 * first vertex and is then reshaped onto the end of the latest segment.
	 */
	protected boolean isMidLinehasHead = true;
	/**
	 * The newest head polygon and the only one replacePosition reshapes; earlier heads keep the
	 * shape they had when the next vertex was added.
	 */
	protected AbstractSurfaceShape midPointShape;
	/**
	 * Only takes effect when isMidLinehasHead is false, and then the polyline shows Bezier points
	 * computed from the vertices instead of the vertices themselves.
	 */
	protected boolean isCurveLine = false;

	public SingleLineArrowBuilder(WorldWindow eWD, RenderableLayer layer) {
		super(eWD, layer);
	}

	public SingleLineArrowBuilder(WorldWindow eWD, RenderableLayer layer,Color interiorColor, 
			Color borderColor, double arrowAngle, double arrowLength,
			boolean isDrawBorder, double opacity, double lineWidth,
			boolean isMidLinehasHead,boolean isCurveLine,boolean isContinuous, String functionName) {
		// The interior color goes up as null and is assigned below with the other inherited
		// drawing settings, so these values replace whatever the super constructor set.
		super(eWD, layer,null, borderColor);
		this.interiorColor = interiorColor;
		this.arrowAngle = arrowAngle;
		this.arrowlength = arrowLength;
		this.isDrawBorder = isDrawBorder;
		this.opacity = opacity;
		this.isMidLinehasHead = isMidLinehasHead;
		this.isCurveLine = isCurveLine;
		this.isContinuous = isContinuous;
		this.functionName = functionName;
		setLineWidth(lineWidth);
	}

	// 向地球WorldWindow对象中添加鼠标的坐标数据

	private List<Iterable<? extends LatLon>> arrowPos = new ArrayList<Iterable<? extends LatLon>>();
	/**
	 * Every head added here also adds its locations to arrowPos, and removePosition removes from
	 * both lists so they stay aligned.
	 */
	private List<AbstractSurfaceShape> headShapes = new ArrayList<AbstractSurfaceShape>();
	@Override
	protected void appendMouseListener() {

		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			//增加了变量，用于记录上次点击的时间与位置， 用于两次单击事件的区分
			long oldTime = 0;
			// oldTime and oldPos are updated on every left click, so each click is compared only
			// with the one just before it.
			Point oldPos = null;

			public void mousePressed(MouseEvent mouseEvent) {
			}

			public void mouseReleased(MouseEvent mouseEvent) {
				// A release while only the anchor point exists drops it, and the click event that
				// follows adds it back, so clicking again before moving leaves no duplicate
				// anchor.
				if (armed && mouseEvent.getButton() == MouseEvent.BUTTON1) {
					if (positions.size() == 1)
						removePosition();

					// Consume the event so that the WorldWindow does not respond to it.
					mouseEvent.consume();
				}
			}

			//如果当前click事件与上次click事件的时间、位置比较接近， 则认为是双击事件
			private boolean isDoubleClick(MouseEvent mouseEvent) {
				Point newPos = mouseEvent.getPoint();
				long newTime = new Date().getTime();
				boolean isDoubleClick = false;
				// Example: clicks 200 ms apart at (100,50) and (101,50) count as a double click,
				// but clicks 400 ms apart or 2 pixels apart do not.
				if (newTime - oldTime < 330)
				{
					if ((oldPos != null) && Math.abs(newPos.x - oldPos.x) <= 1 && Math.abs(newPos.y - oldPos.y) <= 1) { 
						isDoubleClick = true; 
					}
				}
				oldPos = newPos;
				oldTime = newTime;

				return isDoubleClick;
			}

			public void mouseClicked(MouseEvent mouseEvent) {
				//如果用户是双击， 则结束绘制图形
				if (armed && mouseEvent.getButton() == MouseEvent.BUTTON1)
				{
					// A double click also delivers a first single click, which adds a vertex
					// before the second click finishes the line.
					if (!isDoubleClick(mouseEvent))
					{
						if (mouseEvent.isControlDown())
						{
							// 控制键表示取消上一点的选择
							removePosition();
						}
						else
						{
							active = true;
							addPosition();
						}
					} 
					else
					{
						if(isSendInfo){
							sendInfo();
						}
						if(!isContinuous){
							active =false;
							setArmed(false);
							((Component) EWD).setCursor(null);
						}else{
							// In continuous mode the finished polyline stays in the layer, and a
							// fresh one with the same width and border color replaces it for the
							// next line.
							double finishedLineWidth = ((Polyline)shape).getLineWidth();
							shape = new Polyline();
							((Polyline)shape).setFollowTerrain(true);
							((Polyline)shape).setColor(borderColor);
							((Polyline)shape).setLineWidth(finishedLineWidth);
							LAYER.addRenderable(shape);
						}
						mouseEvent.consume();
						// Only the lists are emptied; the finished line and its head polygons
						// remain in the layer.
						positions.clear();
						arrowPos.clear();
						headShapes.clear();
						if(isClear){
							//清空折线上添加的点图形
							((Polyline)shape).setPositions(null);
						}
					}
				}else if (armed && mouseEvent.getButton() == MouseEvent.BUTTON3)
				{
					// A right click finishes the line the same way as a double click, but no
					// vertex is added by a preceding single click.
					if(isSendInfo){
						sendInfo();
					}
					if(!isContinuous){
						active =false;
						setArmed(false);
						((Component) EWD).setCursor(null);
					}else{
						double finishedLineWidth = ((Polyline)shape).getLineWidth();
						shape = new Polyline();
						((Polyline)shape).setFollowTerrain(true);
						((Polyline)shape).setColor(borderColor);
						((Polyline)shape).setLineWidth(finishedLineWidth);
						LAYER.addRenderable(shape);
					}
					mouseEvent.consume();
					positions.clear();
					arrowPos.clear();
					headShapes.clear();
					if(isClear){
						//清空折线上添加的点图形
						((Polyline)shape).setPositions(null);
					}
				}
				// Any other click while armed, such as a middle click, is consumed as well, so the
				// globe does not react to it.
				if (armed)
					mouseEvent.consume();
			}
		});

		// Handle mouse moved events when the shape-drawing cursor is displayed.
		this.EWD.addPositionListener(new PositionListener() {
			public void moved(PositionEvent event) {
				if (!active)
					return;
				if (positions.size() == 0)
					return;

				// The first move after the anchor appends a trailing point and later moves
				// overwrite it, so while drawing, positions always ends with the cursor point.
				if (positions.size() == 1)
					addPosition();
				else
					replacePosition();
			}
		});


	}
	 /**
	  * Example: for a 1000 m segment with lengthScale 0.15 and a 30 degree angle, the head's base
	  * lies 150 m back from posB and its corners sit about 150 × tan 15° ≈ 40 m to either side,
	  * giving the triangle ptB0, ptB1, ptB with its tip at the segment's end.
	  */
	 protected List<Position> computeArrowheadPositions(Globe globe, Position posA, Position posB, double lengthScale,
	            Angle widthAngle) {
	        Vec4 ptA = globe.computePointFromPosition(posA);
	        Vec4 ptB = globe.computePointFromPosition(posB);

	        // Compute the vector pointing from ptB back to ptA.
	        Vec4 vecFwd = ptA.subtract3(ptB);

	        // Compute the side vector perpendicular to that vector.
	        Vec4 vecSide = globe.computeSurfaceNormalAtPoint(ptB).cross3(vecFwd);

	        // Compute the side length as a fraction of the segment length.
	        double sideLength = lengthScale * vecFwd.getLength3();

	        // Compute the arrowhead side vector.
	        double sideOffset = sideLength * widthAngle.tanHalfAngle();
	        // Normalising leaves only the direction, so the corner offset depends on the segment
	        // length and not on the size of the cross product.
	        vecSide = vecSide.normalize3();
	        vecSide = vecSide.multiply3(sideOffset);

	        // Compute the arrowhead back vector.
	        vecFwd = vecFwd.normalize3();
	        vecFwd = vecFwd.multiply3(sideLength);

	        // Add the back vector to ptB and add/subtract the side vector to construct the arrowhead
	        // triangle with its tip at ptB.
	        Vec4 ptB0 = ptB.add3(vecFwd).add3(vecSide);
	        Vec4 ptB1 = ptB.add3(vecFwd).subtract3(vecSide);

	        return TacticalGraphicUtil.asPositionList(globe, ptB0, ptB1, ptB);
	    }
	private void addPosition()
	{
		// Runs on single clicks and on the first mouse move after the anchor.
		Position pos = this.EWD.getCurrentPosition();
		// pos might be null if cursor is outside the globe
		if (pos == null)
			return;

		this.positions.add(pos);

		((Polyline) this.shape).setPositions(this.positions);
		// By operator precedence this reads (!isMidLinehasHead && size == 1) || isMidLinehasHead,
		// so with mid heads every vertex gets a head and otherwise only the first vertex does.
		if (!isMidLinehasHead&&(this.positions.size()==1)||isMidLinehasHead)  {
			if(headType.equals("arrow")){
				ShapeAttributes shapAttr = new BasicShapeAttributes();
				shapAttr.setInteriorMaterial(new Material(interiorColor));
				shapAttr.setOutlineMaterial(new Material(borderColor));
				shapAttr.setInteriorOpacity(opacity);
				// The polygon starts as a single location at the new vertex, and replacePosition
				// gives it a triangle once two points exist.
				midPointShape = new SurfacePolygon(Arrays.asList(pos));
				midPointShape.setAttributes(shapAttr);
				arrowPos.add(midPointShape.getLocations(EWD.getModel().getGlobe()));
				LAYER.addRenderable(midPointShape);
				headShapes.add(midPointShape);
			}
		}else if(!isMidLinehasHead&&isCurveLine){
			if(this.positions.size()==1){
				ShapeAttributes shapAttr = new BasicShapeAttributes();
				shapAttr.setInteriorMaterial(new Material(interiorColor));
				shapAttr.setOutlineMaterial(new Material(borderColor));
				shapAttr.setInteriorOpacity(opacity);
				midPointShape = new SurfacePolygon(Arrays.asList(pos));
				midPointShape.setAttributes(shapAttr);
				arrowPos.add(midPointShape.getLocations(EWD.getModel().getGlobe()));
				LAYER.addRenderable(midPointShape);
			}

			((Polyline)this.shape).setPositions(CurveLineUtil.getBezierPoints2(positions));
		}
		buildGraphInfoText();
		this.EWD.redraw();
	}

	private void replacePosition()
	{
		Position pos = this.EWD.getCurrentPosition();
		// pos might be null if cursor is outside the globe
		if (pos == null)
			return;
		// Replace the previous position with the new one.
		int posIndex = this.positions.size() - 1;
		if (posIndex < 0)
			posIndex = 0;
		this.positions.set(posIndex, pos);
		if(this.positions.size()>=2){
			// The head always points along the last segment, from the second-to-last vertex to the
			// cursor point.
			List<Position> headPositions = this.computeArrowheadPositions(EWD.getModel().getGlobe(),this.positions.get(this.positions.size() - 2), this.positions.get(this.positions.size() - 1), this.arrowlength, Angle.fromDegrees(this.arrowAngle));
			((SurfacePolygon)midPointShape).setLocations(headPositions);
		}
		// This is the same condition as in addPosition, so straight lines and lines with mid heads
		// show the raw vertices.
		if (!isMidLinehasHead&&isCurveLine){
			((Polyline)this.shape).setPositions(CurveLineUtil.getBezierPoints2(positions));
		}else{
			((Polyline)this.shape).setPositions(this.positions);
		}

		buildGraphInfoText();
		this.EWD.redraw();
	}

	private void removePosition()
	{
		if (this.positions.size() == 0)
			return;

		// While drawing, the last position is the cursor-following point; the next mouse move
		// overwrites the vertex before it, so the net effect undoes one vertex.
		this.positions.remove(this.positions.size() - 1);
		if (isMidLinehasHead && !headShapes.isEmpty()) {
			// The newest head stays with the point that now follows the cursor.
			int headIndex = headShapes.size() > 2 ? headShapes.size() - 2 : headShapes.size() - 1;
			// Example: with three heads, index 1 is removed and the newest at index 2 is kept;
			// with one or two heads, the newest itself is removed.
			LAYER.removeRenderable(headShapes.remove(headIndex));
			// headShapes is already one shorter here, so when both lists had equal length the
			// index reduces to headIndex: with 3 entries each, 3 - 2 - 1 + 1 = 1.
			arrowPos.remove(arrowPos.size() - headShapes.size() - 1 + headIndex);
		}

		((Polyline) this.shape).setPositions(this.positions);

		buildGraphInfoText();
		this.EWD.redraw();
	}
	
	public boolean isMidLinehasHead() {
		return isMidLinehasHead;
	}

	public void setMidLinehasHead(boolean isMidLinehasHead) {
		this.isMidLinehasHead = isMidLinehasHead;
	}
	
	@Override
	public String getInfo(){
		StringBuilder sb = new StringBuilder();
		// The result looks like
		// shape=SingleLine&positions=lat,lon|lat,lon|&arrowpos=lat,lon|lat,lon, in degrees with
		// latitude first, and the separator after the last position stays in front of &arrowpos.
		sb.append("shape=SingleLine");
		sb.append("&positions=");
		for (Position pos : positions) {
			sb.append(pos.getLatitude().getDegrees()).append(",")
			.append(pos.getLongitude().getDegrees()).append("|");
		}
		sb.append("&arrowpos=");
		for (Iterable<? extends LatLon> iterable : arrowPos) {
			// Only the first location of each arrowhead is recorded.
			if(iterable.iterator().hasNext()){
				sb.append(iterable.iterator().next().getLatitude().getDegrees()).append(",")
				.append(iterable.iterator().next().getLongitude().getDegrees()).append("|");
			}
		}
		// Drops the separator written after the final entry, when there is one.
		if (sb.charAt(sb.length()-1) == '|')
			return sb.substring(0, sb.length()-1);
		// When arrowPos is empty, the string ends with "&arrowpos=" and is returned whole.
		return sb.toString();
	}

}
