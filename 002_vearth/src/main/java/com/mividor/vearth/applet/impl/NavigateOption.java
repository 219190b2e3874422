/*
 * Drives moving-icon navigation tracks. Each NaviTrack moves one icon from a start point at a
 * given speed and is stored by id in a static map shared by every instance. Starting a track first
 * pauses a moving track; it then either resumes a paused track with the same id or creates a new
 * one, optionally draws it as a polyline, and starts it. Stop, pause and resume find tracks in
 * that map by state or id, and stopping also clears the path layer recorded for the track's id.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.navi.NaviTrack;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Polyline;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 3d导航轨迹跟踪实现类
 * 
 */
public class NavigateOption {
	private EarthApplet earthApplet;
	/**
	 * The most recently resolved path layer; getPathLayer overwrites it on every call.
	 */
	private RenderableLayer pathLineLayer;
	
	// 保存所有导航信息和路线，id作为键值
	private static Map<String,NaviTrack> trackMap = new HashMap<String,NaviTrack>();
	// 保存显示路线所在的图层名，id作为键值
	private static Map<String,String> pathLayerNames = new HashMap<String,String>();
	// 默认飞机图片
	private static final String DEFAULT_PLANE_IMAGE = "image/plane.png";
	
	public NavigateOption(EarthApplet earthApplet){
		this.earthApplet = earthApplet;
	}
	
	/**
	 * 开始导航
	 * 
	 * @param id路线/导航id
	 * @param layerName图层名 
	 * @param icon 运动的图标对象
	 * @param iconUrl 建议采用png格式
	 * @param startLatitude起点纬度
	 * @param startLongitude起点经度
	 * @param speed 速度，单位：km/h
	 * @param lineStyle 如solidLine为实线，dashedLine为虚线
	 * @param color颜色
	 * @param lineWidth 线宽，默认2.0
	 * @param showPaht 是否显示路线 ，false为不显示
	 * @param callback
	 */
	public void startNavigate(String id, String layerName, String icon, String iconUrl,
			double startLatitude, double startLongitude, double speed, String lineStyle,
			Object color, double lineWidth, boolean showPaht, String callback) {
		// Runs id, layerName and icon through the null-check utility before anything else.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id, layerName, icon});
		
		// 判断图标,当值无效时，采用默认移动物体图标
		if (iconUrl==null || "".equals(iconUrl.trim())) {
			iconUrl = DEFAULT_PLANE_IMAGE;
		}
		// A non-http icon path that is not an existing local file is treated as relative to the
		// applet's code base, with one leading slash dropped: "/img/car.png" becomes the code base
		// followed by "img/car.png".
		if (!iconUrl.toLowerCase().startsWith("http")) {
			File f = new File(iconUrl);
			if (!f.exists()) {
				iconUrl = earthApplet.getCodeBase()
						+ (iconUrl.startsWith("/") ? iconUrl.substring(1)
								: iconUrl);
			}
		}
		
		System.out.println(iconUrl);
		// 若当前正在运动，则不再执行开始导航请求
		if (trackMap.get(id)!=null && trackMap.get(id).getNavistate().equals(NaviTrack.NaviState.MOVING)) {

		}else if (trackMap.get(id)==null || trackMap.get(id).getNavistate().equals(
				NaviTrack.NaviState.PAUSING)) {
			// 暂停其他线路
			for (String key : trackMap.keySet()) {
				// Before this id starts or resumes, the first moving track found is paused. A
				// request for an id that is already moving does nothing at all.
				if (trackMap.get(key)!=null&& trackMap.get(key).getNavistate().equals(
						NaviTrack.NaviState.MOVING)) {
					trackMap.get(key).pauseNavigate();
					break; // 正常状态，最多只有一个
				}
			}
			
			if (trackMap.get(id)!=null && trackMap.get(id).getNavistate().equals(
					NaviTrack.NaviState.PAUSING)) {
				trackMap.get(id).resumeNavigate();
			}else {
					// Speed arrives in km/h and is divided by 3600 to give km per second; for
					// example, 72 km/h becomes 0.02.
					NaviTrack naviThread = new NaviTrack(this, id, layerName, earthApplet,
							icon, startLatitude, startLongitude, speed
									/ (3600.0), iconUrl, callback);

					// The layer name is recorded only when a path is drawn, and stopNavigate
					// relies on that record to decide whether to remove a layer. A NaN line width
					// falls back to 2.0.
					if (showPaht) {
						createPolylineTrackRepresentation(id, layerName, naviThread, lineStyle,
								color, Double.isNaN(lineWidth)? 2.0 : lineWidth);
						pathLayerNames.put(id, layerName);
					}

					naviThread.startNavi();
					// The track is stored only after it has started. The layer action flag is
					// switched off here and switched back on in stopNavigate.
					trackMap.put(id, naviThread);
					earthApplet.getLayerOption().setLayerAction("CROSSLAYERNAME", false);
			}
		}

	}

