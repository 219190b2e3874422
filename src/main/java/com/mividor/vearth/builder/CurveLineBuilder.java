/*
 * Draws a curved line on the globe as the user clicks, then reports it to a JavaScript callback.
 * Mouse handlers fill the positions list. pointNum counts the committed vertices, and a trailing
 * rubber-band vertex at index pointNum follows the cursor. Each change calls updateShape, which
 * creates, updates or removes one DirectedPathEx in shapeLayer, found again through the builder id
 * stored under "SHAPE_ID_KEY". With three or more points the path is smoothed by B-spline
 * interpolation. endDrawShape serializes the points, can clear the graphics, and can start a fresh
 * builder with the same style.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.DirectedPathEx;
import com.mividor.vearth.armysymbol.MilstdCommUtil;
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
import java.util.Iterator;
import java.util.List;

/**
 * 曲线绘制
 *
 */
public class CurveLineBuilder extends AbstractShapeBuilder
{
	//所画多边线的所有点
	protected ArrayList<Position> positions = new ArrayList<Position>();
	//当前顶点的位置
	protected int pointNum = 0;
	//当前线段所画箭头角度，取正
	public static final Angle DEFAULT_ARROW_ANGLE = Angle.fromDegrees(45);
	public static final double DEFAULT_ARROW_SIZE = 20d;
	protected Angle arrowAngle = DEFAULT_ARROW_ANGLE;
	/**
	 * Passed to DirectedPathEx as its maximum screen size in getSurfaceShape, which only reads
	 * this when it creates a new path.
	 */
	protected double arrowSize = DEFAULT_ARROW_SIZE;
	//是否带箭头
	protected boolean isHasArrow = true;
	
	public CurveLineBuilder(EarthApplet earthApplet)
	{
		super(earthApplet);
		
		//线不做面编辑
		setEditEnable(false);
	}
	
	/**
	 * Keeps the rendered path in step with positions. It creates the path at two points, removes
	 * it at one or none, and otherwise pushes the current points into the existing path.
	 */
	public void updateShape()
	{
		if (positions.size() >= 2 && surfaceShape == null)
		{
			surfaceShape = getSurfaceShape();
		}

		if(positions.size() <= 1 && surfaceShape != null)
		{
			shapeLayer.removeRenderable(surfaceShape);
			surfaceShape = null;
		}
		
		if(surfaceShape != null)
		{
			// With exactly two points the raw segment is used; from three points on,
			// MilstdCommUtil.getBSplinePoints2 supplies interpolated points for display while
			// positions keeps only the clicked vertices.
			if (positions.size() > 2) {
				// 按插值方式选择插值点
				List<Position> resPoints = MilstdCommUtil.getBSplinePoints2(positions, 2);
				((DirectedPathEx)surfaceShape).setPositions(resPoints);
			}else{
				((DirectedPathEx)surfaceShape).setPositions(positions);
			}
			((DirectedPathEx)surfaceShape).setVisible(true);
		}
	}
	
	/**
	 * Returns the DirectedPathEx tagged with this builder's id if shapeLayer holds one, removing
	 * any other surface shape carrying the same id along the way. Otherwise it builds, tags and
	 * adds a new path, and returns null when there is no shape layer.
	 */
	protected DirectedPathEx getSurfaceShape()
	{
		if (shapeLayer == null)
			return null;
		
		//已经存在，则直接返回
		if (getId() != null && !"".equals(getId()))
		{
			Iterator<Renderable> iter = shapeLayer.getRenderables().iterator();
			while (iter.hasNext())
			{
				Renderable renderable = iter.next();
				if (renderable instanceof DirectedPathEx)
				{
					DirectedPathEx pathEx = (DirectedPathEx)renderable;
					if (getId().equals(pathEx.getValue("SHAPE_ID_KEY")))
					{
						return pathEx;
					}
				}
				else if (renderable instanceof SurfaceShape)
				{
					SurfaceShape surfaceShape = (SurfaceShape)renderable;
					if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
					{
						shapeLayer.removeRenderable(surfaceShape);
					}
				}
			}
		}
		
		DirectedPathEx surfaceShape = new DirectedPathEx(positions);
		surfaceShape.setAttributes(getShapeAttributes());
		surfaceShape.setArrowAngle(arrowAngle);
		surfaceShape.setMaxScreenSize(arrowSize);
		// The arrow type chosen here is fixed at creation, so later changes to isHasArrow reach
		// only paths created afterwards.
		if(isHasArrow){
			surfaceShape.setArrowType(2);
		}else{
			surfaceShape.setArrowType(3);
		}
		surfaceShape.setFollowTerrain(followTerrain);
		surfaceShape.setAltitudeMode(1);
		surfaceShape.setPathType("gov.nasa.worldwind.avkey.GreatCircle");
		surfaceShape.setFlag(true);
		
		surfaceShape.setValue("SHAPE_ID_KEY", getId());
		
		shapeLayer.addRenderable(surfaceShape);
		
		return surfaceShape;
	}
	
