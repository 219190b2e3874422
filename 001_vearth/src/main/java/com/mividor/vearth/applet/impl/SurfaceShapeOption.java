/*
 * Adds, updates, hides and deletes shapes on the globe, and runs interactive drawing and measuring
 * sessions in the applet's WorldWind window. Each shape carries its id under the "SHAPE_ID_KEY"
 * value. The add methods look for a shape of the same class with that id in the named layer and
 * update it in place, or else create one and add it. The interactive methods set up a builder with
 * the shape layer plus control-point and tooltip layers named from it, then hand the builder to
 * one shared controller through startController; shutdownController or endDrawShape ends the
 * session. VectgraphSelectListener turns left clicks on finished shapes into JavaScript callbacks.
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
import com.mividor.vearth.render.SurfaceCircleEx;
import com.mividor.vearth.render.SurfacePolygonEx;
import com.mividor.vearth.render.SurfacePolylineEx;
import com.mividor.vearth.render.SurfaceRectEx;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.GuidCreator;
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
 * One instance owns one SurfaceShapeController for its whole life. Every interactive draw call
 * passes a new builder to that same controller through setShapeBuilder.
 */
public class SurfaceShapeOption
{
  /**
   * Used by getId to make ids for blank shape ids. The continue-without-clear branches of the
   * interactive methods create their own GuidCreator instead.
   */
  GuidCreator myGUID = new GuidCreator();

  /**
   * Appended to a shape layer name to name the layer holding its control-point sets.
   * deleteSurfaceShape and setSurfaceShapeVisible rebuild the same name to find those sets again.
   */
  private final String CONTROL_POINT_LAYER_SUFFIX = "_ControlPointLayer";

  /**
   * Appended to a shape layer name to name the annotation layer holding its tooltips. The delete
   * and visibility methods address those annotations by shape id within that layer.
   */
  private final String TOOLTIP_LAYER_SUFFIX = "_toolTipLayer";

  /**
   * Fixed id shared by every measurement shape. scaleArea keeps this id because it passes clear
   * and continueDrawing as false, and endScale deletes by it.
   */
  private static final String SCALE_ID = "com.mividor.vearth.applet.impl.SurfaceShapeOption.scaleId";

  /**
   * Layer for measurement shapes. With the two suffixes it also names the measurement
   * control-point and tooltip layers.
   */
  private static final String SCALE_LAYERNAME = "com.mividor.vearth.applet.impl.SurfaceShapeOption.scale";

  /**
   * Layer used by the drawSurfaceShape and addSurfaceShape calls when temporary is false.
   * removeSurfaceShape, removeAllSurfaceShapeOf and removeAllSurfaceShape search only this layer.
   */
  private static final String OLD_SURFACE_SHAPE_LAYERNAME = "com.mividor.vearth.applet.impl.SurfaceShapeOption.oldshapelayer";

  /**
   * Layer used when temporary is true. endDrawShape empties it, and the remove methods never touch
   * it.
   */
  private static final String OLD_SURFACE_SHAPE_TEMPLAYERNAME = "com.mividor.vearth.applet.impl.SurfaceShapeOption.oldTempSurfaceShape";

  /**
   * All layer, colour, annotation, cursor and JavaScript access in this class goes through this
   * applet.
   */
  private EarthApplet earthApplet = null;//应用入口

  /**
   * Receives the builder of the active interactive session. shutdownController and endDrawShape
   * test it for null because setController can replace it with null.
   */
  private SurfaceShapeController controller = null;

  /**
   * Registers VectgraphSelectListener first and the controller second as select listeners. The
   * controller also receives position, mouse and mouse-motion events from the window's input
   * handler. The listeners stay on the window, so each new instance adds another full set.
   */
  public SurfaceShapeOption(final EarthApplet earthApplet) {
    this.earthApplet = earthApplet;
    this.earthApplet.getEwd().addSelectListener(new VectgraphSelectListener());
    this.controller = new SurfaceShapeController();
    this.earthApplet.getEwd().addSelectListener(controller);
    this.earthApplet.getEwd().addPositionListener(controller);
    this.earthApplet.getEwd().getInputHandler().addMouseListener(controller);
    this.earthApplet.getEwd().getInputHandler().addMouseMotionListener(controller);
  }

  /**
   * The builder is marked active and drawing before it reaches the controller, so it is ready for
   * the first mouse event. VectgraphSelectListener reads isDraw to suppress click callbacks while
   * a builder draws. The crosshair cursor marks drawing mode.
   */
  public void startController(ShapeBuilder shapeBuilder) {
    shapeBuilder.setActive(true);
    shapeBuilder.setDraw(true);
    this.controller.setShapeBuilder(shapeBuilder);
    earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
  }
  