	/**
	 * 停止导航
	 * @param id传入id停止导航
	 */
	public void stopNavigate(String id) {
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
				
		// Stops the track with this id, moving or paused (an id that names no track stops the
		// moving one), and removes the path layer that track was drawn on.
		for (String key : trackMap.keySet()) {
			if (trackMap.get(key)==null || !key.equals(id) && (trackMap.containsKey(id)
					|| !trackMap.get(key).getNavistate().equals(NaviTrack.NaviState.MOVING))) {
				continue;
			}
			// The key set is changed by the removal, and the break straight after it keeps the
			// loop from going on over the altered map.
			trackMap.get(key).stopNavigate();
			trackMap.remove(key);
			
			// 若正在显示路线，则一起移除路线图层
			String pathLayerName = pathLayerNames.remove(key);
			if (pathLayerName != null) {
				// Clears the polylines before the layer is dropped by name.
				RenderableLayer layer = getPathLayer(pathLayerName);
				layer.removeAllRenderables();
				earthApplet.getLayerOption().removeLayerByName(pathLayerName);
			}
			earthApplet.getLayerOption().setLayerAction("CROSSLAYERNAME", true);
			break;
		}
	}
	
	/**
	 * 暂停
	 */
	public void pauseNavigate() {
		// Pauses only the first moving track found; no id is used to choose it.
		for (String key : trackMap.keySet()) {
			if (trackMap.get(key)!=null && trackMap.get(key).getNavistate().equals(
					NaviTrack.NaviState.MOVING)) {
				trackMap.get(key).pauseNavigate();
				break;
			}
		}
	}
	
	/**
	 * 继续
	 */
	public void resumeNavigate() {
		// Resumes the first paused track in map order; if several are paused, which one resumes
		// depends on HashMap iteration order.
		for (String key : trackMap.keySet()) {
			if (trackMap.get(key)!=null &&
					trackMap.get(key).getNavistate().equals(NaviTrack.NaviState.PAUSING)) {
				trackMap.get(key).resumeNavigate();
				break;// 在正常情况下，只有一个线路是处于暂停状态
			}
		}
	}

	/**
	 * 创建路径
	 * 以实线或虚线方式画路径
	 */
	private void createPolylineTrackRepresentation(String id, String layerName,
			NaviTrack pathNavigate, String lineStyle,Object color,
			double lineWidth) {
		// The polyline is built from the track itself, so it draws whatever positions the
		// NaviTrack supplies, and it follows terrain.
		Polyline polyline = new Polyline(pathNavigate);
		polyline.setFollowTerrain(true);
		polyline.setPathType(2);
		polyline.setLineWidth(lineWidth);
		polyline.setValue("pathid", id);// 便于移除图层

		// 获取颜色值
		java.awt.Color c = earthApplet.getCommonOption().parseColor(color, Color.RED);
		polyline.setColor(c);
		// The dashed style sets a stipple factor and pattern; any other style, such as solidLine,
		// leaves the line solid.
		if (lineStyle.equalsIgnoreCase("dashedLine")) {
			polyline.setStippleFactor(5);
			polyline.setStipplePattern((short) 0xAAAA);
		}

		pathLineLayer = getPathLayer(layerName);
		pathLineLayer.addRenderable(polyline);
		// Adds the layer to the model unless it is already there.
		if (!earthApplet.getEwd().getModel().getLayers().contains(pathLineLayer))
			earthApplet.getEwd().getModel().getLayers().add(pathLineLayer);
		if (earthApplet != null)
			earthApplet.getEwd().redraw();
	}
	
	/**
	 * 查询或生成新图层
	 * 
	 * @param layerName
	 * @return
	 */
	private RenderableLayer getPathLayer(String layerName) {
		// An empty name always yields a new layer called "pathLayer". A named layer is reused from
		// the layer list and cast to RenderableLayer; otherwise a new one is made. This method
		// does not add it to the model; createPolylineTrackRepresentation does that.
		if (layerName == null || "".equalsIgnoreCase(layerName)) {
			pathLineLayer = new RenderableLayer();
			pathLineLayer.setName("pathLayer");
		} else {
			pathLineLayer = (RenderableLayer) earthApplet.getLayerOption()
					.getLayerByName(layerName);
			if (pathLineLayer == null) {
				pathLineLayer = new RenderableLayer();
				pathLineLayer.setName(layerName);
			}
		}
		return pathLineLayer;
	}
	
	/**
	 * 通过id移除路线，一般随图层移除而移除
	 * 
	 * @param id
	 * @param layerName
	 */
	public void removePath(String id, String layerName) {
		// With an empty id, every renderable on the layer is removed. Otherwise only the first
		// polyline whose "pathid" value equals the id is removed.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{layerName});
		
		RenderableLayer layer = getPathLayer(layerName);
		if (id == null || "".equals(id)) {
			layer.removeAllRenderables();
		} else {// 识别并移除
			
			// The double cast lets the renderables be iterated as Polylines; a renderable of
			// another type throws ClassCastException here.
			for (Polyline polyline : (Iterable<Polyline>) (Iterable) layer.getRenderables()) {
				if (polyline.getValue("pathid").equals(id)) {
					layer.removeRenderable(polyline);
					break;
				}
			}
		}
	}
}
