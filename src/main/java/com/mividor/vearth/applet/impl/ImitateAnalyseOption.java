/*
 * Builds animated analysis effects on the globe: static and rising water areas, rotating radar
 * sweeps, water ripples, land slides, a flood peak layer and a dam break. Each create method
 * parses a point string into LatLon or Position lists, configures the matching render object and
 * adds it to one lazily created renderable layer. The create methods first look up an object of
 * the same type with the same id and return unchanged if one exists. Removal looks the object up
 * again, stops it, removes it and redraws. The flood peak and the dam break are kept in fields
 * instead of the shared layer, so at most one of each is held.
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 高级分析接口实现类
 */
public final class ImitateAnalyseOption {
	/**
	 * Set by the constructor; every method reaches the globe window, the layer list, the color
	 * parser and the mark options through it, so it must be non-null before any other call.
	 */
	private EarthApplet earthApplet = null;
	/**
	 * Shared by water floods, radars, ripples and land slides; created by the first call to
	 * getImitateAnalyseLayer.
	 */
	private RenderableLayer imitateAnalyseLayer = null;
	/**
	 * Current flood peak layer; null until showFloodPeak creates it, and set back to null by
	 * clearFloodPeak.
	 */
	protected FloodPeak floodPeak = null;
	/**
	 * Current dam break; showDamBreak clears the previous one through cleanDamBurst before
	 * replacing it.
	 */
	DamBreak dam = null;

	public ImitateAnalyseOption(EarthApplet earth) {
		setEarthApplet(earth);
	}

	/**
	 * 获取模拟分析图层
	 * 
	 * @return 模拟分析图层
	 */
	public RenderableLayer getImitateAnalyseLayer() {
		// The layer is created and inserted into the layer list only once. Every id lookup goes
		// through this getter, so even a plain getWaterFlood call creates and inserts the layer.
		if (imitateAnalyseLayer == null) {
			imitateAnalyseLayer = new RenderableLayer();
			imitateAnalyseLayer.setName("Imitate Analyse Layer");
			earthApplet.getLayerOption()
					.insertBeforeCompass(imitateAnalyseLayer);
		}
		return imitateAnalyseLayer;
	}

	/**
	 * 添加淹没区水体（静止的水面，不启动水淹动画）
	 * 
	 * @param id
	 *            水面ID
	 * @param points
	 *            水体区域点（"纬度1,经度1|纬度2,经度2|......|纬度3,经度3"）
	 * @param height
	 *            水面高度（米）
	 * @param color
	 *            水体颜色 （e.g: #FF0000,red）
	 * @param alpha
	 *            透明度百分比（0~100）
	 */
	public void createWaterArea(String id, String points, double height,
			String color, int alpha) {
		// 已经存在对应的水面对象时直接返回
		if (getWaterFlood(id) != null) {
			// A duplicate id is ignored, and the existing area keeps its old height, color and
			// opacity.
			return;
		}
		ArrayList<LatLon> waterLatLonList = new ArrayList<LatLon>();
		// Pipes separate points and commas separate latitude from longitude. Entries without
		// exactly two parts are skipped, e.g. "30,120|31|32,121" gives two points. A non-numeric
		// part throws NumberFormatException.
		String[] allPoints = points.split("\\|");
		for (int i = 0; i < allPoints.length; i++) {
			String[] latlon = allPoints[i].split(",");
			if (latlon.length == 2) {
				waterLatLonList.add(LatLon.fromDegrees(
						Double.parseDouble(latlon[0]),
						Double.parseDouble(latlon[1])));
			}
		}
		// Start and end level are both the given height and the last two arguments are zero, so
		// the surface stays at one level; unlike imitateWaterFlood, start() is never called.
		WaterFlood waterArea = new WaterFlood(id, height, height, 0, 0);
		waterArea.setLocations(waterLatLonList);
		waterArea.getAttributes().setDrawOutline(false);
		// An unparseable color falls back to blue.
		waterArea.getAttributes().setMaterial(
				new Material(earthApplet.getCommonOption().parseColor(color,
						Color.blue)));
		// Converts a percentage to a 0–1 opacity, e.g. 40 becomes 0.4; dividing by 100.0 avoids
		// integer division to 0.
		waterArea.getAttributes().setOpacity(alpha / 100.0);
		waterArea.setWwc(earthApplet.getEwd());
		getImitateAnalyseLayer().addRenderable(waterArea);
		// An explicit redraw is needed because no animation is started to repaint the view.
		earthApplet.getEwd().redraw();
	}