  /**
   * Clearing the builder ends the session in the controller. The cursor goes back to the default
   * only when a controller exists, so after setController(null) the cursor is left as it was.
   */
  public void shutdownController() {
    if (this.controller != null) {
      this.controller.setShapeBuilder(null);
      earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * 绘制带箭头的Path
   * @param shapeId 为空时生成新的guid；图层中已有同id的DirectedPathEx时视为更新操作，否则新建图形。
   * @param points 每个点的纬度、经度用逗号隔开，点与点之间用竖线或换行符分隔。
   * @param outlineColorSpec 箭头及path的颜色
   * @param outlineWidth 箭头及path的线宽
   * @param outlineOpacity 箭头及path的透明度
   * @param arrowAngle 箭头角度（度）
   * @param maxScreenSize 
   * @param arrowForward 箭头方向
   * @param minVisibleDist 最小可视距离
   * @param maxVisibleDist 最大可视距离
   * @param layerName 添加到的图层名称
   * @param backFunName theVisualInfo参数：{@link DirectedPathEx #getPathInfo()}
   */
  public DirectedPathEx addDirectedPath(String shapeId, String points, String outlineColorSpec,
      double outlineWidth, double outlineOpacity, double arrowAngle, double maxScreenSize,
      boolean arrowForward, double minVisibleDist, double maxVisibleDist, String layerName,
      String backFunName) {
    // getId swaps a null or blank id for a new GUID, so shapeId is never null from here on. The
    // lookup's null guard therefore always passes.
    shapeId = getId(shapeId);
    // The doubles are boxed into the array, so only shapeId, points, outlineColorSpec and
    // layerName can be null here.
    ArgumentsCheckUtil.checkIsNullPointException(new Object[] {shapeId, points, outlineColorSpec,
        outlineWidth, outlineOpacity, layerName});
    // A NaN minimum becomes 0. A NaN or non-positive maximum becomes Double.MAX_VALUE; for
    // example, a maxVisibleDist of 0 means no upper limit.
    if (Double.isNaN(minVisibleDist)) {
      minVisibleDist = 0;
    }
    if (Double.isNaN(maxVisibleDist) || maxVisibleDist <= 0) {
      maxVisibleDist = Double.MAX_VALUE;
    }
    // 查找是否现有相同guid的需要更新
    shapeId = getId(shapeId);
    // Unlike endDrawShape and the remove methods, this passes true and uses the returned layer
    // without a null test.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    Iterable<Renderable> rs = layer.getRenderables();
    DirectedPathEx path = null;
    // Only DirectedPathEx renderables are tested, so a shape of another class with the same id in
    // this layer does not count as a match. The loop stops at the first hit.
    if (shapeId != null) {
      for (Renderable r : rs) {
        if (r instanceof DirectedPathEx) {
          if (shapeId.equals(((DirectedPathEx) r).getValue("SHAPE_ID_KEY"))) {
            path = (DirectedPathEx) r;
            break;
          }
        }
      }
    }

    // Points are parsed only when a new path is created. On an update the existing positions stay
    // as they are, and the points argument is checked only by the null check above.
    if (path == null) {
      // 创建新的
      if (points == null) {
        throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
      }
      String[] ps = null;
      // A "|" anywhere in the text selects "|" as the separator; otherwise newlines are used. For
      // example, "30.5,120.1|31.0,121.2" gives two entries. Text mixing both separators is split
      // on "|" only, so an entry holding a newline then fails to parse.
      if (points.contains("|")) {
        ps = points.split("\\|");
      } else {
        ps = points.split("\n");
      }
      // split never returns null, so only the count matters: fewer than two entries, such as a
      // single "30,120", is rejected.
      if (ps == null || ps.length < 2) {
        throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
      }
      ArrayList<Position> trackPositions = new ArrayList<Position>();
      try {
        double latitude, longitude;
        for (String p : ps) {
          // Each entry is read as "latitude,longitude" in degrees, and fields after the second are
          // ignored. A missing longitude raises an index error, which the catch below turns into
          // IllegalArgumentException. The altitude comes from the globe's elevation at that point.
          latitude = Double.parseDouble(p.split(",")[0]);
          longitude = Double.parseDouble(p.split(",")[1]);
          trackPositions
              .add(Position.fromDegrees(
                  latitude,
                  longitude,
                  earthApplet
                                    .getCommonOption()
                                    .getEW()
                                    .getModel()
                                    .getGlobe()
                                    .getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude))));
        }
      } catch (Exception e) {
        // Any parse failure, including NumberFormatException and index errors, is rethrown with
        // the raw points text in the message.
        throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
      }
      path = new DirectedPathEx();
      path.setPositions(trackPositions);
      // The id is stored before the path goes into the layer, so later lookups, deletes and
      // visibility changes can match it.
      path.setValue("SHAPE_ID_KEY", shapeId);
      layer.addRenderable(path);
    }
    // 更新属性信息
    ShapeAttributes sda = new BasicShapeAttributes();
    // Attributes are rebuilt on every call, for new and existing paths alike, so an update
    // replaces colour, width and opacity entirely. Red is the default passed to parseColor.
    sda.setOutlineMaterial(new Material(earthApplet.getCommonOption().parseColor(outlineColorSpec,
        Color.red)));
    sda.setOutlineWidth(outlineWidth);
    sda.setOutlineOpacity(outlineOpacity);
    path.setAttributes(sda);
    path.setArrowAngle(Angle.fromDegrees(arrowAngle));
    path.setMaxScreenSize(maxScreenSize);
    // arrowForward true selects arrow type 1, false selects type 2.
    if (arrowForward) {
      path.setArrowType(1);
    } else {
      path.setArrowType(2);
    }
    path.setMinVisibleDist(minVisibleDist);
    path.setMaxVisibleDist(maxVisibleDist);
    path.setBackFunName(backFunName);

    // These settings are applied on every call. Updating a path hidden by setSurfaceShapeVisible
    // therefore makes it visible again, following the terrain along great-circle segments with
    // altitude mode 1.
    path.setVisible(true);
    path.setFollowTerrain(true);
    path.setAltitudeMode(1);
    path.setPathType("gov.nasa.worldwind.avkey.GreatCircle");

    // Redrawing makes the change show without waiting for the next input event.
    earthApplet.getEwd().redraw();

    return path;
  }

  /**
   * 绘制一个圆。
   * @param shapeId 为空时生成新的guid；图层中已有同id的SurfaceCircleEx时视为更新操作，否则新建图形。
   * @param latitude 纬度
   * @param longitude 经度
   * @param radius 半径
   * @param interiorColorSpec 内部颜色
   * @param interiorOpacity 内部透明度
   * @param drawOutline 是否绘制path
   * @param outlineColorSpec 轮廓颜色
   * @param outlineWidth 轮廓宽度
   * @param outlineOpacity 轮廓透明度
   * @param stippleFactor 虚实线形状值
   * @param minVisibleDist 最小可视距离
   * @param maxVisibleDist 最大可视距离
   * @param layerName 添加到的图层名称
   * @param backFunName theVisualInfo参数：{@link SurfaceCircleEx #getShapeInfo()}
   */
  public SurfaceCircleEx addCircle(String shapeId, double latitude, double longitude, double radius,
      Object interiorColorSpec, double interiorOpacity, boolean drawOutline,
      Object outlineColorSpec, double outlineWidth, double outlineOpacity, int stippleFactor,
      double minVisibleDist, double maxVisibleDist, String layerName, String backFunName) {
    // There is no null-argument check here. The visibility distances are normalised the same way
    // as in addDirectedPath: NaN minimum to 0, NaN or non-positive maximum to unlimited.
    if (Double.isNaN(minVisibleDist)) {
      minVisibleDist = 0;
    }
    if (Double.isNaN(maxVisibleDist) || maxVisibleDist <= 0) {
      maxVisibleDist = Double.MAX_VALUE;
    }
    // 查找是否现有相同guid的需要更新
    shapeId = getId(shapeId);
    // The layer is looked up with the create flag true, the same as in addDirectedPath.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    Iterable<Renderable> rs = layer.getRenderables();
    SurfaceCircleEx surfaceCircleEx = null;
    // Always true after getId. Only SurfaceCircleEx renderables with an equal stored id match, and
    // the first one found wins.
    if (shapeId != null) {
      for (Renderable r : rs) {
        if (r instanceof SurfaceCircleEx) {
          if (shapeId.equals(((SurfaceCircleEx) r).getValue("SHAPE_ID_KEY"))) {
            surfaceCircleEx = (SurfaceCircleEx) r;
            break;
          }
        }
      }
    }

    // A new circle gets only its id here. Centre, radius, heading, attributes and callback are set
    // below for new and existing circles alike, so an update fully replaces the geometry.
    if (surfaceCircleEx == null) {
      // 创建新的
      surfaceCircleEx = new SurfaceCircleEx();
      surfaceCircleEx.setValue("SHAPE_ID_KEY", shapeId);
      layer.addRenderable(surfaceCircleEx);
    }
    // 更新属性信息
    surfaceCircleEx.setAttributes(getShapeAttributes(drawOutline, interiorColorSpec,
        outlineColorSpec, interiorOpacity, outlineOpacity, outlineWidth, stippleFactor));
    surfaceCircleEx.setMinVisibleDist(minVisibleDist);
    surfaceCircleEx.setMaxVisibleDist(maxVisibleDist);
    // The centre is taken straight from degrees with no elevation lookup, unlike the point-list
    // methods.
    surfaceCircleEx.setCenter(LatLon.fromDegrees(latitude, longitude));
    // Equal radii make the ellipse a circle, and heading 0 fixes its orientation. radius is passed
    // through unchanged, for example 500 gives both radii 500.
    surfaceCircleEx.setRadii(radius, radius);
    surfaceCircleEx.setHeading(Angle.ZERO);
    surfaceCircleEx.setBackFunName(backFunName);

    earthApplet.getEwd().redraw();

    return surfaceCircleEx;
  }

  /**
   * 绘制一个矩形。
   * @param shapeId 为空时生成新的guid；图层中已有同id的SurfaceRectEx时视为更新操作，否则新建图形。
   * @param latitude 纬度
   * @param longitude 经度
   * @param width 宽度
   * @param height 高度
   * @param heading 旋转角度（度）
   * @param interiorColorSpec 内部颜色
   * @param interiorOpacity 内部透明度
   * @param drawOutline 是否绘制path
   * @param outlineColorSpec 轮廓颜色
   * @param outlineWidth 轮廓宽度
   * @param outlineOpacity 轮廓透明度
   * @param stippleFactor 虚实线形状值
   * @param minVisibleDist 最小可视距离
   * @param maxVisibleDist 最大可视距离
   * @param layerName 添加到的图层名称
   * @param backFunName theVisualInfo参数：{@link SurfaceRectEx #getShapeInfo()}
   */
  public SurfaceRectEx addRect(String shapeId, double latitude, double longitude, double width,
      double height, double heading, Object interiorColorSpec, double interiorOpacity,
      boolean drawOutline, Object outlineColorSpec, double outlineWidth, double outlineOpacity,
      int stippleFactor, double minVisibleDist, double maxVisibleDist, String layerName,
      String backFunName) {
    // The id is resolved before the visibility values are normalised. The order does not matter,
    // because the two steps are independent.
    shapeId = getId(shapeId);
    if (Double.isNaN(minVisibleDist)) {
      minVisibleDist = 0;
    }
    if (Double.isNaN(maxVisibleDist) || maxVisibleDist <= 0) {
      maxVisibleDist = Double.MAX_VALUE;
    }
    // 查找是否现有相同guid的需要更新
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    Iterable<Renderable> rs = layer.getRenderables();
    SurfaceRectEx rectangle = null;
    // Always true after getId. The first SurfaceRectEx with an equal stored id is reused.
    if (shapeId != null) {
      for (Renderable r : rs) {
        if (r instanceof SurfaceRectEx) {
          if (shapeId.equals(((SurfaceRectEx) r).getValue("SHAPE_ID_KEY"))) {
            rectangle = (SurfaceRectEx) r;
            break;
          }
        }
      }
    }

    if (rectangle == null) {
      // 创建新的
      rectangle = new SurfaceRectEx(earthApplet.getEwd());
      // The rectangle is built with the window passed in before its id is stored and it is added
      // to the layer.
      rectangle.setValue("SHAPE_ID_KEY", shapeId);
      layer.addRenderable(rectangle);
    }
    // 更新属性信息
    rectangle.setAttributes(getShapeAttributes(drawOutline, interiorColorSpec, outlineColorSpec,
        interiorOpacity, outlineOpacity, outlineWidth, stippleFactor));
    rectangle.setMinVisibleDist(minVisibleDist);
    rectangle.setMaxVisibleDist(maxVisibleDist);
    // Centre, size and heading are applied on every call. heading is in degrees, so 45 turns the
    // rectangle by 45 degrees.
    rectangle.setCenter(LatLon.fromDegrees(latitude, longitude));
    rectangle.setSize(width, height);
    rectangle.setHeading(Angle.fromDegrees(heading));
    rectangle.setBackFunName(backFunName);

    earthApplet.getEwd().redraw();

    return rectangle;
  }

  /**
   * 绘制一个线。
   * @param shapeId 为空时生成新的guid；图层中已有同id的SurfacePolylineEx时视为更新操作，否则新建图形。
   * @param points 每个点的纬度、经度用逗号隔开，点与点之间用竖线或换行符分隔。
   * @param outlineColorSpec 轮廓颜色
   * @param outlineWidth 轮廓宽度
   * @param outlineOpacity 轮廓透明度
   * @param stippleFactor 虚实线形状值
   * @param minVisibleDist 最小可视距离
   * @param maxVisibleDist 最大可视距离
   * @param layerName 添加到的图层名称
   * @param backFunName theVisualInfo参数：{@link SurfacePolylineEx #getShapeInfo()}
   */
  public SurfacePolylineEx addLine(String shapeId, String points, Object outlineColorSpec,
      double outlineWidth, double outlineOpacity, int stippleFactor, double minVisibleDist,
      double maxVisibleDist, String layerName, String backFunName) {
    // A blank id becomes a new GUID. That id is then used for the lookup and for a newly created
    // line.
    shapeId = getId(shapeId);
    if (Double.isNaN(minVisibleDist)) {
      minVisibleDist = 0;
    }
    if (Double.isNaN(maxVisibleDist) || maxVisibleDist <= 0) {
      maxVisibleDist = Double.MAX_VALUE;
    }
    // Points are required even when an existing line would only have its attributes updated.
    if (points == null) {
      throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
    }
    String[] ps = null;
    if (points.contains("|")) {
      ps = points.split("\\|");
    } else {
      ps = points.split("\n");
    }
    // At least two points are needed: split never returns null, so a single entry is the only way
    // to fail here.
    if (ps == null || ps.length < 2) {
      throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
    }
    ArrayList<Position> trackPositions = new ArrayList<Position>();
    try {
      double latitude, longitude;
      for (String p : ps) {
        // Each entry is "latitude,longitude" in degrees, and the altitude is the globe elevation
        // there. Any failure ends in the IllegalArgumentException below.
        latitude = Double.parseDouble(p.split(",")[0]);
        longitude = Double.parseDouble(p.split(",")[1]);
        trackPositions
            .add(Position.fromDegrees(
                latitude,
                longitude,
                earthApplet
                                  .getCommonOption()
                                  .getEW()
                                  .getModel()
                                  .getGlobe()
                                  .getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude))));
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
    }

    // 查找是否现有相同guid的需要更新
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    Iterable<Renderable> rs = layer.getRenderables();
    SurfacePolylineEx surfacePolylineEx = null;
    // Points are parsed before the lookup, so malformed points throw even when an existing line
    // would be updated.
    for (Renderable r : rs) {
      if (r instanceof SurfacePolylineEx) {
        // Matches the first SurfacePolylineEx whose stored id equals shapeId. The stored value is
        // the receiver of equals.
        if (((SurfacePolylineEx) r).getValue("SHAPE_ID_KEY").equals(shapeId)) {
          surfacePolylineEx = (SurfacePolylineEx) r;
          break;
        }
      }
    }

    // A new line is built from the parsed positions, and the setLocations call that follows runs
    // for new and existing lines alike. Unlike addDirectedPath, an update here replaces the
    // geometry.
    if (surfacePolylineEx == null) {
      // 创建新的
      surfacePolylineEx = new SurfacePolylineEx(trackPositions);
      surfacePolylineEx.setValue("SHAPE_ID_KEY", shapeId);
      layer.addRenderable(surfacePolylineEx);
    }
    surfacePolylineEx.setLocations(trackPositions);
    // 更新属性信息
    ShapeAttributes sa = getShapeAttributes(true, "", outlineColorSpec, 1, outlineOpacity,
        outlineWidth, stippleFactor);
    surfacePolylineEx.setValue("SHAPE_ID_KEY", shapeId);
    // The attributes come from getShapeAttributes with drawOutline true, an empty interior colour
    // spec and interior opacity 1. Outline opacity, width and stipple are the caller's values.
    surfacePolylineEx.setAttributes(sa);
    surfacePolylineEx.setMinVisibleDist(minVisibleDist);
    surfacePolylineEx.setMaxVisibleDist(maxVisibleDist);
    surfacePolylineEx.setBackFunName(backFunName);

    earthApplet.getEwd().redraw();

    return surfacePolylineEx;
  }

