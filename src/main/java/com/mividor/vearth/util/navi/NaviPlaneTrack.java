/*
 * Flies a 3D plane model along a route and drives the globe view's camera with it. The constructor
 * parses the route and pitch strings, loads the model layer and takes the orbit view. startNavi
 * pans the camera to the first point, then a background task builds a PlaneAnimator whose segment
 * durations share the total time by segment length. After that, a Swing timer watches elapsed time
 * and queues bank animations at each turn. The timer, the animator and the roll time points are
 * shared state: restart and the loader task clear all three before rebuilding, because
 * checkRollState only builds a timer when none exists.
 */
package com.mividor.vearth.util.navi;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import com.mividor.vearth.navigation.max.MaxRenderableLayer;
import com.mividor.vearth.navigation.max.planeNavi.PlaneAnimator;
import com.mividor.vearth.navigation.max.planeNavi.PlaneRollAnimator;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.animation.ScheduledInterpolator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Timer;

/**
 * @ClassName:NaviPlaneTrack
 * @Description: 飞机巡航航迹控制器
 */
public class NaviPlaneTrack implements Iterable<Position> {
	/** 地球容器 */
	private EarthApplet earthApplet;
	/** 路线点信息集合 */
	private ArrayList<Position> positions;
	/** 角度集合 */
	private Angle[] pitchList;
	/** 视角 */
	private OrbitView orbitView;

	private String backFun;
	/** 导航数据使用的总耗时时间 */
	private long timeLength;

	private String id = null;

	private String pathLayer = null;

	private Timer controlTimer;

	private double initPitch = 0.0D;
	private double initZoom = 0.0D;
	private double initModelScale = 1.0D;
	/**
	 * Fraction of each segment's time, at its start and at its end, that sets roll timing; with
	 * 0.1 and a 10000 ms segment the roll points fall 1000 ms and 9000 ms into it.
	 */
	private double smoothScale = 0.0D;
	private double planeCompassNorthSpan = 0.0D;

	/** 飞机动画 */
	private PlaneAnimator planeAnimator = null;
	/**
	 * Filled by getPerTrackTimeLength and read by setRollTimePointsList, so it must be computed
	 * before roll points are built.
	 */
	private long[] perSegmentTimeLength = null;
	/**
	 * Absolute elapsed-millisecond thresholds; once a roll fires, its slot is set to
	 * Long.MAX_VALUE so it is never fired again.
	 */
	private long[] rollTimePointsList = null;

	/**
	 * Model placement shared with PlaneAnimator and each PlaneRollAnimator; stays null when no
	 * model URL is given.
	 */
	private ModelLocation location = null;

	private String modelURL = null;
	/**
	 * 模型图层
	 */
	private MaxRenderableLayer layer = null;

