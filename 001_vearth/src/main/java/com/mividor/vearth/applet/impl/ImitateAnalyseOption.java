/*
 * Drives animated simulation overlays on a WorldWind globe: flood water areas, radar sweeps, water
 * ripples, landslides, a flood peak, a dam break and a radar blind-sector helper line. Water
 * areas, radars, ripples and landslides are renderables in one shared layer, created lazily; they
 * are found by scanning that layer for the matching type and id, and their create methods return
 * early when that id already exists. Removal stops the animation, removes the renderable and
 * redraws. The flood peak and dam break are held in fields instead, one of each at a time.
 * Coordinates arrive as strings and are split into degree pairs.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.buffer.FloodPeak;
import com.mividor.vearth.builder.RadarLineBuilder;
import com.mividor.vearth.render.DamBreak;
import com.mividor.vearth.render.DynamicRadarShadow;
import com.mividor.vearth.render.LandSlide;
import com.mividor.vearth.render.WaterFlood;
import com.mividor.vearth.render.WaterRipple;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：模拟分析功能选项对象
 * 
 */
public final class ImitateAnalyseOption {

	private EarthApplet earthApplet = null;
	private RenderableLayer imitateAnalyseLayer = null;
	/**
	 * The flood peak is a layer of its own, inserted into and removed from the applet's layer list
	 * rather than the shared layer; it is created only while this field is null.
	 */
	protected FloodPeak floodPeak = null;
	/**
	 * Replaced on every showDamBreak after the previous one is cleaned.
	 */
	protected DamBreak dam=null;
	/**
	 * 构造一个ImitateAnalyseOption
	 * 
	 * @param earthApplet
	 *            VEarth applet
	 */
	public ImitateAnalyseOption(EarthApplet earthApplet) {
		setEarthApplet(earthApplet);
	}

	/**
	 * 获得ImitateAnalyseLayer图层
	 * 
	 * @return ImitateAnalyseLayer层 RenderableLayer对象
	 */
	public RenderableLayer getImitateAnalyseLayer() {
		// Every lookup and create call goes through here, so even a plain getWaterFlood query
		// creates the layer and inserts it before the compass on first use.
		if (imitateAnalyseLayer == null) {
			imitateAnalyseLayer = new RenderableLayer();
			imitateAnalyseLayer.setName("Imitate Analyse Layer");
			this.earthApplet.getLayerOption().insertBeforeCompass(
					imitateAnalyseLayer);
		}
		return imitateAnalyseLayer;
	}
	
	/**
	 * 添加一个淹没区水体并设置淹没模式
	 * @param id 标识
	 * @param coordinates 坐标值
	 * @param height 高度
	 * @param color 颜色
	 * @param alpha 透明度
	 */
	public void createWaterArea(String id,String coordinates,double height,String color,int alpha) {
		// With a duplicate id, the existing shape is kept and the new arguments are ignored.
		if(getWaterFlood(id)!= null){
			return;
		}
		// The format is "a,b|a,b|..." and the first value of each pair is used as latitude. For
		// example, "30.1,120.2|30.3,120.4" gives two LatLons. Pairs without exactly two parts are
		// skipped, and a non-numeric value throws NumberFormatException.
		String[] pos = coordinates.split("\\|");
		ArrayList<LatLon> latlons = new ArrayList<LatLon>();
		for (int i = 0; i < pos.length; i++) {
			String[] xyCor = pos[i].split(",");
			if (xyCor.length == 2)
				latlons.add(LatLon.fromDegrees(Double.parseDouble(xyCor[0]),
					Double.parseDouble(xyCor[1])));
		}
		// Height is passed as both the second and third constructor arguments, with 0 for the last
		// two. imitateWaterFlood passes duration, frequency and interval in those places. No
		// start() follows here; the shape is drawn by the redraw below.
		WaterFlood waterFlood = new WaterFlood(id,height,height,0,0);
		waterFlood.setLocations(latlons);
		Color waterColor = this.earthApplet.getCommonOption().parseColor(color,
				Color.blue);
		waterFlood.getAttributes().setDrawOutline(false);
		waterFlood.getAttributes().setMaterial(new Material(waterColor));
		// Here alpha is a percentage, so 60 gives an opacity of 0.6. imitateWaterFlood passes its
		// alpha unchanged, so that method expects a fraction from 0 to 1.
		waterFlood.getAttributes().setOpacity(alpha / 100.0);
		waterFlood.setWwc(this.earthApplet.getEwd());
		this.getImitateAnalyseLayer().addRenderable(waterFlood);
		this.earthApplet.getEwd().redraw();
	}



