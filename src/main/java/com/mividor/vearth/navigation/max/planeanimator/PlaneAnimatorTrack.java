/*
 * Parses a track of points and per-point pitch angles from pipe-separated text, places a 3D plane
 * model at the first point and flies it along the track on the globe's orbit view. startNavi pans
 * the view to the start, then a background task waits for the pan, builds a PlaneAnimator whose
 * per-segment times split the total time by segment length, and starts a Swing timer. The timer
 * polls PlaneAnimator's static time interpolator and, at precomputed moments near segment ends,
 * adds short bank animations to the model. The pause, resume, restart, stop and clear methods all
 * act on the shared planeAnimator, player and layer fields.
 */
package com.mividor.vearth.navigation.max.planeanimator;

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
 * 飞机的模型track
 */
public class PlaneAnimatorTrack implements Iterable<Position> {

	private EarthApplet earthApplet;

	/**
	 * Point order defines the segments: segment i runs from point i to point i + 1.
	 */
	private ArrayList<Position> positions = new ArrayList<Position>();//航迹点序列

	/**
	 * Its length follows the count of values in pitchesText; nothing checks it against the number
	 * of points.
	 */
	private Angle[] pitchList;//航迹各点的俯仰角

	private OrbitView orbitView = null;//地球的view，也就是地球本身

	private String backFun;//这个变量没用啊

	/**
	 * Split across segments in proportion to their length by getPerTrackTimeLength, in the same
	 * units as the interpolator's elapsed counter.
	 */
	private long timeLength = 0;//航迹动画执行时间

	private String id = null;//航迹ID

	private String pathLayer = null;// 航迹所有者标识

	/**
	 * A non-null timer makes checkRollState return at once, so callers set it to null before
	 * rebuilding the roll checks.
	 */
	private Timer player; //播放器

	private double initPitch = 0.0; //初始俯仰角

	private double initZoom = 0.0;//初始缩放等级

	private double initModelScale = 1.0d;//初始模型缩放比例

	/**
	 * Fraction at each end of a segment where banking changes; the interpolant is compared with
	 * smoothScale and 1 - smoothScale.
	 */
	private double smoothScale = 0.0;//平滑比例

	private double planeCompassNorthSpan = 0.0;//飞机夹角

	private PlaneAnimator planeAnimator = null;//飞机animator

	/**
	 * Filled by getPerTrackTimeLength; setRollTimePointsList reads it, so it must be filled first.
	 */
	private long[] perSegmentTimeLength = null;//每段航迹的时间长度

	/**
	 * Elapsed-time thresholds; an entry that has fired is set to Long.MAX_VALUE, so the counter
	 * can never exceed it again.
	 */
	private long[] rollTimePointsList = null;//飞机roll动画点列表

	/**
	 * Stays null when no model URL is given; PlaneAnimator and every PlaneRollAnimator change this
	 * same object.
	 */
	private ModelLocation location = null;//飞机的模型

	private String modelURL = null;//飞机模型句柄

	private MaxRenderableLayer layer = null;//飞机VEMod的Layer