	/**
	 * call this method to clear the shape and control points from graphic
	 */
	protected void clear()
	{
		ControlPointSet controlPointSet = getControlPointSet();
		NormalAnnotation annotation = getAnnotation();
		// The path is found through getSurfaceShape, so the id lookup decides which rendered path
		// is removed.
		DirectedPathEx surfaceShape = getSurfaceShape();
		
		//clear control point
		if (controlPointsLayer != null)
			controlPointsLayer.removeRenderable(controlPointSet);
		
		//clear path
		if (shapeLayer != null)
			shapeLayer.removeRenderable(surfaceShape);
		
		//clear tool tip
		if (toolTipLayer != null)
			toolTipLayer.removeAnnotation(annotation);
	}
	
	/**
	 * Serializes the points in degrees, either as JSON with string-valued lat and lon, or as
	 * "shape=path&positions=lat,lon|lat,lon". For points (10,20) and (30,40) the second form
	 * yields "shape=path&positions=10.0,20.0|30.0,40.0".
	 */
	protected String getSendInfo()
	{
		if ("json".equalsIgnoreCase(getSendInfoFormat()))
		{
			StringBuilder  builder = new StringBuilder();
			
			builder.append("{");
			builder.append("\"id\":");
			builder.append("\"");
			builder.append(getId());
			builder.append("\"");
			builder.append(",\"layerName\":");
			builder.append("\"");
			builder.append(getLayerName());
			builder.append("\"");
			builder.append(",\"shape\":");
			builder.append("\"");
			builder.append("Path");
			builder.append("\"");
			builder.append(",\"positions\":");
			builder.append("[");
			for (int i=0; positions!=null && i<positions.size(); i++)
			{
				LatLon position = positions.get(i);
				builder.append("{");
				builder.append("\"lat\":");
				builder.append("\"");
				builder.append(position.getLatitude().getDegrees());
				builder.append("\"");
				builder.append(",\"lon\":");
				builder.append("\"");
				builder.append(position.getLongitude().getDegrees());
				if (i == positions.size()-1)
				{
					builder.append("\"");
					builder.append("}");
				}
				else
				{
					builder.append("\"");
					builder.append("}");
					builder.append(",");
				}
			}
			builder.append("]");
			builder.append("}");
			
			return builder.toString();
		}
		else
		{
			StringBuilder sbuffer = new StringBuilder();
			sbuffer.append("shape").append("=").append("path");
			
			sbuffer.append("&");
			sbuffer.append("positions").append("=");
			for (Position pos : positions)
			{
				sbuffer.append(pos.getLatitude().getDegrees());
				sbuffer.append(",");
				sbuffer.append(pos.getLongitude().getDegrees());
				sbuffer.append("|");
			}
			
			// The loop leaves a trailing "|" after the last pair, which is cut off here; with no
			// points there is nothing to cut.
			return positions.isEmpty() ? sbuffer.toString() : sbuffer.substring(0, sbuffer.length()-1);
		}
	}

	/**
	 * Commits the cursor position as vertex pointNum, overwriting the floating point if mouseMoved
	 * created one or appending otherwise. Nothing happens when the cursor is off the globe.
	 */
	public void addPosition()
	{
		Position vp = ewd.getCurrentPosition();
		if (vp == null)
			return;
		
		if(positions.size() == pointNum)
		{
			positions.add(vp);
		}
		else
		{
			positions.set(pointNum, vp);
		}
		pointNum++;

		updateShape();

		earthApplet.getEwd().redraw();
	}
	
	public void removePosition()
	{
		if (positions.size() == 0)
			return ;
		
		// When a floating point exists, it is dropped first so that the next removal takes the
		// last committed vertex.
		if(positions.size() == pointNum + 1)
			positions.remove(pointNum);
		
		positions.remove(positions.size()-1);
		pointNum--;

		removeControlPoint();

		updateShape();
		
		earthApplet.getEwd().redraw();
	}
	
