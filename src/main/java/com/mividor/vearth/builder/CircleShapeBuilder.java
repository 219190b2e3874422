/*
 * Lets the user draw and resize a circle on the globe through four edge handles, building on the
 * rectangle builder it extends. Dragging a handle projects the cursor's distance onto that
 * handle's axis to get the diameter, keeps width and height equal, and swaps handle roles when a
 * handle crosses to the opposite side. updateShape then passes the centre, radius and heading to a
 * single SurfaceCircle per id in the shape layer, and getSendInfo reports the centre and radius as
 * JSON or as a query string.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfaceEllipse;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.geom.Rectangle2D;

/**
 * 构建绘制圆的功能
 */

public class CircleShapeBuilder extends RectangleShapeBuilder
{
    /**
     * Number of intervals given to each new SurfaceCircle; the constructor sets it to 64.
     */
    protected int shapeIntervals;

    public CircleShapeBuilder(EarthApplet earthApplet)
    {
        super(earthApplet);
        this.shapeIntervals = 64;
    }

    @Override
    protected void addAllControlPoints()
    {
        // The four handles start at Position.ZERO and are told apart only by the control type
        // stored under this key, which swapEdgeControls rewrites.
        this.addControlPoint(Position.ZERO, "RectangleShapeBuilder.ControlTypeRegularShape", "North");
        this.addControlPoint(Position.ZERO, "RectangleShapeBuilder.ControlTypeRegularShape", "East");
        this.addControlPoint(Position.ZERO, "RectangleShapeBuilder.ControlTypeRegularShape", "South");
        this.addControlPoint(Position.ZERO, "RectangleShapeBuilder.ControlTypeRegularShape", "West");
    }


    @Override
    public String getShapeInitialControl(Position terrainPosition)
    {
        // The initial control is East, which updateShapeSize handles in its width branch.
        return "East";
    }


    @Override
    protected void updateShapeSize(String controlType, Position terrainPosition)
    {
        // Size is the cursor's great-circle distance from the centre projected onto the handle's
        // axis, in globe units. For example, a cursor 1000 away and 60 degrees off that axis gives
        // 1000 × cos 60° = 500, so the diameter is 1000 and the radius 500. The absolute cosine
        // keeps size non-negative when the cursor lies behind the handle.
        Angle controlAzimuth = this.computeControlPointAzimuth(controlType, 1, 1).add(this.shapeOrientation);
        Angle heading = LatLon.greatCircleAzimuth(this.shapeCenterPosition, terrainPosition);
        Angle distance = LatLon.greatCircleDistance(this.shapeCenterPosition, terrainPosition);
        Angle offset = controlAzimuth.angularDistanceTo(heading);
        double globeRadius = this.ewd.getModel().getGlobe().getRadiusAt(this.shapeCenterPosition);
        double size = Math.abs(offset.cos()) * Math.abs(distance.radians) * globeRadius;

        double newWidth, newHeight;
        if (controlType.equals("East") || controlType.equals("West"))
        {
            newWidth = 2.0 * size;
            // The height read from the old rectangle is replaced right away, so both dimensions
            // come only from the dragged handle.
            newHeight = this.shapeRectangle != null ? this.shapeRectangle.getHeight() : newWidth;
            // 圆的宽高始终相等
            newHeight = newWidth;
        }
        else
        {
            newHeight = 2.0 * size;
            newWidth = this.shapeRectangle != null ? this.shapeRectangle.getWidth() : newHeight;
            // 圆的宽高始终相等
            newWidth = newHeight;
        }

        // Sizes are floored at 0.1, so a cursor on the centre or square to the axis never gives a
        // zero radius.
        if (newWidth <= 0.1) newWidth = 0.1;
        if (newHeight <= 0.1) newHeight = 0.1;

        this.shapeRectangle = new Rectangle2D.Double(0, 0, newWidth, newHeight);

        this.swapEdgeControls(controlType, terrainPosition);
    }


	/* 围绕北-南轴交换东-西控制角的角色和方位,围绕西-东轴交换北-南控制角的角色和方位。 */