  /**
   * 绘制一个多边形。
   * @param shapeId 为空时生成新的guid；图层中已有同id的SurfacePolygonEx时视为更新操作，否则新建图形。
   * @param points 每个点的纬度、经度用逗号隔开，点与点之间用竖线或换行符分隔。
   * @param interiorColorSpec 内部颜色
   * @param interiorOpacity 内部透明度
   * @param drawOutline 是否绘制path
   * @param outlineColorSpec 轮廓颜色
   * @param outlineWidth 轮廓宽度
   * @param outlineOpacity 轮廓透明度
   * @param stippleFactor 虚实线形状值
   * @param minVisibleDist 最小可视距离
   * @param maxVisibleDist 最大可视距离
   * @param layerName 添加到的图层名称
   * @param backFunName theVisualInfo参数：{@link SurfacePolygonEx #getShapeInfo()}
   */
  public SurfacePolygonEx addPolygon(String shapeId, String points, Object interiorColorSpec,
      double interiorOpacity, boolean drawOutline, Object outlineColorSpec, double outlineWidth,
      double outlineOpacity, int stippleFactor, double minVisibleDist, double maxVisibleDist,
      String layerName, String backFunName) {
    // Works like addLine, except that drawOutline and the interior colour and opacity come from
    // the caller.
    shapeId = getId(shapeId);
    if (Double.isNaN(minVisibleDist)) {
      minVisibleDist = 0;
    }
    if (Double.isNaN(maxVisibleDist) || maxVisibleDist <= 0) {
      maxVisibleDist = Double.MAX_VALUE;
    }
    if (points == null) {
      throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
    }
    String[] ps = null;
    if (points.contains("|")) {
      ps = points.split("\\|");
    } else {
      ps = points.split("\n");
    }

    // A polygon passes with just two points, because the check only requires two or more entries.
    if (ps == null || ps.length < 2) {
      throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
    }
    ArrayList<Position> trackPositions = new ArrayList<Position>();
    try {
      double latitude, longitude;
      for (String p : ps) {
        latitude = Double.parseDouble(p.split(",")[0]);
        longitude = Double.parseDouble(p.split(",")[1]);
        trackPositions
            .add(Position.fromDegrees(
                latitude,
                longitude,
                earthApplet
                                  .getCommonOption()
                                  .getEW()
                                  .getModel()
                                  .getGlobe()
                                  .getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude))));
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
    }

    // 查找是否现有相同guid的需要更新
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    Iterable<Renderable> rs = layer.getRenderables();
    SurfacePolygonEx surfacePolygonEx = null;
    for (Renderable r : rs) {
      if (r instanceof SurfacePolygonEx) {
        // Reads the id through a SurfacePolygon cast after the SurfacePolygonEx instanceof test.
        // The first polygon with an equal stored id is reused.
        if (((SurfacePolygon) r).getValue("SHAPE_ID_KEY").equals(shapeId)) {
          surfacePolygonEx = (SurfacePolygonEx) r;
          break;
        }
      }
    }

    // A new polygon gets only its id here. Attributes and locations are then applied to new and
    // existing polygons alike.
    if (surfacePolygonEx == null) {
      // 创建新的
      surfacePolygonEx = new SurfacePolygonEx();
      surfacePolygonEx.setValue("SHAPE_ID_KEY", shapeId);
      layer.addRenderable(surfacePolygonEx);
    }
    // 更新属性信息
    ShapeAttributes sa = getShapeAttributes(drawOutline, interiorColorSpec, outlineColorSpec,
        interiorOpacity, outlineOpacity, outlineWidth, stippleFactor);
    surfacePolygonEx.setAttributes(sa);
    // Locations are replaced on every call, so an update moves the polygon to the new points.
    surfacePolygonEx.setLocations(trackPositions);
    surfacePolygonEx.setMinVisibleDist(minVisibleDist);
    surfacePolygonEx.setMaxVisibleDist(maxVisibleDist);
    surfacePolygonEx.setBackFunName(backFunName);

    earthApplet.getEwd().redraw();

