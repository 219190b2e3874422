/*
 * Simulates a dam-break flood spreading over World Wind terrain and animates it as a
 * semi-transparent surface image. showDamBurst works out the cell spacing, step count, direction
 * angles and colour slopes, then manageShowDam seeds the start cell and starts a java.util.Timer.
 * Each tick advances the flood front held in comparePntHash. A cell whose speed coefficient
 * reaches 1 spreads into its eight neighbours, but only where the ground lies at or below the
 * water level and no dike segment is within one cell. Each new cell is painted by water depth into
 * the shared image. The timer task and cleanLayer lock the same instance, and when the front
 * empties or all steps have run, the timer stops and the flooded bounds may be reported through
 * the applet context.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.SurfaceImage;

import java.applet.Applet;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DamBreak2{

	private WorldWindow ewd;

	private BufferedImage image = null; // 工作集图
	private Sector sector = null; // 图像范围

	private RenderableLayer LAYER; // 工作集
	SurfaceImage imageLayer = null; // 图像

	private final String HEAD = "head";

	/**
	 * Dividing metres by this gives degrees, so 300 m becomes about 0.0027 degrees.
	 */
	private final double unit = 111130;// 每度纬度对应的米数

	// 上下左右角度(方向)
	private Angle leftAngle = null;
	private Angle rightAngle = null;
	private Angle headAngle = null;
	private Angle backAngle = null;
	private Angle leftUpAngle = null;
	private Angle rightUpAngle = null;
	private Angle leftDownAngle = null;
	private Angle rightDownAngle = null;

	/**
	 * Each neighbour's random speed ratio is c * c * Math.random(). That gives ranges of [0,1)
	 * ahead, [0,0.25) on the forward diagonals, [0,0.04) to the sides, [0,0.0004) straight back
	 * and [0,0.0001) on the rear diagonals, so the flood mostly runs forward.
	 */
	private final double head = 1d;
	private final double headLR = head / 2d;
	private final double leftRight = 0.2f;
	private final double back = 0.02f;
	private final double backLR = back / 2d;
	/**
	 * Scales the speed loss per metre of slope, relative to depth, in getVisiblePnt.
	 */
	private final double bar = 0.05f;


	private LatLon startLatLon = null;// 初始点
	private double level = 0f;// 水位

	/**
	 * Number of simulation steps, which is also the half-width and the height of the cell grid.
	 */
	int totleTimes = 0;// 总次数
	private Color highColor = Color.YELLOW; // 颜色
	private Color lowColor = Color.blue; // 颜色
	private int denisty = 0;// 密度
	/**
	 * One cell's spacing as an angle. denistySqr2 is the diagonal spacing in radians, used for the
	 * four diagonal neighbours.
	 */
	private Angle denistyAngle = null;
	private double denistySqr2 = 0;
	private double length = 0d;
	private Angle lengthAngle = null;
	// RGB斜率
	double dr = 0d;
	double dg = 0d;
	double db = 0d;
	private double depth;
	/**
	 * Number of timer ticks the steps are spread across. dynameicNum is the number of steps run in
	 * each tick.
	 */
	private int dynamicTimes = 10; // 波及的速度(次数)
	private int dynameicNum = 0; // 真实的次数

	private double xPixeDegree = 0; // 每个像素所占经度
	private double yPixeDegree = 0; // 每个像素所占纬度

	// 该PolyLine的集合
	ArrayList<ArrayList<LatLon>> dike = new ArrayList<ArrayList<LatLon>>();
	/**
	 * Bounding sectors of the dike polylines, at the same indexes as dike, used as a cheap
	 * pre-test before the segment distance checks.
	 */
	ArrayList<Sector> dikeSector = null;
	private int dikeNum = 0; // 堤坝个数

	// 评估是否在垂直区
	private double eRadius = 0f;

	/**
	 * Active flood front, keyed by the grid key "x,y". Adding a cell with a key that is already
	 * present replaces the older cell.
	 */
	HashMap<String, Pnt> comparePntHash = new HashMap<String, Pnt>();

	List<ColorObj> colorList = new ArrayList<ColorObj>();

	/**
	 * Visited grid of (2 * totleTimes + 1) columns by (totleTimes + 1) rows. Column index is x +
	 * totleTimes, so grid x runs from -totleTimes to totleTimes around the start. A value of 1
	 * marks a cell that is already wet.
	 */
	private byte[][] flag = null;

	/**
	 * Milliseconds before the first tick. Each later tick comes frequency * dynamicTimes ms after
	 * the one before.
	 */
	private int frequency = 800; // 渲染的间隔

	private double opacity = 0.5; // 透明度

	// 是否执行地址返回
	private boolean isSendInfo = true;
	// 主题地址
	private String url = "";
	private String frame = "";
	protected Applet veJApplet = null;

	// 图片地址
	private String imgUrl = "";

	int width = 0;
	int height = 0;

	// 定时器
	private Timer timer = null;

	// 当前次数
	int curIndex;

	ArrayList<BufferedImage> imgArr = new ArrayList<BufferedImage>();
	int index = 0;
	boolean flagg = true;


	/**
	 * Stores only the view, start point, level, colours, frequency and opacity. Every run
	 * parameter is set again by showDamBurst.
	 */
	public DamBreak2(WorldWindow eWD, LatLon startLatLon_, LatLon headLatLon,
			int denisty, double level, double length, Color highColor,
			Color lowColor, int frequency, double opacity) {
		ewd = eWD;
		this.startLatLon = startLatLon_;
		this.level = level;
		this.highColor = highColor;
		this.lowColor = lowColor;
		this.frequency = frequency;
		this.opacity = opacity;
	}
	
	public void start() {
	}

	private void writeImg(String dir) {
	}

	/**
	 * 获取溃坝数据（时间显示加载）
	 * @param dike 堤坝形状点集合
	 * @param startLatLon_ 初始点
	 * @param headLatLon 方向点
	 * @param denisty 密度
	 * @param level 水位
	 * @param length 长度
	 * @param highColor 高等级颜色
	 * @param lowColor 底部颜色
	 * @param depth 水深
	 * @param dynamicTimes 动态的次数
	 * @param frequency 渲染的间隔
	 * @param opacity 透明度
	 * @param urlStr 图片地址
	 */
	public void showDamBurst(ArrayList<ArrayList<LatLon>> dike,
			LatLon startLatLon_, LatLon headLatLon, int denisty, double level,
			double length, Color highColor, Color lowColor, double depth,
			int dynamicTimes, int frequency, double opacity, String urlStr) {

		this.imgUrl = urlStr;

		this.dike = dike;
		// dikeNum must be set before getDikeSector, whose loop counts up to it.
		dikeNum = dike.size(); // 该line的个数
		getDikeSector(); // 算出每个polyline的边界范围

		// 左顶头开始角度
		startLatLon = startLatLon_;

		// Eight compass directions are derived from the azimuth toward headLatLon, at 45-degree
		// steps; backAngle points directly away from it.
		headAngle = LatLon.greatCircleAzimuth(startLatLon, headLatLon);
		leftUpAngle = headAngle.subtractDegrees(45);
		rightUpAngle = headAngle.addDegrees(45);

		leftAngle = headAngle.subtractDegrees(90);
		rightAngle = headAngle.addDegrees(90);

		leftDownAngle = headAngle.subtractDegrees(135);
		rightDownAngle = headAngle.addDegrees(135);

		backAngle = headAngle.addDegrees(180);

		this.level = level;
		this.denisty = denisty;

		// Example: length 3000 m gives step 10. The cell size pix is the larger of 10 m and the
		// on-screen pixel size, so denistyAngle is at least 10 / 111130 degrees.
		int d = 300;
		int step = Math.max(1, (int) (length / d));
		double pix = getPixelMetric(step);
		denistyAngle = Angle.fromDegrees(pix / unit);
		eRadius = denistyAngle.degrees * denistyAngle.degrees * 2;

		denistySqr2 = denistyAngle.radians * Math.sqrt(2);
		this.length = length;
		lengthAngle = Angle.fromDegrees(length / unit);

		// totleTimes uses step, not pix. With length 3000 and step 10, it is 300 steps, and the
		// flag grid is then 601 by 301.
		totleTimes = (int) (length / step);
		this.depth = depth;

		this.highColor = highColor;
		this.lowColor = lowColor;

		// A depth of zero divides by zero here. Example: blue low and yellow high with depth 10
		// give dr = 25.5 and db = -25.5.
		dr = (highColor.getRed() - lowColor.getRed()) / depth;// RGB
		dg = (highColor.getGreen() - lowColor.getGreen()) / depth;// RGB
		db = (highColor.getBlue() - lowColor.getBlue()) / depth;// RGB
		this.dynamicTimes = dynamicTimes;

		this.frequency = frequency;
		this.opacity = opacity;
	
		
		flag = new byte[totleTimes * 2 + 1][totleTimes + 1];

		// Everything above must be set first, since manageShowDam reads the sizes, angles and
		// colour slopes immediately.
		manageShowDam();
	}

	private void getDikeSector() {
		dikeSector = new ArrayList<Sector>();
		for (int i = 0; i < dikeNum; i++) {
			Sector s = Sector.boundingSector(dike.get(i));
			dikeSector.add(s);
		}
	}

	private void manageShowDam() {

		curIndex = 0;
		comparePntHash.clear();
		// Example: 300 steps over 10 ticks runs 30 steps per tick. Fewer steps than ticks still
		// runs 1 step per tick.
		dynameicNum = Math.max(1, totleTimes / dynamicTimes); // 动态的次数

		// 获得范围画布
		sector = getSector();
		// 创建工作集
		createImage();
		// 将初始点写入画布
		setStartPoint();

		// 点提示的关闭
		ewd.getSceneController().getDrawContext().disablePickingMode();

		// 闪动溃坝
		flashDamBurst();

	}

	private void createImage() {
		width = totleTimes * 2 + 1;
		// Pixel size is capped at 300 by 300 independently of the grid. Cells are placed in the
		// image by their lat/lon, not by grid index, so several cells can share one pixel.
		width = width > 300 ? 300 : width;
		height = totleTimes + 1;
		height = height > 300 ? 300 : height;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	private void flashDamBurst() {
		if (timer == null)
			timer = new Timer("flashBuffer");
		// Captures this run's timer so the task can detect that it has been replaced or cleared.
		final Timer t = timer;

		// frequency毫秒后开始，循环间隔frequency * dynamicTimes毫秒
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (DamBreak2.this) {
				// cleanLayer or a new run sets timer to something else, so a tick already queued
				// from an old timer returns without touching shared state.
				if (t != timer)
					return;
				if ((curIndex < totleTimes) && comparePntHash != null
						&& comparePntHash.size() > 0) {
					getVisiblePointsImg();
					ewd.redraw();
				} else {
					t.cancel();
					timer = null;
					// Shrinks the grid to release its memory once the run is over.
					flag = new byte[1][1];
					if (isSendInfo)
						sendInfo();

				}
				}
			}
		}, frequency, (frequency * dynamicTimes));
	}

	protected void sendImg1() {

		// A blank image address sends nothing.
		if ("".equals(imgUrl.trim())) {
			return;
		}
		try {

			HttpURLConnection httpClient = (HttpURLConnection) (new URL(imgUrl)
					.openConnection());

			// ----设置连接属性----
			// 设置传送的method=POST
			httpClient.setRequestMethod("POST");
			// 允许用户交互
			httpClient.setAllowUserInteraction(true);
			// 设置是否从httpUrlConnection读入
			httpClient.setDoInput(true);
			// 设置是否向httpUrlConnection输出
			httpClient.setDoOutput(true);
			// 使用缓存
			httpClient.setUseCaches(true);
			// ----设置请求属性----
			httpClient
					.setRequestProperty("Content-Type", "application/octet-stream");

			// Sends an empty body. Reading the response code afterwards is what makes the request
			// complete.
			httpClient.getOutputStream().close();

			System.out
					.println(httpClient.getContentType() + ": "
							+ httpClient.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void sendInfo() {
		// Cleared before the early return, so a run reports at most once until setSendInfo(true)
		// is called.
		setSendInfo(false);
		if (url == null || veJApplet == null) {
			return;
		}
		StringBuilder urlString = new StringBuilder();
		urlString.append(url);
		if (!url.endsWith("?")) {
			urlString.append("?");
		}
		// The random value varies the address each time, and the four values are the bounds of the
		// flooded image in degrees.
		urlString.append("&state=ok");
		urlString.append("&random=").append(Math.random());
		urlString.append("&minLat=")
				.append(sector.getMinLatitude().degrees);
		urlString.append("&maxLat=")
				.append(sector.getMaxLatitude().degrees);
		urlString.append("&minLon=").append(
				sector.getMinLongitude().degrees);
		urlString.append("&maxLon=").append(
				sector.getMaxLongitude().degrees);
		try {
			veJApplet.getAppletContext().showDocument(
					new URL(urlString.toString()), frame);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void getVisiblePointsImg() {
		if (comparePntHash == null || comparePntHash.size() <= 0) {
			return;
		}
		// Each timer tick runs the next batch of dynameicNum steps and pushes its snapshot. The
		// tick after the last batch finds curIndex at totleTimes and stops the timer.
		if (curIndex < totleTimes) {
			int end = curIndex + dynameicNum;
			end = end > totleTimes ? totleTimes : end;
			// Each step takes an array snapshot of the front. Cells added during step i are not
			// seen until step i + 1, and removals do not disturb the loop.
			for (int i = curIndex; i < end; i++) {
				int size = comparePntHash.size();
				Pnt[] p1 = new Pnt[size];
				comparePntHash.values().toArray(p1);
				if (size <= 0)
					break;
				for (int j = 0; j < size; j++) {
					Pnt p2 = p1[j];
					// A cell spreads once its coefficient reaches 1, and dies at 0 or below.
					// Otherwise it doubles, because addSpeed holds its starting value, so 0.3 goes
					// to 0.6 and then 1.2 and spreads on the third step.
					if (p2.speedCoeff >= 1) {
						getVisibleBoundForSample(p2, i);
						comparePntHash.remove(p2.key);
					} else if (p2.speedCoeff <= 0) { // 速度减为0，说明已经结束了
						comparePntHash.remove(p2.key);
					} else {
						p2.speedCoeff += p2.addSpeed;
					}
				}
				
			}
			// The snapshot is a copy, so the shown SurfaceImage is not changed by later writes to
			// the working image.
			BufferedImage tmp = new BufferedImage(image.getWidth(),image.getHeight(), image.getType());
			tmp.setData(image.getData());
			
			
			curIndex += dynameicNum;
			showImage(tmp);
		}
	}

	private void showImage(BufferedImage tmp) {
		String urlStr = WorldWind.getDataFileStore().getWriteLocation()
				.getPath()
				+ "/" + curIndex + ".gif";

		SurfaceImage newSensitiveImage = new SurfaceImage(tmp, sector);
		newSensitiveImage.setOpacity(opacity);

		// Only the newest frame stays on the layer.
		getLayer().removeAllRenderables();
		getLayer().addRenderable(newSensitiveImage);
		ewd.redraw();
	}

	/**
	 * 获取工作集(地图图层)
	 * 
	 * @return 图层
	 */
	public RenderableLayer getLayer() {
		// The layer is looked up once and cached for later calls.
		if (LAYER != null) {
			return LAYER;
		}
		Layer l = getLayerByName("Dam Burst");
		if (l == null) {
			LAYER = new RenderableLayer();
			LAYER.setName("Dam Burst");
			ewd.getModel().getLayers().add(LAYER);
		} else {
			LAYER = (RenderableLayer) l;
		}
		return LAYER;
	}

	/**
	 * 根据图层的名称查找图层
	 * 
	 * @param layerName 图层名称
	 * @return 找到的图层，没有则为null
	 */
	private Layer getLayerByName(String layerName) {
		// 取出所有的图层，图层--特定意义的内容
		for (Layer layer : ewd.getModel().getLayers()) {
			// Matching ignores case, so an existing "Dam Burst" layer is reused rather than
			// duplicated.
			if (layer.getName().equalsIgnoreCase(layerName)) {
				return layer;
			}
		}
		return null;
	}

	// 清除图层
	public synchronized void cleanLayer() {

		// This method locks the same monitor as the timer task, so it cannot interleave with a
		// step. Nulling timer makes any queued tick exit at its check.
		this.flag = new byte[1][1];
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (LAYER != null){
			LAYER.removeAllRenderables();
			image = null;
			imageLayer = null;
			ewd.redraw();
			System.gc();
		}
	}

	/**
	 * 自定义8邻域移动--用随机数控制(类似于像素岛)
	 * @param p 水上某点
	 * @param index 次数
	 */
	private void getVisibleBoundForSample(Pnt p, int index) {
		// Visits the neighbours clockwise from up-left: up, up-right, right, down-right, down
		// (only after step 100), down-left and left. Each neighbour gets its own direction,
		// spacing and random speed ratio.
		int x1 = p.x - 1;
		// 下方的行不小于0
		int yDown = (p.y - 1) < 0 ? 0 : p.y - 1;
		// A neighbour already marked 1 in flag is skipped, so each wet cell is created at most
		// once.
		if ((flag[x1 + totleTimes][p.y + 1]) != (byte)1) {
			getVisiblePnt(x1, p.y + 1, p, leftUpAngle.radians, denistySqr2,
					headLR * (headLR * Math.random()));
		}
		if ((flag[p.x + totleTimes][p.y + 1]) != (byte)1)
			getVisiblePnt(p.x, p.y + 1, p, headAngle.radians,
					denistyAngle.radians, (head * (head * Math.random())));
		if (flag[p.x + 1 + totleTimes][p.y + 1] != (byte)1)
			getVisiblePnt(p.x + 1, p.y + 1, p, rightUpAngle.radians,
					denistySqr2, (headLR * (headLR * Math.random())));
		if (flag[p.x + 1 + totleTimes][p.y] != (byte)1)
			getVisiblePnt(p.x + 1, p.y, p, rightAngle.radians,
					denistyAngle.radians, (leftRight * (leftRight * Math.random())));
		
		if (flag[p.x + 1 + totleTimes][yDown] != (byte)1)
			getVisiblePnt(p.x + 1, yDown, p, rightDownAngle.radians,
					denistySqr2, (backLR * (backLR * Math.random())));
		// Straight-back flow is only allowed from step 101 onward.
		if (index > 100) {
			if (flag[p.x + totleTimes][yDown] != (byte)1)
				getVisiblePnt(p.x, yDown, p, backAngle.radians,
						denistyAngle.radians, (back * (back * Math.random())));
		}
		if (flag[p.x - 1 + totleTimes][yDown] != (byte)1)
			getVisiblePnt(p.x - 1, yDown, p, leftDownAngle.radians,
					denistySqr2, (backLR * (backLR * Math.random())));
		if (flag[p.x - 1 + totleTimes][p.y] != (byte)1)
			getVisiblePnt(p.x - 1, p.y, p, leftAngle.radians,
					denistyAngle.radians, (leftRight * (leftRight * Math.random())));
	}

	/**
	 * 求点(x,y)的可视
	 * @param x 新点的列号
	 * @param y 新点的行号
	 * @param p 出发点
	 * @param angle 方向(弧度)
	 * @param distance 距离(弧度)
	 * @param speedRat 速度的比例（斜：敏感方向与距离）
	 */
	private void getVisiblePnt(int x, int y, Pnt p, double angle,
			double distance, double speedRat) {
		// The neighbour's position is found by moving one spacing from the source cell along the
		// given azimuth.
		LatLon latlon1 = LatLon.greatCircleEndPosition(p.latlon, angle,
				distance);
		// When the neighbour falls on a dike, the source cell is marked and no new cell is
		// created.
		if (isNearDikeLine(latlon1)) {
			flag[p.x + totleTimes][p.y] = (byte)1;
			return;
		}
		// 获得经纬的高程
		double elevation = ewd.getModel().getGlobe().getElevation(
				latlon1.getLatitude(), latlon1.getLongitude());
		// 高程差：水位-高程
		double elevationRef = level - elevation;
		// 坡高
		double elevationSlope = elevation - p.elevation;

		// A cell farther ahead gets a bonus of y / totleTimes / 3 on its ratio. Example: row 30 of
		// 90 adds about 0.11 before multiplying by the source speed.
		double speedRatTmp = p.speedCoeff * (speedRat + (float) y / totleTimes
				/ 3);

		// 如果高程不高于水位
		if (elevationRef >= 0) {
			// Only ground at or below the water level floods, and the depth stored is level minus
			// elevation.
			Pnt p1 = new Pnt(latlon1, x, y, elevation, elevationRef);

			float speedCoeff = 0;
			// Both branches lower the speed by bar * |slope| / depth. Example: a 2 m rise with
			// depth 10 costs 0.05 * 2 / 10 = 0.01.
			if (elevationSlope > 0) {
				// 上坡
				speedCoeff = (float) (speedRatTmp - (bar * elevationSlope / depth));

			} else {
				// 下坡或平地
				speedCoeff = (float) (speedRatTmp + (bar * elevationSlope / depth));
			}

			p1.speedCoeff = speedCoeff;
			// A cell below 1 keeps its starting value as its per-step increment.
			if (speedCoeff < 1)
				p1.addSpeed = speedCoeff;
			comparePntHash.put(p1.key, p1);
			setPointRGB(p1);

		}
	}

	/**
	 * 初始点
	 */
	private void setStartPoint() {
		double elevation = ewd.getModel().getGlobe().getElevation(
				startLatLon.getLatitude(), startLatLon.getLongitude());
		Pnt p = new Pnt(startLatLon, 0, 0, elevation, level - elevation);
		// Starting at 1 lets the start cell spread on the very first step.
		p.speedCoeff = 1;
		p.headStream = HEAD;
		comparePntHash.put(p.key, p);
		setPointRGB(p);
	}

	/**
	 * 赋值颜色
	 * 
	 * @param p 水上某点
	 */
	private void setPointRGB(Pnt p) {
		// 水深范围颜色
		int r = (int) (lowColor.getRed() + p.waterLevel * dr);
		// Each channel is low + depth * slope, capped at the high colour on the side the slope
		// moves toward. Example: depth 4 m with dr = 25.5 gives red 102; with db = -25.5 it gives
		// blue 255 - 102 = 153.
		if (dr >= 0d) {
			// 如果新点颜色，小于高值颜色
			if (r < highColor.getRed()) {
				r = r;
				// 否则取高值颜色
			} else {
				r = highColor.getRed();
			}
		} else {
			if (r > highColor.getRed()) {
				r = r;
			} else {
				r = highColor.getRed();
			}
		}

		int g = (int) (lowColor.getGreen() + p.waterLevel * dg);
		if (dg >= 0d) {
			// 如果新点颜色，小于高值颜色
			if (g < highColor.getGreen()) {
				g = g;
				// 否则取高值颜色
			} else {
				g = highColor.getGreen();
			}
		} else {
			if (g > highColor.getGreen()) {
				g = g;
			} else {
				g = highColor.getGreen();
			}
		}

		int b = (int) (lowColor.getBlue() + p.waterLevel * db);
		if (db >= 0d) {
			// 如果新点颜色，小于高值颜色
			if (b < highColor.getBlue()) {
				b = b;
				// 否则取高值颜色
			} else {
				b = highColor.getBlue();
			}
		} else {
			if (b > highColor.getBlue()) {
				b = b;
			} else {
				b = highColor.getBlue();
			}
		}
		// 获取该点颜色
		Color color = new Color(r, g, b);
		int[] index = getImgIndex(p.latlon);
		try {
			// Marks the cell wet. A grid index outside the array is caught and the sizes are
			// printed instead.
			flag[p.x + totleTimes][p.y] = 1;
		} catch (Exception ex) {
			double x = (totleTimes * 2 + 1);
			System.out.println("x:" + x);
			System.out.println("y:" + (totleTimes + 1));
			System.out.println(p.x + totleTimes);
			System.out.println(p.y);
		}
		image.setRGB(index[0], index[1], color.getRGB());

	}

	private int[] getImgIndex(LatLon head1) {
		// Longitude is measured from the west edge and latitude from the north edge, so row 0 is
		// the northern edge. Example: 0.05 degrees east in a 0.2-degree-wide sector with width 181
		// gives x = 45.
		double l1 = head1.getLongitude().degrees
				- sector.getMinLongitude().degrees;
		double l2 = sector.getMaxLatitude().degrees
				- head1.getLatitude().degrees;
		int x = (int) ((l1 / sector.getDeltaLonDegrees()) * width);
		x = x < 0 ? 0 : x >= width ? width - 1 : x;
		int y = (int) ((l2 / sector.getDeltaLatDegrees()) * height);
		y = y < 0 ? 0 : y >= height ? height - 1 : y;
		return new int[] { x, y };
	}

	/**
	 * 得到范围
	 * @return 溃坝区域的范围
	 */
	private Sector getSector() {
		// The box is built from four points: one length to each side of the start, plus one length
		// left and one length ahead of a point one length forward.
		ArrayList<LatLon> list = new ArrayList<LatLon>();
		LatLon leftSideLatLon = LatLon.greatCircleEndPosition(startLatLon,
				leftAngle.radians, lengthAngle.radians);
		LatLon rightSideLatLon = LatLon.greatCircleEndPosition(startLatLon,
				rightAngle.radians, lengthAngle.radians);

		LatLon head = LatLon.greatCircleEndPosition(startLatLon,
				headAngle.radians, lengthAngle.radians);

		// 远端的两个点
		LatLon lbLatLon = LatLon.greatCircleEndPosition(head,
				leftAngle.radians, lengthAngle.radians);
		LatLon rbLatLon = LatLon.greatCircleEndPosition(head,
				headAngle.radians, lengthAngle.radians);

		list.add(leftSideLatLon);
		list.add(rightSideLatLon);
		list.add(lbLatLon);
		list.add(rbLatLon);
		return Sector.boundingSector(list);
	}

	
	private float getPixelMetric(int minMetric) {
			float pixelMetric=0;
		// Pixel size in metres at the viewport centre, found from the eye's distance to it. With
		// no centre position, or a smaller size, minMetric is used.
		Position pos = ewd.getSceneController().getDrawContext()
				.getViewportCenterPosition();
		if (pos != null) {
			Vec4 loc = ewd.getModel().getGlobe().computePointFromPosition(pos);
			Double eye = ewd.getView().getEyePoint().distanceTo3(loc);
			pixelMetric = (float) ewd.getView().computePixelSizeAtDistance(eye);
		}
		return pixelMetric <= minMetric ? minMetric : pixelMetric;
	}

	private boolean isNearDikeLine(LatLon latlon) {
		if (dikeNum <= 0) {
			return false;
		}
		boolean isNear = false;
		Pnt pnt = null;
		for (int i = 0; i < dikeNum; i++) {
			Sector s = dikeSector.get(i);
			// Only dikes whose bounding sector contains the point are tested segment by segment.
			// The first segment within eRadius ends the search.
			if (s.contains(latlon)) {
				ArrayList<LatLon> dikeList = dike.get(i);
				int dikeListSize = dikeList.size();

				for (int j = 0; j < dikeListSize - 1; j++) {
					LatLon lineP1 = dikeList.get(j);
					LatLon lineP2 = dikeList.get(j + 1);
					double erresult = sqrDistanceLine(lineP1, lineP2, latlon);
					if (erresult <= eRadius) {
						isNear = true;
						break;
					}
				}
			}
			if (isNear) {
				break;
			}
		}
		return isNear;

	}

	/**
	 * 点到线段距离的平方
	 * @param lineP1 线段起点
	 * @param lineP2 线段终点
	 * @param latlon 点
	 * @return 距离的平方(度)
	 */
	private double sqrDistanceLine(LatLon lineP1, LatLon lineP2, LatLon latlon) {
		// Treats (lat, lon) in degrees as a flat 2D vector and projects the point onto the segment
		// from lineP1 to lineP2.
		LatLon minus1 = LatLon.fromDegrees((lineP2.getLatitude().degrees
				- lineP1.getLatitude().degrees), (lineP2.getLongitude().degrees - lineP1
				.getLongitude().degrees));

		LatLon minus2 = LatLon.fromDegrees((latlon.getLatitude().degrees - lineP1
				.getLatitude().degrees), (latlon.getLongitude().degrees - lineP1
				.getLongitude().degrees));

		double d1 = dot(minus1, minus2);
		// A negative projection means the nearest point is lineP1; a projection beyond the squared
		// length means it is lineP2.
		if (d1 < 0d) {
			return sqrDistance(lineP1, latlon);
		}

		double d2 = dot(minus1, minus1);
		if (d1 > d2) {
			return sqrDistance(lineP2, latlon);
		}

		// Foot of the perpendicular: lineP1 plus (d1 / d2) times the segment vector.
		LatLon minus3 = add(lineP1, dot(d1 / d2, minus1));
		return sqrDistance(latlon, minus3);
	}

	private LatLon add(LatLon latlon1, LatLon latlon2) {
		return LatLon.fromDegrees((latlon2.getLatitude().degrees + latlon1
				.getLatitude().degrees), (latlon2.getLongitude().degrees + latlon1
				.getLongitude().degrees));
	}

	private double sqrDistance(LatLon minus2, LatLon minus1) {
		// Plain squared Euclidean distance in degrees, with no scaling of longitude by latitude.
		double p1X = minus2.getLatitude().degrees;
		double p1Y = minus2.getLongitude().degrees;
		double p2X = minus1.getLatitude().degrees;
		double p2Y = minus1.getLongitude().degrees;
		return (p1X - p2X) * (p1X - p2X) + (p1Y - p2Y) * (p1Y - p2Y);
	}

	/**
	 * Scales a lat/lon pair treated as a vector.
	 */
	private LatLon dot(double x, LatLon ll) {
		return LatLon.fromDegrees((ll.getLatitude().degrees * x),
				(ll.getLongitude().degrees * x));
	}

	/**
	 * Dot product of two lat/lon pairs treated as vectors.
	 */
	private double dot(LatLon latlon1, LatLon latlon2) {
		return latlon1.getLatitude().degrees * latlon2.getLatitude().degrees
				+ latlon1.getLongitude().degrees
				* latlon2.getLongitude().degrees;
	}

	/**
	 * 溃坝点
	 */
	class Pnt {
		/**
		 * A wet cell: x is the column relative to the start, negative to the left, and y is the
		 * row ahead. Position, ground elevation and water depth are stored with it.
		 */
		LatLon latlon = null;
		double elevation = 0d;
		int x = 0;
		int y = 0;
		double waterLevel = 0d;
		String key = "";
		boolean flag = false;
		float speedCoeff = 0; // 速度系数
		float addSpeed = 0;// 移动的距离系数
		String headStream = ""; // 是否是初始点
		public Pnt(LatLon latlon, int x, int y, double elevation,
				double waterLevel) {
			this.latlon = latlon;
			// The key is the grid position, so two cells at the same x, y replace each other in
			// comparePntHash.
			key = x + "," + y;
			this.x = x;
			this.y = y;
			this.elevation = elevation;
			this.waterLevel = waterLevel;
		}

		@Override
		public String toString() {
			return key;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality compares keys only, which matches hashCode, since both depend on x and y
			// alone.
			String okey = ((Pnt) obj).key;
			if (okey.equals(key)) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			int hash = 1;
			hash = 41 * hash + this.x;
			hash = 41 * hash + this.y;
			return hash;
		}
	}

	public boolean isSendInfo() {
		return isSendInfo;
	}

	public void setSendInfo(boolean isSendInfo) {
		this.isSendInfo = isSendInfo;
	}

	/**
	 * The base address for the completion report. sendInfo appends the query to it.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	class ColorObj {
		int x = 0;
		int y = 0;
		int rgb = 0;

		public ColorObj(int x, int y, int rgb) {
			this.x = x;
			this.y = y;
			this.rgb = rgb;
		}

	}


	/**
	 * Without an applet set, sendInfo reports nothing.
	 */
	public void setVeJApplet(Applet veJApplet) {
		this.veJApplet = veJApplet;
	}

	public String getUrlStr() {
		return imgUrl;
	}

	public void setUrlStr(String urlStr) {
		this.imgUrl = urlStr;

	}
}
