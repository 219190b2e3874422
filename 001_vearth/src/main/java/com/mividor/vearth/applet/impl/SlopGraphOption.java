/*
 * Drives the slope tools of the globe applet: it installs a slope-graph drawing builder on the
 * applet's vector-graph option, starts and stops an interactive slope-analysis controller whose
 * output goes into one lazily created layer, and computes slope figures directly from terrain
 * elevations. The two computing methods sample elevations on a ring around a centre, or along a
 * bearing from it, and turn the elevation differences into an angle with atan. They name the
 * uphill direction through computeSlopeDirection and return everything as one underscore-joined
 * string. The slopPathLayer field holds the shared result layer, and getSlopPathLayer must create
 * it before startupSlopAnalyse reads its name.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.builder.SlopAnalyseBuilder;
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
import java.util.Arrays;
import java.util.List;

public class SlopGraphOption {

	/** 应用实例 */
	private EarthApplet earthApplet = null;
	/** 坡度分析构造器 */
	protected SlopAnalyseBuilder slopAnalyseBuilder;
	/** 坡度分析结果层 */
	protected RenderableLayer slopPathLayer;

	public SlopGraphOption(EarthApplet earthApplet) {

		this.earthApplet = earthApplet;

	}

	/**
	 * 函数功能：加载量算坡度图绘制控件。(先结束当前效果图的绘制)<br>
	 * 参数：无<br>
	 * 返回值:无
	 */
	public void drawSlopeGraph(){
		
		// Any drawing in progress is ended first; an IllegalStateException from that is only
		// printed, so the new slope builder is still installed.
		try {
			
			this.earthApplet.getVectorGraphOption().endDrawShape();
			
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
			
		}
		
		// The builder draws into the shared temporary vector layer; its shape is marked temporary
		// and added to that layer before the builder is armed.
		this.earthApplet.getVectorGraphOption().setShapeBuilder(new SlopeGraphBuilder(this.earthApplet, this.earthApplet.getEwd(),
				this.earthApplet.getVectorGraphOption().getTempVectorGraphLayer()));
		this.earthApplet.getVectorGraphOption().getShapeBuilder().setShapeTemp(true);
		this.earthApplet.getVectorGraphOption().getTempVectorGraphLayer()
				.addRenderable(this.earthApplet.getVectorGraphOption().getShapeBuilder().getShape());
		this.earthApplet.getVectorGraphOption().getShapeBuilder().setArmed(true);
		
	}
	
	/**
	 * 函数功能：加载量算坡度图绘制控件。(先结束当前效果图的绘制)<br>
	 * 参数：name(String) - 坡度图例代表的名称<br>
	 * 返回值:无
	 */
	public void drawSlopeGraph(String name){
		
		// The cast below holds because the call above has just installed a SlopeGraphBuilder.
		this.drawSlopeGraph();
		
		((SlopeGraphBuilder)this.earthApplet.getVectorGraphOption().getShapeBuilder()).setLegend(name);
		
	}
	
	/**
	 * 函数功能：保存最近绘制的坡度图例。<br>
	 * 参数：无<br>
	 * 返回值:无
	 */
	public void saveLastSlopeGraph(){
		
		// Does nothing when the current builder is of another type, for example after a different
		// shape tool replaced it.
		if ( this.earthApplet.getVectorGraphOption().getShapeBuilder() instanceof SlopeGraphBuilder ) ((SlopeGraphBuilder)this.earthApplet.getVectorGraphOption().getShapeBuilder()).saveLastGraph();
		
	}
	
	/**
	 * 函数功能：结束坡度图例绘制。该函数主要是为了结束效果图的绘制。<br>
	 * 参数：无<br>
	 * 返回值:无
	 */
	public void endDrawSlopeGraph(){
		
		// Unlike drawSlopeGraph, a failure to end drawing is passed on to the caller.
		try {
			
			this.earthApplet.getVectorGraphOption().endDrawShape();
			
		} catch (IllegalStateException e) {
			
			throw e;
			
		}
		
	}
	
	/**
	 * 作用：获取坡度分析图层
	 * 参数：无
	 * 返回值：图层(RenderableLayer)<br>
	 */
	public RenderableLayer getSlopPathLayer(){
		
		// Created once and inserted before the compass layer; later calls return the same
		// instance, so all slope-analysis output shares this layer. It is not pickable and is only
		// active above an eye altitude of 5.
		if ( this.slopPathLayer == null ){
			
			this.slopPathLayer = new RenderableLayer();
			this.slopPathLayer.setPickEnabled(false);
			this.slopPathLayer.setMinActiveAltitude(5);
			this.slopPathLayer.setName("Slop Analyse Painting Layer");
			this.earthApplet.getLayerOption().insertBeforeCompass(this.slopPathLayer);
			
		}
		
		return this.slopPathLayer;
		
	}
	
	/**
	 * 作用:启动坡度分析器<br>
	 * 参数：analyseType - 坡度分析交互控制类型，如：单独交互式、连续交互式、单独程序式、连续程序式<br>
	 * 参数：pointShape - 节点样式(支持:圆:Circle,椭圆:Oval,十字交叉:Cross,十字:Plus,正方形:Square,长方形:Rect,菱形：Diamond,双禧点：DoubleHappiness,6星行:Star6,8角星:Star8,左箭头:LeftArrow,右箭头:RightArrow,三角形:Triangle,左括号:LeftBracket,右括号:RightBracket，Yes:Yes)<br>
	 * 参数：pointSize - 节点大小<br>
	 * 参数：pointColor - 节点颜色<br>
	 * 参数：pathColor - 路径颜色<br>
	 * 参数：pathHeightSpace - 路径上坡度分析点的高度间隔<br>
	 * 参数：distanceMin - 最小距离<br>
	 * 参数：distanceMax - 最大距离<br>
	 * 参数：isContinue - 是否连续交互<br>
	 * 参数：isClear - 是否清除上次分析结果<br>
	 * 
	 * 返回值：无
	 */
	public void startupSlopAnalyse(int analyseType, String pointShape, int pointSize, String pointColor, String pathColor, double pathHeightSpace, double distanceMin, double distanceMax, boolean isContinue , boolean isClear){

		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{analyseType, pointShape, pointSize, isContinue, pathHeightSpace});
		
		this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// The parsed path colour, which falls back to yellow, is used only for the node outline
		// attributes; the raw pointColor and pathColor strings go to the builder unchanged.
		Color tempColor = earthApplet.getCommonOption().parseColor(pathColor, Color.YELLOW);
		
		// This call also initialises the slopPathLayer field, which the setLayerName call below
		// dereferences.
		RenderableLayer slopPathLayer = this.getSlopPathLayer();
		
		SlopAnalyseBuilder lineBuilder = null;
		lineBuilder = new SlopAnalyseBuilder(this.earthApplet);
		
		lineBuilder.setSlopAnalyseType(analyseType);
		
		lineBuilder.setPointColor(pointColor);
		lineBuilder.setPointShape(pointShape);
		lineBuilder.setPointSize(pointSize);
		lineBuilder.setPathColor(pathColor);
		lineBuilder.setDistanceMax(distanceMax);
		lineBuilder.setDistanceMin(distanceMin);
		lineBuilder.setId(new GuidCreator().createNewGuid(3));
		lineBuilder.setShapeOption(earthApplet.getSurfaceShapeOption());
		
		lineBuilder.setLayerName(this.slopPathLayer.getName());
		lineBuilder.setShapeLayer(slopPathLayer);
		lineBuilder.setMidLinehasHead(false);
		lineBuilder.setCallFun("");
		lineBuilder.setClear(isClear);
		lineBuilder.setContinue(isContinue);
		lineBuilder.setSendInfoFormat("json");
		lineBuilder.setShowInfo(false);
		lineBuilder.setEditEnable(false);
		
		// The outline is fully opaque, one unit wide and antialiased.
		ShapeAttributes nodeAttrs = new BasicShapeAttributes();
		nodeAttrs.setOutlineMaterial(new Material(tempColor));
		nodeAttrs.setOutlineOpacity(1);
		nodeAttrs.setOutlineWidth(1);
		nodeAttrs.setEnableAntialiasing(true);
		nodeAttrs.setOutlineStippleFactor(1);
		
		lineBuilder.setShapeAttributes(nodeAttrs);
		
		// Hands the configured builder to the surface-shape controller, which runs the interactive
		// analysis.
		earthApplet.getSurfaceShapeOption().startController(lineBuilder);
		
	}
	
	/**
	 * 作用:关闭坡度分析器
	 * 参数：无
	 * 返回值：无
	 */
	public void shutdownSlopAnalyse(){
		
		// The controller is shut down before the results are cleared; getSlopPathLayer creates the
		// layer if analysis never ran, so clearing never meets null. Marks under the named mark
		// layer are removed as well, and then the view is redrawn.
		this.earthApplet.getSurfaceShapeOption().shutdownController();
		
		this.getSlopPathLayer().removeAllRenderables();
		this.earthApplet.getMarkOption().removeAllCustomPlaceMark("Slop Analyse Mark Layer");
		this.earthApplet.getCommonOption().getEW().redraw();
		
	}
	
	/**
	 * 作用:计算最大坡度
	 * 参数：latitude - 中心点纬度值<br>
	 * 参数：longitude - 中心点经度值<br>
	 * 参数：radius - 坡度计算半径(取值范围:0.1~2)<br>
	 * 参数：angleCount - 圆周角度个数(取值范围:32~128)<br>
	 * 
	 * 返回值：最大坡度信息：centerLat_centerLon_maxLatitude_maxLongitude_maxSlope_direction
	 */
	public String getMaxSlopeInformation(double latitude, double longitude, double radius, int angleCount){
		
		// 参数检查
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{latitude, longitude, radius, angleCount});
		// Clamping keeps angleCount in 32..128 and radius in 0.1..2, so computeLocations never
		// receives a zero radius and never returns null here.
		if(angleCount < 32) angleCount = 32;
		if(angleCount > 128) angleCount = 128;
		if(radius < 0.1) radius = 0.1;
		if(radius > 2) radius = 2;
		// 获取相关变量
		View view = (View) this.earthApplet.getCommonOption().getView();
		double elevation = view.getGlobe().getElevation(
				Angle.fromDegrees(latitude),
				Angle.fromDegrees(longitude));
		
		Position centerPos = Position.fromDegrees(latitude, longitude, elevation);
		
		List<LatLon> locations = this.computeLocations(view, angleCount, latitude, longitude, radius);
	
		// 计算方向最大高程位置获得最大坡度
		int maxIndex = -1;
		// Integer.MIN_VALUE acts as a sentinel below any real elevation, so the first sampled
		// point always wins its comparison. On ties the earlier index is kept.
		double maxElevation = Integer.MIN_VALUE;
		for (int i = 0; i < locations.size(); i++) {
			
			double boundaryElevation = view.getGlobe().getElevation(
					locations.get(i).latitude,
					locations.get(i).longitude);
			
			if(boundaryElevation > maxElevation) {
				
				maxElevation = boundaryElevation;
				maxIndex = i;
				
			}
			
		}
		
		Position maxPos;
		// Falls back to the centre when no point was sampled, in which case the slope is 0.
		if(maxIndex != -1 && maxElevation != Integer.MIN_VALUE) maxPos = Position.fromDegrees(locations.get(maxIndex).latitude.degrees, locations
				.get(maxIndex).longitude.degrees, maxElevation);
		else maxPos = centerPos;
		
		// Slope in degrees is atan(|Δh| / radius), truncated to two decimals. For example, Δh 2
		// and radius 2 give 45.00.
		Angle angle = Angle.fromDegrees((int)(Math.atan(Math.abs(centerPos.elevation - maxPos.elevation) / radius) * 180 / Math.PI * 100) / 100.0);
		// 获取坡度方向
		String direction = this.computeSlopeDirection(centerPos, maxPos);
		// The result layout is centre lat, centre lon, highest-point lat, highest-point lon, slope
		// and direction, joined by underscores; the slope is printed through Angle.toString.
		return centerPos.latitude.degrees + "_" + centerPos.longitude.degrees + "_"
				+ maxPos.latitude.degrees + "_" + maxPos.longitude.degrees + "_"
				+ angle + "_"
				+ direction;
		
	}
	
	/**
	 * 作用:根据指定点及方向计算该方向坡度
	 * 参数：startLat - 指定点纬度值<br>
	 * 参数：startLon - 指定点经度值<br>
	 * 参数：endLat - 指定方向某点纬度值<br>
	 * 参数：endLon - 指定方向某点经度值<br>
	 * 参数：minRadius - 坡度计算最小半径<br>
	 * 参数：maxRadius - 坡度计算最大半径<br>
	 * 
	 * 返回值：根据指定点及方向计算该方向坡度信息：centerLat_centerLon_latitude_longitude_slope_direction<br>
	 */
	public String getSlopeInformation(double startLat, double startLon, double endLat, double endLon, double minRadius, double maxRadius){
		
		// 参数检查
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{startLat, startLon, endLat, endLon,minRadius,minRadius});
		// minRadius must not exceed maxRadius; this check runs before minRadius is clamped.
		if ( minRadius > maxRadius ) {
			
			String msg = "参数不合法，请检查参数";
			Logging.logger().severe(msg);
			throw new IllegalArgumentException(msg);			
		}
		
		// 最小半径限制在0.1至2之间
		if ( minRadius < 0.1 ) minRadius = 0.1;
		if ( minRadius > 2 ) minRadius = 2;
		// 扫描步长限制在10至30之间，最大半径小于步长时取最大半径（不小于最小半径）
		double step = minRadius;
		if ( step < 10 ) step = 10;
		if ( step > 30 ) step = 30;
		if ( maxRadius < step ) step = Math.max(maxRadius, minRadius);
		// 获取相关变量
		View view = (View) this.earthApplet.getCommonOption().getView();
		double centerElevation = view.getGlobe().getElevation(
				Angle.fromDegrees(startLat),
				Angle.fromDegrees(startLon));
		
		Position centerPos = Position.fromDegrees(startLat, startLon, centerElevation);
		
		// Number of samples is floor(maxRadius / step). For example, maxRadius 95 with step 10
		// samples at 10, 20, ..., 90. At least one sample is always taken.
		int totalScanCount = Math.max(1, (int)(maxRadius / step));
		// Running state of the scan: preElevation and positiveGrowth track the elevation trend,
		// anglePos holds the last sampled point, and the two totals build the mean slope.
		double preElevation = 0;
		boolean positiveGrowth = false;
		LatLon curLatLon = null;
		Position anglePos = null;
		double smallestAngle = 0;
		double totalSlopeAngle = 0;
		int totalSlopeAngleCount = 0;
		// 沿起点到终点方向按步长扫描，高程变化趋势反转时停止
		for (int i = 0; i < totalScanCount; i++) {
			
			// Samples lie on the great circle from start towards end at step, 2·step and so on;
			// they may pass beyond the end point, because only the bearing is taken from it.
			double curScanRadius = step * (i + 1);
			curLatLon = this.computeLocation(view, startLat, startLon, endLat, endLon, curScanRadius);
			double boundaryElevation = view.getGlobe().getElevation(
					curLatLon.latitude,
					curLatLon.longitude );
			anglePos = Position.fromDegrees(curLatLon.latitude.degrees, curLatLon.longitude.degrees, boundaryElevation);
			// Sample 0 records the elevation and sample 1 fixes the trend. From sample 2 on, each
			// sample is compared with the sample before.
			if(i == 0) {
				
				preElevation = boundaryElevation;
				
			}else if(i == 1){
				
				// Equal elevations count as falling, so a flat second sample fixes a descending
				// trend. After that, equal elevations never stop the scan.
				positiveGrowth = (boundaryElevation > preElevation) ? true : false;
				preElevation = boundaryElevation;
				
			}
			else if((boundaryElevation > preElevation && !positiveGrowth) || (boundaryElevation < preElevation && positiveGrowth)) {
				
				// anglePos is already set to this sample, so the returned point and direction use
				// the reversing sample, while the mean leaves it out.
				break;
				
			}
			preElevation = boundaryElevation;
			
			if ( curScanRadius == 0 ) {
				
				String msg = "参数错误：请检查最小坡距是否大于最大坡距！";
				Logging.logger().severe(msg);
				throw new IllegalArgumentException(msg);				
			}
			
			if ( anglePos == null ) {
				
				String msg = "参数错误：请检查经纬度坐标是否正确！";
				Logging.logger().severe(msg);
				throw new IllegalArgumentException(msg);
				
			}
			
			// Each sample's slope is the atan of |Δh| over its distance from the centre, in
			// degrees; for example, Δh 10 at distance 10 gives 45.
			double angle = Math.atan(Math.abs(centerPos.elevation - anglePos.elevation) / curScanRadius) * 180 / Math.PI;
			totalSlopeAngle += angle;
			totalSlopeAngleCount++ ;
			
		}
		// Sample 0 never breaks, so the count is at least 1 and the division never divides by
		// zero. The mean is truncated to two decimals, so 12.3456 becomes 12.34.
		Angle angle = Angle.fromDegrees((int)((totalSlopeAngle / totalSlopeAngleCount) * 100) / 100.0);
		// 获取坡度方向
		String direction = this.computeSlopeDirection(centerPos, anglePos);
		return centerPos.latitude.degrees + "_" + centerPos.longitude.degrees + "_"
				+ anglePos.latitude.degrees + "_" + anglePos.longitude.degrees + "_"
				+ angle + "_"
				+ direction;
		
	}
	
	/**
	 * 作用:计算以中心点为圆心、指定半径的圆周位置集
	 * 参数：view - View对象<br>
	 * 参数：angleCount - 圆周角度个数<br>
	 * 参数：latitude - 中心点纬度值<br>
	 * 参数：longitude - 中心点经度值<br>
	 * 参数：radius - 坡度计算半径<br>
	 * 
	 * 返回值：圆周位置集，半径为0时返回null<br>
	 */
	protected List<LatLon> computeLocations(View view, int angleCount, double latitude, double longitude, double radius)
    {
		// 参数检查
        if(view == null)
        {
            String msg = Logging.getMessage("nullValue.ViewIsNull");
            Logging.logger().severe(msg);
            throw new IllegalArgumentException(msg);
        }

        // 参数检查
        if(radius == 0)
            return null;
		
		// One extra point repeats angle 0 to close the ring; angleCount 32 gives 33 points 11.25
		// degrees apart.
		int multiplier = angleCount + 1;
        double delta = (Math.PI * 2) / (multiplier - 1);
		
		double globeRadius = view.getGlobe().getRadiusAt(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
        LatLon results[] = new LatLon[multiplier];
        for(int i = 0; i < multiplier; i++)
        {
            double angle = 0;
            if(i != multiplier - 1)
            	angle = i * delta;

            double xLen = radius * Math.cos(angle);
            double yLen = radius * Math.sin(angle);
            // len always equals radius; the x/y split only carries the angle.
            double len = Math.sqrt(xLen * xLen + yLen * yLen);
            
            // Turns the math angle, counter-clockwise from x, into a clockwise azimuth from north,
            // shifted by the current view heading so the ring rotates with the view.
            double greatCircleAzimuth = Math.PI / 2 - (Math.acos(xLen / len) * Math.signum(yLen) - view.getHeading().radians);
            // The distance is passed as an angle in radians, radius divided by the globe radius at
            // the centre; with a globe radius in metres, radius 2 gives a 2 m ring.
            results[i] = LatLon.greatCircleEndPosition(LatLon.fromDegrees(latitude, longitude), greatCircleAzimuth, len / globeRadius);
        }

        return Arrays.asList(results);
    }
	
	/**
	 * 作用:根据指定点计算目标点位置
	 * 参数：view - View对象<br>
	 * 参数：startLat - 指定点纬度值<br>
	 * 参数：startLon - 指定点经度值<br>
	 * 参数：endLat - 方向点纬度值<br>
	 * 参数：endLon - 方向点经度值<br>
	 * 参数：radius - 沿该方向的距离<br>
	 * 
	 * 返回值：目标点位置(LatLon)<br>
	 */
	protected LatLon computeLocation(View view, double startLat, double startLon, double endLat, double endLon, double radius)
    {
		// 参数检查
		if(view == null)
        {
            String msg = Logging.getMessage("nullValue.ViewIsNull");
            Logging.logger().severe(msg);
            throw new IllegalArgumentException(msg);
        }
		
		// The bearing runs from start to end, and the distance is radius over the globe radius, as
		// radians; the azimuth is also printed to standard output.
		double globeRadius = view.getGlobe().getRadiusAt(Angle.fromDegrees(startLat), Angle.fromDegrees(startLon));
		
		Angle azimuth = LatLon.greatCircleAzimuth(LatLon.fromDegrees(startLat, startLon), LatLon.fromDegrees(endLat, endLon));
		System.out.println(azimuth);
        return LatLon.greatCircleEndPosition(LatLon.fromDegrees(startLat, startLon), azimuth, Angle.fromRadians(radius / globeRadius));
    }
	
	/**
	 * 作用:根据所给两点计算由低处指向高处的坡度方向
	 * 参数：startPos - 指定点坐标Position<br>
	 * 参数：endPos - 目标点坐标Position<br>
	 * 
	 * 返回值：坡度方向描述<br>
	 */
	protected String computeSlopeDirection(Position startPos, Position endPos) {
		
		String direction = "";
		Position posTemp;
		// Swaps the points when the start is higher, so the azimuth always points from the lower
		// point to the higher one.
		if(startPos.elevation - endPos.elevation > 0){
			posTemp = endPos;
			endPos = startPos;
			startPos = posTemp;
		}
		double azimuth = LatLon.greatCircleAzimuth(startPos, endPos).degrees;
		// Integer arithmetic: the cast truncates to whole degrees and *100/100 leaves that integer
		// unchanged, so 45.7 becomes 45 and -30.2 becomes -30.
		azimuth = (int)azimuth * 100 / 100;
		// The azimuth runs from -180 to 180, clockwise from north. Exact multiples of 90 get the
		// plain compass name, and other values get the quadrant name plus the offset: 120 gives ES
		// with 30 degrees, and -60 gives WN with 30 degrees.
		if(Math.abs(azimuth) == 0) direction = "北(N)";
		else if(azimuth > 0 && azimuth < 90) direction = "北偏东(NE  " + Angle.fromDegrees(azimuth) + ")";
		else if(azimuth == 90) direction = "东(E)";
		else if(azimuth > 90 && azimuth < 180) direction = "东偏南(ES  " + Angle.fromDegrees(azimuth - 90) + ")";
		else if(Math.abs(azimuth) == 180) direction = "南(S)";
		else if(azimuth > -180 && azimuth < -90) direction = "南偏西(SW  " + Angle.fromDegrees(Math.abs(azimuth) - 90) + ")";
		else if(azimuth == -90) direction = "西(W)";
		else if(azimuth > -90 && azimuth < 0) direction = "西偏北(WN  " + Angle.fromDegrees(90 - Math.abs(azimuth)) + ")";		
		return direction;
		
	}
		
}
