/*
 * Provides terrain slope tools on a WorldWind globe through the applet. It hands slope-graph
 * drawing to the vector-graph option with a SlopeGraphBuilder, and it runs an interactive slope
 * analysis through the inner SlopAnalyseBuilde, which the surface-shape option drives as its
 * controller. In analysis type 0, a click samples a ring of points around the cursor and reports
 * the steepest drop. Any other type takes two clicks and walks from the first click toward the
 * second in fixed steps. Both computations turn elevation differences into atan slope angles and
 * return an underscore-joined string of start and end coordinates, angle and direction, which the
 * builder splits to draw lines, directed paths and labelled marks. Paths go into one lazily
 * created layer and marks into "Slop Analyse Mark Layer", and shutdownSlopAnalyse clears both.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.builder.PathShapeBuilder;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.GuidCreator;
import com.mividor.vearth.util.figure.SlopeGraphBuilder;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SlopGraphOption
{
    /**
     * Applet whose options supply the view, layers, marks, shapes and cursor for every operation
     * here; it is set once in the constructor.
     */
    private EarthApplet earthApplet = null;

    /**
     * Created on first use by getSlopPathLayer; startupSlopAnalyse also reads this field directly,
     * which relies on that creation having happened first.
     */
    protected RenderableLayer slopPathLayer;
    /**
     * Most recently started analysis builder, kept so that the ten-argument startupSlopAnalyse and
     * the builder's own restart can change its clear flag after it is started.
     */
    protected SlopAnalyseBuilde slopAnalyseBuilder;

    public SlopGraphOption(EarthApplet applet)
    {
        this.earthApplet = applet;
    }

    /**
     * 绘制剖面图
     */
    public void drawSlopeGraph()
    {
        // 结束其他绘制
        try
        {
            // An IllegalStateException from ending the current shape is printed and not rethrown,
            // so the builder setup below still runs.
            earthApplet.getVectorGraphOption().endDrawShape();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }

        // The new builder draws into the vector option's temporary layer; its shape is marked
        // temporary and added to that same layer before the builder is armed.
        earthApplet.getVectorGraphOption().setShapeBuilder(new SlopeGraphBuilder(earthApplet,
                earthApplet.getEwd(), earthApplet.getVectorGraphOption().getTempVectorGraphLayer()));
        earthApplet.getVectorGraphOption().getShapeBuilder().setShapeTemp(true);

        earthApplet.getVectorGraphOption().getTempVectorGraphLayer()
                .addRenderable(earthApplet.getVectorGraphOption().getShapeBuilder().getShape());

        earthApplet.getVectorGraphOption().getShapeBuilder().setArmed(true);
    }

    public void drawSlopeGraph(String legends)
    {
        drawSlopeGraph();

        // The cast holds because drawSlopeGraph() has just installed a SlopeGraphBuilder as the
        // shape builder.
        SlopeGraphBuilder builder = ((SlopeGraphBuilder) (earthApplet.getVectorGraphOption()
                .getShapeBuilder()));
        builder.setLegend(legends);
    }

    /**
     * 保存剖面图
     */
    public void saveLastSlopeGraph()
    {
        // 制图定制控制器
        if (earthApplet.getVectorGraphOption().getShapeBuilder() instanceof SlopeGraphBuilder)
        {
            // Guarded by instanceof because another tool may have replaced the shape builder; in
            // that case nothing is saved.
            SlopeGraphBuilder builder = (SlopeGraphBuilder) earthApplet.getVectorGraphOption()
                    .getShapeBuilder();
            builder.saveLastGraph();
        }
    }

    public void endDrawSlopeGraph()
    {
        // 结束当前绘制
        try
        {
            // Unlike drawSlopeGraph, this method lets an IllegalStateException reach the caller.
            earthApplet.getVectorGraphOption().endDrawShape();
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
    }

    /**
     * 初始化坡度绘制图层
     *
     * @return
     */
    private RenderableLayer getSlopPathLayer()
    {
        // The layer is built once, with picking off and a minimum active altitude of 5.0, and
        // inserted before the compass; later calls, including the one from shutdownSlopAnalyse,
        // return the same instance.
        if (this.slopPathLayer == null)
        {
            this.slopPathLayer = new RenderableLayer();
            this.slopPathLayer.setPickEnabled(false);
            this.slopPathLayer.setMinActiveAltitude(5.0);// 图层最小可见高度
            this.slopPathLayer.setName("Slop Analyse Painting Layer");
            earthApplet.getLayerOption().insertBeforeCompass(this.slopPathLayer);
        }
        return this.slopPathLayer;
    }

    /**
     * 坡度分析初始化
     *
     * @param slopAnalyseType
     * @param pointShape
     * @param pointSize
     * @param pointColor
     * @param pathColor
     * @param isContinue
     * @param pointAltitude
     * @param distanceMin
     * @param distanceMax
     */
    public void startupSlopAnalyse(
            int slopAnalyseType,
            String pointShape,
            int pointSize,
            String pointColor,
            String pathColor,
            boolean isContinue,
            double pointAltitude,
            double distanceMin,
            double distanceMax)
    {

        // Of the listed values only pointShape can actually be null, since the others are boxed
        // primitives.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]
                {slopAnalyseType, pointShape, pointSize, isContinue, pointAltitude});

        earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR)); // 设置为十字图标

        // Falls back to yellow when the path color can't be parsed; the parsed color feeds only
        // the outline material, while the raw string goes to the builder.
        Color _pathColor = earthApplet.getCommonOption().parseColor(pathColor, Color.YELLOW);

        // Must run before setLayerName below, which reads slopPathLayer directly and would throw
        // on a null field.
        RenderableLayer layer = getSlopPathLayer();

        PathShapeBuilder shapeBuilder = null;

        SlopAnalyseBuilde slopAnalyseBuilde = new SlopAnalyseBuilde(earthApplet);
        slopAnalyseBuilde.setSlopAnalyseType(slopAnalyseType);
        slopAnalyseBuilde.setPointColor(pointColor);
        slopAnalyseBuilde.setPointShape(pointShape);
        slopAnalyseBuilde.setPointSize(pointSize);
        slopAnalyseBuilde.setAltitude(pointAltitude);
        slopAnalyseBuilde.setPathColor(pathColor);
        slopAnalyseBuilde.setDistanceMax(distanceMax);
        slopAnalyseBuilde.setDistanceMin(distanceMin);
        // Each run gets a fresh id. Because callFun is set to an empty string, endDrawShape makes
        // no JavaScript call, and clear is forced to true unless the other overload changes it
        // afterwards.
        slopAnalyseBuilde.setId(new GuidCreator().createNewGuid(3));
        slopAnalyseBuilde.setShapeOption(earthApplet.getSurfaceShapeOption());
        slopAnalyseBuilde.setLayerName(this.slopPathLayer.getName());
        slopAnalyseBuilde.setShapeLayer(layer);
        slopAnalyseBuilde.setMidLinehasHead(false);
        slopAnalyseBuilde.setCallFun("");
        slopAnalyseBuilde.setClear(true);
        slopAnalyseBuilde.setContinue(isContinue);
        slopAnalyseBuilde.setSendInfoFormat("json");
        slopAnalyseBuilde.setShowInfo(false);
        slopAnalyseBuilde.setEditEnable(false);

        // Outline style for the builder's path: fully opaque, width 1, antialiased, stipple factor
        // 1.
        ShapeAttributes attr = new BasicShapeAttributes();
        attr.setOutlineMaterial(new Material(_pathColor));
        attr.setOutlineOpacity(1.0);
        attr.setOutlineWidth(1.0);
        attr.setEnableAntialiasing(true);
        attr.setOutlineStippleFactor(1);
        slopAnalyseBuilde.setShapeAttributes(attr);

        // Stored so the other overload and the builder's restart can reach it, then handed to the
        // surface-shape option as the active controller.
        this.slopAnalyseBuilder = slopAnalyseBuilde;
        earthApplet.getSurfaceShapeOption().startController(slopAnalyseBuilde);

    }

    /**
     * 坡度分析初始化
     *
     * @param slopAnalyseType
     * @param pointShape
     * @param pointSize
     * @param pointColor
     * @param pathColor
     * @param pathHeightSpace 路径上坡度分析点的高度间隔
     * @param distanceMin
     * @param distanceMax
     * @param isContinue
     * @param isClear         是否清除上次分析结果
     */
    public void startupSlopAnalyse(int slopAnalyseType, String pointShape, int pointSize, String pointColor,
            String pathColor, double pathHeightSpace, double distanceMin, double distanceMax, boolean isContinue,
            boolean isClear)
    {
        // Delegates with point altitude 0.0, then overwrites the clear flag that the delegate
        // forced to true, on the builder the delegate just stored.
        startupSlopAnalyse(slopAnalyseType, pointShape, pointSize, pointColor, pathColor, isContinue, 0.0,
                distanceMin, distanceMax);
        this.slopAnalyseBuilder.setClear(isClear);
    }

    /**
     * 坡度分析销毁
     */
    public void shutdownSlopAnalyse()
    {
        // Stops the controller first, then empties the painting layer and removes the analysis
        // marks by layer name, then redraws so the globe shows the cleared state.
        earthApplet.getSurfaceShapeOption().shutdownController();
        getSlopPathLayer().removeAllRenderables();
        earthApplet.getMarkOption().removeAllCustomPlaceMark("Slop Analyse Mark Layer");
        earthApplet.getCommonOption().getEW().redraw();
    }

    /**
     * 获取当前点坡度信息
     *
     * @param latitude    当前纬度
     * @param longitude   当前经度
     * @param maxDistance 最大距离
     * @param raySize     射线数量
     * @return
     */
    public String getMaxSlopeInformation(double latitude, double longitude, double maxDistance, int raySize)
    {
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{latitude, longitude, maxDistance, raySize});

        // 射线数量限制在32到128之间
        int _raySize = raySize < 32 ? 32 : raySize;
        // Example: a raySize of 10 becomes 32, 500 becomes 128, and 64 stays 64.
        _raySize = _raySize > 128 ? 128 : _raySize;

        // 探测半径限制在0.1到2.0之间
        double _maxDistance = maxDistance < 0.1 ? 0.1 : maxDistance;
        // Example: 0.05 becomes 0.1 and 5.0 becomes 2.0; the lower bound also keeps
        // computeLocations away from its zero-radius null return.
        _maxDistance = _maxDistance > 2.00 ? 2.00 : _maxDistance;


        View view = earthApplet.getCommonOption().getView();
        // 水平面起点
        Position level = Position
                .fromDegrees(latitude, longitude, view.getGlobe().getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude)));
        // Returns raySize + 1 ring points at _maxDistance around the start, the last one repeating
        // the first direction.
        List<LatLon> locs = computeLocations(view, _raySize, latitude, longitude, _maxDistance);

        int size = locs.size();
        // Sentinel above any expected elevation; the loop keeps the ring point with the lowest
        // terrain, and the strict comparison makes the first one win ties.
        double replaceElevation = Integer.MAX_VALUE;
        int replaceIndex = -1;
        for (int i = 0; i < size; i++)
        {
            double _elevation = view.getGlobe().getElevation(locs.get(i).latitude, locs.get(i).longitude);
            if (_elevation < replaceElevation)
            {
                replaceElevation = _elevation;
                replaceIndex = i;
            }
        }
        Position cover;
        // Falls back to the start point when no ring point was chosen, which gives a zero height
        // difference and a 0 slope.
        if (replaceIndex != -1 && replaceElevation != Integer.MAX_VALUE)
        {
            cover = Position.fromDegrees(locs.get(replaceIndex).latitude.degrees, locs.get(replaceIndex).longitude.degrees, replaceElevation);
        }
        else
        {
            cover = level;
        }

        // 根据高程相对距离计算夹角
        double dis_elevation = Math.abs(level.elevation - cover.elevation);
        // Slope is atan of the height drop over the ring radius, in degrees, truncated to two
        // decimals. Example: a drop of 0.5 over 0.5 gives atan(1) = 45.0, and a drop of 0.1 over
        // 0.5 gives 11.3099, which becomes 11.3.
        double angle = (int) (Math.atan(dis_elevation / _maxDistance) * 180 / Math.PI * 100) / 100d;

        // 计算坡向
        String slopeDirection = computeSlopeDirection(level, cover);

        // 拼接返回结果
        StringBuilder retValue = new StringBuilder();
        // The result has six fields: lat and lon of the start, lat and lon of the lowest ring
        // point, the Angle's string form, and the direction text. SlopAnalyseBuilde splits it on
        // underscores.
        retValue.append(level.latitude.degrees).append("_");
        retValue.append(level.longitude.degrees).append("_");
        retValue.append(cover.latitude.degrees).append("_");
        retValue.append(cover.longitude.degrees).append("_");
        retValue.append(Angle.fromDegrees(angle)).append("_");
        retValue.append(slopeDirection);

        return retValue.toString();
    }

    /**
     * 主要用于测量线路的坡度分析
     * 敲定起点和方向，到最大到达坡为止，顶点为局部最大。
     *
     * @param startLatitude  起点纬度
     * @param startLongitude 起点经度
     * @param toLatitude     到达点纬度
     * @param toLongitude    到达点经度
     * @param minDistance    探测最小距离
     * @param maxDistance    探测最大距离
     * @return
     */
    public String getSlopeInformation(double startLatitude, double startLongitude, double toLatitude, double toLongitude, double minDistance, double maxDistance)
    {
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{startLatitude, startLongitude, toLatitude, toLongitude, minDistance, minDistance});

        // The raw values are compared before clamping, and equal values pass.
        if (minDistance > maxDistance)
        {
            String message = "参数不合法，请检查参数";
            Logging.logger().severe(message);
            throw new IllegalArgumentException(message);
        }

        // 最小探测距离
        double _minDistance = minDistance < 0.1 ? 0.1 : minDistance;
        // Example: 0.05 becomes 0.1 and 5 becomes 2.0, so _minDistance always ends within 0.1 to
        // 2.0.
        _minDistance = _minDistance > 2.00 ? 2.00 : _minDistance;

        // 探测步长
        double _stepSize = _minDistance < 10 ? 10 : _minDistance;
        // With _minDistance at most 2.0, the step starts at 10 and stays 10 here; the next line
        // lowers it only when maxDistance is below 10. Example: maxDistance 5 with minDistance 1
        // gives a step of 5, and maxDistance 0.05 gives max(0.05, 0.1) = 0.1.
        _stepSize = _stepSize > 30.00 ? 30.00 : _stepSize;
        // A maximum below the step is sampled once, at the maximum (not below the minimum).
        _stepSize = maxDistance < _stepSize ? Math.max(maxDistance, _minDistance) : _stepSize;

        // 垂直视角面起点
        View view = earthApplet.getCommonOption().getView();
        // Start position at terrain elevation; every sample's slope is measured against this
        // height, not against the previous sample.
        Position level = Position
                .fromDegrees(startLatitude, startLongitude, view.getGlobe().getElevation(Angle.fromDegrees(startLatitude), Angle.fromDegrees(startLongitude)));

        // 探测点
        Position cover = null;

        // 预测步长
        int step = Math.max(1, (int) (maxDistance / _stepSize));

        // Sampling runs max(1, floor(maxDistance / _stepSize)) times. Example: maxDistance 30 with
        // step 10 samples at 10, 20 and 30, while maxDistance 25 samples only at 10 and 20.
        // anteGoal holds the previous sample's elevation.
        double anteGoal = 0.0; // 前步
        double backstopGoal = 0.0; // 后步
        boolean isRise = false; // 上升

        // 各步长累积的夹角
        double angleCount = 0.0;
        double averageAngle;

        // Counts the samples whose angle was added. It is at least 1 because sample 0 never breaks
        // the loop, so the average below never divides by zero.
        int index = 0;
        doLocStepStack:
        for (int i = 0; i < step; i++)
        {
            // Distances grow by whole steps from the start along the great circle toward the
            // target, and may go past the target point.
            double distance = _stepSize * (i + 1); // 计算当前步长
            LatLon loc = computeLocation(view, startLatitude, startLongitude, toLatitude, toLongitude, distance);
            double elevation = view.getGlobe().getElevation(loc.latitude, loc.longitude);
            // cover is updated before the trend check. When the loop breaks, it holds the
            // reversing sample, whose angle is not added to the average, and that sample is the
            // reported end point.
            cover = Position.fromDegrees(loc.latitude.degrees, loc.longitude.degrees, elevation); // 当前点

            // 跳出计算判断
            if (i == 0)
            {
                anteGoal = elevation;
            }
            else if (i == 1)
            {
                // Steps 0 and 1 fix whether the path rises or falls. From step 2 on, each
                // elevation is compared with the step before. The loop stops at the first step
                // that reverses the trend.
                isRise = elevation > anteGoal; // 上升则为true
                // Equal elevations count as falling, so a flat start stops at the first rise.
                anteGoal = elevation;
            }
            else
            {
                // Example: elevations 100, 105, 108, 104 set rising at the second sample, continue
                // at 108 and break at 104, so the first three samples are averaged.
                if (isRise)
                {
                    // 上升顶点（局部最大）判断
                    if (elevation < anteGoal)
                    {
                        break doLocStepStack;
                    }
                }
                else
                {
                    // 下降顶点（局部最大）判断
                    if (elevation > anteGoal)
                    {
                        break doLocStepStack;
                    }
                }
                anteGoal = elevation;
            }

            // 为避免不必要的麻烦，下面的代码严格检查
            if (distance == 0.0)
            {
                String msg = "参数错误：请检查最小坡距是否大于最大坡距！";
                Logging.logger().severe(msg);
                throw new IllegalArgumentException(msg);
            }
            if (cover == null)
            {
                String msg = "参数错误：请检查经纬度坐标是否正确！";
                Logging.logger().severe(msg);
                throw new IllegalArgumentException(msg);
            }

            // 计算夹角
            double _anteGoal = Math.abs(level.elevation - cover.elevation);
            // Each step's slope is atan(|Δh| / horizontal distance), in degrees.
            double smallAngle = (Math.atan(_anteGoal / distance) * 180 / Math.PI);
            // Example: a start at 100 and a sample at 110 over distance 10 add atan(1) = 45
            // degrees.
            angleCount += smallAngle;
            index++;
        }

        // 计算平均角度，保留两位小数
        averageAngle = (int) (angleCount / index * 100) / 100d;
        // The average is truncated to two decimals before becoming an Angle; for example, 12.3456
        // gives 12.34.
        Angle angle = Angle.fromDegrees(averageAngle);
        // 计算坡向
        String slopeDirection = computeSlopeDirection(level, cover);
        // 拼接返回结果
        StringBuilder retValue = new StringBuilder();
        // Same six-field layout as getMaxSlopeInformation, here ending at the last sampled point.
        retValue.append(level.latitude.degrees).append("_");
        retValue.append(level.longitude.degrees).append("_");
        retValue.append(cover.latitude.degrees).append("_");
        retValue.append(cover.longitude.degrees).append("_");
        retValue.append(angle).append("_");
        retValue.append(slopeDirection);

        return retValue.toString();
    }

    /**
     * 计算各射线终点点位
     *
     * @param vw         视角
     * @param raySize    射线数量
     * @param latitude   纬度
     * @param longitude  经度
     * @param radius     射线长度
     * @return
     */
    protected List<LatLon> computeLocations(View vw, int raySize, double latitude, double longitude, double radius)
    {
        // Rejects a null view with the WorldWind nullValue.ViewIsNull message.
        if (vw == null)
        {
            String message = Logging.getMessage("nullValue.ViewIsNull");
            Logging.logger().severe(message);
            throw new IllegalArgumentException(message);
        }

        // An exact zero radius returns null rather than a list; the caller in this class clamps
        // the radius to at least 0.1.
        if (radius == 0.0)
        {
            return null;
        }

        // One extra slot: rays are spaced 360 / raySize degrees apart and the last slot reuses
        // direction 0, closing the ring. Example: raySize 64 gives 65 points 5.625 degrees apart.
        int _raySize = raySize + 1;

        double azimuth = Angle.fromDegrees(360).radians / (_raySize - 1);

        // 当前位置的地球半径
        double globeRadis = vw.getGlobe().getRadiusAt(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));

        LatLon[] locs = new LatLon[_raySize];

        for (int i = 0; i < locs.length; i++)
        {
            double angle = 0.0;

            // 最后一条射线回到起始方向
            if (i == locs.length - 1)
            {
                angle = 0.0;
            }
            else
            {
                angle = i * azimuth;
            }

            // 射线终点的XY分量
            double x = radius * Math.cos(angle);
            double y = radius * Math.sin(angle);

            // This equals radius. The signed acos below recovers the ray angle in the range -pi to
            // pi, and an angle of 0 stays 0 because signum(0) is 0.
            double _radius = Math.sqrt(x * x + y * y);

            // 由XY分量求方位角，并叠加视角朝向
            double anteAngle = Math.acos(x / _radius);
            // Converts to a compass azimuth: pi/2 minus the ray angle plus the view heading. Ray 0
            // therefore points 90 degrees clockwise from the heading, and later rays turn
            // counter-clockwise.
            double onlyAngle = (Math.PI / 2) - (anteAngle * Math.signum(y) - vw.getHeading().radians);

            // 起点纬度，起点经度，角度值，半径
            LatLon loc = LatLon.greatCircleEndPosition(LatLon.fromDegrees(latitude, longitude),
                    onlyAngle, _radius / globeRadis);

            // Each end point lies at an angular distance of radius divided by the local globe
            // radius from the start.
            locs[i] = loc;
        }

        // Arrays.asList gives a fixed-size list backed by the array.
        return Arrays.asList(locs);
    }

    /**
     * 计算具体点位
     *
     * @param vw
     * @param fromLatitude
     * @param fromLongitude
     * @param toLatitude
     * @param toLongitude
     * @param distance      射线长度
     * @return
     */
    protected LatLon computeLocation(View vw, double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, double distance)
    {
        if (vw == null)
        {
            String message = Logging.getMessage("nullValue.ViewIsNull");
            Logging.logger().severe(message);
            throw new IllegalArgumentException(message);
        }

        double x = distance;

        // The target only sets the great-circle azimuth; the returned point lies distance divided
        // by the local globe radius, in radians, along it from the start, whatever the target's
        // own distance.
        double globeRadis = vw.getGlobe().getRadiusAt(Angle.fromDegrees(fromLatitude), Angle.fromDegrees(fromLongitude));
        Angle angle = LatLon.greatCircleAzimuth(LatLon.fromDegrees(fromLatitude, fromLongitude), LatLon.fromDegrees(toLatitude, toLongitude));

        System.out.println(angle);

        LatLon newLoc = LatLon.greatCircleEndPosition(LatLon.fromDegrees(fromLatitude, fromLongitude),
                angle, Angle.fromRadians(x / globeRadis));

        return newLoc;
    }


    /**
     * 计算坡向
     *
     * @param level 起点
     * @param cover 探测点
     * @return
     */
    protected String computeSlopeDirection(Position level, Position cover)
    {
        // Stays empty when the azimuth fits none of the branches below. The result string then
        // splits into five fields, because split drops the trailing empty one, and
        // SlopAnalyseBuilde skips it.
        String slopeDirection = "";
        Position start, end;
        // 以较低点为起点，较高点为终点
        if (level.elevation - cover.elevation > 0)
        {
            // The lower point becomes the start, so the azimuth points uphill; with equal
            // elevations the original start stays first.
            start = cover;
            end = level;
        }
        else
        {
            start = level;
            end = cover;
        }

        Angle angle = LatLon.greatCircleAzimuth(start, end);
        // The int cast applies to degrees before the arithmetic, so the value is truncated toward
        // zero to whole degrees. Example: 135.7 becomes 135 and is labelled 东偏南 with 45 degrees,
        // and -45.9 becomes -45 and is labelled 西偏北 with 45 degrees.
        double otherAngle = (int) angle.degrees * 100 / 100;

        // The branches cover whole-degree azimuths from -180 to 180, with the four cardinal values
        // matched exactly and each open quadrant labelled with an offset angle.
        if (Math.abs(otherAngle) == 0)
        {
            slopeDirection = "北(N)";
        }
        else if (otherAngle > 0 && otherAngle < 90)
        {
            slopeDirection = "北偏东(NE  " + Angle.fromDegrees(otherAngle) + ")";
        }
        else if (otherAngle == 90)
        {
            slopeDirection = "东(E)";
        }
        else if (otherAngle > 90 && otherAngle < 180)
        {
            slopeDirection = "东偏南(ES  " + Angle.fromDegrees((otherAngle - 90)) + ")";
        }
        else if (Math.abs(otherAngle) == 180)
        {
            slopeDirection = "南(S)";
        }
        else if (otherAngle > -180 && otherAngle < -90)
        {
            slopeDirection = "南偏西(SW  " + Angle.fromDegrees((Math.abs(otherAngle) - 90)) + ")";

        }
        else if (otherAngle == -90)
        {
            slopeDirection = "西(W)";
        }
        else if (otherAngle > -90 && otherAngle < 0)
        {
            slopeDirection = "西偏北(WN  " + Angle.fromDegrees((90 - Math.abs(otherAngle))) + ")";

        }

        return slopeDirection;
    }


    /**
     * Path builder for one analysis run, driven by mouse events from the surface-shape option.
     * Type 0 reacts to single clicks, any other type pairs two clicks, and times tracks where in a
     * pair the next click falls.
     */
    class SlopAnalyseBuilde extends PathShapeBuilder
    {
        /**
         * 0 before the first click of a pair and 1 after it; addPosition reads it so it creates
         * the start mark only on a first click.
         */
        private int times = 0;
        private int slopAnalyseType = 0;
        private String pointShape = "circle";
        private int pointSize = 5;
        private double pointAltitude = 0.0;
        private String pointColor = "red";
        private String pathColor = "yellow";
        private double distanceMin = 1.00;
        private double distanceMax = 30.00;
        /**
         * Id of the start mark for the current pair, whose label mouseMoved rewrites.
         */
        private String currentSlopID = "";

        public SlopAnalyseBuilde(EarthApplet earthApplet)
        {
            super(earthApplet);
        }

        @Override
        public void mouseDown()
        {
            if (this.slopAnalyseType == 0)
            {
                Position pos = earthApplet.getCommonOption().getEW().getCurrentPosition();
                if (pos != null)
                {
                    // A fixed probe radius of 0.5 and 64 rays, both within the clamps unchanged;
                    // the six-field check skips results with an empty direction.
                    String slop = SlopGraphOption.this.getMaxSlopeInformation(pos.latitude.degrees, pos.longitude.degrees, 0.5, 64);
                    String[] slops = slop.split("_");
                    if (slops.length == 6)
                    {
                        String levStr = "坡度：" + slops[4] + "坡向:" + slops[5];
                        String coorStr = slops[0] + "," + slops[1] + "|" + slops[2] + "," + slops[3];
                        // Draws a red line from the click to the lowest ring point, then a mark at
                        // the click labelled with slope and direction on the analysis mark layer.
                        earthApplet.getSurfaceShapeOption().addSurfaceShape(UUID.randomUUID().toString(), "line", coorStr, "red", "red", 1.0, true, 1.0, 0.0, 2E08, false);
                        earthApplet.getMarkOption().addShapeMark(UUID.randomUUID().toString(), pos.longitude.degrees, pos.latitude.degrees, pointAltitude, true, 0.0, 2E07, pointShape, pointSize, pointColor, 1.0f, "black", true, levStr, "", "yellow", 1.0, 1.0, "white", 1.0, "black", 1.0f, 3, 3, 3, 3, "", "", "Slop Analyse Mark Layer", true);
                        System.out.println(slops);
                    }
                }
            }
            else
            {
                if (times == 0)
                {
                    // addPosition runs while times is still 0, so it creates the start mark before
                    // the counter moves to 1.
                    addPosition();
                    times++;
                }
                else
                {
                    // The click position is stored, then the counter is reset, so the next click
                    // starts a new pair.
                    addPosition();
                    times = 0;
                    // Uses the first two stored positions, the pair just clicked, with the
                    // builder's distance limits; a directed path from the start to the last
                    // sampled point goes into the painting layer by name.
                    String slop = SlopGraphOption.this.getSlopeInformation(positions.get(0).latitude.degrees, positions.get(0).longitude.degrees, positions.get(1).latitude.degrees, positions.get(1).longitude.degrees, distanceMin, distanceMax);
                    String[] slops = slop.split("_");
                    if (slops.length == 6)
                    {
                        String coorStr = slops[0] + "," + slops[1] + "|" + slops[2] + "," + slops[3];
                        earthApplet.getSurfaceShapeOption().addDirectedPath(UUID.randomUUID().toString(), coorStr, this.pathColor, 2.00, 1.0, 30.0, 18.0, true, 0.0, 2E07, "Slop Analyse Painting Layer", "");
                    }

                    // Ending the shape here may start a fresh builder when continue is set, as
                    // done in endDrawShape.
                    endDrawShape();
                }
            }
        }

        @Override
        public void doubleClick()
        {
            // Ends the run without storing the double-click position.
            endDrawShape();
        }

        @Override
        public void mouseReleased(MouseEvent event)
        {
            // Only a right-button release stores the cursor position and ends the run.
            if (event.getButton() == MouseEvent.BUTTON3)
            {
                addPosition();
                endDrawShape();
            }
        }

        @Override
        public void mouseMoved(MouseEvent event)
        {
            Position lastPos = this.ewd.getCurrentPosition();
            if (lastPos == null)
            {
                return;
            }
            // Nothing is previewed until a first point exists.
            if (positions.size() == 0)
            {
                return;
            }

            // Slot pointNum holds the unconfirmed rubber-band point: it is appended the first time
            // and then overwritten on each move, so positions 0 and 1 exist for the slope call
            // below.
            if (positions.size() == pointNum)
            {
                positions.add(lastPos);
            }
            else
            {
                positions.set(pointNum, lastPos);
            }
            updateShape();


            String slop = SlopGraphOption.this.getSlopeInformation(positions.get(0).latitude.degrees, positions.get(0).longitude.degrees, positions.get(1).latitude.degrees, positions.get(1).longitude.degrees, distanceMin, distanceMax);
            String[] slops = slop.split("_");
            if (slops.length == 6)
            {
                String levStr = "坡度：" + slops[4] + " 坡向：" + slops[5];
                // Relabels the start mark created by addPosition with the live slope and direction
                // toward the cursor.
                earthApplet.getMarkOption().getPlaceMark("Slop Analyse Mark Layer", currentSlopID).setLabelText(levStr);
            }

            earthApplet.getEwd().redraw();
        }

        @Override
        public void addPosition()
        {
            Position curPos = this.ewd.getCurrentPosition();
            if (curPos == null)
            {
                return;
            }

            // Fills the same slot that mouseMoved previews, then advances pointNum so the next
            // point gets a new slot.
            if (positions.size() == pointNum)
            {
                positions.add(curPos);
            }
            else
            {
                positions.set(pointNum, curPos);
            }

            setDraw(true);
            pointNum++;
            if (isEditEnable())
            {
                // Control points are added only when editing is enabled; startupSlopAnalyse
                // disables it.
                this.addControlPoint(positions.get(positions.size() - 1), "VectorTools.PositionIndexKey", positions.size() - 1);
            }

            updateShape();

            if (times == 0)
            {
                // A fresh id for each pair, placed at position 0, so mouseMoved can find the mark
                // to relabel.
                currentSlopID = UUID.randomUUID().toString();
                earthApplet.getMarkOption().addShapeMark(currentSlopID, positions.get(0).longitude.degrees, positions.get(0).latitude.degrees, pointAltitude, true, 0.0, 2E07, pointShape, pointSize, pointColor, 1.0f, "black", true, "", "", "yellow", 1.0, 1.0, "white", 1.0, "black", 1.0f, 3, 3, 3, 3, "", "", "Slop Analyse Mark Layer", true);
            }

            earthApplet.getEwd().redraw();
        }


        @Override
        public void endDrawShape()
        {
            this.isDraw = false;
            // The controller is shut down before any restart below, which starts a new one with a
            // fresh builder.
            this.surfaceShapeOption.shutdownController();

            earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));// 设置为默认

            // With callFun empty, as startupSlopAnalyse sets it, no JavaScript call is made.
            if (callFun != null && !"".equalsIgnoreCase(callFun.trim()))
            {
                System.out.println(getSendInfo());
                earthApplet.callJavascript(callFun, getSendInfo());
            }
            // Clearing happens before any restart, so the new run begins without this builder's
            // shape.
            if (this.isClear())
            {
                this.clear();
            }
            if (this.isContinue())
            {
                // Restarts with this run's settings. The outer method forces clear to true and
                // replaces slopAnalyseBuilder, so the clear flag is copied onto the new builder
                // next.
                SlopGraphOption.this.startupSlopAnalyse(slopAnalyseType, pointShape, pointSize, pointColor, this.pathColor, this.isContinue, pointAltitude, distanceMin, distanceMax);
                SlopGraphOption.this.slopAnalyseBuilder.setClear(this.isClear());
            }
        }

        public void setSlopAnalyseType(int type)
        {
            this.slopAnalyseType = type;
        }

        public int getSlopAnalyseType()
        {
            return this.slopAnalyseType;
        }

        public void setPointShape(String shape)
        {
            this.pointShape = shape;
        }

        public String getPointShape()
        {
            return this.pointShape;
        }

        public void setPointSize(int size)
        {
            this.pointSize = size;
        }

        public int getPointSize()
        {
            return this.pointSize;
        }

        public void setAltitude(double altitude)
        {
            this.pointAltitude = altitude;
        }

        public double getAltitude()
        {
            return this.pointAltitude;
        }

        public void setPointColor(String color)
        {
            this.pointColor = color;
        }

        public String getPointColor()
        {
            return this.pointColor;
        }

        /**
         * Passed unclamped to getSlopeInformation, which rejects a minimum above the maximum.
         */
        public void setDistanceMin(double disMin)
        {
            this.distanceMin = disMin;
        }

        public double getDistanceMin()
        {
            return this.distanceMin;
        }

        public void setDistanceMax(double disMax)
        {
            this.distanceMax = disMax;
        }

        public double getDistanceMax()
        {
            return this.distanceMax;
        }

        public void setPathColor(String color)
        {
            this.pathColor = color;
        }

        public String getPathColor()
        {
            return this.pathColor;
        }

    }

}