	/**
	 * @param id
	 *            标识
	 * @param pathLayer
	 *            路径图层名称
	 * @param earthApplet
	 *            地球容器
	 * @param position
	 *            航线信息
	 * @param zoom
	 *            视角
	 * @param pitch
	 *            角度
	 * @param time
	 *            时间
	 * @param backFun
	 *            回调函数
	 */
	public NaviPlaneTrack(String id, String pathLayer, EarthApplet earthApplet, String position,
                          double zoom, double pitch, String angle, long time, String modelURL, double initModelScale,
                          double smoothScale, double planeCompassNorthSpan, String backFun) {
		this.positions = new ArrayList<Position>();
		this.id = id;
		this.pathLayer = pathLayer;
		this.earthApplet = earthApplet;
		this.initModelScale = initModelScale;
		this.smoothScale = smoothScale;
		this.planeCompassNorthSpan = planeCompassNorthSpan;
		this.modelURL = modelURL;
		this.backFun = backFun;
		this.timeLength = time;
		this.initPitch = pitch;
		this.initZoom = zoom;
		// Route points are separated by "|", each as "lat,lon,ele" in degrees and elevation;
		// "30,120,500|31,121,600" gives two positions, and a bad number or fewer than three fields
		// throws here.
		String[] temps = position.split("\\|");
		for (int i = 0; i < temps.length; i++) {
			double lat = Double.parseDouble(temps[i].split(",")[0]);
			double lon = Double.parseDouble(temps[i].split(",")[1]);
			double ele = Double.parseDouble(temps[i].split(",")[2]);

			Position posTemp = new Position(new LatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon)), ele);
			positions.add(posTemp);
		}
		// One pitch in degrees per "|" entry; the count is not checked against the number of
		// positions.
		String[] pitchs = angle.split("\\|");
		this.pitchList = new Angle[pitchs.length];
		for (int i = 0; i < pitchs.length; i++) {
			Angle angleTemp = Angle.fromDegrees(Double.parseDouble(pitchs[i]));
			this.pitchList[i] = angleTemp;
		}

		// Must follow the route parsing, since the model is placed at positions.get(0).
		this.add3dsPlaneModel();

		// Throws ClassCastException if the view is not a BasicOrbitView.
		this.orbitView = (BasicOrbitView) this.earthApplet.getEwd().getView();
	}

	/**
	 * @Title:startNavi
	 * @Description: 启动巡航
	 */
	public void startNavi() {
		Position pos = positions.get(0);
		// Running view animations are stopped first so the pan starts from a still camera.
		orbitView.stopAnimations();
		orbitView.stopMovement();
		orbitView.stopMovementOnCenter();

		((BasicOrbitView) orbitView).addPanToAnimator(
				Position.fromDegrees(pos.latitude.degrees, pos.longitude.degrees), Angle.fromDegrees(0D),
				Angle.fromDegrees(initPitch), initZoom, 7000L, true);
		orbitView.setFieldOfView(Angle.fromDegrees(65D));

		earthApplet.getEwd().redrawNow();

		// The pan lasts 7000 ms, and the task sleeps the same 7000 ms on a WorldWind task thread,
		// so plane animation begins once the camera has arrived.
		NaviPlaneTrack.LoadPlaneAnimator lpa = new NaviPlaneTrack.LoadPlaneAnimator();
		WorldWind.getTaskService().addTask(lpa);
	}

	/**
	 * 
	 * @Title:checkRollState
	 * @Description: 检查飞机是否有翻转动作
	 */
	@SuppressWarnings("static-access")
	private void checkRollState() {
		// Only one roll timer exists at a time; callers null controlTimer first when they want
		// fresh roll points.
		if (this.controlTimer != null)
			return;
		// Roll points depend on perSegmentTimeLength, so this must run after the animator's
		// durations have been computed.
		if (this.rollTimePointsList == null)
			this.setRollTimePointsList();

		// A 1 ms Swing timer, so the listener polls the interpolator on the event thread.
		this.controlTimer = new javax.swing.Timer(1, new ActionListener() {
			PlaneRollAnimator rollAnimator = null;

			public void actionPerformed(ActionEvent e) {
				// The timer stops itself once the interpolator reports the track finished.
				if (((ScheduledInterpolatorEx) NaviPlaneTrack.this.planeAnimator.timeInterpolator).isTrackOverState()) {
					if (NaviPlaneTrack.this.controlTimer != null)
						NaviPlaneTrack.this.controlTimer.stop();
					return;
				}
				// On each tick, every point whose time has passed and that has not fired yet is
				// handled.
				for (int i = 0; i < NaviPlaneTrack.this.rollTimePointsList.length; i++) {
					if (((ScheduledInterpolatorEx) NaviPlaneTrack.this.planeAnimator.timeInterpolator)
							.getElapsedTimeCounter() > rollTimePointsList[i]) {
						int index = ((ScheduledInterpolatorEx) NaviPlaneTrack.this.planeAnimator.timeInterpolator)
								.getCurTrackIndex();
						// s is checked against the smoothScale bands, so it acts as the position
						// within the current segment.
						double s = NaviPlaneTrack.this.planeAnimator.timeInterpolator.nextInterpolant();
						// Mid-segment, the sign compares the previous segment's heading with the
						// current one; near the end, it compares the current with the next. For
						// example, headings 80° then 120° give -1 in both phases, so the plane
						// banks toward -40° and then levels from -40°.
						int rollAngleSign = -1;
						if (s >= NaviPlaneTrack.this.smoothScale && s <= 1 - NaviPlaneTrack.this.smoothScale
								&& index > 0) {
							// 正常航线航向角度
							if (getHeading(index - 1).degrees < getHeading(index).degrees) {
								rollAngleSign = -1;
							} else {
								rollAngleSign = 1;
							}
						} else if (s >= 1.0d - NaviPlaneTrack.this.smoothScale && !isLastPosition(index)) {
							// 到达该点前航向角度
							if (getHeading(index).degrees < getHeading(index + 1).degrees) {
								rollAngleSign = -1;
							} else {
								rollAngleSign = 1;
							}
						}

						// Near a segment's end, a 700 ms animator banks from 0 to ±40°; in the
						// middle band of the next segment, one levels from ±40° back to 0.
						if (rollAngleSign == 1) {
							if (s >= NaviPlaneTrack.this.smoothScale && s <= 1 - NaviPlaneTrack.this.smoothScale) {
								rollAnimator = new PlaneRollAnimator(NaviPlaneTrack.this.location,
										NaviPlaneTrack.this.orbitView, new ScheduledInterpolator(700L),
										Angle.fromDegrees(40.0), Angle.fromDegrees(0.0));
								NaviPlaneTrack.this.orbitView.addAnimator(rollAnimator);
								NaviPlaneTrack.this.earthApplet.getEwd().redraw();
								NaviPlaneTrack.this.rollTimePointsList[i] = 9223372036854775807L;
							}
							if (s >= 1 - NaviPlaneTrack.this.smoothScale) {
								rollAnimator = new PlaneRollAnimator(NaviPlaneTrack.this.location,
										NaviPlaneTrack.this.orbitView, new ScheduledInterpolator(700L),
										Angle.fromDegrees(0.0), Angle.fromDegrees(40.0));
								NaviPlaneTrack.this.orbitView.addAnimator(rollAnimator);
								NaviPlaneTrack.this.earthApplet.getEwd().redraw();
								NaviPlaneTrack.this.rollTimePointsList[i] = 9223372036854775807L;
							}
						}
						if (rollAngleSign == -1) {
							if (s >= NaviPlaneTrack.this.smoothScale && s <= 1 - NaviPlaneTrack.this.smoothScale) {
								rollAnimator = new PlaneRollAnimator(NaviPlaneTrack.this.location,
										NaviPlaneTrack.this.orbitView, new ScheduledInterpolator(700L),
										Angle.fromDegrees(-40.0), Angle.fromDegrees(0.0));
								NaviPlaneTrack.this.orbitView.addAnimator(rollAnimator);
								NaviPlaneTrack.this.earthApplet.getEwd().redraw();
								NaviPlaneTrack.this.rollTimePointsList[i] = 9223372036854775807L;
							}
							if (s >= 1 - NaviPlaneTrack.this.smoothScale) {
								rollAnimator = new PlaneRollAnimator(NaviPlaneTrack.this.location,
										NaviPlaneTrack.this.orbitView, new ScheduledInterpolator(700L),
										Angle.fromDegrees(0.0), Angle.fromDegrees(-40.0));
								NaviPlaneTrack.this.orbitView.addAnimator(rollAnimator);
								NaviPlaneTrack.this.earthApplet.getEwd().redraw();
								NaviPlaneTrack.this.rollTimePointsList[i] = 9223372036854775807L;
							}
						}
					}
				}
			}
		});

		this.controlTimer.start();
	}

	/**
	 * 设置飞机翻转时刻
	 */
	private void setRollTimePointsList() {

		// n segments give 2n-2 points: the end of the first, both edges of each middle segment and
		// the start of the last. Segments of 10000, 20000 and 10000 ms with smoothScale 0.1 give
		// 9000, 12000, 28000 and 31000.
		int perSegmentCount = this.perSegmentTimeLength.length;
		this.rollTimePointsList = new long[perSegmentCount * 2 - 2];
		// A single segment yields an empty array, so no roll ever fires.
		if (this.rollTimePointsList.length == 0)
			return;
		for (int i = 0; i < perSegmentCount; i++) {
			if (i == 0) {
				this.rollTimePointsList[i] = ((long) (this.perSegmentTimeLength[i] * (1 - this.smoothScale)));
			} else if (i == perSegmentCount - 1) {
				this.rollTimePointsList[this.rollTimePointsList.length - 1] = ((long) (this.perSegmentTimeLength[i] * this.smoothScale))
						+ getTotalTime(i);
			} else {
				this.rollTimePointsList[2 * i - 1] = ((long) (this.perSegmentTimeLength[i] * this.smoothScale))
						+ getTotalTime(i);
				this.rollTimePointsList[2 * i] = ((long) (this.perSegmentTimeLength[i] * (1 - this.smoothScale)))
						+ getTotalTime(i);
			}
		}
	}

	/**
	 * Sums the durations of segments before index; index 2 returns segment 0 plus segment 1, and
	 * index 0 or less returns 0.
	 */
	private long getTotalTime(int index) {
		// 获取指定段之前各段所用的总毫秒数
		long totalTime = 0;
		if (index <= 0)
			return totalTime;
		for (int i = (index - 1); i >= 0; i--) {
			totalTime += this.perSegmentTimeLength[i];
		}
		return totalTime;
	}

	/**
	 * Great-circle azimuth of the segment leaving index; the last point reuses the segment
	 * arriving at it, and a lone single point returns zero.
	 */
	private Angle getHeading(int index) {
		if (index < 1 && isLastPosition(index))
			return Angle.ZERO;
		Position p = null;
		Position h = null;
		if (!isLastPosition(index)) {
			// 获取正常的航线点航向角度
			p = this.positions.get(index);
			h = this.positions.get(index + 1);
		} else {
			p = this.positions.get(index - 1);
			h = this.positions.get(index);
		}
		return LatLon.greatCircleAzimuth(p, h);
	}

	private boolean isLastPosition(int index) {
		return index >= this.positions.size() - 1;
	}

	/**
	 * 
	 * @Title:pausePlaneNavigate
	 * @Description: 飞机巡航控制暂停
	 * @return true 成功 false 失败
	 */
	public boolean pausePlaneNavigate() {
		try {
			// Fails with false if the animator is still null, for instance before the loader task
			// has run.
			this.planeAnimator.pause();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @Title:resumePlaneNavigate
	 * @Description: 继续巡航
	 * @return true 成功 false 失败
	 */
	public boolean resumePlaneNavigate() {
		try {
			this.orbitView.addAnimator(this.planeAnimator);
			this.planeAnimator.resume();
			// Restarts the roll timer that stopPlaneNavigate halted, with its fired slots kept.
			if (this.controlTimer != null)
				this.controlTimer.start();
			this.earthApplet.getEwd().redraw();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @Title:stopPlaneNavigate
	 * @Description: 巡航停止
	 * @return true 成功 false 失败
	 */
	public boolean stopPlaneNavigate() {
		try {
			// The animator and roll points are kept, so resumePlaneNavigate can continue from
			// here.
			orbitView.stopAnimations();
			orbitView.stopMovement();
			orbitView.stopMovementOnCenter();
			if (this.controlTimer != null)
				this.controlTimer.stop();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @Title:restartPlaneNavigate
	 * @Description: 重新开始
	 * @return true 成功 false 失败
	 */
	public boolean restartPlaneNavigate() {
		try {
			if (this.controlTimer != null)
				this.controlTimer.stop();
			// Clearing the timer and roll points lets checkRollState rebuild them for the new
			// durations.
			this.controlTimer = null;

			if (this.planeAnimator != null) {
				this.planeAnimator.stop();
				this.earthApplet.getEwd().redraw();
				this.planeAnimator = null;
			}

			this.rollTimePointsList = null;

			// getPerTrackTimeLength refreshes perSegmentTimeLength here, before checkRollState
			// reads it; swapping these calls would leave roll points built from stale or null
			// durations.
			planeAnimator = PlaneAnimator.createPlaneAnimator(this.location, this.orbitView, this.positions,
					this.pitchList, this.getPerTrackTimeLength(), this.smoothScale, this.initModelScale,
					this.initZoom, this.planeCompassNorthSpan);

			this.checkRollState();

			this.orbitView.addAnimator(planeAnimator);
			this.orbitView.setFieldOfView(Angle.fromDegrees(65D));
			this.earthApplet.getEwd().redraw();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @Title:clearPlaneNavigate
	 * @Description: 清除巡航
	 * @return true 成功；false 失败
	 */
	public boolean clearPlaneNavigate() {
		try {
			orbitView.stopAnimations();
			orbitView.stopMovement();
			orbitView.stopMovementOnCenter();
			// The timer is nulled as well as stopped so a later restart builds a new one.
			if (this.controlTimer != null) {
				this.controlTimer.stop();
				this.controlTimer = null;
			}
			// Removes the model layer from the globe's layers; location keeps its last value.
			if (this.layer != null) {
				this.layer.removeAllCache();

				this.layer.setExpiryTime(System.currentTimeMillis());

				this.earthApplet.getEwd().getModel().getLayers().remove(layer);
				layer = null;
			}

			System.gc();

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null for fewer than two points. Otherwise each segment's share of timeLength matches
	 * its share of straight-line Cartesian distance: 1 km and 3 km segments with 8000 ms give 2000
	 * and 6000 ms. Rounding may make the sum differ slightly from timeLength.
	 */
	private long[] getPerTrackTimeLength() {
		if (positions == null || positions.size() <= 1)
			return null;
		int perSegmentCount = this.positions.size() - 1;
		perSegmentTimeLength = new long[perSegmentCount];
		double[] distances = new double[perSegmentCount];
		double totalDistance = 0.0D;
		for (int i = 0; i < distances.length; i++) {
			// 计算每段路段的距离
			double distance = this.earthApplet.getEwd().getModel().getGlobe()
					.computePointFromPosition(positions.get(i))
					.distanceTo3(earthApplet.getEwd().getModel().getGlobe()
							.computePointFromPosition(positions.get(i + 1)));
			distances[i] = (double) distance;
		}
		// 计算总距离
		for (double value : distances) {
			totalDistance += value;
		}
		for (int i = 0; i < perSegmentCount; i++) {
			perSegmentTimeLength[i] = Math.round(distances[i] / totalDistance * this.timeLength);
		}

		return perSegmentTimeLength;
	}

	private void add3dsPlaneModel() {
		// Without a URL, no layer is created and location stays null.
		if (modelURL == null || modelURL.equals(""))
			return;
		try {
			layer = new MaxRenderableLayer();
			location = new ModelLocation(positions.get(0).getLatitude().degrees,
					positions.get(0).getLongitude().degrees, positions.get(0).getElevation(), 0.0, initModelScale,
					initModelScale, initModelScale);
			layer.setLocation(location);
			layer.setFilePath(modelURL);
			layer.setEleType(0);
			this.earthApplet.getEwd().getModel().getLayers().add(layer);
			this.earthApplet.getEwd().redraw();
		} catch (Exception e) {
			Logging.logger().severe(e.getMessage());
		}
	}

	@Override
	public Iterator<Position> iterator() {
		// Walks the parsed route in order; remove is refused.
		return new Iterator<Position>() {
			private Iterator<Position> iter = NaviPlaneTrack.this.positions.iterator();

			public boolean hasNext() {
				return this.iter.hasNext();
			}

			public Position next() {
				return this.iter.next();
			}

			public void remove() {
				throw new UnsupportedOperationException("Remove operation not supported for SARTrack iterator");
			}
		};
	}

	/**
	 * 获取标识
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取路径图层名称
	 */
	public String getPathLayer() {
		return pathLayer;
	}

	/**
	 * @ClassName:NaviPlaneTrack.LoadPlaneAnimator
	 * @Description: 开始巡航，新建线程锁定视角转点
	 */
	private class LoadPlaneAnimator implements Runnable {
		/**
		 * Runs on the WorldWind task thread. It tears down any previous timer and animator so that
		 * checkRollState starts from fresh roll points.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(7000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (NaviPlaneTrack.this.controlTimer != null) {
				NaviPlaneTrack.this.controlTimer.stop();
				NaviPlaneTrack.this.controlTimer = null;
			}
			NaviPlaneTrack.this.rollTimePointsList = null;
			if (NaviPlaneTrack.this.planeAnimator != null) {
				NaviPlaneTrack.this.planeAnimator.stop();
				NaviPlaneTrack.this.earthApplet.getEwd().redraw();
				NaviPlaneTrack.this.planeAnimator = null;
			}
			// The durations are recomputed in this call before checkRollState below reads them.
			NaviPlaneTrack.this.planeAnimator = PlaneAnimator.createPlaneAnimator(NaviPlaneTrack.this.location,
					NaviPlaneTrack.this.orbitView, NaviPlaneTrack.this.positions, NaviPlaneTrack.this.pitchList,
					NaviPlaneTrack.this.getPerTrackTimeLength(), NaviPlaneTrack.this.smoothScale,
					NaviPlaneTrack.this.initModelScale, NaviPlaneTrack.this.initZoom,
					NaviPlaneTrack.this.planeCompassNorthSpan);

			NaviPlaneTrack.this.orbitView.addAnimator(NaviPlaneTrack.this.planeAnimator);
			NaviPlaneTrack.this.earthApplet.getEwd().redraw();
			NaviPlaneTrack.this.checkRollState();
		}
	}

}
