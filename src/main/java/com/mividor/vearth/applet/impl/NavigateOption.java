/*
 * Starts, pauses, resumes, stops and clears moving-icon animations on a World Wind globe: path
 * cruises, model plane flights, plane animators and car animations, each keyed by a caller-chosen
 * identifier. Each kind of track lives in its own static map, so every instance shares the same
 * tracks, while the applet and the path layer field belong to one instance. A start call builds
 * the track, optionally draws its route as a Polyline in a named RenderableLayer, starts it and
 * stores it; later calls look the track up by identifier and delegate to it. For plane and car
 * tracks, starting an identifier already in the map does nothing, so the entry must be cleared
 * first.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.navigation.max.car.CarMoveTrack;
import com.mividor.vearth.navigation.max.planeanimator.PlaneAnimatorTrack;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.navi.NaviPlaneTrack;
import com.mividor.vearth.util.navi.NaviTrack;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Polyline;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NavigateOption {

	/**
	 * Used when no icon is given; the plane and car starters prefix it with the applet code base
	 * when no local file of that path exists.
	 */
	private static final String DEFAULT_PLANE_IMAGE = "image/plane.png";

	private EarthApplet earthApplet;

	/**
	 * Holds the path cruises started by startNavigate; startNavigate pauses the first moving one
	 * it finds before resuming or starting another.
	 */
	private static Map<String, NaviTrack> trackMap = new HashMap<String, NaviTrack>();
	
	private static Map<String, NaviPlaneTrack> planeTrackMap = new HashMap<String, NaviPlaneTrack>();
	
	private static Map<String, CarMoveTrack> carTrackMap = new HashMap<String, CarMoveTrack>();
	
	private static Map<String, PlaneAnimatorTrack> planeAnimatorTrackMap = new HashMap<String, PlaneAnimatorTrack>();
	

	/**
	 * Holds the last layer returned by getPathLayer; each call overwrites it.
	 */
	private RenderableLayer pathLineLayer;

	public NavigateOption(EarthApplet earthApplet) {
		super();
		this.earthApplet = earthApplet;
	}

	/**
	 * 路径巡航
	 * 
	 * @param identifier
	 * @param layer
	 * @param path
	 * @param imageFile
	 * @param speed
	 *            飞机飞行速度
	 * @param roll
	 * @param radius
	 * @param pathStyle
	 *            飞行路线显示类型
	 * @param pathColor
	 *            飞行路线颜色
	 * @param pathWidth
	 *            飞行路线宽度
	 * @param pathMake
	 *            飞行路径显示标识
	 */
	public void startNavigate(String identifier, String layer, String path, String imageFile, double speed,
			double roll, double radius, String pathStyle, Object pathColor, double pathWidth, boolean pathMake,
			String ellipseSpeed) {
		// identifier, layer and path must all be given.
		ArgumentsCheckUtil.checkIsNullPointException(identifier, layer, path);
		if (imageFile == null || "".equals(imageFile.trim())) {
			imageFile = DEFAULT_PLANE_IMAGE;
		}
		// The icon goes to MarkOption.addImgMark, which resolves it against the code base itself.

		System.out.println(imageFile);

		// A track already moving under this identifier is left as it is.
		if (trackMap.get(identifier) != null && trackMap.get(identifier).getNavistate().equals(NaviTrack.NaviState.MOVING))
			return;
		// Only an unknown identifier or a paused track gets past here; a known track in any other
		// state makes the call do nothing.
		if (trackMap.get(identifier) == null || trackMap.get(identifier).getNavistate().equals(NaviTrack.NaviState.PAUSING)) {
			// Pauses the first moving track found, so that only the track about to resume or start
			// is moving; the break stops after one, and HashMap order decides which if several
			// match.
			for (String id : trackMap.keySet()) {
				if (trackMap.get(id) != null)
					if (trackMap.get(id).getNavistate().equals(NaviTrack.NaviState.MOVING)) {
						trackMap.get(id).pauseNavigate();
						break;
					}
			}
			if (trackMap.get(identifier) != null && trackMap.get(identifier).getNavistate().equals(NaviTrack.NaviState.PAUSING)) {
				trackMap.get(identifier).resumeNavigate();
				return;
			}
			// The radius is divided by 3600 before it reaches the track, e.g. 7200 becomes 2.0.
			NaviTrack track = new NaviTrack(this, identifier, layer, earthApplet, path, speed, roll, radius / 3600,
					imageFile, ellipseSpeed);
			// A NaN width falls back to 2, while a value such as 3.5 is kept.
			if (pathMake)
				createPolylineTrackRepresentation(identifier, layer, track, pathStyle, pathColor,
						Double.isNaN(pathWidth) ? 2 : pathWidth);
			track.startNavi();
			trackMap.put(identifier, track);
			// Cruises and plane animators switch the CrossLayer action off, while stopNavigate,
			// model flights and car animations switch it on.
			earthApplet.getLayerOption().setLayerAction("CrossLayer", false);
		}
	}

	public void stopNavigate(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		// The track with this identifier is stopped, moving or paused. An identifier that names
		// no track stops the moving one.
		for (String id : trackMap.keySet()) {
			if (trackMap.get(id) != null)
				if (id.equals(identifier) || !trackMap.containsKey(identifier)
						&& trackMap.get(id).getNavistate().equals(NaviTrack.NaviState.MOVING)) {
					trackMap.get(id).stopNavigate();
					String layer = trackMap.get(id).getPathLayer();
					// Removing an entry while iterating keySet works only because the loop breaks
					// right after; another next() on the iterator would throw
					// ConcurrentModificationException.
					trackMap.remove(id);
					// The layer is looked up by the name the track kept; the lookup builds a new,
					// empty layer when no layer of that name exists.
					RenderableLayer rLayer = getPathLayer(layer);
					if (rLayer != null) {
						rLayer.removeAllRenderables();
						earthApplet.getLayerOption().removeLayerByName(layer);
					}
					earthApplet.getLayerOption().setLayerAction("CrossLayer", true);
					break;
				}
		}

	}

	public void pauseNavigate() {
		// Pauses only the first moving track found, in HashMap order.
		for (String id : trackMap.keySet()) {
			if (trackMap.get(id) != null)
				if (trackMap.get(id).getNavistate().equals(NaviTrack.NaviState.MOVING)) {
					trackMap.get(id).pauseNavigate();
					break;
				}
		}
	}

	public void resumeNavigate() {
		// Resumes only the first paused track found, in HashMap order, and pauses nothing else.
		for (String id : trackMap.keySet()) {
			if (trackMap.get(id) != null)
				if (trackMap.get(id).getNavistate().equals(NaviTrack.NaviState.PAUSING)) {
					trackMap.get(id).resumeNavigate();
					break;
				}
		}
	}

	/**
	 * 根据轨迹生成轨迹表现图形
	 * 
	 * @param identifier
	 *            轨迹标识
	 * @param layer
	 *            图形所属图层
	 * @param track
	 *            轨迹
	 * @param lineStyle
	 *            轨迹样式
	 * @param lineColor
	 *            轨迹颜色
	 * @param lineWidth
	 *            轨迹线宽
	 */
	private void createPolylineTrackRepresentation(String identifier, String layer, Iterable<Position> track,
			String lineStyle, Object lineColor, double lineWidth) {
		// The track's positions, read through its Iterable, become the route vertices.
		Polyline polyline = new Polyline(track);
		polyline.setFollowTerrain(true);
		polyline.setPathType(2);
		polyline.setLineWidth(lineWidth);
		// Tags the line with the track identifier so that removePath can find it later.
		polyline.setValue("pathid", identifier);
		polyline.setColor(earthApplet.getCommonOption().parseColor(lineColor, Color.RED));

		// lineStyle must not be null here, or equalsIgnoreCase throws NullPointerException; any
		// other style name keeps the Polyline's default stipple factor.
		if (lineStyle.equalsIgnoreCase("dashedLine")) {
			polyline.setStippleFactor(5);
		} else if (lineStyle.equalsIgnoreCase("solidLine")) {
			polyline.setStippleFactor(0);
		}

		// The pattern is set for every style, so the factor chosen above decides between dashed
		// (5) and solid (0).
		polyline.setStipplePattern((short) 0xAAAA);

		// getPathLayer can return a new layer that is not yet in the model, which is why the model
		// is checked below.
		pathLineLayer = getPathLayer(layer);
		pathLineLayer.addRenderable(polyline);

		// Adds the layer to the model unless it is already there.
		if (!earthApplet.getEwd().getModel().getLayers().contains(pathLineLayer))
			earthApplet.getEwd().getModel().getLayers().add(pathLineLayer);

		if (earthApplet != null)
			earthApplet.getEwd().redraw();

	}

	private RenderableLayer getPathLayer(String layer) {
		// A null or empty name yields a new layer named "pathLayer" on every call and never one
		// already in the model.
		if (layer == null || "".equalsIgnoreCase(layer)) {
			pathLineLayer = new RenderableLayer();
			pathLineLayer.setName("pathLayer");
		} else {
			// A layer of that name that is not a RenderableLayer makes this cast throw; a missing
			// one is replaced by a new layer with that name, which is not added to the model here.
			pathLineLayer = (RenderableLayer) earthApplet.getLayerOption().getLayerByName(layer);
			if (pathLineLayer == null) {
				pathLineLayer = new RenderableLayer();
				pathLineLayer.setName(layer);
			}
		}
		// Never returns null.
		return pathLineLayer;
	}

	public void removePath(String identifier, String layer) {
		ArgumentsCheckUtil.checkIsNullPointException(layer);
		RenderableLayer rLayer = getPathLayer(layer);
		// A null or empty identifier clears every renderable in the layer.
		if (identifier == null || "".equals(identifier)) {
			rLayer.removeAllRenderables();
		} else {
			// The layer must hold only Polylines, each with a pathid value; otherwise the loop
			// throws ClassCastException or NullPointerException.
			Iterable<Polyline> renderables = (Iterable<Polyline>) (Iterable) rLayer.getRenderables();
			for (Polyline polyline : renderables) {
				if (polyline.getValue("pathid").equals(identifier)) {
					// Only the first matching line is removed, and the break ends the iteration as
					// soon as the layer has changed.
					rLayer.removeRenderable(polyline);
					break;
				}
			}
		}
	}

	/**
	 * mpc3d动画
	 * 
	 * @param path
	 *            json飞行路径地址
	 * @param speed
	 *            飞机飞行速度
	 * @param roll
	 * @param planeData
	 *            mpc3d飞机具体属性
	 * @param timeInterval
	 *            图形刷新时间间隔
	 * @param pathStyle
	 * @param pathColor
	 * @param pathWidth
	 * @param pathMake
	 */
	public void startModelNavigate(String identifier, String layer, String path, String imageFile, double speed,
			double roll, String planeData, long timeInterval, String pathStyle, Object pathColor, double pathWidth,
			boolean pathMake, double modeScale, double modeOffsetX, double modeOffsetY, String ellipseSpeed) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier, layer, path);
		// Unlike startNavigate, an identifier already present in any state is ignored until
		// clearPlaneNavigate drops it.
		if (planeTrackMap.containsKey(identifier))
			return;
		if (imageFile == null || "".equals(imageFile.trim())) {
			imageFile = DEFAULT_PLANE_IMAGE;
		}
		// A string starting with http in any case is kept as a URL, and so is a path that exists
		// as a local file; anything else is prefixed with the code base minus one leading slash,
		// e.g. "/image/plane.png" becomes the code base followed by "image/plane.png".
		if (!imageFile.toLowerCase().startsWith("http")) {
			File file = new File(imageFile);
			if (!file.exists()) {
				imageFile = earthApplet.getCodeBase()
						+ (imageFile.startsWith("/") ? imageFile.substring(1) : imageFile);
			}
		}

		// This method pauses no other track.
		NaviPlaneTrack track = new NaviPlaneTrack(identifier, layer, earthApplet, path, speed, roll, planeData,
				timeInterval, imageFile, modeScale, modeOffsetX, modeOffsetY, ellipseSpeed);
		if (pathMake)
			createPolylineTrackRepresentation(identifier, layer, track, pathStyle, pathColor,
					Double.isNaN(pathWidth) ? 2 : pathWidth);
		track.startNavi();
		planeTrackMap.put(identifier, track);
		earthApplet.getLayerOption().setLayerAction("CrossLayer", true);
	}

	public void pausePlaneNavigate(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);
		// Both plane maps are checked, so one identifier can drive a model flight and a plane
		// animator together; an unknown identifier does nothing.
		if (planeTrackMap.get(identifier) != null) {
			planeTrackMap.get(identifier).pausePlaneNavigate();
		}
		// The same controls drive a plane animator started by playPlaneAnimator.
		if (planeAnimatorTrackMap.get(identifier) != null)
			planeAnimatorTrackMap.get(identifier).pausePlaneNavigate();
	}

	public void resumePlaneNavigate(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (planeTrackMap.get(identifier) != null) {
			planeTrackMap.get(identifier).resumePlaneNavigate();
		}
		if (planeAnimatorTrackMap.get(identifier) != null)
			planeAnimatorTrackMap.get(identifier).resumePlaneNavigate();
	}

	public void stopPlaneNavigate(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (planeTrackMap.get(identifier) != null) {

			planeTrackMap.get(identifier).stopPlaneNavigate();
		}
		if (planeAnimatorTrackMap.get(identifier) != null)
			planeAnimatorTrackMap.get(identifier).stopPlaneNavigate();
	}

	public void restartPlaneNavigate(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (planeTrackMap.get(identifier) != null)
			planeTrackMap.get(identifier).restartPlaneNavigate();
		if (planeAnimatorTrackMap.get(identifier) != null)
			planeAnimatorTrackMap.get(identifier).restartPlaneNavigate();
	}

	public void clearPlaneNavigate(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (planeTrackMap.get(identifier) != null) {
			// The route and the entry are removed only when the track's clearPlaneNavigate returns
			// true; otherwise the entry stays and still blocks starting that identifier.
			if (planeTrackMap.get(identifier).clearPlaneNavigate()) {
				NaviPlaneTrack track = planeTrackMap.get(identifier);
				this.removePath(track.getId(), track.getPathLayer());
				planeTrackMap.remove(identifier);
				// Asks the JVM for a collection after the track is dropped; the JVM may ignore the
				// request.
				System.gc();
			}
		}
		if (planeAnimatorTrackMap.get(identifier) != null && planeAnimatorTrackMap.get(identifier).clearPlaneNavigate()) {
			// remove returns the track, so its route can still be cleared after the entry is gone.
			PlaneAnimatorTrack track = planeAnimatorTrackMap.remove(identifier);
			this.removePath(track.getId(), track.getPathLayer());
		}
	}
	
	public void playPlaneAnimator(String identifier, String layer, String path,
			String imageFile, double planeSpeed, double roll, String planeData,
			long timeInterval, String pathStyle, Object pathColor,
			double pathWidth, boolean pathMake, double modeScale,
			double modeOffsetX, double modeOffsetY) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier, layer, path);
		if (planeAnimatorTrackMap.containsKey(identifier))
			return;
		if (imageFile == null || "".equals(imageFile.trim())) {
			imageFile = DEFAULT_PLANE_IMAGE;
		}
		if (!imageFile.toLowerCase().startsWith("http")) {
			File file = new File(imageFile);
			if (!file.exists()) {
				imageFile = earthApplet.getCodeBase()+ (imageFile.startsWith("/") ? imageFile.substring(1) : imageFile);
			}
		}

		PlaneAnimatorTrack track = new PlaneAnimatorTrack(identifier, layer, earthApplet, path, planeSpeed, roll, planeData,
				timeInterval, imageFile, modeScale, modeOffsetX, modeOffsetY);
		if (pathMake)
			createPolylineTrackRepresentation(identifier, layer, track, pathStyle, pathColor,
					Double.isNaN(pathWidth) ? 2 : pathWidth);
		track.startNavi();
		planeAnimatorTrackMap.put(identifier, track);
		earthApplet.getLayerOption().setLayerAction("CrossLayer", false);
	}

	public void playCarMoveAnmator(String identifier, String layer,
			String path, String imageFile, double carSpeed,
			double headDirection, double noise, int cameraView,
			long timeInterval, String pathStyle, Object pathColor,
			double pathWidth, boolean pathMake, double modeScaleX,
			double modeScaleY, double modeScaleZ, String ellipseSpeed) {
		// The numeric and boolean arguments passed here autobox to values that are never null.
		ArgumentsCheckUtil.checkIsNullPointException(identifier, layer, path,
				imageFile, carSpeed, carSpeed, headDirection, timeInterval,
				pathStyle, pathColor, pathWidth, pathMake,modeScaleX,modeScaleY,modeScaleZ);
		if (carTrackMap.containsKey(identifier))
			return;
		if (imageFile == null || "".equals(imageFile.trim())) {
			// Car animations also fall back to the plane image.
			imageFile = DEFAULT_PLANE_IMAGE;
		}
		if (!imageFile.toLowerCase().startsWith("http")) {
			File file = new File(imageFile);
			if (!file.exists()) {
				imageFile = earthApplet.getCodeBase()
						+ (imageFile.startsWith("/") ? imageFile.substring(1)
								: imageFile);
			}
		}

		CarMoveTrack track = new CarMoveTrack(identifier, layer, earthApplet,
				path, carSpeed, headDirection, noise, timeInterval, imageFile,
				modeScaleX, modeScaleY, modeScaleZ, ellipseSpeed);
		if (pathMake)
			createPolylineTrackRepresentation(identifier, layer, track,
					pathStyle, pathColor,
					Double.isNaN(pathWidth) ? 2 : pathWidth);
		// A cameraView of 3 selects the third-person camera; any other value, e.g. 0 or 1, selects
		// first person.
		if (cameraView == 3) {
			track.startCarAnimatorByThirdPerson();
		} else {
			track.startCarAnimatorByFirstPerson();
		}
		carTrackMap.put(identifier, track);
		earthApplet.getLayerOption().setLayerAction("CrossLayer", true);
	}
	
	public void pauseCarAnimator(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);
		// The car controls do nothing for an identifier that is not in carTrackMap.
		if (carTrackMap.get(identifier) != null) {
			carTrackMap.get(identifier).pauseCarAnimator();
		}
	}

	public void resumeCarAnimator(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (carTrackMap.get(identifier) != null) {
			carTrackMap.get(identifier).resumeCarAnimator();
		}
	}

	public void stopCarAnimator(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (carTrackMap.get(identifier) != null) {

			carTrackMap.get(identifier).stopCarAnimator();
		}
	}

	public void restartCarAnimator(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (carTrackMap.get(identifier) != null)
			carTrackMap.get(identifier).restartCarAnimator();
	}
	
	public void clearCarAnimator(String identifier) {
		ArgumentsCheckUtil.checkIsNullPointException(identifier);

		if (carTrackMap.get(identifier) != null) {
			// A car track is cleared through its clearPlaneNavigate; as with planes, a false
			// result keeps the entry and its route.
			if (carTrackMap.get(identifier).clearPlaneNavigate()) {
				CarMoveTrack track = carTrackMap.get(identifier);
				this.removePath(track.getId(), track.getPathLayer());
				carTrackMap.remove(identifier);
				System.gc();
			}
		}
	}

}