    return surfacePolygonEx;
  }

  /**
   * Shared by addCircle, addRect, addLine and addPolygon. The interior is always drawn and
   * antialiasing is on. Red and blue are the defaults passed to parseColor for the interior and
   * outline colours. Each call returns a new attributes object, so shapes never share one.
   */
  private ShapeAttributes getShapeAttributes(boolean drawOutline, Object interiorColorSpec,
      Object outlineColorSpec, double interiorOpacity, double outlineOpacity, double outlineWidth,
      int stippleFactor) {
    ShapeAttributes sda = new BasicShapeAttributes();
    sda.setDrawInterior(true);
    sda.setDrawOutline(drawOutline);
    sda.setInteriorMaterial(new Material(earthApplet.getCommonOption().parseColor(interiorColorSpec,
        Color.red)));
    sda.setOutlineMaterial(new Material(earthApplet.getCommonOption().parseColor(outlineColorSpec,
        Color.blue)));
    sda.setInteriorOpacity(interiorOpacity);
    sda.setOutlineOpacity(outlineOpacity);
    sda.setOutlineWidth(outlineWidth);
    sda.setEnableAntialiasing(true);
    // The callers in this class pass the caller's stippleFactor, or 0. addSurfaceShape passes 1
    // for polygons.
    sda.setOutlineStippleFactor(stippleFactor);
    return sda;
  }

  /**
   * 在椭球体上交互绘制一个图形，支持polygon，line，rect(rectangle)，circle
   * @param shapeId
   * @param shapeType
   * @param drawInterior
   * @param interiorColorSpec
   * @param interiorOpacity
   * @param drawOutline
   * @param outlineColorSpec
   * @param outlineWidth
   * @param outlineOpacity
   * @param stippleFactor 虚实线形状值
   * @param showInfo
   * @param showInfoColorSpec
   * @param editEnable 是否可编辑图形
   * @param controlPointColorSpec 
   * @param clear 绘制新的时，是否清除原有的图形
   * @param continueDrawing 是否连续绘制
   * @param layerName
   * @param callFun
   * @param sendInfoFormat url或者json，声明上报参数的格式
   */
  public void drawSurfaceShapeFull(String shapeId, String shapeType, boolean drawInterior,
      Object interiorColorSpec, double interiorOpacity, boolean drawOutline,
      Object outlineColorSpec, double outlineWidth, double outlineOpacity, int stippleFactor,
      boolean showInfo, Object showInfoColorSpec, boolean editEnable, Object controlPointColorSpec,
      boolean clear, boolean continueDrawing, String layerName, String callFun, String sendInfoFormat) {
    // A blank id becomes a GUID, though the continue-without-clear branch below replaces it with
    // another fresh GUID.
    shapeId = getId(shapeId);
    // A null or blank layer name falls back to a fixed name built from this class's name. The
    // other interactive draw methods use the same default.
    if (layerName == null || "".equals(layerName.trim())) {
      layerName = SurfaceShapeOption.class.getName() + ".drawSurfaceShape";
    }
    // The cursor and all three layers are set up before shapeType is checked. An unrecognised type
    // therefore returns with the crosshair already set and the layers already requested.
    earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    RenderableLayer controlPointLayer = earthApplet.getLayerOption().getRenderableLayer(
        layerName + CONTROL_POINT_LAYER_SUFFIX, true);
    AnnotationLayer toolTipLayer = earthApplet.getAnnotationOption().getAnnotationLayer(
        layerName + TOOLTIP_LAYER_SUFFIX, true);

    ShapeBuilder shapeBuilder = null;

    // Types match case-insensitively, and "rect" and "rectangle" both give a rectangle builder. A
    // null shapeType matches nothing and returns at the else branch.
    if ("polygon".equalsIgnoreCase(shapeType)) {
      shapeBuilder = new PolygonShapeBuilder(earthApplet);
    } else if ("line".equalsIgnoreCase(shapeType)) {
      shapeBuilder = new LineShapeBuilder(earthApplet);
    } else if ("rect".equalsIgnoreCase(shapeType) || "rectangle".equalsIgnoreCase(shapeType)) {
      shapeBuilder = new RectangleShapeBuilder(earthApplet);
    } else if ("circle".equalsIgnoreCase(shapeType)) {
      shapeBuilder = new CircleShapeBuilder(earthApplet);
    } else {
      return;
    }

    // When drawing continues without clearing, each session gets a fresh GUID, so consecutive
    // shapes do not share an id. Otherwise the given or generated id is used; for example,
    // scaleArea passes both flags false and keeps SCALE_ID.
    if (continueDrawing && !clear) {
      //策略：如果连续绘制,且新绘制的不覆盖原有,就重新给他设置shapeid
      String newid = new GuidCreator().createNewGuid(3);
      shapeBuilder.setId(newid);
    } else {
      shapeBuilder.setId(shapeId);
    }

    // The builder gets a back-reference to this object plus the shape, control-point and tooltip
    // layers it draws into.
    shapeBuilder.setShapeOption(this);
    shapeBuilder.setLayerName(layerName);
    shapeBuilder.setControlPointsLayer(controlPointLayer);
    shapeBuilder.setShapeLayer(layer);
    shapeBuilder.setToolTipLayer(toolTipLayer);

    shapeBuilder.setCallFun(callFun);
    shapeBuilder.setClear(clear);
    shapeBuilder.setContinue(continueDrawing);
    shapeBuilder.setSendInfoFormat(sendInfoFormat);

    shapeBuilder.setShowInfo(showInfo);
    shapeBuilder.setEditEnable(editEnable);
    // Tooltip text defaults to white and control points to blue when the specs cannot be parsed.
    shapeBuilder.setShowInfoColor(earthApplet.getCommonOption().parseColor(showInfoColorSpec,
        Color.white));
    shapeBuilder.setControlPointColor(earthApplet.getCommonOption().parseColor(
        controlPointColorSpec, Color.blue));

    // Built inline rather than through getShapeAttributes, because here drawInterior is the
    // caller's choice instead of always true.
    ShapeAttributes shapeAttributes = new BasicShapeAttributes();
    shapeAttributes.setDrawInterior(drawInterior);
    shapeAttributes.setDrawOutline(drawOutline);
    shapeAttributes.setInteriorMaterial(new Material(earthApplet.getCommonOption().parseColor(
        interiorColorSpec, Color.red)));
    shapeAttributes.setOutlineMaterial(new Material(earthApplet.getCommonOption().parseColor(
        outlineColorSpec, Color.blue)));
    shapeAttributes.setInteriorOpacity(interiorOpacity);
    shapeAttributes.setOutlineOpacity(outlineOpacity);
    shapeAttributes.setOutlineWidth(outlineWidth);
    shapeAttributes.setEnableAntialiasing(true);
    shapeAttributes.setOutlineStippleFactor(stippleFactor);
    shapeBuilder.setShapeAttributes(shapeAttributes);
    // The builder is handed over last, so the controller only ever sees a fully configured
    // builder.
    startController(shapeBuilder);
  }

  /**
   * 在椭球体上交互绘制带箭头的路径
   * @param shapeId
   * @param outlineColorSpec
   * @param outlineWidth
   * @param outlineOpacity
   * @param arrowSize
   * @param arrowAngle
   * @param midLineHasHead true：中轴线带方向箭头，false: 中轴线不带方向箭头
   * @param stippleFactor 虚实线形状值
   * @param controlPointColorSpec 
   * @param editEnable 是否可编辑图形
   * @param clear 绘制新的时，是否清除原有的图形
   * @param continueDrawing 是否连续绘制
   * @param layerName
   * @param callFun
   * @param sendInfoFormat url或者json，声明上报参数的格式
   */
  public void drawDirectedPathShape(String shapeId, Object outlineColorSpec,
      double outlineWidth, double outlineOpacity, double arrowSize, double arrowAngle,
      boolean midLineHasHead, int stippleFactor, boolean editEnable, Object controlPointColorSpec,
      boolean clear, boolean continueDrawing, String layerName, String callFun, String sendInfoFormat) {
    // All checked values are primitives boxed into the array.
    ArgumentsCheckUtil.checkIsNullPointException(new Object[] {outlineWidth, arrowSize, arrowAngle,
        midLineHasHead, editEnable, clear, continueDrawing});
    // The resolved id is used only when the continue-without-clear branch below does not replace
    // it.
    shapeId = getId(shapeId);
    if (layerName == null || "".equals(layerName.trim())) {
      layerName = SurfaceShapeOption.class.getName() + ".drawSurfaceShape";
    }
    earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    RenderableLayer controlPointLayer = earthApplet.getLayerOption().getRenderableLayer(
        layerName + CONTROL_POINT_LAYER_SUFFIX, true);
    AnnotationLayer toolTipLayer = earthApplet.getAnnotationOption().getAnnotationLayer(
        layerName + TOOLTIP_LAYER_SUFFIX, true);

    // A path builder draws into the same three layers as drawSurfaceShapeFull: shape, control
    // points and tooltips.
    PathShapeBuilder shapeBuilder = null;

    shapeBuilder = new PathShapeBuilder(earthApplet);

    // Both outline and control-point colours default to black here, unlike the blue control points
    // of drawSurfaceShapeFull.
    Color outlineColor = earthApplet.getCommonOption().parseColor(outlineColorSpec, Color.black);
    Color controlPointColor = earthApplet.getCommonOption().parseColor(controlPointColorSpec,
        Color.black);
    if (continueDrawing && !clear) {
      //策略：如果连续绘制,且新绘制的不覆盖原有,就重新给他设置shapeid
      String newid = new GuidCreator().createNewGuid(3);
      shapeBuilder.setId(newid);
    } else {
      shapeBuilder.setId(shapeId);
    }
    shapeBuilder.setShapeOption(this);
    shapeBuilder.setLayerName(layerName);
    shapeBuilder.setControlPointsLayer(controlPointLayer);
    shapeBuilder.setShapeLayer(layer);
    shapeBuilder.setToolTipLayer(toolTipLayer);

    // arrowAngle arrives in degrees and is converted to an Angle. arrowSize and the midline-head
    // flag are passed through unchanged.
    shapeBuilder.setArrowAngle(Angle.fromDegrees(arrowAngle));
    shapeBuilder.setArrowSize(arrowSize);
    shapeBuilder.setMidLinehasHead(midLineHasHead);

    shapeBuilder.setCallFun(callFun);
    shapeBuilder.setClear(clear);
    shapeBuilder.setContinue(continueDrawing);
    shapeBuilder.setSendInfoFormat(sendInfoFormat);

    // Path sessions never show info tooltips, whatever the caller wants, but editing still follows
    // editEnable.
    shapeBuilder.setShowInfo(false);
    shapeBuilder.setEditEnable(editEnable);
    shapeBuilder.setControlPointColor(controlPointColor);

    // Only outline attributes are set, because an arrowed path has no interior here.
    ShapeAttributes shapeAttributes = new BasicShapeAttributes();
    shapeAttributes.setOutlineOpacity(outlineOpacity);
    shapeAttributes.setOutlineWidth(outlineWidth);
    shapeAttributes.setOutlineMaterial(new Material(outlineColor));
    shapeAttributes.setEnableAntialiasing(true);
    shapeAttributes.setOutlineStippleFactor(stippleFactor);
    shapeBuilder.setShapeAttributes(shapeAttributes);
    startController(shapeBuilder);
  }

  /**
   * 在椭球体上交互绘制曲线，可带箭头
   * @param shapeId
   * @param outlineColorSpec
   * @param outlineWidth
   * @param outlineOpacity
   * @param hasArrow
   * @param arrowSize
   * @param arrowAngle
   * @param stippleFactor 虚实线形状值
   * @param clear 绘制新的时，是否清除原有的图形
   * @param continueDrawing 是否连续绘制
   * @param layerName
   * @param callFun
   * @param sendInfoFormat url或者json，声明上报参数的格式
   */
  public void drawCurveLineShape(String shapeId, Object outlineColorSpec,
      double outlineWidth, double outlineOpacity, boolean hasArrow, double arrowSize, double arrowAngle,
      int stippleFactor, boolean clear, boolean continueDrawing,
      String layerName, String callFun, String sendInfoFormat) {
    // The check only sees boxed primitives. Curve sessions get no control-point or tooltip layer,
    // and no edit flag is set.
    ArgumentsCheckUtil.checkIsNullPointException(new Object[] {outlineWidth, arrowSize, arrowAngle,
        hasArrow, clear, continueDrawing});
    shapeId = getId(shapeId);
    if (layerName == null || "".equals(layerName.trim())) {
      layerName = SurfaceShapeOption.class.getName() + ".drawSurfaceShape";
    }
    earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);

    CurveLineBuilder shapeBuilder = null;

    // The builder draws only into the shape layer resolved above.
    shapeBuilder = new CurveLineBuilder(earthApplet);

    Color outlineColor = earthApplet.getCommonOption().parseColor(outlineColorSpec, Color.black);
    if (continueDrawing && !clear) {
      //策略：如果连续绘制,且新绘制的不覆盖原有,就重新给他设置shapeid
      String newid = new GuidCreator().createNewGuid(3);
      shapeBuilder.setId(newid);
    } else {
      shapeBuilder.setId(shapeId);
    }
    shapeBuilder.setShapeOption(this);
    shapeBuilder.setLayerName(layerName);
    shapeBuilder.setShapeLayer(layer);

    // Arrow angle in degrees becomes an Angle. hasArrow decides whether the size and angle are
    // used by the builder.
    shapeBuilder.setArrowAngle(Angle.fromDegrees(arrowAngle));
    shapeBuilder.setArrowSize(arrowSize);
    shapeBuilder.setHasArrow(hasArrow);

    shapeBuilder.setCallFun(callFun);
    shapeBuilder.setClear(clear);
    shapeBuilder.setContinue(continueDrawing);
    shapeBuilder.setSendInfoFormat(sendInfoFormat);

    shapeBuilder.setShowInfo(false);

    // As with paths, only outline opacity, width, colour, antialiasing and stipple are configured.
    ShapeAttributes shapeAttributes = new BasicShapeAttributes();
    shapeAttributes.setOutlineOpacity(outlineOpacity);
    shapeAttributes.setOutlineWidth(outlineWidth);
    shapeAttributes.setOutlineMaterial(new Material(outlineColor));
    shapeAttributes.setEnableAntialiasing(true);
    shapeAttributes.setOutlineStippleFactor(stippleFactor);
    shapeBuilder.setShapeAttributes(shapeAttributes);
    startController(shapeBuilder);
  }

  /**
   * 绘制简单燕尾图形
   * @param shapeId
   * @param interiorColorSpec
   * @param outlineColorSpec
   * @param drawOutline
   * @param outlineWidth
   * @param opacity
   * @param headHeightFactor
   * @param headWidthFactor
   * @param neckHeightFactor
   * @param neckWidthFactor
   * @param tailWidthFactor
   * @param hasSwallowTail
   * @param swallowTailFactor
   * @param clear
   * @param continueDrawing
   * @param layerName
   * @param callFun
   * @param sendInfoFormat
   */
  public void drawSimpleSwallow(String shapeId, Object interiorColorSpec,
      Object outlineColorSpec, boolean drawOutline, double outlineWidth, double opacity,
      double headHeightFactor, double headWidthFactor, double neckHeightFactor,
      double neckWidthFactor, double tailWidthFactor, double swallowTailFactor,
      boolean hasSwallowTail, boolean clear, boolean continueDrawing, String layerName,
      String callFun, String sendInfoFormat) {
    // All values in the check are boxed primitives. The swallow builder gets only a shape layer,
    // with no control-point or tooltip layer.
    ArgumentsCheckUtil.checkIsNullPointException(new Object[] {drawOutline, outlineWidth, opacity,
        headHeightFactor, headWidthFactor, neckHeightFactor, neckWidthFactor, tailWidthFactor,
        swallowTailFactor, hasSwallowTail, clear, continueDrawing});
    shapeId = getId(shapeId);
    if (layerName == null || "".equals(layerName.trim())) {
      layerName = SurfaceShapeOption.class.getName() + ".drawSurfaceShape";
    }
    earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);

    SimpleSwallowBuilder shapeBuilder = null;

    shapeBuilder = new SimpleSwallowBuilder(earthApplet);

    // Interior defaults to yellow and outline to red when parseColor cannot read the specs.
    Color interiorColor = earthApplet.getCommonOption().parseColor(interiorColorSpec, Color.yellow);
    Color outlineColor = earthApplet.getCommonOption().parseColor(outlineColorSpec, Color.red);
    if (continueDrawing && !clear) {
      //策略：如果连续绘制,且新绘制的不覆盖原有,就重新给他设置shapeid
      String newid = new GuidCreator().createNewGuid(3);
      shapeBuilder.setId(newid);
    } else {
      shapeBuilder.setId(shapeId);
    }
    shapeBuilder.setShapeOption(this);
    shapeBuilder.setLayerName(layerName);
    shapeBuilder.setShapeLayer(layer);

    // The shape factors are passed through unchanged. hasSwallowTail decides whether
    // swallowTailFactor applies in the builder.
    shapeBuilder.setHeadHeightFactor(headHeightFactor);
    shapeBuilder.setHeadWidthFactor(headWidthFactor);
    shapeBuilder.setNeckHeightFactor(neckHeightFactor);
    shapeBuilder.setNeckWidthFactor(neckWidthFactor);
    shapeBuilder.setTailWidthFactor(tailWidthFactor);
    shapeBuilder.setHasSwallowTail(hasSwallowTail);
    shapeBuilder.setSwallowTailFactor(swallowTailFactor);

    shapeBuilder.setCallFun(callFun);
    shapeBuilder.setClear(clear);
    shapeBuilder.setContinue(continueDrawing);
    shapeBuilder.setSendInfoFormat(sendInfoFormat);

    shapeBuilder.setShowInfo(false);

    // One opacity value drives both outline and interior. No antialiasing or stipple factor is set
    // for swallow shapes.
    ShapeAttributes shapeAttributes = new BasicShapeAttributes();
    shapeAttributes.setOutlineOpacity(opacity);
    shapeAttributes.setDrawOutline(drawOutline);
    shapeAttributes.setOutlineWidth(outlineWidth);
    shapeAttributes.setOutlineOpacity(opacity);
    shapeAttributes.setOutlineMaterial(new Material(outlineColor));
    shapeAttributes.setInteriorMaterial(new Material(interiorColor));
    shapeAttributes.setInteriorOpacity(opacity);
    shapeBuilder.setShapeAttributes(shapeAttributes);
    startController(shapeBuilder);
  }

  /**
   * 绘制双燕尾图形
   * @param shapeId
   * @param interiorColorSpec
   * @param outlineColorSpec
   * @param drawOutline
   * @param outlineWidth
   * @param opacity
   * @param headHeightFactor
   * @param headWidthFactor
   * @param neckHeightFactor
   * @param neckWidthFactor
   * @param clear
   * @param continueDrawing
   * @param layerName
   * @param callFun
   * @param sendInfoFormat
   */
  public void drawDoubleSwallow(String shapeId, Object interiorColorSpec,
      Object outlineColorSpec, boolean drawOutline, double outlineWidth, double opacity,
      double headHeightFactor, double headWidthFactor, double neckHeightFactor,
      double neckWidthFactor, boolean clear, boolean continueDrawing, String layerName,
      String callFun, String sendInfoFormat) {
    // Same flow as drawSimpleSwallow, but with four shape factors and no tail factor or tail flag.
    ArgumentsCheckUtil.checkIsNullPointException(new Object[] {drawOutline, outlineWidth, opacity,
        headHeightFactor, headWidthFactor, neckHeightFactor, neckWidthFactor, clear, continueDrawing});
    shapeId = getId(shapeId);
    if (layerName == null || "".equals(layerName.trim())) {
      layerName = SurfaceShapeOption.class.getName() + ".drawSurfaceShape";
    }
    earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);

    DoubleSwallowBuilder shapeBuilder = null;

    shapeBuilder = new DoubleSwallowBuilder(earthApplet);

    // Same defaults as the simple swallow: yellow interior and red outline.
    Color interiorColor = earthApplet.getCommonOption().parseColor(interiorColorSpec, Color.yellow);
    Color outlineColor = earthApplet.getCommonOption().parseColor(outlineColorSpec, Color.red);
    if (continueDrawing && !clear) {
      //策略：如果连续绘制,且新绘制的不覆盖原有,就重新给他设置shapeid
      String newid = new GuidCreator().createNewGuid(3);
      shapeBuilder.setId(newid);
    } else {
      shapeBuilder.setId(shapeId);
    }
    shapeBuilder.setShapeOption(this);
    shapeBuilder.setLayerName(layerName);
    shapeBuilder.setShapeLayer(layer);

    shapeBuilder.setHeadHeightFactor(headHeightFactor);
    shapeBuilder.setHeadWidthFactor(headWidthFactor);
    shapeBuilder.setNeckHeightFactor(neckHeightFactor);
    shapeBuilder.setNeckWidthFactor(neckWidthFactor);

    shapeBuilder.setCallFun(callFun);
    shapeBuilder.setClear(clear);
    shapeBuilder.setContinue(continueDrawing);
    shapeBuilder.setSendInfoFormat(sendInfoFormat);

    shapeBuilder.setShowInfo(false);

    // Again one opacity covers both outline and interior.
    ShapeAttributes shapeAttributes = new BasicShapeAttributes();
    shapeAttributes.setOutlineOpacity(opacity);
    shapeAttributes.setDrawOutline(drawOutline);
    shapeAttributes.setOutlineWidth(outlineWidth);
    shapeAttributes.setOutlineOpacity(opacity);
    shapeAttributes.setOutlineMaterial(new Material(outlineColor));
    shapeAttributes.setInteriorMaterial(new Material(interiorColor));
    shapeAttributes.setInteriorOpacity(opacity);
    shapeBuilder.setShapeAttributes(shapeAttributes);
    startController(shapeBuilder);
  }

  /**
   * 删除面状图形，shapeId为空时删除图层中的所有图形
   * @param shapeId
   * @param layerName
   */
  public void deleteSurfaceShape(String shapeId, String layerName) {
    // Both layers are fetched with the create flag true, so asking to delete from an unknown layer
    // name still yields the two layers.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    RenderableLayer controlPointLayer = earthApplet.getLayerOption().getRenderableLayer(
        layerName + CONTROL_POINT_LAYER_SUFFIX, true);
    // A null or blank id empties the whole shape layer and its control-point layer, not just one
    // shape.
    if (null == shapeId || "".equals(shapeId.trim())) {
      if (layer != null) {
        layer.removeAllRenderables();
      }
      if (controlPointLayer != null) {
        controlPointLayer.removeAllRenderables();
      }
    } else {
      // Each renderable whose stored id equals shapeId is removed, whether it is a SurfaceShape or
      // an AbstractShape. Every match goes, not only the first.
      if (layer != null) {
        for (Renderable renderable : layer.getRenderables()) {
          if (renderable instanceof SurfaceShape) {
            if (shapeId.equals(((SurfaceShape) renderable).getValue("SHAPE_ID_KEY"))) {
              layer.removeRenderable(renderable);
            }
          } else if (renderable instanceof AbstractShape) {
            if (shapeId.equals(((AbstractShape) renderable).getValue("SHAPE_ID_KEY"))) {
              layer.removeRenderable(renderable);
            }
          }
        }
      }

      if (controlPointLayer != null) {
        for (Renderable renderable : controlPointLayer.getRenderables()) {
          // Control-point sets are matched through their own getId instead of the stored id value.
          if (renderable instanceof AbstractShapeBuilder.ControlPointSet) {
            AbstractShapeBuilder.ControlPointSet controlPointSet = (AbstractShapeBuilder.ControlPointSet) renderable;
            if (shapeId.equals(controlPointSet.getId())) {
              controlPointLayer.removeRenderable(controlPointSet);
            }
          }
        }
      }
    }
    // Runs in both branches, passing shapeId as given, including null or blank, together with the
    // tooltip layer name derived from layerName.
    earthApplet.getAnnotationOption().deleteAnnotation(shapeId, layerName + TOOLTIP_LAYER_SUFFIX);
    earthApplet.getCommonOption().getEW().redraw();
  }

  /**
   * 设置图形对象可视
   * @param shapeId
   * @param layerName
   * @param showObject
   */
  public void setSurfaceShapeVisible(String shapeId, String layerName, boolean showObject) {
    // shapeId is the receiver of equals below, so it must be non-null whenever either layer holds
    // candidate renderables.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(layerName, true);
    RenderableLayer controlPointLayer = earthApplet.getLayerOption().getRenderableLayer(
        layerName + CONTROL_POINT_LAYER_SUFFIX, true);
    if (layer != null) {
      for (Renderable renderable : layer.getRenderables()) {
        // SurfaceShapes and AbstractShapes are matched by stored id, and every match is switched,
        // not only the first.
        if (renderable instanceof SurfaceShape) {
          SurfaceShape surfaceShape = (SurfaceShape) renderable;
          if (shapeId.equals(surfaceShape.getValue("SHAPE_ID_KEY"))) {
            surfaceShape.setVisible(showObject);
          }
        } else if (renderable instanceof AbstractShape) {
          if (shapeId.equals(((AbstractShape) renderable).getValue("SHAPE_ID_KEY"))) {
            ((AbstractShape) renderable).setVisible(showObject);
          }
        }
      }
    }
    // Control points follow the shape's visibility, so a hidden shape cannot be edited through
    // visible handles.
    if (controlPointLayer != null) {
      for (Renderable renderable : controlPointLayer.getRenderables()) {
        if (renderable instanceof AbstractShapeBuilder.ControlPointSet) {
          AbstractShapeBuilder.ControlPointSet controlPointSet = (AbstractShapeBuilder.ControlPointSet) renderable;
          if (shapeId.equals(controlPointSet.getId())) {
            controlPointSet.setVisible(showObject);
          }
        }
      }
    }
    // The tooltip annotation with the same id in the derived tooltip layer is shown or hidden to
    // match.
    earthApplet.getAnnotationOption().setAnnotationVisible(shapeId, layerName + TOOLTIP_LAYER_SUFFIX, showObject);
    earthApplet.getCommonOption().getEW().redraw();
  }

  /**
   * 结束DrawShape
   */
  public void endDrawShape() {
    // Redraw happens only if something changed: a running controller was shut down or the
    // temporary layer existed.
    boolean redraw = false;
    if (this.controller != null) {
      shutdownController();
      redraw = true;
    }
    // Looked up with the create flag false, so a missing temporary layer is not created just to be
    // emptied. Only temporary shapes are removed, and permanent ones stay.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(
        OLD_SURFACE_SHAPE_TEMPLAYERNAME, false);
    if (layer != null) {
      layer.removeAllRenderables();
      redraw = true;
    }
    if (redraw) {
      earthApplet.getCommonOption().getEW().redraw();
    }
  }

  /**
   * 屏幕体积量算
   * @param interiorColorSpec
   * @param outlineColorSpec
   * @param showInfoColorSpec
   * @param volumeHeight 
   */
  public void scaleVolume(String interiorColorSpec, String outlineColorSpec,
      String showInfoColorSpec, double volumeHeight) {
    // Builds the polygon builder by hand instead of through drawSurfaceShapeFull, because volume
    // mode needs setScaleVolume and setHeight. Id, layers, callback name and JSON format are
    // fixed.
    earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(SCALE_LAYERNAME, true);
    RenderableLayer controlPointLayer = earthApplet.getLayerOption().getRenderableLayer(
        SCALE_LAYERNAME + CONTROL_POINT_LAYER_SUFFIX, true);
    AnnotationLayer toolTipLayer = earthApplet.getAnnotationOption().getAnnotationLayer(
        SCALE_LAYERNAME + TOOLTIP_LAYER_SUFFIX, true);

    PolygonShapeBuilder shapeBuilder = new PolygonShapeBuilder(earthApplet);
    String callFun = "scaleBackFunName";
    String sendInfoFormat = "json";
    boolean clear = false;
    boolean continueDrawing = false;
    shapeBuilder.setId(SCALE_ID);
    shapeBuilder.setShapeOption(this);
    shapeBuilder.setLayerName(SCALE_LAYERNAME);

    // Volume mode with a height turns the measured polygon into a volume measurement. volumeHeight
    // is passed through unchanged.
    shapeBuilder.setScaleVolume(true);
    shapeBuilder.setHeight(volumeHeight);

    shapeBuilder.setControlPointsLayer(controlPointLayer);
    shapeBuilder.setShapeLayer(layer);
    shapeBuilder.setToolTipLayer(toolTipLayer);

    shapeBuilder.setCallFun(callFun);
    // clear and continueDrawing are false, so the session keeps SCALE_ID and stops after one
    // shape.
    shapeBuilder.setClear(clear);
    shapeBuilder.setContinue(continueDrawing);
    shapeBuilder.setSendInfoFormat(sendInfoFormat);

    shapeBuilder.setShowInfo(true);
    shapeBuilder.setEditEnable(true);
    shapeBuilder.setShowInfoColor(earthApplet.getCommonOption().parseColor(showInfoColorSpec,
        Color.white));
    shapeBuilder.setControlPointColor(earthApplet.getCommonOption().parseColor("", Color.blue));

    ShapeAttributes shapeAttributes = new BasicShapeAttributes();
    shapeAttributes.setDrawInterior(true);
    shapeAttributes.setDrawOutline(true);
    shapeAttributes.setInteriorMaterial(new Material(earthApplet.getCommonOption().parseColor(
        interiorColorSpec, Color.red)));
    shapeAttributes.setOutlineMaterial(new Material(earthApplet.getCommonOption().parseColor(
        outlineColorSpec, Color.blue)));
    // Fixed full opacity, outline width 1 and stipple factor 0 are used, unlike scaleArea's 0.3
    // interior opacity.
    shapeAttributes.setInteriorOpacity(1);
    shapeAttributes.setOutlineOpacity(1);
    shapeAttributes.setOutlineWidth(1);
    shapeAttributes.setEnableAntialiasing(true);
    shapeAttributes.setOutlineStippleFactor(0);
    shapeBuilder.setShapeAttributes(shapeAttributes);

    startController(shapeBuilder);
  }

  /**
   * 屏幕面积量算
   * @param interiorColorSpec
   * @param outlineColorSpec
   * @param showInfoColorSpec
   */
  public void scaleArea(String interiorColorSpec, String outlineColorSpec, String showInfoColorSpec) {
    // Area measurement is a polygon session: interior drawn at opacity 0.3, outline width 1, info
    // shown, editing on, blue control points. clear and continueDrawing are false so SCALE_ID is
    // kept.
    drawSurfaceShapeFull(SCALE_ID, "polygon", true, interiorColorSpec, 0.3, true,
        outlineColorSpec, 1, 1, 0, true, showInfoColorSpec, true, "blue", false, false,
        SCALE_LAYERNAME, "scaleBackFunName", "json");
  }

  /**
   * 屏幕距离量算
   * @param outlineColorSpec
   * @param showInfoColorSpec
   */
  public void scaleDistance(String outlineColorSpec, String showInfoColorSpec) {
    // Distance measurement is a line session: no interior, outline width 2, info shown and
    // editable, reporting to "scaleBackFunName" in JSON.
    drawSurfaceShapeFull(SCALE_ID, "line", false, "", 0.3, true, outlineColorSpec, 2, 1, 0, true,
        showInfoColorSpec, true, "blue", false, false, SCALE_LAYERNAME, "scaleBackFunName", "json");
  }

  /**
   * 结束屏幕量算
   */
  public void endScale() {
    // The measurement shape, its control points and its tooltip are deleted first. endDrawShape
    // then stops the controller and redraws.
    deleteSurfaceShape(SCALE_ID, SCALE_LAYERNAME);
    endDrawShape();
  }

  /**
   * Delegates with autoDraw and clear both false, so one shape is drawn per call.
   */
  public void drawSurfaceShape(String shapeType, Object interiorColorSpec,
      Object outlineColorSpec, boolean drawOutline, double outlineWidth, double opacity,
      boolean temporary, boolean showInfo, String callFun) {
    drawSurfaceShape(shapeType, interiorColorSpec, outlineColorSpec, drawOutline, outlineWidth,
        opacity, temporary, showInfo, callFun, false, false);
  }

  /**
   * Blankness is tested on the trimmed id, but a non-blank id is returned untrimmed; " a " stays "
   * a ".
   */
  private String getId(String shapeId) {
    if (shapeId == null || "".equals(shapeId.trim())) {
      shapeId = myGUID.createNewGuid(3);
    }
    return shapeId;
  }

  /**
   * temporary chooses the layer that endDrawShape empties. A fresh id is made on every call;
   * opacity serves as both interior and outline opacity; autoDraw becomes continueDrawing; info
   * and editing are off; results are reported in "url" format.
   */
  public void drawSurfaceShape(String shapeType, Object interiorColorSpec,
      Object outlineColorSpec, boolean drawOutline, double outlineWidth, double opacity,
      boolean temporary, boolean showInfo, String callFun, boolean autoDraw, boolean clear) {
    String layerName = OLD_SURFACE_SHAPE_LAYERNAME;
    if (temporary == true) {
      layerName = OLD_SURFACE_SHAPE_TEMPLAYERNAME;
    }

    drawSurfaceShapeFull(getId(null), shapeType, true, interiorColorSpec, opacity, drawOutline,
        outlineColorSpec, outlineWidth, opacity, 0, false, "", false, "", clear, autoDraw, layerName, callFun, "url");
  }

  /**
   * Passes zero for the two extra distances and the angle, and empty strings for showvi and
   * shapeVi.
   */
  public String addSurfaceShape(String shapeId, String shapeType, String points,
      Object interiorColorSpec, Object outlineColorSpec, double interiorOpacity,
      boolean drawOutline, double outlineWidth, double minVisibleDist, double maxVisibleDist,
      boolean temporary) {
    return addSurfaceShape(shapeId, shapeType, points, interiorColorSpec, outlineColorSpec,
        interiorOpacity, drawOutline, outlineWidth, minVisibleDist, maxVisibleDist, 0, 0, 0,
        temporary, "", "");
  }

  /**
   * Same as the shorter overload, but forwards showvi and shapeVi.
   */
  public String addSurfaceShape(String shapeId, String shapeType, String points,
      Object interiorColorSpec, Object outlineColorSpec, double interiorOpacity,
      boolean drawOutline, double outlineWidth, double minVisibleDist, double maxVisibleDist,
      boolean temporary, String showvi, String shapeVi) {
    return addSurfaceShape(shapeId, shapeType, points, interiorColorSpec, outlineColorSpec,
        interiorOpacity, drawOutline, outlineWidth, minVisibleDist, maxVisibleDist, 0, 0, 0,
        temporary, showvi, shapeVi);
  }

  /**
   * 添加图形对象，points包括：
   *  圆：从上到下分别是两个参数：点(纬度,经度)，半径
   *  矩形：从上到下分别是四个参数，点(纬度,经度)，宽度，高度，heading
   *  多边形:经纬度点数组，每个点的纬度、经度用逗号隔开，点与点之间用竖线或换行符分隔
   *  线:经纬度点数组，每个点的纬度、经度用逗号隔开，点与点之间用竖线或换行符分隔
   *  
   *  shapeType为null,则不执行操作
   */
  public String addSurfaceShape(String shapeId, String shapeType, String points,
      Object interiorColorSpec, Object outlineColorSpec, double interiorOpacity,
      boolean drawOutline, double outlineWidth, double minVisibleDist, double maxVisibleDist,
      double interminVisibleDist, double intermaxVisibleDist, double angle, boolean temporary,
      String showvi, String shapeVi) {
    // A null type returns an empty string before points is touched.
    if (shapeType == null) {
      return "";
    }
    // Points are split here to require at least two entries and to read the circle and rectangle
    // fields. Lines and polygons are parsed again inside addLine and addPolygon.
    String[] ps = null;
    if (points.contains("|")) {
      ps = points.split("\\|");
    } else {
      ps = points.split("\n");
    }
    if (ps == null || ps.length < 2) {
      throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + points);
    }
    // temporary picks between the two legacy layers.
    String layerName = OLD_SURFACE_SHAPE_LAYERNAME;
    if (temporary == true) {
      layerName = OLD_SURFACE_SHAPE_TEMPLAYERNAME;
    }

    // Types are compared in lower case, but only "rectangle" is accepted here, not the "rect" that
    // drawSurfaceShapeFull also allows.
    if (shapeType.toLowerCase().equals("line")) {
      // interiorOpacity is used as the line's outline opacity, with stipple factor 0. The result
      // is the line's getShapeInfo string.
      return addLine(getId(shapeId), points, outlineColorSpec, outlineWidth, interiorOpacity, 0,
          minVisibleDist, maxVisibleDist, layerName, "").getShapeInfo();
    } else if (shapeType.toLowerCase().equals("polygon")) {
      // interiorOpacity is used for both the interior and outline opacity, with stipple factor 1.
      return addPolygon(getId(shapeId), points, interiorColorSpec, interiorOpacity, drawOutline,
          outlineColorSpec, outlineWidth, interiorOpacity, 1, minVisibleDist, maxVisibleDist,
          layerName, "").getShapeInfo();
    } else if (shapeType.toLowerCase().equals("rectangle")) {
      // Expects four entries: "lat,lon" centre, width, height and heading in degrees. For example,
      // "30,120|1000|500|45" gives a 1000 by 500 rectangle turned 45 degrees. With only two
      // entries, reading ps[2] fails and the catch below rethrows.
      LatLon center = null;
      double width = 0, height = 0;
      Angle rectangleAngle = null;
      try {
        double latitude = Double.parseDouble(ps[0].split(",")[0]);
        double longitude = Double.parseDouble(ps[0].split(",")[1]);
        earthApplet
                  .getCommonOption()
                  .getEW()
                  .getModel()
                  .getGlobe()
                  .getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
        center = LatLon.fromDegrees(latitude, longitude);
        width = Double.parseDouble(ps[1]);
        height = Double.parseDouble(ps[2]);
        rectangleAngle = Angle.fromDegrees(Double.parseDouble(ps[3]));
      } catch (Exception e) {
        // The message shows whatever was parsed before the failure. A bad height, for example,
        // shows the centre and width, height 0 and a null angle.
        throw new IllegalArgumentException("图形属性信息错误:\ncenter:" + center + "\nwidth:" + width+ "\nheight:" + height+ "\nangle:" + rectangleAngle);
      }
      // interiorOpacity is also passed as the outline opacity, with stipple factor 0.
      return addRect(getId(shapeId), center.getLatitude().degrees, center.getLongitude().degrees,
          width, height, rectangleAngle.degrees, interiorColorSpec, interiorOpacity, drawOutline,
          outlineColorSpec, outlineWidth, interiorOpacity, 0, minVisibleDist, maxVisibleDist,
          layerName, "").getShapeInfo();
    } else if (shapeType.toLowerCase().equals("circle")) {
      // Expects two entries: "lat,lon" centre and radius, for example "30,120|500". The radius
      // keeps its initial value only if parsing fails before it is assigned.
      LatLon lineLatLons = null;
      double lineWidth = 0.0001;
      try {
        double latitude = Double.parseDouble(ps[0].split(",")[0]);
        double longitude = Double.parseDouble(ps[0].split(",")[1]);
        earthApplet
                  .getCommonOption()
                  .getEW()
                  .getModel()
                  .getGlobe()
                  .getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
        lineLatLons = LatLon.fromDegrees(latitude, longitude);
        lineWidth = Double.parseDouble(ps[1]);
        // A zero or negative radius is rejected. This inner exception is caught by the catch below
        // and rethrown with the same message.
        if (lineLatLons == null || lineWidth <= 0) {
          throw new IllegalArgumentException("图形属性信息错误:\ncenter:" + lineLatLons+ "\nradius:" + lineWidth);
        }
      } catch (Exception e) {
        throw new IllegalArgumentException("图形属性信息错误:\ncenter:" + lineLatLons+ "\nradius:" + lineWidth);
      }
      // interiorOpacity is also the circle's outline opacity, and the result is its getShapeInfo
      // string.
      return addCircle(getId(shapeId), lineLatLons.getLatitude().degrees,
          lineLatLons.getLongitude().degrees, lineWidth, interiorColorSpec, interiorOpacity,
          drawOutline, outlineColorSpec, outlineWidth, interiorOpacity, 0, minVisibleDist,
          maxVisibleDist, layerName, "").getShapeInfo();
    } else {
      // Any other type, "rect" included, adds nothing and returns an empty string.
      return "";
    }
  }

  /**
   * 删除图形对象
   */
  public void removeSurfaceShape(String shapeType, String shapeInfo) {
    // Searches only the permanent legacy layer and never creates it. A missing layer, or a null
    // type, returns without error and without a redraw.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(
        OLD_SURFACE_SHAPE_LAYERNAME, false);
    if (layer == null) {
      return;
    }
    if (null == shapeType) {
      return;
    }
    Iterator<Renderable> iterator = layer.getRenderables().iterator();

    // Shapes are matched by their getShapeInfo text, compared with the trimmed shapeInfo, not by
    // id. Every shape of the type whose info matches is removed.
    if (shapeType.trim().toLowerCase().equals("line")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfacePolylineEx) {
          if (shapeInfo.trim().equals(((SurfacePolylineEx) r).getShapeInfo())) {
            layer.removeRenderable(r);
          }
        }
      }
    } else if (shapeType.trim().toLowerCase().equals("rectangle")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfaceRectEx) {
          if (shapeInfo.trim().equals(((SurfaceRectEx) r).getShapeInfo())) {
            layer.removeRenderable(r);
          }
        }
      }
    } else if (shapeType.trim().toLowerCase().equals("circle")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfaceCircleEx) {
          if (shapeInfo.trim().equals(((SurfaceCircleEx) r).getShapeInfo())) {
            layer.removeRenderable(r);
          }
        }
      }
    } else if (shapeType.trim().toLowerCase().equals("polygon")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfacePolygonEx) {
          if (shapeInfo.trim().equals(((SurfacePolygonEx) r).getShapeInfo())) {
            layer.removeRenderable(r);
          }
        }
      }
    } else {
      // An unknown type throws, but only after the layer was found. A missing layer returns
      // quietly for any type.
      throw new IllegalArgumentException("Shape Type Argument is Incorrect");
    }

    earthApplet.getCommonOption().getEW().redraw();
  }

  /**
   * 删除指定类型的所有图形对象
   */
  public void removeAllSurfaceShapeOf(String shapeType) {
    // shapeType is trimmed without a null test, so it must be non-null once the layer exists.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(
        OLD_SURFACE_SHAPE_LAYERNAME, false);
    if (layer == null) {
      return;
    }
    Iterator<Renderable> iterator = layer.getRenderables().iterator();

    // Every shape of the chosen class in the permanent layer is removed, with no id or info test.
    if (shapeType.trim().toLowerCase().equals("line")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfacePolylineEx) {
          layer.removeRenderable(r);
        }
      }
    } else if (shapeType.trim().toLowerCase().equals("rectangle")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfaceRectEx) {
          layer.removeRenderable(r);
        }
      }
    } else if (shapeType.trim().toLowerCase().equals("circle")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfaceCircleEx) {
          layer.removeRenderable(r);
        }
      }
    } else if (shapeType.trim().toLowerCase().equals("polygon")) {
      while (iterator.hasNext()) {
        Renderable r = iterator.next();
        if (r instanceof SurfacePolygonEx) {
          layer.removeRenderable(r);
        }
      }
    } else {
      throw new IllegalArgumentException("Shape Type Argument is Incorrect");
    }

    earthApplet.getCommonOption().getEW().redraw();
  }

  /**
   * 删除所有图形对象
   */
  public void removeAllSurfaceShape() {
    // Empties only the permanent legacy layer. Temporary shapes are left for endDrawShape.
    RenderableLayer layer = earthApplet.getLayerOption().getRenderableLayer(
        OLD_SURFACE_SHAPE_LAYERNAME, false);
    if (layer == null) {
      return;
    }
    layer.removeAllRenderables();
    earthApplet.getCommonOption().getEW().redraw();
  }

  public SurfaceShapeController getController() {
    return controller;
  }

  /**
   * Only the field changes. The listeners registered in the constructor still point at the
   * original controller, while startController and shutdownController use the new one.
   */
  public void setController(SurfaceShapeController controller) {
    this.controller = controller;
  }
  
  /**
   * Handles two select actions: a left click on a finished shape calls that shape's JavaScript
   * callback, and a rollover over a surface shape shows the hand cursor.
   */
  protected class VectgraphSelectListener implements SelectListener
  {
    @Override
    public void selected(SelectEvent event) {
      // Left clicks are ignored while a builder is drawing, so clicks that place points do not
      // fire shape callbacks.
      if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.LeftClick")) {
        if (controller != null && controller.getShapeBuilder() != null
            && controller.getShapeBuilder().isDraw()) {
          return;
        }
        try {
          // Types are checked in a fixed order (polygon, circle, polyline, rectangle, path), and
          // the first match wins. A null or empty callback name is skipped.
          if (event.getTopObject() instanceof SurfacePolygonEx) {
            SurfacePolygonEx surfacePolygonEx = (SurfacePolygonEx) event.getTopObject();
            if (surfacePolygonEx.getBackFunName() != null && !"".equals(surfacePolygonEx.getBackFunName())) {
              earthApplet.callJavascript(surfacePolygonEx.getBackFunName(),
                  surfacePolygonEx.getShapeInfo());
            }
          } else if (event.getTopObject() instanceof SurfaceCircleEx) {
            SurfaceCircleEx surfaceCircleEx = (SurfaceCircleEx) event.getTopObject();
            if (surfaceCircleEx.getBackFunName() != null && !"".equals(surfaceCircleEx.getBackFunName())) {
              earthApplet.callJavascript(surfaceCircleEx.getBackFunName(),
                  surfaceCircleEx.getShapeInfo());
            }
          } else if (event.getTopObject() instanceof SurfacePolylineEx) {
            SurfacePolylineEx surfacePolylineEx = (SurfacePolylineEx) event.getTopObject();
            if (surfacePolylineEx.getBackFunName() != null && !"".equals(surfacePolylineEx.getBackFunName())) {
              earthApplet.callJavascript(surfacePolylineEx.getBackFunName(),
                  surfacePolylineEx.getShapeInfo());
            }
          } else if (event.getTopObject() instanceof SurfaceRectEx) {
            SurfaceRectEx surfaceRectEx = (SurfaceRectEx) event.getTopObject();
            if (surfaceRectEx.getBackFunName() != null && !"".equals(surfaceRectEx.getBackFunName())) {
              earthApplet.callJavascript(surfaceRectEx.getBackFunName(), surfaceRectEx.getShapeInfo());
            }
          } else if (event.getTopObject() instanceof DirectedPathEx) {
            DirectedPathEx path = (DirectedPathEx) event.getTopObject();
            if (path.getBackFunName() != null && !"".equals(path.getBackFunName())) {
              // Paths report getPathInfo, while the surface shapes report getShapeInfo.
              earthApplet.callJavascript(path.getBackFunName(), path.getPathInfo());
            }
          }
        } catch (Exception e) {
          // Any failure in a callback is printed and swallowed, so it never reaches the
          // select-event dispatch.
          e.printStackTrace();
        }
      } else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover")) {
        Object topObject = event.getTopObject();
        // The hand cursor is set when rolling over any SurfaceShape, and this listener does not
        // reset it when the pointer leaves.
        if (topObject instanceof SurfaceShape) {
          earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
      }
    }
  }

}