    protected void swapEdgeControls(String controlType, Position terrainPosition)
    {
        // Swap controls that have rolled over the opposite edge (and thus changed roles).

        ControlPointSet controlPoints = this.getControlPointSet();
        // Swapping needs at least two control points and a known centre and orientation.
        if (controlPoints.getSize() < 2)
            return;

        if ((this.shapeCenterPosition == null) || (this.shapeOrientation == null))
            return;

        Angle edgeAzimuth = LatLon.greatCircleAzimuth(this.shapeCenterPosition, terrainPosition);
        Angle angleFromShapeOrientation = computeNormalizedHeading(edgeAzimuth.subtract(this.shapeOrientation));

        // The heading is measured against the shape orientation. A North handle dragged strictly
        // between 90 and 270, or a South handle dragged above 270 or below 90, swaps the North and
        // South tags on every point; exactly 90 or 270 leaves them as they are.
        if ((controlType.equals("North") && angleFromShapeOrientation.degrees < 270 && angleFromShapeOrientation.degrees > 90)
                || (controlType.equals("South") && (angleFromShapeOrientation.degrees > 270 || angleFromShapeOrientation.degrees < 90)))
        {
            for (Renderable renderable : controlPoints.getRenderables())
            {
                AbstractShapeBuilder.ControlPoint point = (AbstractShapeBuilder.ControlPoint) renderable;
                String pointType = (String) point.getStringValue("RectangleShapeBuilder.ControlTypeRegularShape");
                // Points without a control type are skipped.
                if (pointType == null)
                    continue;

                if (pointType.equals("North"))
                    point.setValue("RectangleShapeBuilder.ControlTypeRegularShape", "South");
                else if (pointType.equals("South"))
                    point.setValue("RectangleShapeBuilder.ControlTypeRegularShape", "North");
            }
        }

        // East and West swap in the same way: East strictly between 180 and 360, or West strictly
        // between 0 and 180. With orientation 0, dragging East to azimuth 200 turns it into the
        // West handle.
        if ((controlType.equals("East") && angleFromShapeOrientation.degrees < 360 && angleFromShapeOrientation.degrees > 180)
                || (controlType.equals("West") && angleFromShapeOrientation.degrees < 180 && angleFromShapeOrientation.degrees > 0))
        {
            for (Renderable renderable : controlPoints.getRenderables())
            {
                AbstractShapeBuilder.ControlPoint point = (AbstractShapeBuilder.ControlPoint) renderable;
                String pointType = (String) point.getStringValue("RectangleShapeBuilder.ControlTypeRegularShape");
                if (pointType == null)
                    continue;

                if (pointType.equals("East"))
                    point.setValue("RectangleShapeBuilder.ControlTypeRegularShape", "West");
                else if (pointType.equals("West"))
                    point.setValue("RectangleShapeBuilder.ControlTypeRegularShape", "East");
            }
        }
    }

    @Override
    public void updateShape()
    {
        // The circle is created only once both a centre and a size exist.
        if ((this.shapeCenterPosition != null) && (this.shapeRectangle != null))
        {
            if (this.surfaceShape == null)
                this.surfaceShape = this.getSurfaceShape();
        }

        // Width and height are equal, so both radii match.
        if ((this.surfaceShape != null) && (this.shapeRectangle != null))
        {
            ((SurfaceCircle) this.surfaceShape).setCenter(this.shapeCenterPosition);
            ((SurfaceCircle) this.surfaceShape).setRadii(this.shapeRectangle.width / 2.0, this.shapeRectangle.height / 2.0);
            ((SurfaceCircle) this.surfaceShape).setHeading(this.shapeOrientation);
            ((SurfaceCircle) this.surfaceShape).setVisible(true);
        }
    }

    @Override
    protected SurfaceShape getSurfaceShape()
    {
        if (this.shapeLayer == null)
            return null;

        // In the loop the SurfaceCircle test must come before the general SurfaceShape test,
        // because a circle is also a SurfaceShape and would otherwise be removed instead of
        // reused. Polylines and other surface shapes with the same id are taken out.
        if (getId() != null && !"".equals(getId()))

            for (Renderable renderable : this.shapeLayer.getRenderables())
            {
                // 保证同Id只有一个
                if (renderable instanceof SurfaceCircle)
                {
                    SurfaceShape surfaceShape = (SurfaceShape) renderable;
                    if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
                        return surfaceShape;
                }
                else if (renderable instanceof Polyline)
                {
                    Polyline polyline = (Polyline) renderable;
                    if (getId().equals(polyline.getValue("SHAPE_ID_KEY")))
                        this.shapeLayer.removeRenderable(renderable);
                }
                else if (renderable instanceof SurfaceShape)
                {
                    SurfaceShape surfaceShape = (SurfaceShape) renderable;
                    if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
                        this.shapeLayer.removeRenderable(surfaceShape);
                }

            }

        // This needs a centre and size already set, which updateShape checks before calling; the
        // radius is half the rectangle width.
        SurfaceShape surfaceShape = new SurfaceCircle(this.shapeCenterPosition,
                this.shapeRectangle.width / 2.0, this.shapeIntervals);
        surfaceShape.setAttributes(this.getShapeAttributes());
        surfaceShape.setValue("SHAPE_ID_KEY", getId());
        this.shapeLayer.addRenderable(surfaceShape);
        return surfaceShape;
    }

    @Override
    protected String getSendInfo()
    {
        // Centre and radius are read back from the rendered circle, a WorldWind SurfaceEllipse, so
        // updateShape must have created it first; for a circle the major radius is its radius.
        LatLon center = ((SurfaceEllipse) this.surfaceShape).getCenter();
        double radius = ((SurfaceEllipse) this.surfaceShape).getMajorRadius();

        // The format match ignores case, so "JSON" also gives JSON output. Any other format gives
        // a query string, for example "shape=Circle&center=30.0,120.0&radius=500.0".
        if ("json".equalsIgnoreCase(getSendInfoFormat()))
        {
            StringBuilder sbJson = new StringBuilder();
            // JSON also carries the id, layer name, area and length, each value quoted as a
            // string.
            sbJson.append("{\"id\":\"").append(getId()).append("\",\"layerName\":\"").append(getLayerName()).append("\",\"shape\":\"").append("Circle").append("\",\"area\":\"").append(getArea()).append("\",\"lat\":\"").append(center.getLatitude().degrees).append("\",\"lon\":\"").append(center.getLongitude().degrees).append("\",\"radius\":\"").append(radius).append("\",\"length\":\"").append(getLength())
                    .append("\"}");
            return sbJson.toString();
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append("shape=").append("Circle");
            sb.append("&center=").append(center.getLatitude().degrees).append(",").append(center.getLongitude().degrees);
            sb.append("&radius=").append(radius);
            return sb.toString();
        }

    }

    @Override
    public String getShapeType()
    {
        return "circle";
    }
}