	/**
	 * Nothing happens until the first vertex is committed; after that, index pointNum follows the
	 * cursor so the preview segment stretches to it.
	 */
	public void mouseMoved(MouseEvent event)
	{
		Position vp = ewd.getCurrentPosition();
		if (vp == null)
			return;
		
		if (positions.size() == 0)
			return;

		if(positions.size() == pointNum)
		{
			positions.add(vp);
		}
		else
		{
			positions.set(pointNum, vp);
		}

		updateShape();

		earthApplet.getEwd().redraw();
	}
	
	/**
	 * The constructor disables editing, so this returns at once unless editing is enabled again
	 * later.
	 */
	public void doSelected(SelectEvent event)
	{
		if (!isEditEnable())
			return ;
		
		
		// A rollover that is not a drag highlights the point and then falls through to the drag
		// handling below; every other action except Drag and DragEnd is ignored.
		if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover") && !dragger.isDragging())
		{
			ControlPoint controlPoint = (ControlPoint)event.getTopObject();
			highLight(controlPoint);
			
			if (!isDraw())
			{
				earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
		}
		else if (!event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Drag") && !event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.DragEnd"))
		{
			return ;
		}
		
		ControlPoint controlPoint = (ControlPoint)event.getTopObject();
		
		dragger.selected(event);
		moveControlPoint(controlPoint);

		if (isShowInfo())
			updateAnnotation(controlPoint.getPosition(),
					(Integer)controlPoint.getValue("VectorTools.PositionIndexKey"));
		
		earthApplet.getEwd().redraw();
	}
	
	/**
	 * Copies a dragged control point into positions at its stored index, keeping its latitude and
	 * longitude and taking the altitude from computeSurfacePosition.
	 */
	protected void moveControlPoint(ControlPoint controlPoint)
	{
		if (controlPoint.getValue("VectorTools.PositionIndexKey") != null)
		{
			int positionIndex = (Integer)controlPoint.getValue("VectorTools.PositionIndexKey");
			
			Position curPosition = controlPoint.getPosition();
			Position position1 = computeSurfacePosition(curPosition);
			Position position = new Position(curPosition, position1.getAltitude());
			
			positions.set(positionIndex, position);
		}
		
		updateShape();
	}
	
	/**
	 * Returns an empty string, so this builder shows no per-point text.
	 */
	protected String getDisplayString(Position position, int id)
	{
		StringBuilder builder = new StringBuilder();
		
		return builder.toString();
	}
	
	public void mouseDown() {
		//when mouse down, not remove the free position
		addPosition();
	}
	
	public void doubleClick() {
		endDrawShape();
	}

	/**
	 * A right-button release commits the cursor position as the final vertex before finishing.
	 */
	public void mouseReleased(MouseEvent event) 
	{
		if (event.getButton() == MouseEvent.BUTTON3)
		{
			addPosition();

			endDrawShape();
		}
	}
	
	public void mouseClicked(MouseEvent event) 
	{
		if (event.getButton() == MouseEvent.BUTTON1 && event.isControlDown())
		{
			removePosition();
		}
	}
	
	/**
	 * Finishes drawing. The callback gets the serialized points before clear() can remove the
	 * graphics. When continuing, it reads style values back from the shape attributes to start the
	 * next curve. A new id is made only when the finished shape stays on screen.
	 */
	public void endDrawShape()
	{
		isDraw = false;
		
		//Notify controller to shutDown
		surfaceShapeOption.shutdownController();

		//restore cursor
		earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		//call javascript
		if(callFun != null && !"".equalsIgnoreCase(callFun.trim()))
		{
			System.out.println(getSendInfo());
			earthApplet.callJavascript(callFun, getSendInfo());
		}
		
		//当只能画一个的时候，则绘制完后把控制点给移除，并清空数据
		if (isClear())
			clear();
		
		if (isContinue())
		{
			ShapeAttributes attributes = getShapeAttributes();
			Color color = attributes.getOutlineMaterial().getDiffuse();
			
			//线宽
			double width = attributes.getOutlineWidth();
			double transparent = attributes.getOutlineOpacity();
			//线型
			int lineType = attributes.getOutlineStippleFactor();
			
			String callFunName = getCallFun();
			
			if (!isClear())
				id = myGUID.createNewGuid(3); //id号
			
			surfaceShapeOption.drawCurveLineShape(id, color, width, transparent, isHasArrow, arrowSize, arrowAngle.degrees, 
					lineType, isClear, isContinue, layerName, callFunName, getSendInfoFormat());
		}
	}
	
	public String getShapeType()
	{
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

	public boolean isHasArrow() {
		return isHasArrow;
	}

	public void setHasArrow(boolean isHasArrow) {
		this.isHasArrow = isHasArrow;
	}
}
