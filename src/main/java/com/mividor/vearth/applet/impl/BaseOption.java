/*
 * Drives the camera of a WorldWind globe shown in an EarthApplet and reports view state as plain
 * strings. Movement methods stop whatever the orbit view is doing, fill any missing or
 * out-of-range argument from the current center, zoom, heading or pitch, and queue an animator, so
 * they return before the camera arrives. getPositionByClick registers a mouse listener on the
 * window's input handler that builds a query-style string and passes it to a JavaScript function.
 * The clickPosListener field is shared with cancelGetPositionByClick. The query methods read the
 * view on demand and return "null" when a screen point misses the globe.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.view.orbit.BasicOrbitViewEx;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Version;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基础功能<br>
 * 注：内部实现用WorldWindow的线程，以及界面修改必须保证在界面所在线程中完成，所以在这个类里部分方法为异步返回，没有返回数据回调的方法为仅调用方法即返回界面发生变化，不代表这个操作已结结束。
 * <br>
 * 这个界面部分方法为异步的，没有返回值的方法为调用后只发命令即返回，不代表这个操作已经结束。
 */
public final class BaseOption {
	/**
	 * Non-null exactly while a click listener is registered; it is the only guard against
	 * registering a second listener, and both the listener itself and cancelGetPositionByClick
	 * reset it.
	 */
	protected MouseAdapter clickPosListener = null;
	private EarthApplet earthApplet = null;
	/**
	 * Every later call reaches the globe through this applet, and none of them checks it for null.
	 */
	public BaseOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}
	/** 
	 * 设置立体垂直倍数 <br>设置垂直关系。参数为缩放倍率。将此数字乘以V形雕刻的海拔以得到该点的视觉立体垂直倍数。<br>默认为1.0，可设置为大于等于0.0。
	 * @param ve double类型,如1.0
	 *  */
	public void setVerticalExaggeration(double ve)
	{
		// Passed straight to the scene controller with no range check, so a negative value is not
		// rejected here.
		this.earthApplet.getEwd().getSceneController().setVerticalExaggeration(ve);
	}
	/** 
	 * 点击获取位置信息<br>
	 * 从浏览器端获取点击地球后获取的位置相关信息<br>
	 * 已注册监听时再次调用不会生效，需先调用cancelGetPositionByClick()<br>
	 * 返回信息：点的位置经纬度和海拔，点所占世界的米数
	 * <pre>
	 * 返回的字符串格式如下：
	 * shape=point&amp;latitude=#&amp;longitude=#&amp;altitude=#&amp;radius=#
	 * </pre>
	 * @param functionName 回调函数名
	 * @param isContinue true则不停捕捉位置（谨慎使用，只有需要的时候不停捕捉而浏览器端不写相关代码容易消耗资源），否则为一次性
	 */
	public void getPositionByClick(final String functionName,final boolean isContinue)
	{
		// A null callback name registers nothing.
		if (functionName==null) {
			return;
		}
		// When a listener already exists the call does nothing, so a second call cannot change
		// functionName or isContinue until the first listener is removed.
		if (clickPosListener==null) {
			clickPosListener=new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only the left button is handled; other buttons are neither reported nor
					// consumed.
					if (e.getButton() == MouseEvent.BUTTON1) {
						Position pos=earthApplet.getCommonOption().getEW()
								.getCurrentPosition();
						// The radius is two pixels' worth of ground at the distance from the eye
						// to the view center; e.g. if one pixel covers 150 m there, radius is 300.
						Vec4 centerPoint=earthApplet.getCommonOption().getEW().getView().getCenterPoint();
						Double centerDistance=earthApplet.getCommonOption().getEW().getView().getEyePoint().distanceTo3(centerPoint);
						double pixelSizeAtDistance=earthApplet.getCommonOption().getEW().getView().computePixelSizeAtDistance(centerDistance);
						double radius=2*pixelSizeAtDistance;
						// A click that misses the globe sends no callback and leaves even a
						// one-shot listener registered.
						if (pos != null) {
							StringBuilder result=new StringBuilder();
							result.append("shape=point&");
							// Doubles use Java's default formatting, so very small or large values
							// can appear in exponent form such as 1.0E-4.
							result.append("latitude="+pos.getLatitude().getDegrees()+"&");
							result.append("longitude="+pos.getLongitude().getDegrees()+"&");
							result.append("altitude="+pos.getElevation()+"&");
							result.append("radius="+radius);
							try {
								earthApplet.callJavascript(functionName, result.toString());
							} catch (Exception e2) {
								e2.printStackTrace();
								
							}
							finally{
								// Runs in finally so a failing script call still removes a
								// one-shot listener; the exception itself is only printed.
								if (!isContinue) {
									earthApplet.getCommonOption().getEW().getInputHandler().removeMouseListener(this);
									clickPosListener=null;
								}
							}
						}
						// The left click is consumed whether or not a position was found.
						e.consume();
					}
				}
			};	earthApplet.getCommonOption().getEW().getInputHandler().addMouseListener(clickPosListener);

		}
	}
	/** 取消点击获取位置。 */
	public void cancelGetPositionByClick()
	{
		// Does nothing when no listener is registered.
		if (clickPosListener!=null) {
			earthApplet.getCommonOption().getEW().getInputHandler().removeMouseListener(clickPosListener);
			clickPosListener=null;
		}
	}
	
	/******* 地图 *********/

	/** 
	 * 飞行到指定位置（使用缺省缩放值，倾斜角度，观察点朝向）
	 * <br>
	 * 飞行到指定纬度、经度的位置
	 * @param lat 纬度 如：39.905
	 * @param lon 经度 如：116.400
	 */
	public void flyToLocation(double lat,double lon){
		// NaN keeps the current zoom, while heading 0 and pitch 0 are in range, so the view also
		// turns north-up and flat.
		flyToLocation(lat, lon, Double.NaN, 0, 0);
		//TODO 飞行到完成后的回调
	}
	/** 
	 * 飞行到指定位置（使用缺省缩放值，倾斜角度，观察点朝向）,执行完成时调用回调
	 * <br>
	 * 飞行到指定纬度、经度的位置
	 * @param lat 纬度 如：39.905
	 * @param lon 经度 如：116.400
	 * @param duration 花费的时间
	 * @param functionName 飞行完成后调用的回调
	 */
	public void flyToLocation(double lat,double lon,long duration,String functionName){
		// Same defaults as the two-argument overload, with the timed animator and callback.
		flyToLocation(lat, lon, Double.NaN, 0, 0, duration, functionName);
	}
	/** 
	 * 飞行到指定范围（使用缺省方位角，倾斜角,以套合范围的形式来确定缩放值)
	 * <br>
	 * 调整视角到指定范围
	 * @param lat1 纬度 如：39.905
	 * @param lon1 经度 如：116.400
	 * @param lat2 纬度 如：42.905
	 * @param lon2 经度 如：120.400
	 */
	public void flyToLocation(double lat1,double lon1,double lat2,double lon2){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{lat1, lon1, lat2, lon2});
		View view = this.earthApplet.getEwd().getView();
		// The target center is the plain mean of the corners; e.g. (39.905+42.905)/2 = 41.405.
		double deLat=(lat1+lat2)/2.0;
		double deLon=(lon1+lon2)/2.0;
		double zoom=0;
		Position pos1=Position.fromDegrees(lat1, lon1);
		Position pos2=Position.fromDegrees(lat2, lon2);
		Rectangle rct=view.getViewport();//取到视口矩形
		// The shorter viewport side is the pixel budget the range must fit into.
		int pixels = (rct.width<rct.height?rct.width:rct.height);//取最小边
		double eyeAlt=view.getCurrentEyePosition().elevation;
		// Meters per pixel at a distance equal to the current eye altitude.
		double vH=view.computePixelSizeAtDistance(eyeAlt);//视距(每个像素代表多少米)
		double gRadius=view.getGlobe().getRadiusAt(Angle.fromDegrees(deLat), Angle.fromDegrees(deLon));
		// Great-circle angle between the corners times the local globe radius gives their distance
		// in meters.
		double mRadius=Position.greatCircleDistance(pos1, pos2).radians*gRadius;
		double scale=(mRadius/vH);//所要求范围需要多少个像素
		// Scales the current altitude so the range fills the shorter side; e.g. scale 1600 pixels,
		// side 800, eyeAlt 1,000,000 m gives zoom 2,000,000 m.
		zoom=scale*eyeAlt/pixels;//eye
		this.earthApplet.getBaseOption().flyToLocation(deLat, deLon, zoom, 0.0, 0.0);
	}
	/**
	 * 飞行到指定范围（使用缺省方位角，倾斜角）,执行完成时调用回调
	 * 以套合范围的形式来确定缩放值
	 * @param lat1 纬度 如：39.905
	 * @param lon1 经度 如：116.400
	 * @param lat2 纬度 如：42.905
	 * @param lon2 经度 如：120.400
	 * @param duration 花费的时间
	 * @param functionName 飞行完成后调用的回调
	 */
	public void flyToLocation(double lat1,double lon1,double lat2,double lon2,long duration,String functionName){
		// Same fit as the four-argument overload; the duration and callback are then handed on to
		// the timed flight.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{lat1, lon1, lat2, lon2});
		View view = this.earthApplet.getEwd().getView();
		double deLat=(lat1+lat2)/2.0;
		double deLon=(lon1+lon2)/2.0;
		double zoom=0;
		Position pos1=Position.fromDegrees(lat1, lon1);
		Position pos2=Position.fromDegrees(lat2, lon2);
		Rectangle rct=view.getViewport();//取到视口矩形
		int pixels = (rct.width<rct.height?rct.width:rct.height);//取最小边
		double eyeAlt=view.getCurrentEyePosition().elevation;
		double vH=view.computePixelSizeAtDistance(eyeAlt);//视距(每个像素代表多少米)
		double gRadius=view.getGlobe().getRadiusAt(Angle.fromDegrees(deLat), Angle.fromDegrees(deLon));
		double mRadius=LatLon.greatCircleDistance(pos1, pos2).radians*gRadius;
		double scale=(mRadius/vH);//所要求范围需要多少个像素
		zoom=scale*eyeAlt/pixels;//eye
		this.earthApplet.getBaseOption().flyToLocation(deLat, deLon, zoom, 0.0, 0.0, duration, functionName);
	}
	/** 
	 * 飞行到指定位置
	 * <br>
	 * 飞行到指定纬度、经度、高度的位置
	 * 参数为Double.NaN或超出范围时采取当前值
	 * @param lat 纬度 如：39.905
	 * @param lon 经度 如：116.400
	 * @param alt 观察点到地表的距离(m)
	 * @param azimuth 方位角(度) 
	 * @param region 倾斜角(度) 
	 */
	public void flyToLocation( double lat,  double lon,  double  alt,  double azimuth,  double region){
		// Requires the orbit view to be a BasicOrbitView, otherwise the cast throws
		// ClassCastException.
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		// Stopping first means the new pan starts from the view's settled state instead of
		// competing with running motion.
		view.stopAnimations();// Stop pre-existing animations.
		view.stopMovement();// Stop existing movement, but leave heading and pitch as is.
		view.stopMovementOnCenter();
		// Current values act as defaults for any argument that is rejected below.
		double lat1=view.getCenterPosition().getLatitude().degrees;//截取到当前纬度
		double lon1=view.getCenterPosition().getLongitude().degrees;//截取到当前经度
		double alt1=view.getZoom();//截取到当前缩放值
		double azi1=view.getHeading().degrees;//截取到当前方位角
		double reg1=view.getPitch().degrees;//截取到当前倾斜角
		// Out-of-range values are ignored, not clamped; e.g. lat 95 keeps the current latitude.
		// Longitude and azimuth must lie within ±180 and pitch within 0..90, while alt is only
		// checked for NaN.
		if (!Double.isNaN(lat)&&(!(Math.abs(lat)>90))) {
			lat1=lat;
		}
		if (!Double.isNaN(lon)&&(!(Math.abs(lon)>180))) {
			lon1=lon;
		}
		if (!Double.isNaN(alt)) {
			alt1=alt;
		}
		if (!Double.isNaN(azimuth) && (!(Math.abs(azimuth)>180))) {
			azi1 = azimuth;
		}
		if (!Double.isNaN(region)&&(!(region<0))&&(!(region>90))) {
			reg1=region;
		}	
		// The target center sits at elevation 0, and alt1 becomes the zoom.
		view.addPanToAnimator(Position.fromDegrees(lat1, lon1, 0), Angle.fromDegrees(azi1), Angle.fromDegrees(reg1) , alt1, true);
	}
	/**
	 *  飞行到指定位置，在指定时间内完成，完成后调用回调
	 */
	public void flyToLocation( double lat,  double lon,  double  alt,  double azimuth,  double region, long duration, String callback) {
		// This overload also requires the view to be a BasicOrbitViewEx for the timed animator
		// call below.
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		view.stopAnimations();// Stop pre-existing animations.
		view.stopMovement();// Stop existing movement, but leave heading and pitch as is.
		view.stopMovementOnCenter();
		double lat1=view.getCenterPosition().getLatitude().degrees;//截取到当前纬度
		double lon1=view.getCenterPosition().getLongitude().degrees;//截取到当前经度
		double alt1=view.getZoom();//截取到当前缩放值
		double azi1=view.getHeading().degrees;//截取到当前方位角
		double reg1=view.getPitch().degrees;//截取到当前倾斜角
		// Same acceptance rules as the five-argument overload.
		if (!Double.isNaN(lat)&&(!(Math.abs(lat)>90))) {
			lat1=lat;
		}
		if (!Double.isNaN(lon)&&(!(Math.abs(lon)>180))) {
			lon1=lon;
		}
		if (!Double.isNaN(alt)) {
			alt1=alt;
		}
		if (!Double.isNaN(azimuth) && (!(Math.abs(azimuth)>180))) {
			azi1 = azimuth;
		}
		if (!Double.isNaN(region)&&(!(region<0))&&(!(region>90))) {
			reg1=region;
		}	
		((BasicOrbitViewEx)view).addPanToAnimator(this.earthApplet, Position.fromDegrees(lat1, lon1, 0), Angle.fromDegrees(azi1), Angle.fromDegrees(reg1) , alt1, duration, true, callback);
	}
	
	/** 
	 * 沿指定路径导航
	 * <br>
	 * 依次飞行到路径上各点
	 * 高度为Double.NaN或0时采取当前缩放值,不调用回调
	 * @param position 路径点，以lat1,lon1|lat2,lon2|的形式写出路径坐标，各个点之间需分隔为"|"，并注意逗号为半角止，如若有错误将抛出异常
	 * @param alt 观察点到地表的距离(m)
	 * @param azimuth 方位角(度) 
	 * @param region 倾斜角(度) 
	 * @param time 检查间隔(毫秒)
	 */
	public void navigate(String position,  double alt, double azimuth, double region,  long time){
		//默认观察者缩放值不变
		alt=(!Double.isNaN(alt)&&alt!=0)?alt:this.earthApplet.getCommonOption().getOrbitView().getZoom();
		//默认耗时为2s
		time = Double.isNaN(time) ? 2 * 1000 : time;
		//规定过程耗时不得超过5s
		if (time>5000) {
			// The period is kept within 500..5000 ms; e.g. 8000 becomes 5000 and 100 becomes 500.
			time=5000;
		}
		//规定时间间隔同样不得少于0.5s
		if (time<500) {
			time=500;
		}
		final long period=time;
		String[] posArr=null;
		double[]lat=null;
		double[]lon=null;
		try {			
			// "39.9,116.4|40.0,116.5" gives two points; a trailing "|" is dropped by split. A
			// missing comma, a non-number or a null string ends up as IllegalArgumentException.
			posArr=position.split("\\|");
			lat = new double[posArr.length];
			lon = new double[posArr.length];
			for (int i = 0; i < posArr.length; i++) {
				lat[i]=Double.parseDouble(posArr[i].split(",")[0].trim());
				lon[i]=Double.parseDouble(posArr[i].split(",")[1].trim());
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("位置序列参数不正确，无法解析为浮点数");
		}	
		// Timer(String) starts a non-daemon thread, which keeps running until the task cancels it.
		Timer timer=new Timer("navigate");
		final int len=posArr.length;
		final double [] latArr=lat;
		final double [] lonArr=lon;
		final double alt1=alt;
		//先飞到第一个点，之后定时检查是否已到达上一个点，到达后再飞向下一个点；等待总时长不超过10s
		flyToLocation(latArr[0], lonArr[0], alt, azimuth, region);
		// The first check runs at once, then one runs every period.
		timer.schedule(new TimerTask() {			
			// counter is the index of the next point to fly to; tries counts checks since the last
			// leg started.
			private int counter = 1;
			private int tries = 0;
			public void run() {
				// Stops after the last point or after 10000/period checks on one leg; e.g. a
				// period of 2000 allows 5 checks, about 10 s.
				if (counter>=len|| tries>=10*1000/period) {
					timer.cancel();
				}
				else {
					double lat2=earthApplet.getCommonOption().getOrbitView().getCenterPosition().getLatitude().getDegrees();//纬度
					double lon2=earthApplet.getCommonOption().getOrbitView().getCenterPosition().getLongitude().getDegrees();//经度
					double alt2=earthApplet.getCommonOption().getOrbitView().getZoom();//缩放值
					// Arrival means latitude within 0.0001°, longitude within 0.001° and zoom
					// within 0.01 m of the requested alt1.
					if (Math.abs(lat2-latArr[counter-1])<0.0001 && Math.abs(lon2-lonArr[counter-1])<0.001 && Math.abs(alt2-alt1)<0.01) {
						flyToLocation(latArr[counter], lonArr[counter], alt1, azimuth, region);
						counter++;
						tries=0;
					}
					// Also runs right after advancing, so a new leg starts with tries at 1.
					tries++;
				}
			}
		},0,period);//检查间隔为period
	}
	/** 
	 * 沿路径导航
	 * <br>
	 * 从起点平移到终点
	 * @param startLatitude 起始纬度
	 * @param startLongitude 起始经度
	 * @param endLatitude 结束纬度
	 * @param endLongitude 结束经度
	 * @param altitude 观察点到地表的距离(m)
	 * @param heading 方位角(度) 
	 * @param pitch 倾斜角(度) 
	 */
	public void navigate(double startLatitude, double startLongitude, double endLatitude, double endLongitude, double altitude, double heading, double pitch){		
		Position from=Position.fromDegrees(startLatitude, startLongitude, 0);
		// Pans from the given start rather than the current center, with constant heading, pitch
		// and altitude and no range checks.
		Position to=Position.fromDegrees(endLatitude, endLongitude, 0);
		((BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView()).addPanToAnimator(from, to, Angle.fromDegrees(heading), Angle.fromDegrees(heading), Angle.fromDegrees(pitch), Angle.fromDegrees(pitch), altitude, altitude, true);
	}

	/**
	 * 设置方位角和倾斜角
	 * 
	 * @param heading 方位角(度)
	 * @param pitch 倾斜角(度) 
	 */
	public void setHeadingAndPitch(double heading, double pitch){
		BasicOrbitView view = (BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		// When both are NaN nothing is queued; when one is NaN it keeps its current value.
		if (!Double.isNaN(heading) || !Double.isNaN(pitch)) {
			heading = Double.isNaN(heading) ? view.getHeading().degrees : heading;
			pitch = Double.isNaN(pitch) ? view.getPitch().degrees : pitch;
			view.addHeadingPitchAnimator(view.getHeading(), Angle.fromDegrees(heading), view.getPitch(), Angle.fromDegrees(pitch));
		}
	}
	/** 
	 * 设置观察者与地表的距离
	 * <br>
	 * 此方法会停止其余视点操作
	 * @param  zoom 观察者与地表的距离
	*/
	public void setViewAltitude(double zoom){
		// Motion is stopped even when zoom is NaN and no animator is added.
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		view.stopAnimations();// Stop pre-existing animations.
		view.stopMovement();// Stop existing movement.
		if (!Double.isNaN(zoom)) {
			view.addZoomAnimator(view.getZoom(), zoom);
		}
	}
	/** 
	 * 按步调整视角缩放距离
	 * <br>
	 * <br>调用一次就自动移动一次
	 * @param scroll true为近，false为远
	 * @param delta 比例
	*/
	public void ctrlZoom(boolean scroll, int delta){
		// Zoom steps in log space, so each unit of delta changes zoom by a factor of e^0.05; e.g.
		// 1,000,000 m with delta 2 toward the globe becomes about 904,837 m.
		double oldzoom=Math.log(this.earthApplet.getCommonOption().getOrbitView().getZoom());
		double zoomfactor=scroll?-1:1;//true为近，否则为远
		double amount = Float.isNaN(delta)?1:delta;
		double newzoom=Math.exp(oldzoom+zoomfactor*amount*0.05);
		setViewAltitude(newzoom);//设置Zoom
	}
	

	/** 
	 * 按步调整倾斜角
	 * <br>
	 * <br>调用一次就自动移动一次
	 * @param down 向下，否则向上
	 * @param delta 比例
	*/
	public void ctrlPitch(boolean down, int delta) {
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		double tmp = Float.isNaN(delta)?1:delta;
		// Each unit of delta is 0.1°; e.g. delta 5 tilts 0.5°, with no clamping here.
		Angle inc = Angle.fromDegrees(0.10*tmp);
		view.addPitchAnimator(
				view.getPitch(),
				(down) ? view.getPitch().add(inc) : view.getPitch().subtract(inc));
	}

	/** 
	 * 按步调整方位
	 * <br>
	 * <br>调用一次就自动移动一次
	 * @param right true向右，否则向左
	 * @param delta 比例
	*/
	public void ctrlHeading(boolean right, int delta) {
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		double tmp = Float.isNaN(delta)?1:delta;
		// Same 0.1° per unit of delta as ctrlPitch, turning the heading.
		Angle inc = Angle.fromDegrees(0.10*tmp);
		view.addHeadingAnimator(
				view.getHeading(),
				(right) ? view.getHeading().add(inc) : view.getHeading()
						.subtract(inc));
	}

	/** 
	 * 重置倾斜角到默认值
	 * <br>默认为0 
	*/
	public void resetPitch() {
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		// Animates from the current pitch to zero.
		view.addPitchAnimator(view.getPitch(), Angle.ZERO);
	}
	/** 
	 * 重置方位到默认值
	 * <br>默认为0 
	*/
	public void resetHeading() {
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		// Animates from the current heading to zero.
		view.addHeadingAnimator(view.getHeading(), Angle.ZERO);
	}
	/** 
	 * 重置倾斜角和方位到默认值
	 * <br>默认为0 
	*/
	public void resetEarth() {
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		// Heading and pitch go to zero in one combined animator.
		view.addHeadingPitchAnimator(
				view.getHeading(), Angle.ZERO,
				view.getPitch(), Angle.ZERO
		);
	}
	/** 
	 * 重置视图到默认值
	 * <br>默认经度由当前时区推算，缩放值19134000
	*/
	public void resetView() {
		// The latitude comes from configuration and defaults to 0.
		Double lat=Configuration.getDoubleValue(
                "gov.nasa.worldwind.avkey.InitialLatitude", 0.0d);
        Double lon=0.0;
        Calendar cal=Calendar.getInstance();
		TimeZone tz=cal.getTimeZone();
		if (tz!=null) {
			// The time zone offset maps to longitude at 180° per 12 h; e.g. UTC+8 gives 120°.
			lon=180D*tz.getOffset(System.currentTimeMillis())/(12*60*60*1000D);
		}
        // A configured initial longitude overrides the time-zone estimate.
        lon= Configuration.getDoubleValue(
                "gov.nasa.worldwind.avkey.InitialLongitude", lon);
        
        	// Flies with a fixed zoom of 19134000 m and zeroed heading and pitch.
        	this.flyToLocation(lat, lon, 19134000, 0.0, 0.0);
		
	}
	
	
	
	/** 获取当前可视范围坐标边界 */
	public String getViewRectangle()
	{
		View view = this.earthApplet.getCommonOption().getEW().getView();
		Rectangle viewport = view.getViewport();//取到视口矩形
		// If either corner misses the globe, the literal string "null" is returned.
		Position m1 = view.computePositionFromScreenPoint(viewport.getMinX(), viewport.getMinY());//左上角像素对应的地图坐标
		Position m2 = view.computePositionFromScreenPoint(viewport.getMaxX(), viewport.getMaxY());//右下角像素对应的地图坐标
		if (m1!=null&&m2!=null) {
			double latMax = m1.getLatitude().getDegrees();
			double lonMin = m1.getLongitude().getDegrees();
			double latMin = m2.getLatitude().getDegrees();
			double lonMax = m2.getLongitude().getDegrees();
			// The format is "latMin,lonMin;latMax,lonMax", with the top-left corner taken as max
			// latitude and min longitude.
			return latMin+","+lonMin+";"+latMax+","+lonMax;
		}else {
			return "null";
		}
	}
	/** 获取当前可视窗口(矩形)的宽度和高度(像素) */
	public String getRectangle()
	{
		View view = this.earthApplet.getCommonOption().getEW().getView();
		Rectangle viewport = view.getViewport();//取到视口矩形
		// getWidth returns a double, so the result looks like "800.0,600.0".
		String width = String.valueOf(viewport.getWidth());
		String height = String.valueOf(viewport.getHeight());
		return width+","+height;
	}
	/** 计算屏幕坐标点对应的地图坐标位置 */
	public String computePositionFromScreenPoint(double x,double y)
	{
		// Null when the screen point does not hit the globe.
		Position position = this.earthApplet.getCommonOption().getEW().getView().computePositionFromScreenPoint(x, y);
		if (position==null) {
			return "null";
		}else {
			double lat=position.getLatitude().getDegrees();//纬度
			double lon=position.getLongitude().getDegrees();
			return lat+","+lon;
		}
	}
	/** 获取版本信息 */
	public String getInfo()
	{
		// Reports the WorldWind library version.
		return Version.getVersion();
	}
	/** 获取当前视点的纬度，经度，缩放值，俯仰角，方位角 */
	public String getViewPoint()
	{
		// Any failure is printed and rethrown wrapped in IllegalStateException.
		try{
			OrbitView orbitView = this.earthApplet.getCommonOption().getOrbitView();//获取视图
			String latitude = String.valueOf(orbitView.getCenterPosition().getLatitude().getDegrees());//获取纬度，经度，缩放比例，倾斜角，方位角		
			String longitude = String.valueOf(orbitView.getCenterPosition().getLongitude().getDegrees());
			String zoom = String.valueOf(orbitView.getZoom());
			String pitch = String.valueOf(orbitView.getPitch().getDegrees());
			String heading = String.valueOf(orbitView.getHeading().getDegrees());
			return (latitude+","+longitude+","+zoom+","+pitch+","+heading);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new IllegalStateException(ex);
		}
	}
	


	/** 朝向目标点方位飞行到目标点 */
	public void flyToLocation1(Position from, Position to) {
		BasicOrbitView view=(BasicOrbitView) this.earthApplet.getCommonOption().getOrbitView();
		// The heading is the great-circle azimuth from the start to the target; pitch is kept and
		// zoom is fixed at 80000 m.
		Angle azimuth=LatLon.greatCircleAzimuth(from, to);
		view.stopAnimations();
		
		 view.addPanToAnimator(to, azimuth, view.getPitch(), 800*100);
		 // Also sets the center to the target directly, right after queuing the animator.
		 view.setCenterPosition(to);
	}

	/** 平移到指定位置（朝向、倾斜角、缩放值不变） */
	private void panToLocation(final Position pos) {
		// Reads the view through getEwd() rather than getCommonOption(), and also requires a
		// BasicOrbitView.
		BasicOrbitView orbitView = (BasicOrbitView) this.earthApplet.getEwd().getView();
		orbitView.stopAnimations();
		orbitView.stopMovement();
		orbitView.addPanToAnimator(pos, orbitView.getHeading(), orbitView.getPitch(), orbitView.getZoom(), true);
	}

	/**
	 * 平移到指定位置
	 * @param lat 纬度
	 * @param lng 经度
	 * @param alt 高度
	 */
	public void panToLocation(final double lat, final double lng, final double alt) {
		// alt becomes the target center's elevation, not the zoom; zoom, heading and pitch stay as
		// they are.
		panToLocation(Position.fromDegrees(lat, lng, alt));
	}
	
	
	
	
}