	/**
	 * 模拟水淹分析
	 * 
	 * @param id
	 *            水面ID
	 * @param points
	 *            水淹区域点（"纬度1,经度1|纬度2,经度2|......|纬度3,经度3"）
	 * @param startWaterLevel
	 *            起始水位（米）
	 * @param endWaterLevel
	 *            最终水位（米）
	 * @param floodHeight
	 *            水淹高度（米）
	 * @param floodTime
	 *            水淹时间（秒）
	 * @param waterOpacity
	 *            水淹区域透明度
	 * @param waterLocalColor
	 *            水淹区域颜色 （e.g: #FF0000,red）
	 */
	public void imitateWaterFlood(String id, String points,
			double startWaterLevel, double endWaterLevel, int floodHeight,
			int floodTime, double waterOpacity, String waterLocalColor) {
		ArgumentsCheckUtil.checkIsNullPointException(id, points,
				startWaterLevel, endWaterLevel, floodHeight, floodTime,
				waterOpacity);

		// 首先如果已经存在对应的水淹对象，直接返回
		if (getWaterFlood(id) != null) {
			return;
		}

		ArrayList<LatLon> waterLatLonList = null;
		// 解析点字符串为LatLon列表
		String[] allPoints = points.split("\\|");
		waterLatLonList = new ArrayList<LatLon>();
		for (int i = 0; i < allPoints.length; i++) {
			String[] latlon = allPoints[i].split(",");
			if (latlon.length == 2) {
				waterLatLonList.add(LatLon.fromDegrees(
						Double.parseDouble(latlon[0]),
						Double.parseDouble(latlon[1])));
			}
		}

		// 创建水淹对象
		WaterFlood floodArea = new WaterFlood(id, startWaterLevel,
				endWaterLevel, floodTime, floodHeight);
		// The constructor receives the start and end level, then floodTime and floodHeight, in
		// that order.
		floodArea.setLocations(waterLatLonList);
		Color threadLineColor = earthApplet.getCommonOption().parseColor(
				waterLocalColor, Color.blue);
		floodArea.getAttributes().setDrawOutline(false);
		floodArea.getAttributes().setMaterial(new Material(threadLineColor));
		// waterOpacity is used directly as a 0–1 value here, not as a percentage as in
		// createWaterArea.
		floodArea.getAttributes().setOpacity(waterOpacity);
		floodArea.setWwc(earthApplet.getEwd());
		getImitateAnalyseLayer().addRenderable(floodArea);
		// The animation starts only after the object is in the layer, so it is drawn from its
		// first frame.
		floodArea.start();
	}