	/**
	 * 构造函数
	 * 
	 * @param id
	 * @param pathLayer
	 * @param positionsText
	 *            航迹点序列
	 * @param initZoom
	 * @param initPitch
	 * @param pitchesText
	 * @param timeLength
	 * @param modelURL
	 * @param initModelScale
	 * @param smoothScale
	 *            平滑比例
	 * @param planeCompassNorthSpan
	 */
	public PlaneAnimatorTrack(String id, String pathLayer,
			EarthApplet earthApplet, String positionsText, double initZoom,
			double initPitch, String pitchesText, long timeLength,
			String modelURL, double initModelScale, double smoothScale,
			double planeCompassNorthSpan) {
		this.id = id;
		this.pathLayer = pathLayer;
		this.earthApplet = earthApplet;
		this.initModelScale = initModelScale;
		this.smoothScale = smoothScale;
		this.planeCompassNorthSpan = planeCompassNorthSpan;
		this.modelURL = modelURL;
		this.backFun = backFun;
		this.timeLength = timeLength;
		this.initPitch = initPitch;
		this.initZoom = initZoom;

		// 构造航迹点序列
		String[] ss = positionsText.split("\\|");
		// Each entry is "lat,lon,alt" in degrees and elevation, e.g. "30,120,1000|31,121,1200"
		// gives two points; a malformed entry throws and the constructor fails.
		for (int i = 0; i < ss.length; i++) {
			double lat = Double.parseDouble(ss[i].split(",")[0]);
			double lon = Double.parseDouble(ss[i].split(",")[1]);
			double alt = Double.parseDouble(ss[i].split(",")[2]);
			Position position = new Position(new LatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon)), alt);
			positions.add(position);
		}

		// 初始化航迹俯仰角
		String[] ss1 = pitchesText.split("\\|");
		// One pitch per pipe-separated value, in degrees.
		pitchList = new Angle[ss1.length];
		for (int i = 0; i < ss1.length; i++) {
			pitchList[i] = Angle.fromDegrees(Double.parseDouble(ss1[i]));
		}
		

		// Runs after the points are parsed, because the model is placed at the first point.
		add3dsPlaneModel();
		// The cast requires a BasicOrbitView; startNavi relies on it for addPanToAnimator.
		this.orbitView = (BasicOrbitView)this.earthApplet.getEwd().getView();

	}

	/**
	 * 开始动画执行
	 */
	public void startNavi() {

		// An empty track makes this get throw.
		Position pos = positions.get(0);
		// 清除合理地球上所有事情
		orbitView.stopAnimations();
		orbitView.stopMovement();
		orbitView.stopMovementOnCenter();

		// 把地球移动到航迹的起始位置
		((BasicOrbitView) orbitView).addPanToAnimator(
				Position.fromDegrees(pos.latitude.degrees, pos.longitude.degrees),
				Angle.fromDegrees(0.0), Angle.fromDegrees(initPitch), initZoom,
				7000, true);
		// Redraws immediately so the 7000 ms pan starts without waiting for another frame.
		earthApplet.getEwd().redrawNow();

		// 启动单起程序，飞机Animator开始导航，并显示模型
		LoadPlaneAnimator loadPlaneAnimator = new LoadPlaneAnimator();
		// Runs on the task service so the 7000 ms wait in LoadPlaneAnimator does not block the
		// caller.
		WorldWind.getTaskService().addTask(loadPlaneAnimator);

	}

	// 单起线程，用来生产飞机Animator，并开始 Roll的监测函数
	private class LoadPlaneAnimator implements Runnable {
		@Override
		public void run() {
			// 地球移动到航迹起始点
			try {
				// Matches the 7000 ms pan in startNavi, so flight starts once the view reaches the
				// first point; an interruption is printed and the task carries on.
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 清除已有的航迹，并把计算的航迹加载到内存里
			if (planeAnimator != null) {
				// Stops any earlier animator before it is replaced, so two animators never move
				// the model at once.
				planeAnimator.stop();
				earthApplet.getEwd().redraw();
				planeAnimator = null;
			}
			// 飞机导航Animator，并添加到地球内部
			planeAnimator = PlaneAnimator.createPlaneAnimator(location,
					orbitView, positions, pitchList, getPerTrackTimeLength(),
					smoothScale, initModelScale, initZoom,
					planeCompassNorthSpan);
			((OrbitView) orbitView).addAnimator(planeAnimator);
			earthApplet.getEwd().redraw();

			// 飞机Roll函数的检测
			if (player != null) {
				player.stop();
				player = null;
			}
			// Clearing both the timer and the thresholds makes checkRollState rebuild them from
			// the segment times getPerTrackTimeLength just filled.
			rollTimePointsList = null;
			checkRollState();

		}
	}

	/**
	 * 飞机专门的角度的检测追踪线程
	 */
	private void checkRollState() {
		if (player != null) {
			return;
		}

		// 设置航迹的长度和条数
		if (rollTimePointsList == null) {
			setRollTimePointsList();
		}

		// 根据动画的时间间隔，计时器每隔.001秒钟监听一次
		player = new Timer(1, new ActionListener() {

			// Holds the most recently added roll animator; each trigger replaces it.
			private PlaneRollAnimator animator = null;

			public void actionPerformed(ActionEvent e) {
				// The interpolator is static on PlaneAnimator; once it reports the track finished,
				// the timer stops itself.
				if (((ScheduledInterpolatorEx) PlaneAnimator.timeInterpolator).isTrackOverState())
				{
					if(player != null)
						player.stop(); //跑完了。
					return; //跳出
				}
					
					
				for (int i = 0; i < rollTimePointsList.length; i++) {
					if (((ScheduledInterpolatorEx) PlaneAnimator.timeInterpolator)
							.getElapsedTimeCounter() > rollTimePointsList[i]) {
						int curTrackIndex = ((ScheduledInterpolatorEx) PlaneAnimator.timeInterpolator)
								.getCurTrackIndex();
						// cur is compared with smoothScale and 1 - smoothScale to tell the middle
						// band from the end band of the current segment.
						double cur = PlaneAnimator.timeInterpolator.nextInterpolant();
						// Stays -1 when neither band applies, so such a trigger is handled like a
						// -1 heading change.
						int status = -1;// 向右是正职，向左是负值
						// In the middle band the previous and current segment headings are
						// compared; segment 0 has no previous one and is skipped here.
						if (cur >= smoothScale
								&& cur <= (1.0 - smoothScale)
								&& curTrackIndex > 0) {
							double angleBefore = getHeading(curTrackIndex - 1).degrees;
							double angleAfter = getHeading(curTrackIndex).degrees;
							// Example: headings of 80 and 120 degrees give -1; 120 then 80 gives
							// 1.
							status = angleBefore < angleAfter ? -1 : 1;
						} else if (cur >= (1.0 - smoothScale)
								&& !isLastPosition(curTrackIndex)) {
							// In the end band the current and next segment headings are compared,
							// unless this is the last point.
							double angleBefore = getHeading(curTrackIndex).degrees;
							double angleAfter = getHeading(curTrackIndex + 1).degrees;
							status = angleBefore < angleAfter ? -1 : 1;
						}
						// For 1, the middle band levels out from 40 to 0 degrees and the end band
						// banks from 0 to 40, each over 700 ms; -1 mirrors this with -40.
						if (status == 1) {
							if (cur >= smoothScale && cur <= (1.0 - smoothScale)) {
								this.animator = new PlaneRollAnimator(
										location,
										orbitView,
										new ScheduledInterpolator(700),
										Angle.fromDegrees(40),
										Angle.ZERO);
								orbitView.addAnimator(this.animator);
								earthApplet.getEwd().redraw();
								// Retires this threshold so the same bank is not added on every
								// later tick.
								rollTimePointsList[i] = Long.MAX_VALUE;
							}
							if (cur >= (1.0 - smoothScale)) {
								this.animator = new PlaneRollAnimator(
										location,
										orbitView,
										new ScheduledInterpolator(700),
										Angle.ZERO,
										Angle.fromDegrees(40));
								orbitView.addAnimator(this.animator);
								earthApplet.getEwd().redraw();
								rollTimePointsList[i] = Long.MAX_VALUE;
							}
						}
						if (status == -1) {
							if (cur >= smoothScale
									&& cur <= (1.0 - smoothScale)) {
								this.animator = new PlaneRollAnimator(
										location,
										orbitView,
										new ScheduledInterpolator(700),
										Angle.fromDegrees(-40),
										Angle.ZERO);
								orbitView.addAnimator(this.animator);
								earthApplet.getEwd().redraw();
								rollTimePointsList[i] = Long.MAX_VALUE;
							}
							if (cur >= (1.0 - smoothScale)) {
								this.animator = new PlaneRollAnimator(
										location,
										orbitView,
										new ScheduledInterpolator(700),
										Angle.ZERO,
										Angle.fromDegrees(-40));
								orbitView.addAnimator(this.animator);
								earthApplet.getEwd().redraw();
								rollTimePointsList[i] = Long.MAX_VALUE;
							}
						}
					}
				}
			}
		});
		player.start();
	}

	/**
	 * 初始化当前航迹的每次roll动画开始时间点
	 */
	private void setRollTimePointsList() {
		// Gives 2*size-2 thresholds: the first segment has only an end point, the last only a
		// start, middle segments both. Segments 10000, 20000, 10000 with smoothScale 0.1 give
		// 9000, 12000, 28000, 31000.
		int size = perSegmentTimeLength.length;
		rollTimePointsList = new long[size * 2 - 2];
		// With a single segment the array has length 0 and the loop does nothing.
		for (int i = 0; size > 1 && i < size; i++) {
			if (i == 0) {
				rollTimePointsList[i] = (long) (perSegmentTimeLength[i] * (1.0 - smoothScale));
			} else if (i == size - 1) {
				rollTimePointsList[rollTimePointsList.length - 1] = (long) (perSegmentTimeLength[i] * smoothScale)
						+ getTotalTime(i);
			} else {
				rollTimePointsList[2 * i - 1] = (long) (perSegmentTimeLength[i] * smoothScale)
						+ getTotalTime(i);
				rollTimePointsList[2 * i] = (long) (perSegmentTimeLength[i] * (1.0 - smoothScale))
						+ getTotalTime(i);
			}
		}
	}

	
	/**
	 * 获取当前轨道开始播放的播放计数
	 * 
	 * @param index
	 *            当前航迹在List中的位置
	 * @return totalTime 当前航迹开始播放的序号
	 */
	private long getTotalTime(int index) {
		// Sums the segments before index, giving that segment's start time; e.g. index 2 after
		// 10000 and 20000 gives 30000.
		long count = 0;
		if (index <= 0) {
			return 0;
		}
		for (int i = index - 1; i >= 0; i--) {
			count += perSegmentTimeLength[i];
		}
		return count;
	}

	/**
	 * 根据航迹点序列的索引获取飞机朝向
	 * 
	 * @param index
	 *            飞机轨迹点索引
	 * @return 飞机朝向
	 */
	private Angle getHeading(int index) {
		// A single-point track has no segment to measure, so its heading is 0.
		if (index < 1 && isLastPosition(index)) {// 当点仅为一个时，角度为0
			return Angle.ZERO;
		}
		Position nowPos = null;// 当前航迹点位置
		Position nextPos = null;// 航迹下一个位置
		// The last point reuses the previous segment, so the final heading carries to the end of
		// the track.
		if (!isLastPosition(index)) {
			nowPos = positions.get(index);
			nextPos = positions.get(index + 1);
		} else {
			nowPos = positions.get(index - 1);
			nextPos = positions.get(index);
		}
		// Bearing from north of the great-circle path between the two points.
		return LatLon.greatCircleAzimuth(nowPos, nextPos);
	}

	/**
	 * 判断该点是否是航迹最后一个点
	 * 
	 * @param index
	 *            飞机轨迹点索引
	 * @return true为最后一个,false 不为最后一个
	 */
	private boolean isLastPosition(int index) {
		// Any index at or past the end counts as the last point.
		return index >= (positions.size() - 1);
	}

	/**
	 * 暂停航迹飞行
	 * 
	 * @return true 暂停成功 false 暂停失败
	 */
	public boolean pausePlaneNavigate() {
		// Any exception, such as no animator having been built yet, is reported as false.
		try {
			planeAnimator.pause();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 继续航迹飞行
	 * 
	 * @return true 继续成功 false 继续失败
	 */
	public boolean resumePlaneNavigate() {
		try {
			((OrbitView) orbitView).addAnimator(planeAnimator);
			// The animator is added to the view again before resuming, and a timer stopped by
			// stopPlaneNavigate is started again.
			planeAnimator.resume();
			if (player != null)
				player.start();
			earthApplet.getEwd().redraw();// 刷新视图
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 停止飞行
	 * 
	 * @return true 停止成功 false 停止失败
	 */
	public boolean stopPlaneNavigate() {
		try {
			// 清除合理地球上所有事情
			orbitView.stopAnimations();
			orbitView.stopMovement();
			orbitView.stopMovementOnCenter();
			// The timer is stopped but kept, so resumePlaneNavigate can restart it and
			// checkRollState still returns early.
			if (player != null)
				player.stop();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 重新开始飞行
	 * 
	 * @return true 重新开始成功 false 重新开始失败
	 */
	public boolean restartPlaneNavigate() {
		try {
			// Drops the old animator so the rebuild below begins at the first segment.
			if (planeAnimator != null) {
				planeAnimator.stop();
				earthApplet.getEwd().redraw();
				planeAnimator = null;
			}
			rollTimePointsList = null;
			if (player != null)
				player.stop();
			player = null;
			// setRollTimePointsList reads perSegmentTimeLength, which getPerTrackTimeLength
			// fills below, so the roll checks start after the animator is created.
			planeAnimator = PlaneAnimator.createPlaneAnimator(location,
					orbitView, positions, pitchList, getPerTrackTimeLength(),
					smoothScale, initModelScale, initZoom,
					planeCompassNorthSpan);
			((OrbitView) orbitView).addAnimator(planeAnimator);// 添加入animator列表
			// Runs with player null, so the thresholds are recomputed from the new segment times.
			checkRollState();
			earthApplet.getEwd().redraw();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 清空航迹
	 * 
	 * @return true 清空成功 false 清空失败
	 */
	public boolean clearPlaneNavigate() {
		try {
			// 清除合理地球上所有事情
			orbitView.stopAnimations();
			orbitView.stopMovement();
			orbitView.stopMovementOnCenter();
			if (player != null) {
				player.stop();
				player = null;
			}
			// 清除图层
			if (layer != null) {
				layer.removeAllCache(); // 清除该图层已经加载的所有模型资源
				// Marks the layer expired as of now before removing it from the model.
				layer.setExpiryTime(System.currentTimeMillis());
				earthApplet.getEwd().getModel().getLayers().remove(layer);
				layer = null;
			}
			System.gc();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 获取每段航迹的时间.
	 */
	private long[] getPerTrackTimeLength() {
		// Returns null for zero or one point and leaves perSegmentTimeLength as it was.
		if (positions == null || positions.size() <= 1) {
			return null;
		}
		int segLength = positions.size() - 1;
		perSegmentTimeLength = new long[segLength];
		double[] perDistance = new double[segLength];
		double totalDistance = 0;

		// 路段距离计算
		for (int i = 0; i < segLength; i++) {
			// Straight-line distance between the Cartesian points of consecutive positions, so
			// elevation changes count.
			perDistance[i] = earthApplet
					.getEwd()
					.getModel()
					.getGlobe()
					.computePointFromPosition(positions.get(i))
					.distanceTo3(
							earthApplet.getEwd().getModel().getGlobe()
									.computePointFromPosition(positions.get(i + 1)));
		}
		// 路径总长度计算
		for (double dis : perDistance) {
			totalDistance += dis;
		}
		// 计算各个路段所占的时间
		for (int i = 0; i < segLength; i++) {
			// Example: distances of 1 and 3 km with timeLength 8000 give 2000 and 6000; rounding
			// can make the sum differ slightly from timeLength, and a zero total distance gives
			// NaN, which Math.round turns into 0.
			perSegmentTimeLength[i] = Math.round(perDistance[i] / totalDistance
					* timeLength);
		}

		return perSegmentTimeLength;
	}

	/**
	 * 添加飞机3ds模型
	 */
	private void add3dsPlaneModel() {
		// Without a URL no layer or location is created, and location stays null.
		if (modelURL == null || modelURL.equals("")) {
			return;
		}
		try {
			layer = new MaxRenderableLayer();
			// The model starts at the first track point's latitude, longitude and elevation.
			this.location = new ModelLocation(positions.get(0).getLatitude().degrees,
				positions.get(0).getLongitude().degrees, positions.get(0).getElevation(), 0, 3, 3, 3);
			layer.setLocation(location);
			layer.setFilePath(modelURL);
			earthApplet.getEwd().getModel().getLayers().add(layer);
			earthApplet.getEwd().redraw();
		} catch (Exception e) {
			// A failure is only logged; the track is still built, possibly without a model.
			Logging.logger().severe(e.getMessage());
		}
	}

	/**
	 * Iterates the points in track order; remove is refused, so the track cannot be changed
	 * through it.
	 */
	public Iterator<Position> iterator() {
		return new Iterator<Position>() {
			private Iterator<Position> iter = positions.iterator();

			public boolean hasNext() {
				return this.iter.hasNext();
			}

			public Position next() {
				return this.iter.next();
			}

			public void remove() {
				throw new UnsupportedOperationException(
						"Remove operation not supported for SARTrack iterator");
			}
		};
	}

	public String getId() {
		return id;
	}

	public String getPathLayer() {
		return this.pathLayer;
	}

}