	/**
	 * 设置淹没模式
	 * @param id 标识
	 * @param coordinates 坐标值
	 * @param height 高度
	 * @param duration 
	 * @param interval 
	 * @param frequency 
	 * @param alpha 透明度
	 * @param color 颜色
	 */
	public void imitateWaterFlood(String id, String coordinates,
			double height, double duration, int interval, int frequency,
			double alpha, String color) {
		ArgumentsCheckUtil.checkIsNullPointException(new Object[] { id,coordinates, height, duration, interval, frequency, alpha });
		if(getWaterFlood(id)!= null){
			return;
		}
		String[] pos = coordinates.split("\\|");
		ArrayList<LatLon> latlons = new ArrayList<LatLon>();
		for (int i = 0; i < pos.length; i++) {
			String[] xyCor = pos[i].split(",");
			if (xyCor.length == 2)
				latlons.add(LatLon.fromDegrees(Double.parseDouble(xyCor[0]),
					Double.parseDouble(xyCor[1])));
		}
		// The constructor argument order is duration, frequency, interval, which differs from this
		// method's parameter order (interval before frequency).
		WaterFlood waterFlood = new WaterFlood(id,height,duration,frequency,interval);
		waterFlood.setLocations(latlons);
		Color waterColor = this.earthApplet.getCommonOption().parseColor(color,
				Color.blue);
		waterFlood.getAttributes().setDrawOutline(false);
		waterFlood.getAttributes().setMaterial(new Material(waterColor));
		waterFlood.getAttributes().setOpacity(alpha);
		waterFlood.setWwc(this.earthApplet.getEwd());
		this.getImitateAnalyseLayer().addRenderable(waterFlood);
		// The flood is started only after it is in the layer. Nothing redraws immediately here,
		// unlike createWaterArea.
		waterFlood.start();
	}
	
