/*
 * Creates, restyles, removes and hides vector shapes (circles, rectangles, lines, polygons and
 * directed paths) on named RenderableLayers of the globe window, and starts interactive drawing by
 * setting up a ShapeBuilder and handing it to one SurfaceShapeController. The add* methods parse
 * point strings, look for a shape of the same class whose "SHAPE_ID_KEY" value equals the id, and
 * either restyle that shape or create and add a new one, then redraw. The draw* and scale* methods
 * pick a builder and attach it to a shape layer and, for some types, to companion layers named
 * with "_ControlPointLayer" and "_toolTipLayer". They then set its style and start the controller,
 * and endDrawShape or endScale detaches it again. Deletion and visibility use the same id key and
 * the same layer-name suffixes, so a shape, its control points and its tooltip bubble are handled
 * together. A select listener calls a shape's JavaScript callback on left click unless a builder
 * is currently drawing.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.DirectedPathEx;
import com.mividor.vearth.builder.AbstractShapeBuilder;
import com.mividor.vearth.builder.CircleShapeBuilder;
import com.mividor.vearth.builder.CurveLineBuilder;
import com.mividor.vearth.builder.DoubleSwallowBuilder;
import com.mividor.vearth.builder.LineShapeBuilder;
import com.mividor.vearth.builder.PathShapeBuilder;
import com.mividor.vearth.builder.PolygonShapeBuilder;
import com.mividor.vearth.builder.RectangleShapeBuilder;
import com.mividor.vearth.builder.ShapeBuilder;
import com.mividor.vearth.builder.SimpleSwallowBuilder;
import com.mividor.vearth.builder.SurfaceShapeController;
import com.mividor.vearth.render.PolylineEx;
import com.mividor.vearth.render.SurfaceCircleEx;
import com.mividor.vearth.render.SurfacePolygonEx;
import com.mividor.vearth.render.SurfaceRectEx;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.GuidCreator;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AbstractShape;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 表面图形要素操作类：添加、绘制、删除面、圆、矩形、线等图形
 */
public class SurfaceShapeOption {

    /**
     * Generator used by getId, through createNewGuid(3), whenever a null or blank id arrives; the
     * draw methods create a separate GuidCreator for their continuous-drawing ids.
     */
    GuidCreator myGUID = new GuidCreator();
    /**
     * Appended to a shape layer's name to get the layer that holds that shape's editing control
     * points; deleteSurfaceShape and setSurfaceShapeVisible build the same name, so any change
     * here must keep drawing, deletion and visibility in step.
     */
    private final String CONTROL_POINT_LAYER_SUFFIX = "_ControlPointLayer";
    /**
     * Appended to a shape layer's name to name the annotation layer for tooltip bubbles; the
     * delete and visibility methods pass the same composed name to the annotation option.
     */
    private final String TOOLTIP_LAYER_SUFFIX = "_toolTipLayer";
    /**
     * A single id shared by every measurement (volume, area and distance), so endScale can remove
     * whichever one is active with one deleteSurfaceShape call.
     */
    private static final String SCALE_ID = "com.mividor.vearth.applet.impl.SurfaceShapeOption.scaleId";
    /**
     * Layer name for measurement shapes; with the two suffixes it also names the measurement
     * control-point layer and tooltip layer.
     */
    private static final String SCALE_LAYERNAME = "com.mividor.vearth.applet.impl.SurfaceShapeOption.scale";
    /**
     * Layer used by the legacy drawSurfaceShape and addSurfaceShape when temp is false;
     * removeSurfaceShape, removeAllSurfaceShapeOf and removeAllSurfaceShape search only this
     * layer.
     */
    private static final String OLD_SURFACE_SHAPE_LAYERNAME = "com.mividor.vearth.applet.impl.SurfaceShapeOption.oldshapelayer";

    /**
     * Layer for legacy shapes drawn or added with temp set to true; endDrawShape empties it, and
     * none of the remove* methods touch it.
     */
    private static final String OLD_SURFACE_SHAPE_TEMPLAYERNAME = "com.mividor.vearth.applet.impl.SurfaceShapeOption.oldTempSurfaceShape";
    /**
     * 设备对象
     */
    private EarthApplet earthApplet = null;
    /*
     * Shape builder controller
     */
    private SurfaceShapeController controller = null;

    /**
     * 构造器
     * 
     * @param earthApplet
     */
    public SurfaceShapeOption(EarthApplet earthApplet)
    {
        // getEwd() is dereferenced right away to attach listeners, so the applet must already
        // supply its globe window when this option object is built.
        this.earthApplet = earthApplet;
        // Registered once per instance; at event time it reads the controller field to skip
        // callbacks while a builder is drawing.
        this.earthApplet.getEwd().addSelectListener(new VectgraphSelectListener());
        // One controller serves the whole instance; each interactive draw call only swaps the
        // controller's ShapeBuilder through startController, so no new listeners are registered
        // per drawing.
        controller = new SurfaceShapeController();
        //shape图形编辑事件响应
        this.earthApplet.getEwd().addSelectListener(controller);
        // Besides selection, the controller receives position, mouse and mouse-motion events so it
        // can follow the pointer while a builder places points; setController later replaces only
        // the field, and these registrations keep the original instance.
        this.earthApplet.getEwd().addPositionListener(controller);
        this.earthApplet.getEwd().getInputHandler().addMouseListener(controller);
        this.earthApplet.getEwd().getInputHandler().addMouseMotionListener(controller);
    }

    /**
     * 开启控制器
     * 
     * @param shapeBuilder
     */
    public void startController(ShapeBuilder shapeBuilder) {
        // Both flags are set before the builder reaches the controller; isDraw() is the flag
        // VectgraphSelectListener checks to hold back click callbacks while drawing.
        shapeBuilder.setActive(true);
        shapeBuilder.setDraw(true);
        // This is the last step of every draw* and scale* method, called after all builder
        // settings and attributes are in place.
        controller.setShapeBuilder(shapeBuilder);
    }

    /**
     * 关闭构建器
     */
    public void shutdownController() {
        // Setting a null builder ends interactive drawing; the null test on controller matters
        // only after setController(null).
        if (controller != null)
            controller.setShapeBuilder(null);
    }

