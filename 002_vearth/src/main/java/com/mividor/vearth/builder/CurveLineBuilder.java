/*
 * Draws a curved line on the globe from mouse input: each press commits the cursor position, mouse
 * moves drag a trailing point along, and every change rebuilds one DirectedPathEx in the shape
 * layer, smoothed by a B-spline once there are more than two points. Ctrl with a left click takes
 * back the last point, and a double click or a right-button release ends drawing. On ending, the
 * points are passed to a JavaScript callback as JSON or a query string, the shape can be cleared,
 * and a new curve can start with the same style. The SHAPE_ID_KEY value ties the builder to its
 * path, so each id keeps at most one path in the layer.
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
import java.util.List;

/**
 * 构建画曲线的功能
 */

public class CurveLineBuilder extends AbstractShapeBuilder
{
    /**
     * Committed points sit at indices 0 to pointNum-1, and while drawing there is at most one
     * extra trailing point at index pointNum that follows the mouse; for example, after two clicks
     * and a move the list holds three entries and pointNum is 2.
     */
    protected ArrayList<Position> positions = new ArrayList<Position>(); // 顶点
    protected int pointNum = 0; // 已添加到positions列表中的点数

    // 箭头
    public static final Angle DEFAULT_ARROW_ANGLE = Angle.fromDegrees(45);
    public static final double DEFAULT_ARROW_SIZE = 20;
    public static final double DEFAULT_CURVATURE = 80;
    public static final int DEFAULT_NUM_INTERVALS = 32;
    protected Angle arrowAngle = DEFAULT_ARROW_ANGLE; // 画曲线时的箭头夹角，默认值
    protected double arrowSize = DEFAULT_ARROW_SIZE; // 画曲线时的箭头尺寸，默认值
    /**
     * When false, getSurfaceShape gives the path a different arrow type instead of the default
     * head.
     */
    protected boolean isHasArrow = true; // 是否有箭头，默认true

    public CurveLineBuilder(EarthApplet earthApplet)
    {
        super(earthApplet);
        // Control points start out not editable, so doSelected returns at once until editing is
        // switched on.
        this.setEditEnable(false);
    }

    @Override
    public void updateShape()
    {
        // A path needs two or more points; with fewer, any path is taken off the layer, so a
        // single click draws nothing.
        if (positions.size() >= 2)
        {
            if (this.surfaceShape == null)
                this.surfaceShape = this.getSurfaceShape();
        }

        if (positions.size() <= 1)
        {
            if (this.surfaceShape != null)
            {
                this.shapeLayer.removeRenderable(surfaceShape);
                this.surfaceShape = null;
            }
        }

        if (this.surfaceShape != null)
        {
            // With three or more points the path shows B-spline points computed from the list,
            // while positions itself keeps the clicked points so later edits still work on them;
            // two points are drawn as a straight segment.
            if (positions.size() > 2)
            {
                List b2points = MilstdCommUtil.getBSplinePoints2(positions, 2);
                ((DirectedPathEx) this.surfaceShape).setPositions(b2points);
            }
            else
                ((DirectedPathEx) this.surfaceShape).setPositions(positions);
            ((DirectedPathEx) this.surfaceShape).setVisible(true);
        }
    }

    @Override
    protected DirectedPathEx getSurfaceShape()
    {
        if (this.shapeLayer == null)
            return null;

        // With a non-empty id, a DirectedPathEx carrying the same SHAPE_ID_KEY is reused and any
        // other surface shape with that id is removed, so one id maps to at most one rendered
        // shape.
        if (getId() != null && !"".equals(getId()))
        {
            for (Renderable renderable : this.shapeLayer.getRenderables())
            {
                // 保证同Id只有一个
                if (renderable instanceof DirectedPathEx)
                {
                    DirectedPathEx directedPath = (DirectedPathEx) renderable;
                    if (getId().equals(directedPath.getValue("SHAPE_ID_KEY")))
                        return (DirectedPathEx) directedPath;
                }
                else if (renderable instanceof SurfaceShape)
                {
                    SurfaceShape surfaceShape = (SurfaceShape) renderable;
                    if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
                        this.shapeLayer.removeRenderable(surfaceShape);
                }

            }
        }

        // The new path starts from the positions list; updateShape then sets its positions to the
        // smoothed or raw points.
        DirectedPathEx directedPath = new DirectedPathEx(this.positions);
        directedPath.setAttributes(this.getShapeAttributes());

        directedPath.setArrowAngle(arrowAngle);
        // The arrow size is passed as the path's maximum screen size.
        directedPath.setMaxScreenSize(arrowSize);
        directedPath.setMidLinehasHead(false);
        if (!isHasArrow)
            directedPath.setArrowType(3);

        directedPath.setFollowTerrain(followTerrain);
        directedPath.setAltitudeMode(1);
        // Segments between points follow great circles.
        directedPath.setPathType("gov.nasa.worldwind.avkey.GreatCircle");
        directedPath.setFlag(true);
        // This tag is what lets later lookups in this method find and reuse the path.
        directedPath.setValue("SHAPE_ID_KEY", getId());
        this.shapeLayer.addRenderable(directedPath);
        return directedPath;
    }