	/**
	 * 获取淹没模式对象
	 * */
	public WaterFlood getWaterFlood(String id){
		// Returns the first WaterFlood whose id matches. Any exception during the scan is printed
		// and treated as not found, giving null.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id}); 
		try{
			RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
			Iterable<Renderable> renderables = imitateAnalyseLayer.getRenderables();
			Iterator<Renderable> it = renderables.iterator();
			while (it.hasNext()) {
				Renderable re = it.next();
				if (re instanceof WaterFlood) {
					WaterFlood flood = (WaterFlood)re;
					if(flood.getId().equals(id)){
						return flood;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 功能：停止淹没图层的渲染,清除该淹没图层
	 * 1、停止Timer，清除层中的淹没图形;
	 * @param id 水位图id
	 * */
	public void removeWaterFlood(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
		if(imitateAnalyseLayer!= null){
			WaterFlood flood = this.getWaterFlood(id);
			if(flood != null){
				// Stopping before removal halts the flood's animation, so it no longer runs for a
				// shape that is gone from the layer.
				flood.stop();
				imitateAnalyseLayer.removeRenderable(flood);
				this.earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}
	
	/**
	 * 移除所有的水面图形
	 * */
	public void removeAllWaterArea(){
		// Stops and removes every WaterFlood regardless of id, leaving radars, ripples and
		// landslides in place, then redraws once at the end.
		RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
		Iterable<Renderable> renderables = imitateAnalyseLayer.getRenderables();
		Iterator<Renderable> it = renderables.iterator();
		while (it.hasNext()) {
			Renderable re = it.next();
			if (re instanceof WaterFlood) {
				((WaterFlood)re).stop();
				imitateAnalyseLayer.removeRenderable(re);
			}
		}
		this.earthApplet.getCommonOption().getEW().redraw();
	}
	
	/**
	 * 功能：模拟雷达
	 * 1、设置雷达中心点与半径
	 * 2、设置雷达扇形参数
	 * 3、设置雷达图标
	 * 4、设置雷达辐射内圈扩展半径、角度增量，频率、雷达颜色
	 * */
	public void imitateRadar(String id,double latitude,double longitude,double radius,String iconAddress,
			double innerRadius,double outerRadius,int totalAngle,int increase,double loopTime,String color){
		// The id is not in this check, but getRadar below checks it. A null color falls back to
		// blue through parseColor.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{latitude,longitude,radius,iconAddress,innerRadius,outerRadius,totalAngle,increase,loopTime});
		if(this.getRadar(id)!= null){
			return ;
		}
		LatLon center = LatLon.fromDegrees(latitude, longitude);
		//设置雷达模型参数
		DynamicRadarShadow radar = new DynamicRadarShadow(id,center,radius,innerRadius,outerRadius);
		radar.setWwc(this.earthApplet.getEwd());
		radar.setColor(this.earthApplet.getCommonOption().parseColor(color, Color.blue));
		radar.setDisplayRange(0.0);
		radar.setFrequency(increase);
		// The increment is integer arithmetic: with totalAngle 90 and increase 10, 90/10 = 9 and
		// 360/9 = 40. If increase is 0, or totalAngle is smaller than increase so that the inner
		// quotient is 0, this throws ArithmeticException.
		radar.setIncrement(360/(totalAngle/increase));
		radar.setSampleInterval(loopTime);
		this.getImitateAnalyseLayer().addRenderable(radar);
		//设置雷达图标
		this.earthApplet.getMarkOption().addImgMark("Sadar" + id, longitude, latitude,radius, 
				false, 0.0,1e10,iconAddress,1.0,(-0.5),0.0,false,"","","",0.0,0.0,"",0.0,"",0.0f,0,0,0,0,"","","SadarIconLayer");
		// The radar starts only after both the shape and its icon are added.
		radar.start();
	}
	
	/**获取雷达对象*/
	private DynamicRadarShadow getRadar(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		try{
			RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
			Iterable<Renderable> renderables = imitateAnalyseLayer.getRenderables();
			Iterator<Renderable> it = renderables.iterator();
			while (it.hasNext()) {
				Renderable re = it.next();
				if (re instanceof DynamicRadarShadow) {
					DynamicRadarShadow radar = (DynamicRadarShadow)re;
					if(radar.getId().equals(id)){
						return radar;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 功能：暂停模拟雷达
	 * */
	public void pauseRadar(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id}); 
		DynamicRadarShadow radar = this.getRadar(id);
		if(radar != null){
			// Pausing only deactivates the radar; it stays in the layer, and resumeRadar
			// reactivates the same object.
			radar.setActive(false);
		}
	}
	/**
	 * 功能：开启模拟雷达
	 * */
	public void resumeRadar(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id}); 
		DynamicRadarShadow radar = this.getRadar(id);
		if(radar != null){
			radar.setActive(true);
		}
	}
	/**
	 * 功能：清除雷达,与图标
	 * 1、停止模拟雷达与更新
	 * 2、清除雷达模型与图标
	 * */
	public void clearRadar(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
		if(imitateAnalyseLayer!= null){
			DynamicRadarShadow radar = this.getRadar(id);
			//清除雷达
			if(radar != null){
				// Stops the radar, removes the shape, removes the icon mark and then redraws, so
				// the shape and its icon disappear together.
				radar.stop();
				imitateAnalyseLayer.removeRenderable(radar);
				//清除图标
				this.earthApplet.getMarkOption().removeCustomPlaceMarkByID("Sadar" + id, "SadarIconLayer");
				this.earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}
	
	/**
	 * 功能：模拟水波纹
	 * 1、设置水波纹区域
	 * 2、设置水波纹参数
	 * 3、开启水波纹
	 * */
	public void imitateWaterRipple(String id, String coordinates,String imgAddress, double speed,int sphereDetail){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id, coordinates,imgAddress,sphereDetail});
		if(this.getWaterRipple(id)!= null){
			return ;
		}
		
		// Ripple points are separated by ';' when any semicolon is present, otherwise by newlines.
		// Unlike the other methods, each point is "longitude,latitude".
		String[] pos = null;
		if (coordinates.contains(";"))	
			pos = coordinates.split("\\;");
		else
			pos = coordinates.split("\n");
		
		// At least two points are required; a single point or an empty string is rejected.
		if (pos == null || pos.length < 2)
		{
			throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + coordinates);
		}
		//坐标解析为Position
		ArrayList<Position> latlons = new ArrayList<Position>();
		try{
			double latitude ;
			double longitude;
			for (String point : pos) {
				String[] xyCor = point.split(",");
				latitude = (Double.parseDouble(xyCor[1]));
				longitude = (Double.parseDouble(xyCor[0]));
				// Each point takes the globe's terrain elevation at that spot as its altitude,
				// building a Position rather than a LatLon.
				latlons.add(Position.fromDegrees(latitude,longitude,this.earthApplet.getCommonOption().getEW().getModel().getGlobe().getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude))));
			}
		}catch(Exception e){
			// Any parse failure, including a point with no comma that makes xyCor[1] out of
			// bounds, is rethrown as IllegalArgumentException carrying the raw coordinates.
			throw new IllegalArgumentException("图形属性信息错误：\nPoints(latitude, longitude):\n" + coordinates);
		}
		//图片
		ArrayList<Object> imageSrcs = new ArrayList<Object>();
		// "default", matched case-insensitively, selects two bundled ripple images instead of
		// parsing addresses.
		if(imgAddress.equalsIgnoreCase("default")){
			imageSrcs.add("image/waterripple1.jpg");
			imageSrcs.add("image/waterripple2.jpg");
		}else{
			// Sources are comma-separated. Ones starting with "http" become URLs, and a malformed
			// URL is printed and dropped, so the list can end up empty.
			String[] imgAddr = imgAddress.split(",");
			if(imgAddr == null||imgAddr.length<=0){
				throw new IllegalArgumentException("图片地址错误"+imgAddress);
			}
	 		for (String src : imgAddr) {
	 			Object o = null;
	 			if (src.toLowerCase().startsWith("http")){ // is a URL
					try {
						o = new URL(src);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}else{ // 本地文件的路径
					File f = new File(src);
					if (!f.exists()) {
						// A local path that does not exist is resolved against the applet code
						// base with any leading slash removed. For example, "/img/a.jpg" becomes
						// codeBase + "img/a.jpg". An existing file keeps its plain path string.
						src = this.earthApplet.getCodeBase()+(src.startsWith("/") ? src.substring(1) : src);
						o = src;
					} else
						o = src;
				}
				if (o != null)
	     			imageSrcs.add(o);
			}
		}
		WaterRipple waterRipple = new WaterRipple(id,imageSrcs,speed,sphereDetail);
		waterRipple.setLocations(latlons);
		waterRipple.setWwc(this.earthApplet.getEwd());
		this.getImitateAnalyseLayer().addRenderable(waterRipple);
		waterRipple.start();
	}
	
	/**获取水波纹对象*/
	private WaterRipple getWaterRipple(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		try{
			RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
			Iterable<Renderable> renderables = imitateAnalyseLayer.getRenderables();
			Iterator<Renderable> it = renderables.iterator();
			while (it.hasNext()) {
				Renderable re = it.next();
				if (re instanceof WaterRipple) {
					WaterRipple ripple = (WaterRipple)re;
					if(ripple.getId().equals(id)){
						return ripple;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 功能：停止水波纹,清除图层
	 * 1、停止Timer，清除层中的水波;
	 * */
	public void clearWaterRipple(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
		if(imitateAnalyseLayer!= null){
			WaterRipple ripple = this.getWaterRipple(id);
			if(ripple != null){
				ripple.stop();
				imitateAnalyseLayer.removeRenderable(ripple);
				this.earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}
	
	/**
	 * 功能：滑坡模拟
	 * 1、设置滑坡起始、结束位置
	 * 2、设置滑坡参数
	 * 3、开启滑坡
	 * */
	public void imitateLandSlide(String id, String coordinates,double slopebase_lat,double slopebase_lon,double slideend_lat,double slideend_lon,
			double slideInterval, int slideBound){
		// The first value of each coordinate pair is latitude, as in the water methods; the slope
		// base and slide end are given as separate latitude and longitude values.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id,coordinates,slopebase_lat,slopebase_lon,slideend_lat,slideend_lon,slideInterval,slideBound});
		if(this.getLandSlide(id)!= null){
			return ;
		}
		ArrayList<LatLon> latLons = new ArrayList<LatLon>();
		String[] paramas = coordinates.split("\\|");
		for (String string : paramas) {
			String[] xyCor = string.split(",");
			if (xyCor.length == 2) {
				latLons.add(LatLon.fromDegrees(Double.parseDouble(xyCor[0]),Double.parseDouble(xyCor[1])));
			}
		}
		LatLon slopebase = LatLon.fromDegrees(slopebase_lat, slopebase_lon);
		LatLon slideend = LatLon.fromDegrees(slideend_lat, slideend_lon);
		LandSlide landSlide= new LandSlide(latLons,slopebase,slideend,slideInterval);
		landSlide.setId(id);
		// slideBound goes to setInterval, while slideInterval was passed to the constructor.
		landSlide.setInterval(slideBound);
		landSlide.setWwc(this.earthApplet.getEwd());
		this.getImitateAnalyseLayer().addRenderable(landSlide);
		landSlide.start();
	}
	/**获取滑坡对象*/
	private LandSlide getLandSlide(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		try{
			RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
			Iterable<Renderable> renderables = imitateAnalyseLayer.getRenderables();
			Iterator<Renderable> it = renderables.iterator();
			while (it.hasNext()) {
				Renderable re = it.next();
				if (re instanceof LandSlide) {
					LandSlide landSlide = (LandSlide)re;
					if(landSlide.getId().equals(id)){
						return landSlide;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 功能：停止滑坡
	 * */
	public void clearLandSlide(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		RenderableLayer imitateAnalyseLayer = this.getImitateAnalyseLayer();
		if(imitateAnalyseLayer!= null){
			LandSlide slide = this.getLandSlide(id);
			if(slide != null){
				slide.stop();
				imitateAnalyseLayer.removeRenderable(slide);
				this.earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}
	
	
	/**
	 * 显示洪峰
	 * @param coordinates 坐标值
	 * @param scale 
	 * @param speed 
	 * @param height 
	 * @param interval 	
	 * @param color 
	 */
	public void showFloodPeak(String coordinates,double scale, int speed, int height,int interval,String color) {
		// Only the first call builds the flood peak. Later calls reuse the existing one and ignore
		// the new arguments, but each call still starts another timer.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{coordinates,scale,speed,height,interval});
		// 第一次创建
		if (this.floodPeak == null) {
			createFloodPeak(coordinates,scale, speed, height, interval, color);
		}
		// Each call creates its own "flashWater" timer thread, which runs the task immediately and
		// then every getFrequency() milliseconds (800, as set in createFloodPeak).
		final Timer timer = new Timer("flashWater");
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The field is read afresh on every tick, so clearFloodPeak setting it to null
				// cancels the timer on the next run, as does the peak reporting that it is over.
				final FloodPeak peak = floodPeak;
				if(peak!= null&& !peak.isOver()){
					peak.setDynamicFlag(true);
					ImitateAnalyseOption.this.earthApplet.getCommonOption().getEW().redraw();
				}else{
					timer.cancel();
				}
			}
		};
		timer.schedule(task, 0L, this.floodPeak.getFrequency());
	}
	/**
	 * 创建洪峰图层
	 * @param coordinates 坐标值
	 * @param scale 
	 * @param speed 
	 * @param height 
	 * @param interval 
	 * @param color 
	 */
	private void createFloodPeak(String coordinates,double scale, int speed, int height,int interval,String color) {
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{coordinates,scale,speed,height});
		ArrayList<LatLon> latLons = new ArrayList<LatLon>();
		String[] paramas = coordinates.split("\\|");
		for (String string : paramas) {
			String[] xyCor = string.split(",");
			if (xyCor.length == 2) {
				latLons.add(LatLon.fromDegrees(Double.parseDouble(xyCor[0]),Double.parseDouble(xyCor[1])));
			}
		}
		Color assignColor = this.earthApplet.getCommonOption().parseColor(color,
				Color.blue);
		// Scale is given in metres and converted to degrees at 111130 m per degree. For example,
		// 1111.3 m becomes 0.01°.
		floodPeak = new FloodPeak(Angle.fromDegrees(scale/111130.0),latLons,interval,speed,height,assignColor);
		floodPeak.setFrequency(800);
		// The peak is inserted as its own layer before the compass, not added to the shared layer.
		this.earthApplet.getLayerOption().insertBeforeCompass(floodPeak);
	}
	
	/**
	 * 清除洪峰
	 */
	public void clearFloodPeak() {
		if (floodPeak != null) {
			this.earthApplet.getLayerOption().removeLayer(floodPeak);
			// Nulling the field also ends any running flashWater timer on its next tick.
			floodPeak = null;
		}
	}
	
	/**
	 *显示溃坝
	 *@param coordinates 坝体坐标值
	 *@param damlat 冲出起点纬度 	
	 *@param damlon 冲出起点经度
	 *@param damheight 终点纬度 
	 *@param damwidth 终点经度 
	 *@param fillColor 水体填充色
 	 *@param outlineColor 水体描边色
	 *@param rate 冲刷速度
	 *@param water 水体绘制精度
	 *@param point 离散精度
	 *@param floodAlpha 水面透明度
	 *@param sendInfo 数据类型是否为地震
	 *@param url 溃坝地震信息
	 *@param frame 分辨代码
	 *@param data 溃坝数据		
	 */
	public void showDamBreak(String coordinates,double damlat, double damlon, double damheight, double damwidth,int point,double water,double rate,String fillColor, String outlineColor,double floodAlpha,int grid,int model,double rhumbAngle,boolean sendInfo,String url,String frame,String data) {
		// The point precision is clamped to a minimum of 5.
		if(point < 5){
			point = 5;
		}
		LatLon startPoint = LatLon.fromDegrees(damlat, damlon);
		// damheight and damwidth are used as the latitude and longitude of the end point.
		LatLon fixEndPoint = LatLon.fromDegrees(damheight,damwidth);
		// Any previous dam break is cleaned before the field is replaced.
		cleanDamBurst();
		ArrayList<LatLon> latlons=null;
		ArrayList<ArrayList<LatLon>> arraylist = new ArrayList <ArrayList<LatLon>>();
		dam=new DamBreak(earthApplet.getEwd(),null);
		// Dam outlines are separated by '#', and each outline is "a,b|a,b" with latitude first.
		// For example, "1,2|3,4#5,6|7,8" gives two lists of two points. An empty string leaves the
		// list empty.
		if(!"".equals(coordinates)){
			String[] cds = coordinates.split("#");
			for (String cd : cds) {
				 latlons = new ArrayList<LatLon>();
				 String[] pos = cd.split("\\|");
				 for (String xy : pos) {
					String[] xyCor = xy.split(",");
					if (xyCor.length == 2){
						latlons.add(LatLon.fromDegrees(Double.parseDouble(xyCor[0]),Double.parseDouble(xyCor[1])));
					}
				}
				 arraylist.add(latlons);
			}
		}
		dam.setSendInfo(sendInfo);
		// When sendInfo is true, a url not starting with "http" is prefixed with the code base.
		// When sendInfo is false, the url is passed on unchanged.
		if(sendInfo){
			if(!url.toLowerCase().startsWith("http")){
				url=earthApplet.getCodeBase()+url;
			}
		}
		dam.setUrl(url);
		dam.setFrame(frame);
		dam.setVeJApplet(earthApplet);
		dam.setUrlStr(data);
		// Both the fill and outline colours fall back to yellow when they cannot be parsed.
		dam.showDamBurst(arraylist,startPoint,fixEndPoint,point,water,rate,
				this.earthApplet.getCommonOption().parseColor(fillColor, Color.yellow),
				this.earthApplet.getCommonOption().parseColor(outlineColor, Color.yellow),floodAlpha,grid,model,rhumbAngle,data);
	}

	/**
	 *清除溃坝
	 */
	public void cleanDamBurst(){
		if(dam!= null){
			// The dam cleans its own layer before the reference is dropped, so its drawing does
			// not outlive this field.
			dam.cleanLayer();
			dam=null;
		}
	}
	
	/**
	 * 功能：画雷达盲扇辅助线
	 * */
	public void drawRadarLine() {
		// Any shape drawing already in progress is ended before the radar line builder replaces
		// the current builder.
		this.earthApplet.getVectorGraphOption().endDrawShape();
		
		this.earthApplet.getVectorGraphOption().setShapeBuilder(
				new RadarLineBuilder(this.earthApplet.getCommonOption()
						.getEW(), this.earthApplet.getVectorGraphOption()
						.getTempVectorGraphLayer()));

		// The builder's shape goes onto the temporary vector layer that the builder was
		// constructed with.
		this.earthApplet.getVectorGraphOption()
				.getTempVectorGraphLayer()
				.addRenderable(this.earthApplet.getVectorGraphOption().getShapeBuilder().getShape());

		// The builder is armed last, after its shape is already on the layer.
		this.earthApplet.getVectorGraphOption().getShapeBuilder().setArmed(true);

	}
	/**
	 * 功能：清除雷达盲扇辅助线
	 * */
	public void clearRadarLine() {
		// Uses the same endDrawShape call that drawRadarLine makes first.
		this.earthApplet.getVectorGraphOption().endDrawShape();
	}
	
	/**
	 * @param earthApplet
	 *            the earthApplet to set
	 */
	public void setEarthApplet(EarthApplet earthApplet) {
		// Every method dereferences earthApplet, so it must be set, normally through the
		// constructor, before any other call.
		this.earthApplet = earthApplet;
	}

	/**
	 * @return the earthApplet
	 */
	public EarthApplet getEarthApplet() {
		return earthApplet;
	}
}