    /*
     * 添加带方向的路径
     */
    public DirectedPathEx addDirectedPath(String id, String directedPathPosition, String strColor, double outlineWidth, double outlineOpacity, double angle, double maxSize, boolean hasHead, double minVisibleDepth, double maxVisibleDepth, String layerName, String clickReturnFun)
    {
        // A null or whitespace-only id is replaced by a GUID, so the duplicate lookup below works
        // with a generated id.
        id = getId(id);
        //params null arguments validation
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id, directedPathPosition, strColor, outlineWidth, outlineOpacity, layerName});
        //depth
        minVisibleDepth = Double.isNaN(minVisibleDepth) ? 0.0 : minVisibleDepth;
        // Depth window normalization: a NaN minimum becomes 0, and a NaN, zero or negative maximum
        // becomes Double.MAX_VALUE, i.e. no upper limit. Example: (NaN, -1) gives (0, MAX_VALUE);
        // (100, 5000) stays (100, 5000).
        maxVisibleDepth = (Double.isNaN(maxVisibleDepth) || maxVisibleDepth <= 0.0) ? Double.MAX_VALUE : maxVisibleDepth;
        // The layer is created and inserted before the compass if no layer of that name exists; a
        // null or blank name maps to the default surface-shape layer.
        RenderableLayer layer = this.getShapeLayer(layerName, true);
        Iterable<Renderable> icon = layer.getRenderables();
        DirectedPathEx directedPathEx = null;
        //check if already existed the same target
        if (id != null) {
            // Linear scan over every renderable on the layer; only a DirectedPathEx whose
            // SHAPE_ID_KEY equals id matches, so a circle with the same id on the same layer is
            // not reused here.
            for (Iterator<Renderable> i = icon.iterator(); i.hasNext();) {
                Renderable renderable = i.next();
                if (renderable instanceof DirectedPathEx) {
                    DirectedPathEx exsisteIcon = (DirectedPathEx) renderable;
                    if (id.equals(exsisteIcon.getValue("SHAPE_ID_KEY")))
                    {
                        // When an existing path is reused, its positions stay as they were: the
                        // position string below is parsed and checked only when a new path is
                        // created, while the style, depth and callback settings further down apply
                        // in both cases.
                        directedPathEx = exsisteIcon;
                        break;
                    }
                }
            }
        }
        //create a new
        if (directedPathEx == null)
        {
            //perform precondition check
            if (directedPathPosition == null)
                throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + directedPathPosition);
            // Separator choice: if any '|' appears, the string is split on '|' only; otherwise it
            // is split on newlines. Example: "30.5,120.1|31.0,121.2" gives two points, and
            // "30.5,120.1" gives one point, which the length check rejects.
            String[] posArr = null;
            if (directedPathPosition.contains("|")) {
                posArr = directedPathPosition.split("\\|");
            }
            else {
                posArr = directedPathPosition.split("\n");
            }
            // A path needs at least two points; a single point or an empty string ends in
            // IllegalArgumentException.
            if (posArr == null || posArr.length < 2) {
                throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + directedPathPosition);
            }
            ArrayList<Position> positions = new ArrayList<Position>();
            // Any parse failure, such as a point with no comma (index 1 missing) or a non-numeric
            // value, is turned into the same IllegalArgumentException, which carries the original
            // string.
            try {
                for (String point : posArr) {
                    // Each point is "latitude,longitude" and any third field is ignored, because
                    // the altitude comes from the globe's elevation at that point. Example:
                    // "30,120,500" gives lat 30, lon 120 and the terrain height there, not 500.
                    double lat = Double.parseDouble(point.split(",")[0]);
                    double lon = Double.parseDouble(point.split(",")[1]);
                    // Elevation is read from the model's globe at parse time, so each stored
                    // position carries the terrain height known at that moment.
                    double altitude = this.earthApplet.getCommonOption().getEW().getModel().getGlobe().getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
                    positions.add(Position.fromDegrees(lat, lon, altitude));
                }
            }
            catch (Exception e) {
                throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + directedPathPosition);
            }
            //render
            directedPathEx = new DirectedPathEx();
            //load position data
            directedPathEx.setPositions(positions);
            // The SHAPE_ID_KEY tag is how later addDirectedPath, deleteSurfaceShape and
            // setSurfaceShapeVisible calls find this path.
            directedPathEx.setValue("SHAPE_ID_KEY", id);

            // The path joins the layer before its attributes are set; the redraw at the end shows
            // the completed state.
            layer.addRenderable(directedPathEx);
        }

        // A new attribute object is built on each call and given only outline material, width and
        // opacity; red is the fallback passed to parseColor.
        ShapeAttributes shapeAttributes = new BasicShapeAttributes();

        shapeAttributes.setOutlineMaterial(new Material(this.earthApplet.getCommonOption().parseColor(strColor, Color.red)));
        shapeAttributes.setOutlineWidth(outlineWidth);
        shapeAttributes.setOutlineOpacity(outlineOpacity);
        //explicit property values setting
        directedPathEx.setAttributes(shapeAttributes);

        // angle is in degrees and becomes the arrow angle; maxSize, hasHead and the normalized
        // depth window are passed straight to the path.
        directedPathEx.setArrowAngle(Angle.fromDegrees(angle));
        directedPathEx.setMaxScreenSize(maxSize);
        directedPathEx.setMidLinehasHead(hasHead);
        directedPathEx.setMinVisibleDist(minVisibleDepth);
        directedPathEx.setMaxVisibleDist(maxVisibleDepth);
        // The stored name is the JavaScript function that VectgraphSelectListener calls with
        // getPathInfo() on left click; a null or empty name means no call.
        directedPathEx.setBackFunName(clickReturnFun);
        //default
        directedPathEx.setVisible(true);
        // Visibility is set to true on every call, so re-adding a path hidden through
        // setSurfaceShapeVisible makes it visible again.
        directedPathEx.setFollowTerrain(true);
        directedPathEx.setAltitudeMode(1);
        // Segments between consecutive points are drawn as great-circle arcs.
        directedPathEx.setPathType("gov.nasa.worldwind.avkey.GreatCircle");

        this.earthApplet.getEwd().redraw();

        return directedPathEx;
    }

    /**
     * 增加圆形
     * 
     * @param id
     *            外部输入的扩展标示
     * @param titleLat
     * @param titleLon
     * @param radius
     * @param fillStrColor
     * @param fillTransparency
     * @param drawOutLine
     * @param strLineColor
     * @param lineWidth
     * @param lineTransparency
     * @param linePattern
     * @param minDisplayHeight
     * @param maxDisplayHeight
     * @param layerName
     * @param backFunName
     * @return
     */
    public SurfaceCircleEx addCircle(String id, double titleLat, double titleLon, double radius, Object fillStrColor, double fillTransparency, boolean drawOutLine, Object strLineColor, double lineWidth, double lineTransparency, int linePattern, double minDisplayHeight, double maxDisplayHeight, String layerName, String backFunName)
    {
        // Same id and depth-window rules as addDirectedPath: a blank id becomes a GUID, a NaN
        // minimum becomes 0, and a NaN or non-positive maximum becomes Double.MAX_VALUE.
        id = getId(id);

        minDisplayHeight = Double.isNaN(minDisplayHeight) ? 0.0 : minDisplayHeight;
        maxDisplayHeight = (Double.isNaN(maxDisplayHeight) || maxDisplayHeight <= 0.0) ? Double.MAX_VALUE : maxDisplayHeight;

        // The layer is created if it is missing, so the circle always has a layer to join.
        RenderableLayer layer = this.getShapeLayer(layerName, true);
        Iterable<Renderable> icon = layer.getRenderables();
        SurfaceCircleEx surfaceCircle = null;
        //check if already existed the same target
        if (id != null) {
            // Only a SurfaceCircleEx with the same SHAPE_ID_KEY is reused; a rectangle or polygon
            // that shares the id is left alone, and a second shape is created beside it.
            for (Iterator<Renderable> i = icon.iterator(); i.hasNext();) {
                Renderable renderable = i.next();
                if (renderable instanceof SurfaceCircleEx) {
                    SurfaceCircleEx exsisteIcon = (SurfaceCircleEx) renderable;
                    if (id.equals(exsisteIcon.getValue("SHAPE_ID_KEY")))
                    {
                        surfaceCircle = exsisteIcon;
                        break;
                    }
                }
            }
        }
        // create a new
        if (surfaceCircle == null)
        {
            // A new circle gets only its id before it enters the layer; center, radius and style
            // are set below for new and reused circles alike, so calling addCircle again with an
            // existing id moves and restyles that circle.
            surfaceCircle = new SurfaceCircleEx();

            // set shape id
            surfaceCircle.setValue("SHAPE_ID_KEY", id);

            layer.addRenderable(surfaceCircle);
        }
        // getShapeAttributes takes its arguments in a different order from this method: (outline
        // flag, fill color, line color, fill opacity, line opacity, width, stipple).
        ShapeAttributes attr = getShapeAttributes(drawOutLine, fillStrColor, strLineColor, fillTransparency, lineTransparency, lineWidth, linePattern);
        surfaceCircle.setAttributes(attr);
        surfaceCircle.setMinVisibleDist(minDisplayHeight);
        surfaceCircle.setMaxVisibleDist(maxDisplayHeight);
        surfaceCircle.setCenter(LatLon.fromDegrees(titleLat, titleLon));
        // Both radii get the same value, which keeps the shape a circle, and the heading is reset
        // to zero on every call.
        surfaceCircle.setRadii(radius, radius);
        surfaceCircle.setHeading(Angle.ZERO);
        // Callback name used by VectgraphSelectListener on left click; an empty string turns it
        // off.
        surfaceCircle.setBackFunName(backFunName);
        this.earthApplet.getEwd().redraw();
        return surfaceCircle;
    }

    /**
     * 增加矩形
     * 
     * @param id
     *            外部输入的扩展标示
     * @param lat
     * @param lon
     * @param width
     * @param height
     * @param rotatedAngle
     * @param innerColor
     * @param transparent
     * @param outLine
     * @param strOutLineColor
     * @param outLineWidth
     * @param outLineTransparent
     * @param stipple
     * @param minDisplayHeight
     * @param maxDisplayHeight
     * @param layerName
     * @param backFunName
     * @return
     */
    public SurfaceRectEx addRect(String id, double lat, double lon, double width, double height, double rotatedAngle, Object innerColor, double transparent, boolean outLine, Object strOutLineColor, double outLineWidth, double outLineTransparent, int stipple, double minDisplayHeight, double maxDisplayHeight, String layerName, String backFunName)
    {
        id = getId(id);

        minDisplayHeight = Double.isNaN(minDisplayHeight) ? 0.0 : minDisplayHeight;
        maxDisplayHeight = (Double.isNaN(maxDisplayHeight) || maxDisplayHeight <= 0.0) ? Double.MAX_VALUE : maxDisplayHeight;

        // As with circles, the layer is looked up or created first, and only a SurfaceRectEx with
        // the same id is reused.
        RenderableLayer layer = this.getShapeLayer(layerName, true);
        Iterable<Renderable> icon = layer.getRenderables();
        SurfaceRectEx surfaceRect = null;
        //check if already existed the same target
        if (id != null) {
            for (Iterator<Renderable> i = icon.iterator(); i.hasNext();) {
                Renderable renderable = i.next();
                if (renderable instanceof SurfaceRectEx) {
                    SurfaceRectEx exsisteIcon = (SurfaceRectEx) renderable;
                    if (id.equals(exsisteIcon.getValue("SHAPE_ID_KEY")))
                    {
                        surfaceRect = exsisteIcon;
                        break;
                    }
                }
            }
        }
        // create a new
        if (surfaceRect == null)
        {
            // Unlike the circle, the rectangle is constructed with the globe window returned by
            // getEwd().
            surfaceRect = new SurfaceRectEx(this.earthApplet.getEwd());

            // set shape id
            surfaceRect.setValue("SHAPE_ID_KEY", id);

            layer.addRenderable(surfaceRect);
        }

        // transparent becomes the fill opacity, outLineTransparent the outline opacity, and
        // stipple the outline stipple factor.
        ShapeAttributes attr = getShapeAttributes(outLine, innerColor, strOutLineColor, transparent, outLineTransparent, outLineWidth, stipple);
        surfaceRect.setAttributes(attr);
        surfaceRect.setMinVisibleDist(minDisplayHeight);
        surfaceRect.setMaxVisibleDist(maxDisplayHeight);
        surfaceRect.setCenter(LatLon.fromDegrees(lat, lon));
        // width and height go unchanged to setSize, and rotatedAngle, in degrees, becomes the
        // heading. Example: width 1000, height 500, rotatedAngle 45 gives a 1000 by 500 rectangle
        // turned 45 degrees; a reused rectangle takes the new size and heading.
        surfaceRect.setSize(width, height);
        surfaceRect.setHeading(Angle.fromDegrees(rotatedAngle));
        surfaceRect.setBackFunName(backFunName);
        this.earthApplet.getEwd().redraw();
        return surfaceRect;
    }

    /**
     * 增加线
     * 
     * @param id
     *            外部输入的扩展标示
     * @param positions
     * @param strLineColor
     * @param lineWidth
     * @param lineTransparent
     * @param stipple
     * @param minDisplayHeight
     * @param maxDisplayHeight
     * @param layerName
     * @param backFunName
     * @return
     */
    public PolylineEx addLine(String id, String positions, Object strLineColor, double lineWidth, double lineTransparent, int stipple, double minDisplayHeight, double maxDisplayHeight, String layerName, String backFunName)
    {
        id = getId(id);

        minDisplayHeight = Double.isNaN(minDisplayHeight) ? 0.0 : minDisplayHeight;
        maxDisplayHeight = (Double.isNaN(maxDisplayHeight) || maxDisplayHeight <= 0.0) ? Double.MAX_VALUE : maxDisplayHeight;

        // Unlike addDirectedPath, the point string is parsed and validated before any layer is
        // touched, so a bad string fails without creating a layer.
        if (positions == null) {
            throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + positions);
        }
        // Same separator rule as addDirectedPath: '|' wins if present, otherwise newlines.
        // Example: "30,120\n31,121" gives two points.
        String[] posArr = null;
        if (positions.contains("|")) {
            posArr = positions.split("\\|");
        }
        else {
            posArr = positions.split("\n");
        }
        if (posArr == null || posArr.length < 2) {
            throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + positions);
        }
        // Each position carries the globe's terrain elevation at its latitude and longitude; any
        // third field in a point is ignored.
        ArrayList<gov.nasa.worldwind.geom.Position> editlist = new ArrayList<Position>();

        try {
            for (String point : posArr) {
                double lat = Double.parseDouble(point.split(",")[0]);
                double lon = Double.parseDouble(point.split(",")[1]);
                double altitude = this.earthApplet.getCommonOption().getEW().getModel().getGlobe().getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
                editlist.add(Position.fromDegrees(lat, lon, altitude));
            }
        }
        catch (Exception e) {
            throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + positions);
        }

        RenderableLayer layer = this.getShapeLayer(layerName, true);
        Iterable<Renderable> icon = layer.getRenderables();
        PolylineEx polyLine = null;
        //check if already existed the same target
        for (Iterator<Renderable> i = icon.iterator(); i.hasNext();) {
            Renderable renderable = i.next();
            if (renderable instanceof PolylineEx) {
                if (((PolylineEx) renderable).getValue("SHAPE_ID_KEY").equals(id))
                {
                    polyLine = (PolylineEx) renderable;
                    break;
                }
            }
        }
        // editlist is the constructor argument when the polyline is new and is set on a reused one.
        if (polyLine == null) {
            polyLine = new PolylineEx(editlist);
            polyLine.setValue("SHAPE_ID_KEY", id);

            // A new line is tagged and added here; its locations, style, depth window and callback
            // are then set for new and reused lines alike.
            layer.addRenderable(polyLine);
        }

        // The outline flag is forced true and the fill color is an empty string with fill opacity
        // 1; the caller's color, width, transparency and stipple all go to the outline.
        ShapeAttributes attr = getShapeAttributes(true, "", strLineColor, 1, lineTransparent, lineWidth, stipple);

        polyLine.setValue("SHAPE_ID_KEY", id);
        // Locations are replaced on every call, so an existing id given new points moves the line,
        // whereas addDirectedPath keeps an existing path's positions.
        polyLine.setLocations(editlist);
        polyLine.setAttributes(attr);
        polyLine.setMinVisibleDist(minDisplayHeight);
        polyLine.setMaxVisibleDist(maxDisplayHeight);
        polyLine.setBackFunName(backFunName);
        this.earthApplet.getEwd().redraw();
        return polyLine;
    }

    /**
     * 添加面
     * 
     * @param id
     * @param positions
     * @param fillStrColor
     * @param fillTransparency
     * @param drawOutLine
     * @param strLineColor
     * @param lineWidth
     * @param lineTransparency
     * @param linePattern
     * @param minDisplayHeight
     * @param maxDisplayHeight
     * @param layerName
     * @param backFunName
     * @return
     */
    public SurfacePolygonEx addPolygon(String id, String positions, Object fillStrColor, double fillTransparency, boolean drawOutLine, Object strLineColor, double lineWidth, double lineTransparency, int linePattern, double minDisplayHeight, double maxDisplayHeight, String layerName, String backFunName)
    {
        id = getId(id);
        minDisplayHeight = Double.isNaN(minDisplayHeight) ? 0.0 : minDisplayHeight;
        // Same id and depth rules as the other add methods: a blank id becomes a GUID, a NaN
        // minimum becomes 0, and a NaN or non-positive maximum means no upper limit.
        maxDisplayHeight = (Double.isNaN(maxDisplayHeight) || maxDisplayHeight <= 0.0) ? Double.MAX_VALUE : maxDisplayHeight;

        if (positions == null) {
            throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + positions);
        }
        String[] posArr = null;
        if (positions.contains("|")) {
            posArr = positions.split("\\|");
        }
        else {
            posArr = positions.split("\n");
        }
        // Two points is the smallest count accepted here, the same bound as for lines.
        if (posArr == null || posArr.length < 2) {
            throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + positions);
        }
        ArrayList<gov.nasa.worldwind.geom.Position> editlist = new ArrayList<Position>();

        try {
            for (String point : posArr) {
                double lat = Double.parseDouble(point.split(",")[0]);
                double lon = Double.parseDouble(point.split(",")[1]);
                double altitude = this.earthApplet.getCommonOption().getEW().getModel().getGlobe().getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
                editlist.add(Position.fromDegrees(lat, lon, altitude));
            }
        }
        catch (Exception e) {
            throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + positions);
        }

        // The layer is looked up or created only after parsing succeeds, as in addLine.
        RenderableLayer layer = this.getShapeLayer(layerName, true);
        Iterable<Renderable> icon = layer.getRenderables();
        SurfacePolygonEx surfacePolygon = null;
        //check if already existed the same target
        for (Iterator<Renderable> i = icon.iterator(); i.hasNext();) {
            Renderable renderable = i.next();
            if (renderable instanceof SurfacePolygonEx) {
                if (((SurfacePolygon) renderable).getValue("SHAPE_ID_KEY").equals(id))
                {
                    surfacePolygon = (SurfacePolygonEx) renderable;
                    break;
                }
            }
        }
        // A new polygon receives its id and joins the layer; attributes, locations, depth window
        // and callback are then set for new and reused polygons alike, so a second call with the
        // same id reshapes the polygon.
        if (surfacePolygon == null) {
            surfacePolygon = new SurfacePolygonEx();
            surfacePolygon.setValue("SHAPE_ID_KEY", id);

            layer.addRenderable(surfacePolygon);
        }

        // Fill and line settings map as for circles: fillTransparency to the interior opacity,
        // lineTransparency to the outline opacity, and linePattern to the stipple factor.
        ShapeAttributes attr = getShapeAttributes(drawOutLine, fillStrColor, strLineColor, fillTransparency, lineTransparency, lineWidth, linePattern);

        surfacePolygon.setAttributes(attr);
        surfacePolygon.setLocations(editlist);
        surfacePolygon.setMinVisibleDist(minDisplayHeight);
        surfacePolygon.setMaxVisibleDist(maxDisplayHeight);
        surfacePolygon.setBackFunName(backFunName);
        this.earthApplet.getEwd().redraw();
        return surfacePolygon;
    }

    /**
     * 得到shape style
     * 
     * @param edit
     *            是否绘制轮廓
     * @param fillStrColor
     *            面填充色
     * @param strColor
     *            面边框色
     * @param fillOpacity
     *            面透明度
     * @param opacity
     *            轮廓透明度
     * @param lineWidth
     * @param stippleFactor
     * @return
     */
    private ShapeAttributes getShapeAttributes(boolean edit, Object fillStrColor, Object strColor, double fillOpacity, double opacity, double lineWidth, int stippleFactor)
    {

        // Interior drawing is on for every shape built here; only the outline can be switched,
        // through edit. The fallback colors handed to parseColor are red for the fill and blue for
        // the outline.
        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setDrawInterior(true);
        attr.setDrawOutline(edit);
        attr.setInteriorMaterial(new Material(this.earthApplet.getCommonOption().parseColor(fillStrColor, Color.red)));
        attr.setOutlineMaterial(new Material(this.earthApplet.getCommonOption().parseColor(strColor, Color.blue)));

        // Opacity values pass through unchanged on a 0 to 1 scale. Example: a fillTransparency of
        // 0.3 gives a fill that is 30 percent opaque.
        attr.setInteriorOpacity(fillOpacity);
        attr.setOutlineOpacity(opacity);
        attr.setOutlineWidth(lineWidth);
        attr.setEnableAntialiasing(true);
        // The stipple factor goes to the outline; addSurfaceShape passes 0 for lines, rectangles
        // and circles and 1 for polygons.
        attr.setOutlineStippleFactor(stippleFactor);
        return attr;
    }

    /**
     * 交互绘制图形
     * 
     * @param id
     * @param shapeType
     *            polygon line rect rectangle circle
     * @param edit
     *            是否填充内部
     * @param fillStrColor
     * @param fillTransparency
     * @param drawOutLine
     * @param strLineColor
     * @param lineWidth
     * @param lineTransparency
     * @param linePattern
     * @param hasBubble
     * @param textColor
     * @param isListen
     *            是否可编辑
     * @param listenTextColor
     *            控制点颜色
     * @param drawShape
     *            清除标志
     * @param showTip
     *            连续绘制标志
     * @param layerName
     * @param backFunName
     * @param backType
     */
    public void drawSurfaceShapeFull(String id, String shapeType, boolean edit, Object fillStrColor, double fillTransparency, boolean drawOutLine, Object strLineColor, double lineWidth, double lineTransparency, int linePattern, boolean hasBubble, Object textColor, boolean isListen, Object listenTextColor, boolean drawShape, boolean showTip, String layerName, String backFunName, String backType)
    {
        id = getId(id);
        // A blank layer name falls back to a fixed drawing layer name, which differs from
        // getShapeLayer's own default, so interactively drawn shapes end up on a layer of their
        // own.
        if (layerName == null || "".equals(layerName.trim())) {
            layerName = "com.mividor.vearth.applet.impl.SurfaceShapeOption.drawSurfaceShape";
        }

        // The crosshair cursor is set, and the three layers are created, before shapeType is
        // checked, so an unsupported type still leaves the cursor and the layers in place.
        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // The three layers share one base name: shapes on the base name, control points on base +
        // "_ControlPointLayer", and tooltip annotations on base + "_toolTipLayer"; each is created
        // if missing.
        RenderableLayer shapeLayer = this.getShapeLayer(layerName, true);
        RenderableLayer controlPointLayer = this.getShapeLayer(layerName + CONTROL_POINT_LAYER_SUFFIX, true);
        AnnotationLayer toolTipLayer = this.earthApplet.getAnnotationOption().getAnnotationLayer(layerName + TOOLTIP_LAYER_SUFFIX, true);

        ShapeBuilder shapebuilder = null;
        // shapeType is matched case-insensitively against polygon, line, rect or rectangle, and
        // circle. Any other value, null included, returns below without starting the controller.
        if ("polygon".equalsIgnoreCase(shapeType)) {
            shapebuilder = new PolygonShapeBuilder(this.earthApplet);
        }
        else if ("line".equalsIgnoreCase(shapeType)) {
            shapebuilder = new LineShapeBuilder(this.earthApplet);
        }
        else if ("rect".equalsIgnoreCase(shapeType) || "rectangle".equalsIgnoreCase(shapeType)) {
            shapebuilder = new RectangleShapeBuilder(this.earthApplet);
        }
        else if ("circle".equalsIgnoreCase(shapeType)) {
            shapebuilder = new CircleShapeBuilder(this.earthApplet);
        }
        else {
            return;
        }

        // Id choice: with continuous drawing on (showTip) and clearing off (drawShape), every call
        // gets a fresh GUID so successive shapes do not share an id; otherwise the caller's id is
        // used. Example: showTip=true and drawShape=false ignore id "a1"; showTip=true and
        // drawShape=true keep "a1".
        if (showTip && !drawShape) {
            shapebuilder.setId(new GuidCreator().createNewGuid(3));
        }
        else {
            shapebuilder.setId(id);
        }
        shapebuilder.setShapeOption(this);

        // The builder receives the layer name and all three layers, so the shapes it creates,
        // their control points and their tooltips land where deleteSurfaceShape and
        // setSurfaceShapeVisible will look.
        shapebuilder.setLayerName(layerName);
        shapebuilder.setControlPointsLayer(controlPointLayer);
        shapebuilder.setShapeLayer(shapeLayer);
        shapebuilder.setToolTipLayer(toolTipLayer);
        shapebuilder.setCallFun(backFunName);
        // drawShape sets the builder's clear flag and showTip its continue flag; hasBubble and
        // isListen switch the info bubble and editing.
        shapebuilder.setClear(drawShape);
        shapebuilder.setContinue(showTip);
        shapebuilder.setSendInfoFormat(backType);
        shapebuilder.setShowInfo(hasBubble);
        shapebuilder.setEditEnable(isListen);
        // textColor falls back to white for the info text, and listenTextColor falls back to blue
        // for control points.
        shapebuilder.setShowInfoColor(this.earthApplet.getCommonOption().parseColor(textColor, Color.WHITE));
        shapebuilder.setControlPointColor(this.earthApplet.getCommonOption().parseColor(listenTextColor, Color.BLUE));

        // Unlike getShapeAttributes, interior drawing here follows edit, so a line can be drawn
        // with no fill, as scaleDistance does by passing false.
        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setDrawInterior(edit);
        attr.setDrawOutline(drawOutLine);
        attr.setInteriorMaterial(new Material(this.earthApplet.getCommonOption().parseColor(fillStrColor, Color.red)));
        attr.setOutlineMaterial(new Material(this.earthApplet.getCommonOption().parseColor(strLineColor, Color.blue)));
        attr.setInteriorOpacity(fillTransparency);
        attr.setOutlineOpacity(lineTransparency);
        attr.setOutlineWidth(lineWidth);
        attr.setEnableAntialiasing(true);
        attr.setOutlineStippleFactor(linePattern);
        shapebuilder.setShapeAttributes(attr);

        // The controller receives the builder only after every setting above is in place.
        startController(shapebuilder);

    }

    /**
     * 专用于带方向线图形，如direcPath,arrowDirecPath
     * @param id 图形标识
     * @param strLineColor 轮廓色
     * @param lineWidth 轮廓线宽
     * @param lineTransparency 轮廓透明度
     * @param arrowSize 箭头尺寸
     * @param arrowAngle 箭头角
     * @param hasArrow 是否有箭头
     * @param linePattern 轮廓线型
     * @param edit 是否可编辑
     * @param textColor 控制点颜色
     * @param drawShape 清除标志
     * @param showTip 连续绘制标志
     * @param layerName 层id
     * @param backFunName 回调函数
     * @param backType 返回值类型
     */
    public void drawDirectedPathShape(String id, Object strLineColor, double lineWidth, double lineTransparency, double arrowSize, double arrowAngle, boolean hasArrow, int linePattern, boolean edit, Object textColor, boolean drawShape, boolean showTip, String layerName, String backFunName, String backType)
    {
        //null arguments check
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{lineWidth, arrowSize, arrowAngle, hasArrow, edit, drawShape, showTip});
        // Every value in the array checked just above is a primitive boxed into an Object, so none
        // of the array elements can be null.
        id = getId(id);
        if (layerName == null || "".equals(layerName.trim())) {
            layerName = "com.mividor.vearth.applet.impl.SurfaceShapeOption.drawSurfaceShape";
        }

        // The cursor turns to a crosshair for the drawing session; endDrawShape restores the
        // default cursor.
        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        RenderableLayer shapeLayer = this.getShapeLayer(layerName, true);
        RenderableLayer controlPointLayer = this.getShapeLayer(layerName + CONTROL_POINT_LAYER_SUFFIX, true);
        AnnotationLayer toolTipLayer = this.earthApplet.getAnnotationOption().getAnnotationLayer(layerName + TOOLTIP_LAYER_SUFFIX, true);
        ShapeBuilder shapebuilder = null;
        // The builder is always a PathShapeBuilder, which is why the casts below for arrow angle,
        // size and head succeed.
        shapebuilder = new PathShapeBuilder(this.earthApplet);

        // Both the outline color and the control-point color fall back to black.
        Color tmpOutlineColor = this.earthApplet.getCommonOption().parseColor(strLineColor, Color.BLACK);
        Color controlPointColor = this.earthApplet.getCommonOption().parseColor(textColor, Color.BLACK);

        // Same id rule as drawSurfaceShapeFull: continuous drawing without clearing gives each
        // directed path a fresh GUID; otherwise the caller's id is used.
        if (showTip && !drawShape) {
            shapebuilder.setId(new GuidCreator().createNewGuid(3));
        }
        else {
            shapebuilder.setId(id);
        }
        shapebuilder.setShapeOption(this);

        shapebuilder.setLayerName(layerName);
        shapebuilder.setControlPointsLayer(controlPointLayer);
        shapebuilder.setShapeLayer(shapeLayer);
        // The path builder is connected to control-point and tooltip layers, as in
        // drawSurfaceShapeFull, but its info display is switched off below.
        shapebuilder.setToolTipLayer(toolTipLayer);

        //set directedPath specific values
        ((PathShapeBuilder) shapebuilder).setArrowAngle(Angle.fromDegrees(arrowAngle));
        ((PathShapeBuilder) shapebuilder).setArrowSize(arrowSize);
        ((PathShapeBuilder) shapebuilder).setMidLinehasHead(hasArrow);

        shapebuilder.setCallFun(backFunName);
        shapebuilder.setClear(drawShape);
        shapebuilder.setContinue(showTip);
        shapebuilder.setSendInfoFormat(backType);
        shapebuilder.setShowInfo(false);
        // Editing follows edit, and the info bubble is always off for directed paths.
        shapebuilder.setEditEnable(edit);
        shapebuilder.setControlPointColor(controlPointColor);

        // Only outline attributes are set; interior material and opacity stay at their
        // BasicShapeAttributes defaults.
        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setOutlineOpacity(lineTransparency);
        attr.setOutlineWidth(lineWidth);
        attr.setOutlineMaterial(new Material(tmpOutlineColor));

        attr.setEnableAntialiasing(true);
        attr.setOutlineStippleFactor(linePattern);
        shapebuilder.setShapeAttributes(attr);

        //启动控制器
        startController(shapebuilder);
    }

    /**
     * 画曲线
     * @param id 图标识
     * @param strLineColor 轮廓色
     * @param lineWidth 轮廓宽度
     * @param lineTransparency 轮廓透明色
     * @param hasArrow 是否有箭头
     * @param arrowSize 箭头尺寸
     * @param arrowAngle 箭头角
     * @param linePattern 轮廓线型
     * @param showTip 清除标志
     * @param drawShape 连续绘制标志
     * @param layerName 层id
     * @param callFun 回调函数
     * @param sendInfoFormat 返回值类型
     */
    public void drawCurveLineShape(String id, Object strLineColor, double lineWidth, double lineTransparency, boolean hasArrow, double arrowSize, double arrowAngle, int linePattern, boolean showTip, boolean drawShape, String layerName, String callFun, String sendInfoFormat)
    {
        // As in the other draw methods, the checked values are all boxed primitives and so are
        // never null.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{lineWidth, arrowSize, arrowAngle, hasArrow, showTip, drawShape});

        id = getId(id);
        if (layerName == null || "".equals(layerName.trim()))
            layerName = "com.mividor.vearth.applet.impl.SurfaceShapeOption.drawSurfaceShape";

        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // Only a shape layer is prepared; the curve builder gets no control-point layer, no
        // tooltip layer and no edit setting.
        RenderableLayer shapeLayer = this.getShapeLayer(layerName, true);

        ShapeBuilder shapebuilder = null;

        shapebuilder = new CurveLineBuilder(this.earthApplet);

        // The outline color falls back to black when parseColor cannot use strLineColor.
        Color tmpOutlineColor = this.earthApplet.getCommonOption().parseColor(strLineColor, Color.BLACK);

        // Here showTip is the clear flag and drawShape the continue flag, as the javadoc states,
        // so a fresh GUID is used when drawShape is true and showTip false. Example:
        // drawShape=true and showTip=false ignore the caller's id.
        if (drawShape && !showTip)
            shapebuilder.setId(new GuidCreator().createNewGuid(3));
        else
            shapebuilder.setId(id);
        shapebuilder.setShapeOption(this);

        shapebuilder.setLayerName(layerName);
        shapebuilder.setShapeLayer(shapeLayer);

        ((CurveLineBuilder) shapebuilder).setArrowAngle(Angle.fromDegrees(arrowAngle));
        ((CurveLineBuilder) shapebuilder).setArrowSize(arrowSize);
        ((CurveLineBuilder) shapebuilder).setHasArrow(hasArrow);

        shapebuilder.setCallFun(callFun);
        // The clear flag takes showTip and the continue flag takes drawShape, consistent with the
        // id choice above.
        shapebuilder.setClear(showTip);
        shapebuilder.setContinue(drawShape);
        shapebuilder.setSendInfoFormat(sendInfoFormat);
        shapebuilder.setShowInfo(false);

        // Outline-only attributes: opacity, width, color and stipple, with antialiasing on.
        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setOutlineOpacity(lineTransparency);
        attr.setOutlineWidth(lineWidth);
        attr.setOutlineMaterial(new Material(tmpOutlineColor));
        attr.setEnableAntialiasing(true);
        attr.setOutlineStippleFactor(linePattern);
        shapebuilder.setShapeAttributes(attr);

        startController(shapebuilder);
    }

    /**
     * 画简单燕尾箭头
     * @param id 图形id
     * @param strInnerFillColor 填充色
     * @param strOutLineColor 轮廓色
     * @param outLine 是否有轮廓
     * @param outLineWidth 轮廓线宽
     * @param transparent 透明度
     * @param headHeightFactor
     * @param headWidthFactor
     * @param neckHeightFactor
     * @param neckWidthFactor
     * @param tailWidthFactor
     * @param swallowTailFactor
     * @param byTailFactor
     * @param drawShape 清除标志
     * @param showTip 连续绘制标志
     * @param layerName 层id
     * @param backFunName 回调函数
     * @param backType 返回值类型
     */
    public void drawSimpleSwallow(String id, Object strInnerFillColor, Object strOutLineColor, boolean outLine, double outLineWidth, double transparent, double headHeightFactor, double headWidthFactor, double neckHeightFactor, double neckWidthFactor, double tailWidthFactor, double swallowTailFactor, boolean byTailFactor, boolean drawShape, boolean showTip, String layerName, String backFunName, String backType)
    {
        // All checked values are primitives, so boxing makes every array element non-null.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{outLine, outLineWidth, transparent, headHeightFactor, headWidthFactor, neckHeightFactor, neckWidthFactor, tailWidthFactor, swallowTailFactor, byTailFactor, drawShape, showTip});
        id = getId(id);

        if (layerName == null || "".equals(layerName.trim())) {
            layerName = "com.mividor.vearth.applet.impl.SurfaceShapeOption.drawSurfaceShape";
        }

        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        RenderableLayer shapeLayer = this.getShapeLayer(layerName, true);

        ShapeBuilder shapebuilder = null;
        // The builder is always a SimpleSwallowBuilder, so the factor setters below can cast to
        // it; byTailFactor switches the swallow tail on or off, and swallowTailFactor is passed as
        // its factor.
        shapebuilder = new SimpleSwallowBuilder(this.earthApplet);
        // The fill falls back to yellow and the outline to red.
        Color tmpFillColor = this.earthApplet.getCommonOption().parseColor(strInnerFillColor, Color.YELLOW);
        Color tmpOutlineColor = this.earthApplet.getCommonOption().parseColor(strOutLineColor, Color.RED);

        // Same id rule as the other draw methods: continuous drawing without clearing gives a
        // fresh GUID.
        if (showTip && !drawShape) {
            shapebuilder.setId(new GuidCreator().createNewGuid(3));
        }
        else {
            shapebuilder.setId(id);
        }
        shapebuilder.setShapeOption(this);

        shapebuilder.setLayerName(layerName);
        // As with the curve line, no control-point or tooltip layer is attached, and editing is
        // not set.
        shapebuilder.setShapeLayer(shapeLayer);

        ((SimpleSwallowBuilder) shapebuilder).setHeadHeightFactor(headHeightFactor);
        ((SimpleSwallowBuilder) shapebuilder).setHeadWidthFactor(headWidthFactor);
        ((SimpleSwallowBuilder) shapebuilder).setNeckHeightFactor(neckHeightFactor);
        ((SimpleSwallowBuilder) shapebuilder).setNeckWidthFactor(neckWidthFactor);
        ((SimpleSwallowBuilder) shapebuilder).setTailWidthFactor(tailWidthFactor);
        ((SimpleSwallowBuilder) shapebuilder).setHasSwallowTail(byTailFactor);
        ((SimpleSwallowBuilder) shapebuilder).setSwallowTailFactor(swallowTailFactor);
        // The callback name and the result format (backType) are what the builder uses to report
        // the finished arrow.
        shapebuilder.setCallFun(backFunName);
        shapebuilder.setClear(drawShape);
        shapebuilder.setContinue(showTip);
        shapebuilder.setSendInfoFormat(backType);
        shapebuilder.setShowInfo(false);

        // transparent sets both the outline opacity and the interior opacity, so fill and border
        // always share one opacity. Example: transparent 0.5 makes both half opaque.
        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setOutlineOpacity(transparent);
        attr.setDrawOutline(outLine);
        attr.setOutlineWidth(outLineWidth);
        attr.setOutlineOpacity(transparent);
        attr.setOutlineMaterial(new Material(tmpOutlineColor));

        // Interior drawing is not switched here, so the fill depends on the BasicShapeAttributes
        // default for drawing the interior.
        attr.setInteriorMaterial(new Material(tmpFillColor));
        attr.setInteriorOpacity(transparent);

        shapebuilder.setShapeAttributes(attr);

        startController(shapebuilder);
    }

    /**
     * 画燕尾箭头
     * @param id
     * @param strInnerFillColor
     * @param strOutLineColor
     * @param outLine
     * @param outLineWidth
     * @param transparent
     * @param headHeightFactor
     * @param headWidthFactor
     * @param neckHeightFactor
     * @param neckWidthFactor
     * @param drawShape 清除标志
     * @param showTip 连续绘制标志
     * @param layerName
     * @param backFunName
     * @param backType
     */
    public void drawDoubleSwallow(String id, Object strInnerFillColor, Object strOutLineColor, boolean outLine, double outLineWidth, double transparent, double headHeightFactor, double headWidthFactor, double neckHeightFactor, double neckWidthFactor, boolean drawShape, boolean showTip, String layerName, String backFunName, String backType)
    {
        // The array holds only boxed primitives, so the null check has no null element to find.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{outLine, outLineWidth, transparent, headHeightFactor, headWidthFactor, neckHeightFactor, neckWidthFactor, drawShape, showTip});
        id = getId(id);
        if (layerName == null || "".equals(layerName.trim())) {
            layerName = "com.mividor.vearth.applet.impl.SurfaceShapeOption.drawSurfaceShape";
        }
        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        RenderableLayer shapeLayer = this.getShapeLayer(layerName, true);
        ShapeBuilder shapebuilder = null;
        // Same setup as drawSimpleSwallow, but with four head and neck factors and no tail
        // settings.
        shapebuilder = new DoubleSwallowBuilder(this.earthApplet);

        Color tmpFillColor = this.earthApplet.getCommonOption().parseColor(strInnerFillColor, Color.YELLOW);
        Color tmpOutlineColor = this.earthApplet.getCommonOption().parseColor(strOutLineColor, Color.RED);

        // Continuous drawing without clearing gives each double-swallow arrow its own GUID.
        if (showTip && !drawShape) {
            shapebuilder.setId(new GuidCreator().createNewGuid(3));
        }
        else {
            shapebuilder.setId(id);
        }
        shapebuilder.setShapeOption(this);

        shapebuilder.setLayerName(layerName);
        shapebuilder.setShapeLayer(shapeLayer);

        ((DoubleSwallowBuilder) shapebuilder).setHeadHeightFactor(headHeightFactor);
        ((DoubleSwallowBuilder) shapebuilder).setHeadWidthFactor(headWidthFactor);
        ((DoubleSwallowBuilder) shapebuilder).setNeckHeightFactor(neckHeightFactor);
        ((DoubleSwallowBuilder) shapebuilder).setNeckWidthFactor(neckWidthFactor);

        shapebuilder.setCallFun(backFunName);
        shapebuilder.setClear(drawShape);
        shapebuilder.setContinue(showTip);
        shapebuilder.setSendInfoFormat(backType);
        shapebuilder.setShowInfo(false);

        // One transparency drives both the outline and the interior opacity, as in
        // drawSimpleSwallow.
        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setOutlineOpacity(transparent);
        attr.setDrawOutline(outLine);
        attr.setOutlineWidth(outLineWidth);
        attr.setOutlineOpacity(transparent);
        attr.setOutlineMaterial(new Material(tmpOutlineColor));
        attr.setInteriorMaterial(new Material(tmpFillColor));
        attr.setInteriorOpacity(transparent);

        shapebuilder.setShapeAttributes(attr);

        startController(shapebuilder);
    }

    /**
     * 删除面:如果shapeId为空，则删除所有的面；非空只删除相应的一个shapeId的面
     * 
     * @param shapeId
     * @param layerId
     */
    public void deleteSurfaceShape(String shapeId, String layerId)
    {
        // Both lookups create the layers if they are missing, so deleting from an unknown layer id
        // leaves two empty layers behind. A null layerId maps to the default shape layer here, but
        // the control-point name becomes "null_ControlPointLayer" through string concatenation.
        RenderableLayer shapeLayer = this.getShapeLayer(layerId, true);
        RenderableLayer controlPointLayer = this.getShapeLayer(layerId + CONTROL_POINT_LAYER_SUFFIX, true);

        // A non-blank shapeId removes only the matching shapes and control points; a null or
        // whitespace-only shapeId empties both layers.
        if (shapeId != null && !"".equals(shapeId.trim())) {
            //remove shape
            if (shapeLayer != null) {
                for (Iterator<Renderable> i = shapeLayer.getRenderables().iterator(); i.hasNext();) {
                    Renderable renderable = i.next();
                    // Directed paths are AbstractShapes and carry their id under the same key.
                    if (renderable instanceof SurfaceShape || renderable instanceof AbstractShape) {
                        // Every renderable whose SHAPE_ID_KEY matches is removed, not just the
                        // first one, so shapes of different classes that share the id all go.
                        Object id = ((AVList) renderable).getValue("SHAPE_ID_KEY");
                        if (shapeId.equals(id))
                            shapeLayer.removeRenderable(renderable);
                    }
                }
            }
            //remove control points
            if (controlPointLayer != null) {
                for (Iterator<Renderable> i = controlPointLayer.getRenderables().iterator(); i.hasNext();) {
                    Renderable renderable = i.next();
                    // Control points are grouped in ControlPointSet objects whose getId() carries
                    // the id of the shape they belong to.
                    if (renderable instanceof AbstractShapeBuilder.ControlPointSet) {
                        AbstractShapeBuilder.ControlPointSet controlPoint = (AbstractShapeBuilder.ControlPointSet) renderable;
                        if (shapeId.equals(controlPoint.getId()))
                            controlPointLayer.removeRenderable(controlPoint);
                    }
                }
            }
        }
        else {
            // With no id, everything on both layers is removed, including shapes drawn under other
            // ids.
            if (shapeLayer != null)
                shapeLayer.removeAllRenderables();
            if (controlPointLayer != null)
                controlPointLayer.removeAllRenderables();
        }
        //remove tooltip bubble
        this.earthApplet.getAnnotationOption().deleteAnnotation(shapeId, layerId + TOOLTIP_LAYER_SUFFIX);
        // The tooltip deletion above runs in both branches with the raw shapeId, null or blank
        // included; the globe then redraws once for all removals.
        this.earthApplet.getCommonOption().getEW().redraw();
    }

    /**
     * 设置图元的可见性
     * @param id
     * @param layerId
     * @param visible
     */
    public void setSurfaceShapeVisible(String id, String layerId, boolean visible)
    {
        // Same layer names and create-if-missing lookups as deleteSurfaceShape; id must not be
        // null, because id.equals is called for each shape.
        RenderableLayer shapeLayer = getShapeLayer(layerId, true);
        RenderableLayer controlPointLayer = getShapeLayer(layerId + CONTROL_POINT_LAYER_SUFFIX, true);

        if (shapeLayer != null) {
            for (Iterator<Renderable> i = shapeLayer.getRenderables().iterator(); i.hasNext();) {
                Renderable renderable = i.next();
                // SurfaceShapes and AbstractShapes, such as DirectedPathEx, are both matched by
                // SHAPE_ID_KEY; every match gets the new visibility, and other shapes are left as
                // they are.
                if (renderable instanceof SurfaceShape) {
                    SurfaceShape sShape = (SurfaceShape) renderable;
                    Object sid = sShape.getValue("SHAPE_ID_KEY");
                    if (id.equals(sid))
                        sShape.setVisible(visible);
                } else if (renderable instanceof AbstractShape && id.equals(((AbstractShape) renderable).getValue("SHAPE_ID_KEY"))) {
                    // Directed paths are AbstractShapes and carry their id under the same key.
                    ((AbstractShape) renderable).setVisible(visible);
                }
            }
        }
        if (controlPointLayer != null) {
            for (Iterator<Renderable> i = controlPointLayer.getRenderables().iterator(); i.hasNext();) {
                Renderable renderable = i.next();
                // The shape's control points are shown or hidden together with the shape itself.
                if (renderable instanceof AbstractShapeBuilder.ControlPointSet) {
                    AbstractShapeBuilder.ControlPointSet controlPoint = (AbstractShapeBuilder.ControlPointSet) renderable;
                    if (id.equals(controlPoint.getId()))
                        controlPoint.setVisible(visible);
                }
            }
        }

        // The tooltip bubble stored under the same id follows the shape's visibility.
        this.earthApplet.getAnnotationOption().setAnnotationVisible(id, layerId + TOOLTIP_LAYER_SUFFIX, visible);
        this.earthApplet.getCommonOption().getEW().redraw();
    }

    /**
     * 结束绘制
     */
    public void endDrawShape() {
        // Records whether anything changed, so the globe redraws once and only when needed.
        boolean needRedraw = false;
        if (controller != null) {
            // The cursor is reset to default only when a controller exists, undoing the crosshair
            // set by each draw and scale method.
            this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            shutdownController();
            needRedraw = true;
        }

        // create is false here, so a temp layer that was never used is not created just to be
        // cleared.
        RenderableLayer shapeLayer = getShapeLayer(OLD_SURFACE_SHAPE_TEMPLAYERNAME, false);
        if (shapeLayer != null) {
            shapeLayer.removeAllRenderables();
            needRedraw = true;
        }

        if (needRedraw)
            this.earthApplet.getCommonOption().getEW().redraw();
    }

    /**
     * 按名称获取图层，不存在且create为true时新建并插入
     * 
     * @param layerName
     * @param create
     * @return
     */
    private RenderableLayer getShapeLayer(String layerName, boolean create) {
        // Null or blank names map to the default surface-shape layer. The result of getLayerByName
        // is cast to RenderableLayer, so a layer of another type under the same name raises
        // ClassCastException.
        if (layerName == null || "".equals(layerName.trim())) {
            layerName = "com.mividor.vearth.applet.impl.SurfaceShapeOption.SurfaceShapeLayer";
        }

        RenderableLayer layer = (RenderableLayer) this.earthApplet.getLayerOption().getLayerByName(layerName);
        // With create false, a missing layer yields null, which endDrawShape and the remove*
        // methods check for.
        if (layer == null && create)
        {
            layer = new RenderableLayer();
            layer.setName(layerName);
            // New layers are placed before the compass in the layer list.
            this.earthApplet.getLayerOption().insertBeforeCompass(layer);
        }
        return layer;
    }

    /**
     * 体积测量
     * 
     * @param fillStrColor
     * @param lineStrColor
     * @param StrColor
     * @param attitude
     */
    public void scaleVolume(String fillStrColor, String lineStrColor, String StrColor, double attitude) {
        // Set up by hand rather than through drawSurfaceShapeFull, because volume mode and height
        // are PolygonShapeBuilder settings that the generic method does not pass.
        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        RenderableLayer shapeLayer = getShapeLayer(SCALE_LAYERNAME, true);
        RenderableLayer controlPointLayer = getShapeLayer(SCALE_LAYERNAME + CONTROL_POINT_LAYER_SUFFIX, true);
        AnnotationLayer toolTipLayer = this.earthApplet.getAnnotationOption().getAnnotationLayer(SCALE_LAYERNAME + TOOLTIP_LAYER_SUFFIX, true);

        ShapeBuilder shapebuilder = new PolygonShapeBuilder(this.earthApplet);
        // The fixed SCALE_ID and layer are shared with scaleArea and scaleDistance, so endScale
        // cleans up any of the three.
        shapebuilder.setId(SCALE_ID);
        shapebuilder.setShapeOption(this);
        shapebuilder.setLayerName(SCALE_LAYERNAME);
        ((PolygonShapeBuilder) shapebuilder).setScaleVolume(true);
        ((PolygonShapeBuilder) shapebuilder).setHeight(attitude);
        shapebuilder.setControlPointsLayer(controlPointLayer);
        shapebuilder.setShapeLayer(shapeLayer);
        shapebuilder.setToolTipLayer(toolTipLayer);
        // Results go to the JavaScript function named scaleBackFunName in json format, with the
        // info bubble on and the polygon editable.
        shapebuilder.setCallFun("scaleBackFunName");
        // Clear and continue off, as for area and distance: the measurement and its volume label
        // stay until endScale.
        shapebuilder.setClear(false);
        shapebuilder.setContinue(false);
        shapebuilder.setSendInfoFormat("json");
        shapebuilder.setShowInfo(true);
        shapebuilder.setEditEnable(true);
        shapebuilder.setShowInfoColor(this.earthApplet.getCommonOption().parseColor(StrColor, Color.WHITE));
        shapebuilder.setControlPointColor(this.earthApplet.getCommonOption().parseColor("", Color.BLUE));

        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setDrawInterior(true);
        attr.setDrawOutline(true);
        attr.setInteriorMaterial(new Material(this.earthApplet.getCommonOption().parseColor(fillStrColor, Color.red)));
        attr.setOutlineMaterial(new Material(this.earthApplet.getCommonOption().parseColor(lineStrColor, Color.blue)));
        // The style is fixed: fully opaque fill and outline, width 1, stipple 0; only the three
        // colors and the height come from the caller.
        attr.setInteriorOpacity(1);
        attr.setOutlineOpacity(1);
        attr.setOutlineWidth(1);
        attr.setEnableAntialiasing(true);
        attr.setOutlineStippleFactor(0);
        shapebuilder.setShapeAttributes(attr);

        startController(shapebuilder);
    }

    /**
     * 面积测量
     * 
     * @param fillStrColor
     * @param lineStrColor
     * @param StrColor
     */
    public void scaleArea(String fillStrColor, String lineStrColor, String StrColor) {

        // Delegates with fixed settings: a filled polygon at fill opacity 0.3, outline width 1 at
        // opacity 1, info bubble on, editable, blue control points, and clear and continue both
        // off so SCALE_ID is kept; results go in json to scaleBackFunName.
        this.drawSurfaceShapeFull(SCALE_ID, "polygon", true, fillStrColor, 0.3, true, lineStrColor, 1, 1, 0, true, StrColor, true, "blue", false, false, SCALE_LAYERNAME, "scaleBackFunName", "json");
    }

    /**
     * 距离测量
     * 
     * @param lineStrColor
     * @param StrColor
     */
    public void scaleDistance(String lineStrColor, String StrColor) {
        // Same as scaleArea but for a line: interior drawing off, an empty fill color and an
        // outline width of 2.
        this.drawSurfaceShapeFull(SCALE_ID, "line", false, "", 0.3, true, lineStrColor, 2, 1, 0, true, StrColor, true, "blue", false, false, SCALE_LAYERNAME, "scaleBackFunName", "json");
    }

    /**
     * 结束测量
     */
    public void endScale() {
        // The measurement shape, its control points and its tooltip are deleted first;
        // endDrawShape then detaches the builder, resets the cursor and clears the temp layer.
        this.deleteSurfaceShape(SCALE_ID, SCALE_LAYERNAME);
        this.endDrawShape();
    }

    /**
     * 老接口
     * 
     * @param shapeType
     *            line polygon rectangle circle
     * @param strFillColor
     *            #ff0000
     * @param strLineColor
     *            #ff0000
     * @param bDrawLine
     * @param lineWidth
     * @param transprency
     * @param temp
     * @param showTip
     * @param callfun
     */
    public void drawSurfaceShape(String shapeType, Object strFillColor, Object strLineColor, boolean bDrawLine, double lineWidth, double transprency, boolean temp, boolean showTip, String callfun)
    {
        // Legacy entry: forwards with the last two flags false, so the drawing neither clears nor
        // continues; this method's showTip is passed in the hasBubble position of the
        // eleven-argument version.
        this.drawSurfaceShape(shapeType, strFillColor, strLineColor, bDrawLine, lineWidth, transprency, temp, showTip, callfun, false, false);
    }

    /**
     * Returns id unchanged unless it is null or only whitespace, in which case a new GUID is
     * generated. Example: "  " becomes a fresh GUID, while "shape1" stays "shape1".
     */
    private String getId(String id) {
        if (id == null || "".equals(id.trim())) {
            return myGUID.createNewGuid(3);
        }
        return id;
    }

    /**
     * 
     * @param shapeType
     *            line polygon rectangle circle
     * @param fillStrColor
     *            #ff0000
     * @param lineStrColor
     *            #ff0000
     * @param outline
     *            轮廓
     * @param lineWidth
     * @param lineTransparency
     *            透明度
     * @param temp
     *            是否为临时图层
     * @param hasBubble
     *            气泡
     * @param backFunName
     *            回调函数名
     * @param drawShape
     *            是否绘制下一个图形
     * @param showTip
     *            清除标志
     */
    public void drawSurfaceShape(String shapeType, Object fillStrColor, Object lineStrColor, boolean outline, double lineWidth, double lineTransparency, boolean temp, boolean hasBubble, String backFunName, boolean drawShape, boolean showTip)
    {
        // temp chooses the temp layer, which endDrawShape empties, over the permanent legacy
        // layer.
        String layerName = OLD_SURFACE_SHAPE_LAYERNAME;
        if (temp) {
            layerName = OLD_SURFACE_SHAPE_TEMPLAYERNAME;
        }
        // getId("") always generates a new GUID, so every legacy call draws under a fresh id.
        // lineTransparency serves as both fill and outline opacity, linePattern is 0, bubble and
        // editing are off, and results are sent in url format. showTip goes in as the clear flag
        // and drawShape as the continue flag.
        this.drawSurfaceShapeFull(getId(""), shapeType, true, fillStrColor, lineTransparency, outline, lineStrColor, lineWidth, lineTransparency, 0, false, "", false, "", showTip, drawShape, layerName, backFunName, "url");
    }

    /**
     * @param id
     *            标识唯一
     * @param shapeType
     *            line polygon rectangle circle
     * @param points
     *            分隔符：| 纬度，经度
     * @param fillStrColor
     *            #ff0000 内部填充颜色
     * @param lineStrColor
     *            #ff0000 轮廓填充颜色
     * @param lineTransparency
     *            透明度 0-1
     * @param outline
     *            轮廓 true/false
     * @param lineWidth
     *            线宽 float
     * @param minDisplayHeight
     *            最小显示高程
     * @param maxDisplayHeight
     *            最大显示高程
     * @param temp
     *            需要存入temp临时layer true/false
     * @return 图形信息
     */
    public String addSurfaceShape(String id, String shapeType, String points, Object fillStrColor, Object lineStrColor, double lineTransparency, boolean outline, double lineWidth, double minDisplayHeight, double maxDisplayHeight, boolean temp)
    {
        // Short form: the reserved values are 0, and the callback name and result format are empty
        // strings.
        return addSurfaceShape(id, shapeType, points, fillStrColor, lineStrColor, lineTransparency, outline, lineWidth, minDisplayHeight, maxDisplayHeight, 0, 0, 0, temp, "", "");
    }

    /**
     * 
     * @param id
     * @param shapeType
     * @param points
     * @param fillStrColor
     * @param lineStrColor
     * @param lineTransparency
     * @param outline
     * @param lineWidth
     * @param minDisplayHeight
     * @param maxDisplayHeight
     * @param temp
     * @param backFunName
     * @param backType
     * @return
     */
    public String addSurfaceShape(String id, String shapeType, String points, Object fillStrColor, Object lineStrColor, double lineTransparency, boolean outline, double lineWidth, double minDisplayHeight, double maxDisplayHeight, boolean temp, String backFunName, String backType)
    {
        // Same as the short form, but the callback name and format are forwarded.
        return addSurfaceShape(id, shapeType, points, fillStrColor, lineStrColor, lineTransparency, outline, lineWidth, minDisplayHeight, maxDisplayHeight, 0, 0, 0, temp, backFunName, backType);
    }

    /**
     * @param reserved1
     *            预留,备用
     * @param reserved2
     *            预留,备用
     * @param reserved3
     *            预留,备用
     */
    public String addSurfaceShape(String id, String shapeType, String points, Object fillStrColor, Object lineStrColor, double lineTransparency, boolean outline, double lineWidth, double minDisplayHeight, double maxDisplayHeight, double reserved1, double reserved2, double reserved3, boolean temp, String backFunName, String backType)
    {
        // A null shapeType returns an empty string before points is read.
        if (shapeType == null) {
            return "";
        }
        // This split only checks the entry count and feeds the rectangle and circle parsing; lines
        // and polygons parse points again inside addLine and addPolygon.
        String[] posArr = null;
        if (points.contains("|")) {
            posArr = points.split("\\|");
        }
        else {
            posArr = points.split("\n");
        }
        // Two entries is the minimum for every type: a circle needs a center and a radius, and a
        // line needs two points.
        if (posArr == null || posArr.length < 2) {
            throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
        }
        //layerId
        String layerId = OLD_SURFACE_SHAPE_LAYERNAME;
        // Shapes added with temp true go to the temp layer, where endDrawShape clears them and the
        // remove* methods do not see them.
        if (temp) {
            layerId = OLD_SURFACE_SHAPE_TEMPLAYERNAME;
        }
        //line
        if (shapeType.toLowerCase().equals("line")) {
            // The created or updated shape's getShapeInfo() is the return value, and
            // removeSurfaceShape later matches shapes by that same string. Each branch passes an
            // empty callback name, so left clicks on these shapes trigger no JavaScript call.
            PolylineEx polylineEx = this.addLine(getId(id), points, lineStrColor, lineWidth, lineTransparency, 0, minDisplayHeight, maxDisplayHeight, layerId, "");
            return polylineEx.getShapeInfo();
        }
        //polygon
        if (shapeType.toLowerCase().equals("polygon")) {
            // Polygons use lineTransparency for both fill and outline opacity, with a stipple
            // factor of 1.
            SurfacePolygonEx ff = this.addPolygon(getId(id), points, fillStrColor, lineTransparency, outline, lineStrColor, lineWidth, lineTransparency, 1, minDisplayHeight, maxDisplayHeight, layerId, "");
            return ff.getShapeInfo();
        }
        //rectangle
        if (shapeType.toLowerCase().equals("rectangle")) {
            // The rectangle format has four entries: a "lat,lon" center, width, height and heading
            // in degrees. Example: "30,120|1000|500|45" gives center (30, 120), width 1000, height
            // 500 and heading 45. Fewer than four entries cause an index error, which the catch
            // turns into IllegalArgumentException.
            LatLon center = null;
            double radius_width_lon = 0;
            double radius_height_lat = 0;
            Angle headingAngle = null;
            try {
                double lat = Double.parseDouble(posArr[0].split(",")[0]);
                double lon = Double.parseDouble(posArr[0].split(",")[1]);
                double altitide = this.earthApplet.getCommonOption().getEW().getModel().getGlobe().getElevation(
                        Angle.fromDegrees(lat), Angle.fromDegrees(lon));

                center = LatLon.fromDegrees(lat, lon);
                // The second, third and fourth entries are plain numbers, not coordinate pairs, so
                // a comma in them makes parseDouble fail.
                radius_width_lon = Double.parseDouble(posArr[1]);
                radius_height_lat = Double.parseDouble(posArr[2]);
                double rotatedAngle = Double.parseDouble(posArr[3]);
                headingAngle = Angle.fromDegrees(rotatedAngle);
            }
            catch (Exception e) {
                throw new IllegalArgumentException("图形属性信息错误:\ncenter:" + center + "\nwidth:" + radius_width_lon + "\nheight:" + radius_height_lat + "\nangle:" + headingAngle);
            }
            // Degrees are read back from the parsed LatLon and Angle, so the values passed on
            // equal those parsed.
            SurfaceRectEx ff = this.addRect(getId(id), center.getLatitude().degrees, center.getLongitude().degrees, radius_width_lon, radius_height_lat, headingAngle.degrees, fillStrColor, lineTransparency, outline, lineStrColor, lineWidth, lineTransparency, 0, minDisplayHeight, maxDisplayHeight, layerId, "");
            return ff.getShapeInfo();
        }
        //circle
        if (shapeType.toLowerCase().equals("circle")) {
            // The circle format has two entries: a "lat,lon" center and a radius. Example:
            // "30,120|2000" gives radius 2000; "30,120|0" or a negative radius is rejected. The
            // initial 0.0001 appears in the error message when parsing fails before the radius is
            // read.
            LatLon center = null;
            double radius = 0.0001;
            try {
                double lat = Double.parseDouble(posArr[0].split(",")[0]);
                double lon = Double.parseDouble(posArr[0].split(",")[1]);
                double altitide = this.earthApplet.getCommonOption().getEW().getModel().getGlobe().getElevation(
                        Angle.fromDegrees(lat), Angle.fromDegrees(lon));

                center = LatLon.fromDegrees(lat, lon);
                radius = Double.parseDouble(posArr[1]);
                // The IllegalArgumentException thrown here is caught below and rethrown with the
                // same message.
                if (center == null || radius <= 0) {
                    throw new IllegalArgumentException("图形属性信息错误:\ncenter:" + center + "\nradius:" + radius);
                }
            }
            catch (Exception e) {
                throw new IllegalArgumentException("图形属性信息错误:\ncenter:" + center + "\nradius:" + radius);
            }
            // The radius is passed as given; the center degrees come from the parsed LatLon.
            SurfaceCircleEx ff = this.addCircle(getId(id), center.getLatitude().degrees, center.getLongitude().degrees, radius, fillStrColor, lineTransparency, outline, lineStrColor, lineWidth, lineTransparency, 0, minDisplayHeight, maxDisplayHeight, layerId, "");
            return ff.getShapeInfo();
        }

        // Unknown types, including "rect", which drawSurfaceShapeFull accepts, return an empty
        // string.
        return "";
    }

    /**
     * "rectangle","polygon", "line","circle"
     * 
     * @param shapeType
     *            图形类型
     * @param shapeInfo
     *            图形的值
     */
    public void removeSurfaceShape(String shapeType, String shapeInfo) {
        // Only the permanent legacy layer is searched, and create is false, so a missing layer or
        // a null shapeType returns quietly with nothing removed.
        RenderableLayer shapeLayer = this.getShapeLayer(OLD_SURFACE_SHAPE_LAYERNAME, false);
        if (shapeLayer == null || shapeType == null) {
            return;
        }

        Iterator<Renderable> i;
        // Type names are trimmed and lower-cased, so " Line " matches line. Within a type, every
        // shape whose getShapeInfo() equals the trimmed shapeInfo is removed.
        if (shapeType.trim().toLowerCase().equals("line")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                if (sv instanceof PolylineEx
                        && shapeInfo.trim().equals(((PolylineEx) sv).getShapeInfo()))
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else if (shapeType.trim().toLowerCase().equals("rectangle")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                if (sv instanceof SurfaceRectEx
                        && shapeInfo.trim().equals(((SurfaceRectEx) sv).getShapeInfo()))
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else if (shapeType.trim().toLowerCase().equals("circle")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                if (sv instanceof SurfaceCircleEx
                        && shapeInfo.trim().equals(((SurfaceCircleEx) sv).getShapeInfo()))
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else if (shapeType.trim().toLowerCase().equals("polygon")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                if (sv instanceof SurfacePolygonEx
                        && shapeInfo.trim().equals(((SurfacePolygonEx) sv).getShapeInfo()))
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else {
            // An unknown type throws before any redraw.
            throw new IllegalArgumentException("Shape Type Argument is Incorrect");
        }
        this.earthApplet.getCommonOption().getEW().redraw();
    }

    /**
     * 清除该图层相应图形类型面 "rectangle","polygon", "line","circle"
     * 
     * @param shapeType
     */
    public void removeAllSurfaceShapeOf(String shapeType) {
        // Removes every shape of one class from the permanent legacy layer and leaves other types
        // and the temp layer alone; returns quietly if the layer does not exist.
        RenderableLayer shapeLayer = this.getShapeLayer(OLD_SURFACE_SHAPE_LAYERNAME, false);
        if (shapeLayer == null) {
            return;
        }
        Iterator<Renderable> i;
        if (shapeType.trim().toLowerCase().equals("line")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                // Class alone decides removal, so shapes of that class drawn under any id or
                // callback go too.
                if (sv instanceof PolylineEx)
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else if (shapeType.trim().toLowerCase().equals("rectangle")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                if (sv instanceof SurfaceRectEx)
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else if (shapeType.trim().toLowerCase().equals("circle")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                if (sv instanceof SurfaceCircleEx)
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else if (shapeType.trim().toLowerCase().equals("polygon")) {
            i = shapeLayer.getRenderables().iterator();
            while (i.hasNext()) {
                Renderable sv = (Renderable) i.next();
                if (sv instanceof SurfacePolygonEx)
                {
                    shapeLayer.removeRenderable(sv);
                }
            }
        }
        else {
            // An unknown type throws, and no redraw happens.
            throw new IllegalArgumentException("Shape Type Argument is Incorrect");
        }
        this.earthApplet.getCommonOption().getEW().redraw();
    }

    /**
     * 清除该图层所有的图形
     */
    public void removeAllSurfaceShape() {
        // Empties only the permanent legacy layer; temp shapes are cleared by endDrawShape
        // instead.
        RenderableLayer shapeLayer = this.getShapeLayer(OLD_SURFACE_SHAPE_LAYERNAME, false);
        if (shapeLayer == null) {
            return;
        }
        // Every renderable is removed, whatever its class or id.
        shapeLayer.removeAllRenderables();
        this.earthApplet.getCommonOption().getEW().redraw();
    }

    public SurfaceShapeController getController() {
        return controller;
    }

    /**
     * Replacing the field changes which controller startController, shutdownController and the
     * select listener use, while the instance from the constructor stays registered for window
     * events.
     */
    public void setController(SurfaceShapeController controller) {
        this.controller = controller;
    }

    /**
     * select listener: calls back the shape's javascript function on left click
     * and changes the cursor on rollover
     */
    protected class VectgraphSelectListener implements SelectListener
    {
        /**
         * Left clicks run the clicked shape's JavaScript callback, and rollovers over a
         * SurfaceShape switch to a hand cursor; other actions are ignored.
         */
        @Override
        public void selected(SelectEvent event)
        {
            if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.LeftClick"))
            {
                //图形创建过程中不触发返回
                if (controller != null && controller.getShapeBuilder() != null && controller.getShapeBuilder().isDraw()) {
                    // Callbacks are held back while the current builder is in draw mode, so clicks
                    // that place points do not fire shape callbacks.
                    return;
                }
                try
                {
                    // Type checks run in order and the first match wins; each branch sends
                    // getShapeInfo(), except DirectedPathEx, which sends getPathInfo().
                    if (event.getTopObject() instanceof SurfacePolygonEx)
                    {
                        SurfacePolygonEx f = (SurfacePolygonEx) event.getTopObject();
                        // A null or empty callback name, such as the empty name addSurfaceShape
                        // passes, means nothing is called.
                        if (f.getBackFunName() != null && !"".equals(f.getBackFunName())) {
                            earthApplet.callJavascript(f.getBackFunName(), f.getShapeInfo());
                        }
                    }
                    else if (event.getTopObject() instanceof SurfaceCircleEx)
                    {
                        SurfaceCircleEx f = (SurfaceCircleEx) event.getTopObject();
                        if (f.getBackFunName() != null && !"".equals(f.getBackFunName())) {
                            earthApplet.callJavascript(f.getBackFunName(), f.getShapeInfo());
                        }
                    }
                    else if (event.getTopObject() instanceof PolylineEx)
                    {
                        PolylineEx f = (PolylineEx) event.getTopObject();
                        if (f.getBackFunName() != null && !"".equals(f.getBackFunName())) {
                            earthApplet.callJavascript(f.getBackFunName(), f.getShapeInfo());
                        }
                    }
                    else if (event.getTopObject() instanceof SurfaceRectEx)
                    {
                        SurfaceRectEx f = (SurfaceRectEx) event.getTopObject();
                        if (f.getBackFunName() != null && !"".equals(f.getBackFunName())) {
                            earthApplet.callJavascript(f.getBackFunName(), f.getShapeInfo());
                        }
                    }
                    else if (event.getTopObject() instanceof DirectedPathEx)
                    {
                        DirectedPathEx f = (DirectedPathEx) event.getTopObject();
                        if (f.getBackFunName() != null && !"".equals(f.getBackFunName())) {
                            // Directed paths report getPathInfo() rather than a shape-info string.
                            earthApplet.callJavascript(f.getBackFunName(), f.getPathInfo());
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the JavaScript call is printed and swallowed, so the listener
                    // keeps receiving later events.
                    e.printStackTrace();
                }
            }
            /*
             * 监听鼠标悬停事件
             */
            else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover") && (event.getTopObject() instanceof SurfaceShape)) {
                // Only the hand cursor is set here; nothing in this listener restores the previous
                // cursor when the pointer moves away.
                earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

        }

    }
}