    @Override
    protected void clear()
    {
        // The path is fetched through getSurfaceShape, which finds the one already in the layer
        // when one carries this id; each piece is removed only from a layer that exists.
        ControlPointSet controlPointSet = this.getControlPointSet();
        NormalAnnotation annotation = getAnnotation();
        DirectedPathEx surfaceShape = getSurfaceShape();

        if (controlPointsLayer != null)
            controlPointsLayer.removeRenderable(controlPointSet);
        if (shapeLayer != null)
            shapeLayer.removeRenderable(surfaceShape);
        if (toolTipLayer != null)
            toolTipLayer.removeAnnotation(annotation);

    }

    @Override
    protected String getSendInfo()
    {
        // The format match ignores case, and JSON quotes every value as a string; for example, two
        // points give
        // {"id":"a","layerName":"L","shape":"Path","positions":[{"lat":"30.0","lon":"120.0"},{"lat":"31.0","lon":"121.0"}]}.
        // Every entry of positions is sent, including a trailing mouse point if one is present.
        if ("json".equalsIgnoreCase(getSendInfoFormat()))
        {
            StringBuilder sbJson = new StringBuilder();
            sbJson.append("{\"id\":\"").append(getId()).append("\",\"layerName\":\"").append(getLayerName()).append("\",\"shape\":\"").append("Path").append("\",\"positions\":[");

            for (int i = 0; positions != null && i < positions.size(); i++)
            {
                LatLon position = positions.get(i);
                sbJson.append("{")
                        .append("\"lat\":\"").append(position.getLatitude().getDegrees()).append("\",\"lon\":\"").append(position.getLongitude().getDegrees());
                // Only the last element closes without a comma, which keeps the array valid; an
                // empty list gives "positions":[].
                if (i == positions.size() - 1)
                {
                    sbJson.append("\"}");
                }
                else
                    sbJson.append("\"},");
            }
            sbJson.append("]}");
            return sbJson.toString();
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append("shape=").append("path");
            sb.append("&positions=");
            for (Position position : this.positions)
            {
                sb.append(position.getLatitude().getDegrees()).append(",").append(position.getLongitude().getDegrees()).append("|");
            }
            // Each point is followed by "|", so the last character is dropped unless nothing was
            // appended; two points give "shape=path&positions=30.0,120.0|31.0,121.0".
            return this.positions.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - 1);
        }

    }

    @Override
    public void addPosition()
    {
        Position curPosition = this.ewd.getCurrentPosition();
        if (curPosition == null)
            return;

        // With no trailing point the cursor position is appended; otherwise it overwrites the
        // trailing point, which then counts as committed once pointNum advances.
        if (this.positions.size() == pointNum)
            this.positions.add(curPosition);
        else
            this.positions.set(pointNum, curPosition);
        pointNum++;
        updateShape();
        earthApplet.getEwd().redraw();
    }

    @Override
    public void removePosition()
    {
        if (this.positions.size() == 0)
            return;

        // A trailing mouse point is dropped first, so that the next removal takes off the last
        // committed point and not the trailing one.
        if (positions.size() == pointNum + 1)
            positions.remove(pointNum);
        positions.remove(positions.size() - 1);
        pointNum--;

        this.removeControlPoint();
        updateShape();
        earthApplet.getEwd().redraw();
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent)
    {
        Position curPosition = this.ewd.getCurrentPosition();
        if (curPosition == null)
            return;

        // Nothing follows the mouse until the first point has been added; after that, the entry at
        // pointNum is created or moved to the cursor.
        if (this.positions.size() == 0)
            return;
        if (this.positions.size() == pointNum)
            this.positions.add(curPosition);
        else
            this.positions.set(pointNum, curPosition);
        updateShape();
        earthApplet.getEwd().redraw();
    }

    @Override
    public void doSelected(SelectEvent event)
    {
        if (!isEditEnable())
            return;

        // Rollover highlights the point under the cursor and, when not drawing, shows a move
        // cursor. Rollover, drag and drag-end go on to the dragging code below, and any other
        // action stops here.
        if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover") && !this.dragger.isDragging())
        {
            highLight((ControlPoint) event.getTopObject());
            if (!this.isDraw())
                this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
        else if (!event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Drag") && !event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.DragEnd"))
        {
            return;
        }

        ControlPoint curControlPoint = (ControlPoint) event.getTopObject();
        // The event goes to the dragger before moveControlPoint copies the control point's
        // position back into positions.
        this.dragger.selected(event);

        this.moveControlPoint(curControlPoint);

        if (this.isShowInfo())
            updateAnnotation(curControlPoint.getPosition(), (Integer) curControlPoint.getValue("VectorTools.PositionIndexKey"));

        earthApplet.getEwd().redraw();

    }

    protected void moveControlPoint(ControlPoint curControlPoint)
    {
        // Only control points tagged with a position index change the list; the new entry keeps
        // the point's latitude and longitude and takes its altitude from computeSurfacePosition.
        if (curControlPoint.getValue("VectorTools.PositionIndexKey") != null)
        {

            int idx = (Integer) curControlPoint.getValue("VectorTools.PositionIndexKey");
            Position oldPosition = curControlPoint.getPosition();
            Position newPosition = this.computeSurfacePosition(oldPosition);
            Position mark = new Position(curControlPoint.getPosition(), newPosition.getAltitude());
            positions.set(idx, mark);
        }
        updateShape();
    }

    @Override
    protected String getDisplayString(Position latlon, int edge)
    {
        return "";
    }

    @Override
    public void mouseDown()
    {
        this.addPosition();
    }

    @Override
    public void doubleClick()
    {
        this.endDrawShape();
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
        // A right-button release commits the cursor position as the last point and finishes the
        // drawing in one step.
        if (event.getButton() == MouseEvent.BUTTON3)
        {
            this.addPosition();
            this.endDrawShape();
        }
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        // Ctrl with a left click takes back the last committed point.
        if (event.getButton() == MouseEvent.BUTTON1)
            if (event.isControlDown())
                removePosition();
    }

    @Override
    public void endDrawShape()
    {
        this.isDraw = false;
        surfaceShapeOption.shutdownController();
        // 恢复正常状态
        earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // 自动上传至浏览器
        if (this.callFun != null && !"".equalsIgnoreCase(this.callFun.trim()))
        {
            System.out.println(getSendInfo());
            earthApplet.callJavascript(this.callFun, this.getSendInfo());
        }

        if (this.isClear())
            this.clear();

        if (this.isContinue())
        {
            ShapeAttributes shapeAttributes = getShapeAttributes();
            Color color = shapeAttributes.getOutlineMaterial().getDiffuse();
            double lineWidth = shapeAttributes.getOutlineWidth();
            double opacity = shapeAttributes.getOutlineOpacity();
            int outlineStippleFatot = shapeAttributes.getOutlineStippleFactor();
            String callFun = this.getCallFun();
            // When the finished shape stays on the layer, a fresh id is made, because reusing its
            // id would make getSurfaceShape pick up the old path for the next drawing; when it was
            // cleared, the id is free to reuse.
            if (!this.isClear())
                this.id = this.myGUID.createNewGuid(3);

            // The next curve starts with the colour, width, opacity, stipple, arrow settings,
            // callback and format taken from this one.
            this.surfaceShapeOption.drawCurveLineShape(this.id, color, lineWidth, opacity, isHasArrow, arrowSize, arrowAngle.degrees, outlineStippleFatot, this
                    .isClear, this.isContinue, this.layerName, callFun, this.getSendInfoFormat());
        }
    }

    @Override
    public String getShapeType()
    {
        return "path";
    }

    public Angle getArrowAngle()
    {
        return arrowAngle;
    }

    public void setArrowAngle(Angle arrowAngle)
    {
        this.arrowAngle = arrowAngle;
    }

    public double getArrowSize()
    {
        return arrowSize;
    }

    public void setArrowSize(double arrowSize)
    {
        this.arrowSize = arrowSize;
    }

    public boolean isHasArrow()
    {
        return isHasArrow;
    }

    public void setHasArrow(boolean hasArrow)
    {
        isHasArrow = hasArrow;
    }
}