	/**
	 * 获取水面对象
	 * 
	 * @param id
	 *            水面ID
	 * @return
	 */
	public WaterFlood getWaterFlood(String id) {
		// A linear scan returns the first WaterFlood with an equal id. Any exception during the
		// scan, including one from a stored object with a null id, is printed and reported as not
		// found.
		ArgumentsCheckUtil.checkIsNullPointException(id);
		WaterFlood tempFloodArea = null;
		try {
			Iterable<Renderable> itRenderable = getImitateAnalyseLayer()
					.getRenderables();
			for (Renderable renderable : itRenderable) {
				if (renderable instanceof WaterFlood) {
					tempFloodArea = (WaterFlood) renderable;
					if (tempFloodArea.getId().equals(id)) {
						return tempFloodArea;
					}
				}
			}
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 移除水面
	 * 
	 * @param id
	 *            水面ID
	 */
	public void removeWaterFlood(String id) {
		ArgumentsCheckUtil.checkIsNullPointException(id);
		RenderableLayer layer = getImitateAnalyseLayer();
		if (layer != null) {
			WaterFlood area = getWaterFlood(id);
			if (area != null) {
				// The animation is stopped before the object leaves the layer, so it is not left
				// running on its own.
				area.stop();
				layer.removeRenderable(area);
				earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}

	/**
	 * 移除所有水面
	 */
	public void removeAllWaterArea() {
		// Removes every WaterFlood, whether a static area or an animated flood, and leaves radars,
		// ripples and land slides in the layer.
		RenderableLayer layer = getImitateAnalyseLayer();
		for (Renderable renderable : layer.getRenderables()) {
			if (renderable instanceof WaterFlood) {
				WaterFlood area = (WaterFlood) renderable;
				area.stop();
				layer.removeRenderable(area);
			}
		}
		earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 动态雷达特效
	 * 
	 * @param id
	 *            雷达ID
	 * @param lat
	 *            雷达中心点纬度
	 * @param lon
	 *            雷达中心点经度
	 * @param radius
	 *            雷达半径
	 * @param imageUrl
	 *            雷达图片地址
	 * @param altitude
	 *            雷达高度
	 * @param startAngle
	 *            雷达起始角度
	 * @param endAngle
	 *            雷达抵达角度
	 * @param time
	 *            雷达旋转频率
	 * @param soften
	 *            是否柔和显示
	 * @param color
	 *            颜色
	 */
	public void imitateRadar(String id, double lat, double lon, double radius,
			String imageUrl, double altitude, double startAngle,
			int endAngle, int time, double soften, String color) {
		// id is checked for null by getRadar on the next line.
		ArgumentsCheckUtil.checkIsNullPointException(lat, lon, radius,
				imageUrl, altitude, startAngle, endAngle, time, soften);
		if (getRadar(id) != null) {
			return;
		}
		LatLon latLon = LatLon.fromDegrees(lat, lon);
		// 创建模拟雷达对象
		DynamicRadarShadow radarShadow = new DynamicRadarShadow(id, latLon,
				radius, altitude, startAngle);
		radarShadow.setWwc(earthApplet.getEwd());
		radarShadow.setColor(earthApplet.getCommonOption().parseColor(color,
				Color.blue));
		radarShadow.setDisplayRange(0);
		radarShadow.setFrequency(time);
		// Integer division: with endAngle 90 and time 20, 90/20 is 4 and the increment is 360/4 =
		// 90. If endAngle is smaller than time, or time is 0, the divisor is 0 and an
		// ArithmeticException is thrown.
		radarShadow.setIncrement(360 / (endAngle / time));
		radarShadow.setSampleInterval(soften);
		// The sweep goes into the shared layer, while its icon goes through the mark options into
		// a layer named "SadarIconLayer" under the same id. clearRadar removes the icon by that id
		// and name, so the two must stay in step.
		getImitateAnalyseLayer().addRenderable(radarShadow);
		// 添加雷达图标
		earthApplet.getMarkOption().addImgMark(id, lon, lat, radius,
				false, 0, 10000000000.0, imageUrl, 1.0, -0.5, 0, false, "", "",
				"", 0, 0, "", 0, "", 0, 0, 0, 0, 0, "", "", "SadarIconLayer");
		// Starts the sweep after both the sweep and its icon are in place.
		radarShadow.start();
	}

	/**
	 * 获取雷达对象
	 * 
	 * @param id
	 *            雷达ID
	 * @return
	 */
	private DynamicRadarShadow getRadar(String id) {
		// Same scan as getWaterFlood, restricted to DynamicRadarShadow objects.
		ArgumentsCheckUtil.checkIsNullPointException(id);
		DynamicRadarShadow radarShadow = null;
		try {
			Iterable<Renderable> itRenderable = getImitateAnalyseLayer()
					.getRenderables();
			for (Renderable renderable : itRenderable) {
				if (renderable instanceof DynamicRadarShadow) {
					radarShadow = (DynamicRadarShadow) renderable;
					if (radarShadow.getId().equals(id)) {
						return radarShadow;
					}
				}
			}
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 暂停雷达
	 * 
	 * @param id
	 *            雷达ID
	 */
	public void pauseRadar(String id) {
		ArgumentsCheckUtil.checkIsNullPointException(id);
		DynamicRadarShadow radarShadow = getRadar(id);
		if (radarShadow != null) {
			// Pausing only deactivates the sweep; it stays in the layer, and resumeRadar
			// reactivates it. An unknown id does nothing.
			radarShadow.setActive(false);
		}
	}

	/**
	 * 恢复暂停的雷达
	 * 
	 * @param id
	 *            雷达ID
	 */
	public void resumeRadar(String id) {
		ArgumentsCheckUtil.checkIsNullPointException(id);
		DynamicRadarShadow radarShadow = getRadar(id);
		if (radarShadow != null) {
			radarShadow.setActive(true);
		}
	}

	/**
	 * 清除指定雷达
	 * 
	 * @param id
	 *            雷达ID
	 */
	public void clearRadar(String id) {
		ArgumentsCheckUtil.checkIsNullPointException(id);
		RenderableLayer layer = getImitateAnalyseLayer();
		if (layer != null) {
			DynamicRadarShadow area = getRadar(id);
			if (area != null) {
				// Stops the sweep, removes it, then removes its icon from the icon layer.
				area.stop();
				layer.removeRenderable(area);
				earthApplet.getMarkOption().removeCustomPlaceMarkByID(id,
						"SadarIconLayer");
				earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}

	/**
	 * 模拟水波特效
	 * 
	 * @param id
	 *            水波ID
	 * @param points
	 *            水波点（"经度1,纬度1;经度2,纬度2"，或按行分隔）
	 * @param imgStr
	 *            图片地址（e.g:images/water1.jpg,images/water2.jpg）
	 * @param addTime
	 *            增长时间
	 * @param normalTime
	 *            正常显示时间
	 */
	public void imitateWaterRipple(String id, String points, String imgStr,
			double addTime, int normalTime) {
		// addTime is a primitive and is not checked.
		ArgumentsCheckUtil
				.checkIsNullPointException(id, points, imgStr, normalTime);
		// 首先如果已经存在对应的动态多边形，直接返回
		if (getWaterRipple(id) != null) {
			return;
		}

		ArrayList<Position> latLonList = null;
		String allPoints[] = null;
		// 点之间以分号分隔，否则按行分隔
		if (points.contains(";")) {
			allPoints = points.split("\\;");
		} else {
			allPoints = points.split("\n");
		}

		// Fewer than two points is rejected, e.g. "120,30" alone throws IllegalArgumentException.
		if (allPoints == null || allPoints.length < 2) {
			throw new IllegalArgumentException("图形属性信息错误：\n" + "Points(latitude, longitude):\n"
					+ points);
		}

		latLonList = new ArrayList<Position>();
		try {
			for (String point : allPoints) {
				// Each point is read as "longitude,latitude", the reverse of the pipe-separated
				// methods. A point without a comma or with a bad number ends in the catch and is
				// rethrown as IllegalArgumentException.
				double latitude = Double.parseDouble((point.split(","))[1]);
				double longitude = Double.parseDouble((point.split(","))[0]);
				// Each vertex takes the globe's terrain elevation at that spot, so the ripple
				// follows the ground.
				double ele = this.earthApplet.getCommonOption().getEW()
						.getModel().getGlobe()
						.getElevation(Angle.fromDegrees(latitude),
								Angle.fromDegrees(longitude));
				Position pos = Position
						.fromDegrees(latitude, longitude, ele);
				latLonList.add(pos);
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException("图形属性信息错误：\n"
					+ "Points(latitude, longitude):\n" + points);
		}

		// 图片处理
		ArrayList<Object> images = new ArrayList<Object>();
		// "default" (any case) selects the two bundled image paths.
		if (imgStr.equalsIgnoreCase("default")) {
			images.add("image/waterripple1.jpg");
			images.add("image/waterripple2.jpg");
		} else {
			String imgs[] = imgStr.split(",");
			if (imgs != null && imgs.length > 0) {
				for (String imgUrl : imgs) {
					Object img = null;
					// An http prefix gives a URL object, and a malformed URL is printed and
					// skipped. An existing local file is kept as its path. Anything else is joined
					// to the code base with any leading "/" removed, e.g. "/images/water1.jpg"
					// becomes the code base plus "images/water1.jpg".
					if (imgUrl.toLowerCase().startsWith("http")) { // 网络图片
						try {
							img = new URL(imgUrl);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						if (new File(imgUrl).exists()) { // 本地磁盘图片
							img = imgUrl;
						} else { // 资源文件：去掉首部的"/"
							img = this.earthApplet.getCodeBase()
									+ (imgUrl.startsWith("/") ? imgUrl
											.substring(1) : imgUrl);
						}
					}
					// Skipped images leave the list shorter; if every URL was malformed, the
					// ripple is created with no images and no exception is thrown.
					if (img != null) {
						images.add(img);
					}
				}
			} else {
				throw new IllegalArgumentException("图片地址错误" + imgStr);
			}
		}

		// 创建水波对象
		WaterRipple waterRipple = new WaterRipple(id, images, addTime, normalTime);
		waterRipple.setLocations(latLonList);
		waterRipple.setWwc(this.earthApplet.getEwd());
		getImitateAnalyseLayer().addRenderable(waterRipple);
		// The ripple starts only after its locations, window and layer are set.
		waterRipple.start();
	}

	/**
	 * 获取水波对象
	 * 
	 * @param id
	 *            水波ID
	 * @return
	 */
	private WaterRipple getWaterRipple(String id) {
		// Same scan as getWaterFlood, restricted to WaterRipple objects.
		ArgumentsCheckUtil.checkIsNullPointException(id);
		WaterRipple waterRipple = null;
		try {
			Iterable<Renderable> itRenderable = getImitateAnalyseLayer()
					.getRenderables();
			for (Renderable renderable : itRenderable) {
				if (renderable instanceof WaterRipple) {
					waterRipple = (WaterRipple) renderable;
					if (waterRipple.getId().equals(id)) {
						return waterRipple;
					}
				}
			}
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 移除水波
	 * 
	 * @param id
	 *            水波ID
	 */
	public void clearWaterRipple(String id) {
		ArgumentsCheckUtil.checkIsNullPointException(id);
		RenderableLayer layer = getImitateAnalyseLayer();
		if (layer != null) {
			WaterRipple waterRipple = getWaterRipple(id);
			if (waterRipple != null) {
				// The ripple is stopped before it is removed so it does not keep animating.
				waterRipple.stop();
				layer.removeRenderable(waterRipple);
				earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}

	/**
	 * 模拟地形分析
	 * 
	 * @param id
	 *            地形分析ID
	 * @param points
	 *            地形点（"纬度1,经度1|纬度2,经度2|......|纬度3,经度3"）
	 */
	public void imitateLandSlide(String id, String points, double startLatitude,
			double startLongitude, double endLatitude, double endLongitude,
			double width, int time) {
		ArgumentsCheckUtil.checkIsNullPointException(id, points, startLatitude,
				startLongitude, endLatitude, endLongitude, width, time);

		// 首先如果已经存在对应的地形对象，直接返回
		if (getLandSlide(id) != null) {
			return;
		}

		// 模拟地形初始区域
		ArrayList<LatLon> areaLatLonList = new ArrayList<LatLon>();
		// Uses the same "lat,lon|lat,lon" parsing as the water methods; malformed entries are
		// skipped.
		String[] allPoints = points.split("\\|");
		for (int i = 0; i < allPoints.length; i++) {
			String[] latlon = allPoints[i].split(",");
			if (latlon.length == 2) {
				areaLatLonList.add(LatLon.fromDegrees(
						Double.parseDouble(latlon[0]),
						Double.parseDouble(latlon[1])));
			}
		}

		LatLon start = LatLon.fromDegrees(startLatitude, startLongitude);
		LatLon end = LatLon.fromDegrees(endLatitude, endLongitude);
		// 创建模拟地形对象
		LandSlide landSlide = new LandSlide(areaLatLonList, start, end, width);
		// The id is set after construction; getLandSlide and clearLandSlide depend on it.
		landSlide.setId(id);
		// time is used as the animation interval.
		landSlide.setInterval(time);
		landSlide.setWwc(earthApplet.getEwd());
		getImitateAnalyseLayer().addRenderable(landSlide);
		landSlide.start();

	}

	/**
	 * 获取地形对象
	 * 
	 * @param id
	 *            地形ID
	 * @return
	 */
	private LandSlide getLandSlide(String id) {
		// Same scan as getWaterFlood, restricted to LandSlide objects.
		ArgumentsCheckUtil.checkIsNullPointException(id);
		LandSlide landSlide = null;
		try {
			Iterable<Renderable> itRenderable = getImitateAnalyseLayer()
					.getRenderables();
			for (Renderable renderable : itRenderable) {
				if (renderable instanceof LandSlide) {
					landSlide = (LandSlide) renderable;
					if (landSlide.getId().equals(id)) {
						return landSlide;
					}
				}
			}
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 移除指定地形对象
	 * 
	 * @param id
	 *            地形ID
	 */
	public void clearLandSlide(String id) {
		ArgumentsCheckUtil.checkIsNullPointException(id);
		RenderableLayer layer = getImitateAnalyseLayer();
		if (layer != null) {
			LandSlide landSlide = getLandSlide(id);
			if (landSlide != null) {
				// The slide is stopped before it is removed, then the view is redrawn.
				landSlide.stop();
				layer.removeRenderable(landSlide);
				earthApplet.getCommonOption().getEW().redraw();
			}
		}
	}

	/**
	 * 等值线分析
	 */
	public void imitateContourLineAnalyse(String id, String points,
			double startLatitude, double startLongitude, double endLatitude,
			double endLongitude, double width, int time) {
		// Builds the same LandSlide as imitateLandSlide and shares its id space. A contour
		// analysis and a land slide with the same id block each other, and clearLandSlide removes
		// either.
		ArgumentsCheckUtil.checkIsNullPointException(id, points, startLatitude,
				startLongitude, endLatitude, endLongitude, width, time);

		// 首先如果已经存在对应的地形对象，直接返回
		if (getLandSlide(id) != null) {
			return;
		}

		// 模拟地形初始区域
		ArrayList<LatLon> areaLatLonList = new ArrayList<LatLon>();
		String[] allPoints = points.split("\\|");
		for (int i = 0; i < allPoints.length; i++) {
			String[] latlon = allPoints[i].split(",");
			if (latlon.length == 2) {
				areaLatLonList.add(LatLon.fromDegrees(
						Double.parseDouble(latlon[0]),
						Double.parseDouble(latlon[1])));
			}
		}

		LatLon start = LatLon.fromDegrees(startLatitude, startLongitude);
		LatLon end = LatLon.fromDegrees(endLatitude, endLongitude);
		// 创建模拟地形对象
		LandSlide landSlide = new LandSlide(areaLatLonList, start, end, width);
		landSlide.setId(id);
		landSlide.setInterval(time);
		landSlide.setWwc(earthApplet.getEwd());
		getImitateAnalyseLayer().addRenderable(landSlide);
		landSlide.start();
	}

	/**
	 * 洪峰模拟（执行方法）
	 * 
	 * @param path
	 *            洪峰经过路径（"纬度1,经度1|纬度2,经度2|......|纬度3,经度3"）
	 * @param maxLevel
	 *            最高水位（m）
	 * @param arriveTime
	 *            洪峰到达的时间（名称）（名称为：头尖型、尖瓦型、瓦头型、宝塔型、宽顶型）
	 * @param nodeSize
	 *            顶点个数
	 * @param frequency
	 *            模拟洪峰过渡频率（ms）
	 * @param color
	 *            进度条颜色
	 */
	public void showFloodPeak(String path, final double maxLevel,
			int arriveTime, int nodeSize, final int frequency, String color) {
		ArgumentsCheckUtil.checkIsNullPointException(path, maxLevel,
				arriveTime, nodeSize, frequency);
		// An existing flood peak is reused, so a new path, level or color is ignored until
		// clearFloodPeak runs.
		if (floodPeak == null) {
			// 如果模拟洪峰对象还没有创建，则首先创建:
			createFloodPeak(path, maxLevel, arriveTime, nodeSize, frequency,
					color);
		}

		// 启动周期任务：洪峰结束后停止任务
		final Timer timer = new Timer("flashWater");
		// Each call starts its own Timer thread. It runs at once and then every
		// floodPeak.getFrequency() ms, which createFloodPeak fixes at 800 whatever frequency was
		// given.
		timer.schedule(new TimerTask() {
			public void run() {
				// The field is read once per tick, so a clearFloodPeak between the check and the
				// use cannot cause a null dereference. A null or finished peak cancels the timer.
				FloodPeak peak = floodPeak;
				if (peak != null && !peak.isOver()) {
					// Marks the peak for its next animation step, then redraws to show it.
					peak.setDynamicFlag(true);
					earthApplet.getCommonOption().getEW().redraw();
				} else {
					timer.cancel();
				}
			}
		}, 0, floodPeak.getFrequency());
	}

	/**
	 * 创建洪峰模拟对象
	 * 
	 * @param path
	 *            洪峰经过路径（"纬度1,经度1|纬度2,经度2|......|纬度3,经度3"）
	 * @param maxLevel
	 *            最高水位（m）
	 * @param hight
	 *            分析数据（名称）（名称为：头尖型、尖瓦型、瓦头型、宝塔型、宽顶型）
	 * @param nodesLength
	 *            顶点个数
	 * @param interval
	 *            模拟洪峰过渡频率（ms）
	 * @param color
	 *            进度条颜色
	 */
	private void createFloodPeak(String path, double maxLevel, int hight,
			int nodesLength, int interval, String color) {
		ArgumentsCheckUtil.checkIsNullPointException(path, maxLevel, hight,
				nodesLength, interval);
		// 洪峰经过路径
		ArrayList<LatLon> floodPeakLatLonList = new ArrayList<LatLon>();
		// Path points use the same "lat,lon|lat,lon" form; malformed entries are skipped.
		String[] allPoints = path.split("\\|");
		for (int i = 0; i < allPoints.length; i++) {
			String[] latlon = allPoints[i].split(",");
			if (latlon.length == 2) {
				floodPeakLatLonList.add(LatLon.fromDegrees(
						Double.parseDouble(latlon[0]),
						Double.parseDouble(latlon[1])));
			}
		}
		Color floodLocalColor = earthApplet.getCommonOption().parseColor(color,
				Color.blue);

		// maxLevel is divided by 111130 and passed as an angle in degrees, e.g. 222.26 gives 0.002
		// degrees. The frequency argument arrives here as interval.
		floodPeak = new FloodPeak(Angle.fromDegrees(maxLevel / 111130),
				floodPeakLatLonList, interval, hight, nodesLength,
				floodLocalColor);
		// The showFloodPeak timer reads this fixed 800 as its period.
		floodPeak.setFrequency(800);
		// Added as a layer of its own, not to the shared analysis layer, so the water, radar,
		// ripple and land slide removals never touch it.
		earthApplet.getLayerOption().insertBeforeCompass(floodPeak);
	}

	/**
	 * 停止洪峰模拟
	 */
	public void clearFloodPeak() {
		// Removes the layer and clears the field. A timer still running sees null on its next tick
		// and cancels itself.
		if (floodPeak != null) {
			earthApplet.getLayerOption().removeLayer(floodPeak);
			floodPeak = null;
		}
	}

	/**
	 * 模拟溃坝
	 * 
	 * @param dikeAreaPoints
	 *            提坝的顶点集合字符串（"纬度1,经度1|纬度2,经度2|......|纬度3,经度3"，多个堤坝以"#"分隔）
	 * @param startLatitude
	 *            决口区域中心点纬度
	 * @param startLongitude
	 *            决口区域中心点经度
	 * @param endLatitude
	 *            决口区域到达的终点纬度
	 * @param endLongitude
	 *            决口区域到达的终点经度
	 * @param showTime
	 *            模拟溃口展示时间，最少要给5s
	 * @param cannonHeight
	 *            溃口高度（m）
	 * @param cannonLength
	 *            溃口长度（m）
	 * @param cannonHightColor
	 *            溃口上方颜色（"#FF0000"），将会向下渐变
	 * @param cannonUnderColor
	 *            溃口下方颜色（"#FF0000"），将会向上渐变
	 * @param directionScle
	 *            溃口后方随机洪水方向
	 * @param waterHeight
	 *            洪水流动的图片的高度
	 * @param waterSpeed
	 *            洪水流动速度（1/2，1/3,1/4.........）
	 * @param waterAlpha
	 *            洪水图层透明度（0.0---1.0）
	 * @param isSendNoticeInfo
	 *            是否要发送提醒jsonInfo的请求，如果改为true，则需要给url赋值（发送请求地址）
	 * @param noticeUrl
	 *            发送提醒的url
	 * @param frameTime
	 * @param imageURl
	 */
	public void showDamBreak(String dikeAreaPoints, double startLatitude,
			double startLongitude, double endLatitude, double endLongitude,
			int showTime, float cannonHeight, double cannonLength,
			String cannonHightColor, String cannonUnderColor,
			float directionScle, int waterHeight, int waterSpeed,
			float waterAlpha, boolean isSendNoticeInfo, String noticeUrl,
			String frameTime, String imageURl) {

		// The show time is at least 5, e.g. 3 becomes 5 and 8 stays 8.
		final int tempDenisty = showTime < 5 ? 5 : showTime;

		final LatLon start = LatLon.fromDegrees(startLatitude, startLongitude);
		final LatLon end = LatLon.fromDegrees(endLatitude, endLongitude);

		// Any previous dam break is cleared before a new one replaces the field.
		cleanDamBurst();
		// 堤坝区域集合对象
		final ArrayList<ArrayList<LatLon>> listdike = new ArrayList<ArrayList<LatLon>>();
		dam = new DamBreak(earthApplet.getEwd(), null);

		// 创建堤坝顶点列表
		if (!"".equals(dikeAreaPoints)) {
			String[] allDikePoints = dikeAreaPoints.split("\\#");
			ArrayList<LatLon> dikeLatLonList = null;
			String[] allPoints = null;
			for (int i = 0, len = allDikePoints.length; i < len; i++) {
				dikeLatLonList = new ArrayList<LatLon>();
				allPoints = allDikePoints[i].split("\\|");

				for (int j = 0, l = allPoints.length; j < l; j++) {
					String[] latlon = allPoints[j].split(",");
					if (latlon.length == 2) {
						dikeLatLonList.add(LatLon.fromDegrees(
								Double.parseDouble(latlon[0]),
								Double.parseDouble(latlon[1])));
					}
				}
				listdike.add(dikeLatLonList);
			}
		}

		dam.setSendInfo(isSendNoticeInfo);
		// A relative notice URL gets the code base as prefix, but only when sending is on, e.g.
		// "notice.do" becomes the code base plus "notice.do".
		if (isSendNoticeInfo && (!noticeUrl.toLowerCase().startsWith("http"))) {
			noticeUrl = this.earthApplet.getCodeBase() + noticeUrl;
		}
		dam.setUrl(noticeUrl);
		dam.setFrame(frameTime);
		dam.setVeJApplet(this.earthApplet);

		dam.setUrlStr(imageURl);

		Timer tm = new Timer("ShowDam");
		// A one-shot task run after 1 ms on its own thread.
		tm.schedule(new TimerTask() {
			public void run() {
				try {
				dam.showDamBurst(listdike, start, end, tempDenisty,
						cannonHeight, cannonLength, earthApplet
								.getCommonOption().parseColor(
										cannonHightColor, Color.yellow),
						earthApplet.getCommonOption().parseColor(
								cannonUnderColor, Color.yellow),
						directionScle, waterHeight, waterSpeed, waterAlpha,
						imageURl);
				} finally {
					// The timer thread is cancelled whether showDamBurst returns or throws.
					tm.cancel();
				}
			}
		}, 1);
	}

	/**
	 * Calling this with no dam present does nothing.
	 */
	public void cleanDamBurst() {
		if (dam != null) {
			dam.cleanLayer();
			dam = null;
		}
	}

	/**
	 * 切换绘制状态
	 */
	public void drawRadarLine() {
		// Ends any shape currently being drawn, then installs a radar line builder that works on
		// the temporary vector layer.
		this.earthApplet.getVectorGraphOption().endDrawShape();
		this.earthApplet.getVectorGraphOption().setShapeBuilder(
				new RadarLineBuilder(this.earthApplet.getCommonOption().getEW(),
						this.earthApplet.getVectorGraphOption()
								.getTempVectorGraphLayer()));
		// The builder's shape is added to the temporary layer before arming, so it is visible
		// while it is drawn.
		this.earthApplet
				.getVectorGraphOption()
				.getTempVectorGraphLayer()
				.addRenderable(
						this.earthApplet.getVectorGraphOption()
								.getShapeBuilder().getShape());
		this.earthApplet.getVectorGraphOption().getShapeBuilder()
				.setArmed(true);
	}

	/**
	 * 结束绘制状态
	 */
	public void clearRadarLine() {
		// Ends drawing without removing shapes already in the temporary layer.
		this.earthApplet.getVectorGraphOption().endDrawShape();
	}

	/**
	 * @param earthApplet
	 */
	public void setEarthApplet(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	/**
	 * 
	 * @return earthApplet
	 */
	public EarthApplet getEarthApplet() {
		return earthApplet;
	}
}
