/*
 * Simulates a flood spreading over the globe from a start point toward the direction of an end
 * point, and shows it as a coloured SurfaceImage on a RenderableLayer. showDamBurst derives eight
 * headings, a step size, a visited grid and a colour ramp, then manageShowDam seeds the start cell
 * and starts a timer. On each tick, getVisiblePointsImg runs a batch of steps: frontier cells in
 * comparePntHash spread to neighbours through getVisiblePnt, which is stopped by dike lines and by
 * ground above the water level, and each reached cell is painted into the image. A copy of the
 * image is then shown. The timer thread and the caller share every field, so showDamBurst must
 * finish setting up before the first tick, and cleanLayer stops the run. When the steps run out or
 * the frontier empties, the timer cancels itself and sendInfo may open a result URL.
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
import java.util.TimerTask;

/**
 * 漫溯仿真
 */
public class DamBreak {
	/**
	 * Supplies the layer list, the globe elevations and the view used for pixel size and redraws.
	 */
	private WorldWindow ewd;
	/**
	 * Working canvas that every reached cell is painted into; each frame shows a copy of it.
	 */
	private BufferedImage image = null;
	/**
	 * Geographic box the image is draped over; sendInfo also reports its bounds.
	 */
	private Sector sector = null;
	private RenderableLayer LAYER;

	SurfaceImage imageLayer = null;

	private final String HEAD = "head";
	/**
	 * Divisor that turns metres into degrees, as in length / unit and denistyMetric / unit.
	 */
	private final double unit = 111130.0d;

	/**
	 * The eight headings are set in showDamBurst in 45 degree steps from headAngle.
	 */
	private Angle leftAngle = null;
	private Angle rightAngle = null;
	private Angle headAngle = null;
	private Angle backAngle = null;
	private Angle leftUpAngle = null;
	private Angle rightUpAngle = null;
	private Angle leftDownAngle = null;
	private Angle rightDownAngle = null;
	
	/**
	 * Each neighbour's random speed term is weight * weight * random, so head gives [0, 1), headLR
	 * [0, 0.25), leftRight [0, 0.04), back [0, 0.0004) and backLR [0, 0.0001); bar scales the
	 * slope penalty.
	 */
	private final double head = 1.0f;
	private final double headLR = 0.5f;
	private final double leftRight = 0.2f;
	private final double back = 0.02f;
	private final double backLR = 0.01f;
	private final double bar = 0.05f;

	
	private LatLon startLatLon = null;
	private double level = 0;

	/**
	 * Number of spread steps and also the grid half-width: grid x runs from -totleTimes to
	 * totleTimes and y from 0 to totleTimes.
	 */
	int totleTimes = 0;

	private Color highColor = Color.YELLOW;
	private Color lowColor = Color.blue;

	private int denisty = 0;
	private Angle denistyAngle = null;
	private double denistySqr2 = 0.0;
	private double length = 0.0;
	private Angle lengthAngle = null;
	/**
	 * Colour change per metre of water depth for each channel, set in showDamBurst.
	 */
	double dr = 0;
	double dg = 0;
	double db = 0;

	private double depth;

	/**
	 * dynameicNum below is the number of steps run per timer tick, so dynamicTimes is about the
	 * number of frames.
	 */
	private int dynamicTimes = 10;	//动态仿真变化幅度
	private int dynameicNum = 0;
	private double xPixeDegree = 0.0;
	private double yPixeDegree = 0.0;

	/**
	 * Dike polylines; dikeSector holds their bounding sectors at the same indices.
	 */
	ArrayList<ArrayList<LatLon>> dike = new ArrayList<ArrayList<LatLon>>();
	ArrayList<Sector> dikeSector = null;

	private int dikeNum = 0;

	/**
	 * Squared distance in degrees within which a point counts as touching a dike.
	 */
	private double eRadius = 0;

	/**
	 * Frontier cells keyed by "x,y"; putting a cell that already has a key replaces it.
	 */
	HashMap<String, Pnt> comparePntHash = new HashMap<String, Pnt>();
	List<ColorObj> colorList = new ArrayList<ColorObj>();

	/**
	 * Visited grid indexed [x + totleTimes][y]; 1 means the cell is painted or blocked.
	 */
	private byte flag[][] = null;
	private int frequency = 800;
	private double opacity = 0.5;
	private boolean isSendInfo = true;
	private String url = "";
	private String frame = "";
	protected Applet veJApplet = null;
	private String imgUrl = "";

	int width = 0;
	int height = 0;
	private java.util.Timer timer = null;
	int curIndex;

	ArrayList<BufferedImage> imgArr = new ArrayList<BufferedImage>();
	int index = 0;
	boolean flagg = true;

	/**
	 * Adds the layer to the model only when it is not already there, naming it "Dam Burst" so that
	 * getLayerByName can find it.
	 */
	public DamBreak(WorldWindow ewd, RenderableLayer layer) {
		this.ewd = ewd;
		this.LAYER = layer == null ? new RenderableLayer() : layer;
		if (!this.ewd.getModel().getLayers().contains(this.LAYER)) {
			this.LAYER.setName("Dam Burst");
			this.ewd.getModel().getLayers().add(this.LAYER);
		}
	}

	public void showDamBurst(ArrayList<ArrayList<LatLon>> dike, LatLon startLatLon, LatLon endLatLon, int denisty,
			double level, double length,Color highColor,Color lowColor ,double depth, int dynamicTimes,
			int frequency, double opacity, String imgUrl) {
		this.imgUrl = imgUrl;
		this.dike = dike;
		this.dikeNum = dike.size();
		getDikeSector();
		this.startLatLon = startLatLon;
		// Only the direction toward endLatLon is used, not the distance to it.
		this.headAngle = LatLon.greatCircleAzimuth(startLatLon, endLatLon);
		this.leftUpAngle = headAngle.subtractDegrees(45);
		this.rightUpAngle = headAngle.addDegrees(45);
		this.leftAngle = headAngle.subtractDegrees(90);
		this.rightAngle = headAngle.addDegrees(90);
		this.leftDownAngle = headAngle.subtractDegrees(135);
		this.rightDownAngle = headAngle.addDegrees(135);
		this.backAngle = headAngle.addDegrees(180);
		this.level = level;
		this.denisty = denisty;
		// The step in metres is length/300 truncated, and at least 1. getPixelMetric raises it to the on-screen
		// pixel size when that is larger, and unit converts it to degrees. With length 30000 the
		// speed is 100 and totleTimes is 300.
		int speed = Math.max(1, (int)(length / 300));
		double denistyMetric = this.getPixelMetric(speed);
		denistyAngle = Angle.fromDegrees(denistyMetric / unit);
		// Squared length of one diagonal step, so a point within about 1.414 steps of a dike
		// segment is blocked; a step of 0.001 degrees gives 2e-6.
		this.eRadius = 2 * (denistyAngle.degrees * denistyAngle.degrees);
		// Diagonal neighbours are set √2 steps away so that the eight neighbours lie on a square
		// grid.
		this.denistySqr2 = denistyAngle.radians * Math.sqrt(2);
		this.length = length;
		lengthAngle = Angle.fromDegrees(length / unit);

		this.totleTimes = (int) (length / speed);
		this.depth = depth;
		this.highColor = highColor;
		this.lowColor = lowColor;
		// depth must be nonzero. With low blue (0,0,255), high yellow (255,255,0) and depth 10, dr
		// and dg are 25.5 and db is -25.5.
		dr = (highColor.getRed() - lowColor.getRed()) / depth;
		dg = (highColor.getGreen() - lowColor.getGreen()) / depth;
		db = (highColor.getBlue() - lowColor.getBlue()) / depth;

		this.dynamicTimes = dynamicTimes;
		this.frequency = frequency;
		this.opacity = opacity;
		// With totleTimes 300 the grid is 601 by 301.
		flag = new byte[totleTimes * 2 + 1][totleTimes + 1];
		manageShowDam();
	}

	/**
	 * Bounding sectors let isNearDikeLine skip dikes whose box does not contain the point.
	 */
	private void getDikeSector() {
		this.dikeSector = new ArrayList<Sector>();
		for (int i = 0; i < dikeNum; i++) {
			dikeSector.add(Sector.boundingSector(dike.get(i)));
		}
	}

	/**
	 * getSector and createImage must run before setStartPoint, because painting the seed needs the
	 * sector, the image size and the flag grid; the frontier is cleared so that cells from an
	 * earlier run are dropped.
	 */
	private void manageShowDam() {
		dynameicNum = Math.max(1, totleTimes / dynamicTimes);
		curIndex = 0;
		comparePntHash.clear();
		sector = getSector();
		createImage();
		setStartPoint();
		ewd.getSceneController().getDrawContext().disablePickingMode();
		flashDamBurst();
	}

	
	/**
	 * The size is capped at 300 pixels a side, so with totleTimes 300 the 601 grid columns share
	 * 300 pixel columns.
	 */
	private void createImage() {
		width = totleTimes * 2 + 1;
		width = width > 300 ? 300 : width;
		height = totleTimes + 1;
		height = height > 300 ? 300 : height;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * 定时器，达到動態仿真效果
	 */
	private void flashDamBurst() {
		// The first tick comes after frequency ms and then every frequency * dynamicTimes ms; 800
		// and 10 give 0.8 s, then 8 s. The task runs on the timer thread, and on finishing it
		// cancels the timer, shrinks the grid and calls sendInfo at most once, because sendInfo
		// clears isSendInfo.
		if (timer == null)
			timer = new java.util.Timer("flashBuffer");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (curIndex < totleTimes && (comparePntHash != null && comparePntHash.size() > 0)) {
					getVisiblePointsImg();
					ewd.redraw();
				} else {
					java.util.Timer t = timer;
					timer = null;
					if (t != null)
						t.cancel();
					flag = new byte[1][1];
					if (isSendInfo)
						sendInfo();
				}
			}
		}, frequency, frequency * dynamicTimes);
	}


	/**
	 * Posts an empty octet-stream body to imgUrl and prints the content type and response code; a
	 * blank imgUrl sends nothing, and exceptions are only printed.
	 */
	protected void sendImg1() {
		if ("".equals(imgUrl.trim()))
			return;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setAllowUserInteraction(true);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.getOutputStream().close();
			String response = conn.getContentType() + ": " + conn.getResponseCode();
			System.out.println(response);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears isSendInfo first, so later runs do not send again until setSendInfo(true); the random
	 * parameter makes every URL distinct, and nothing is opened without an applet.
	 */
	protected void sendInfo() {
		this.setSendInfo(false);
		if (this.url != null && veJApplet != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			if (!url.endsWith("?"))
				sb.append("?");
			sb.append("&state=ok&random=");
			sb.append(Math.random());
			sb.append("&minLat=");
			sb.append(sector.getMinLatitude().degrees);
			sb.append("&maxLat=");
			sb.append(sector.getMaxLatitude().degrees);
			sb.append("&minLon=");
			sb.append(sector.getMinLongitude().degrees);
			sb.append("&maxLon=");
			sb.append(sector.getMaxLongitude().degrees);
			try {
				URL aURL = new URL(sb.toString());
				veJApplet.getAppletContext().showDocument(aURL, frame);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void getVisiblePointsImg() {
		if (comparePntHash == null || comparePntHash.size() <= 0)
			return;
		// Each timer tick runs the next dynameicNum steps and shows them as one frame. With
		// totleTimes 300 and dynamicTimes 10 that is 30 steps per frame and 10 frames.
		if (curIndex < totleTimes) {
			int curTotle = curIndex + dynameicNum;
			curTotle = curTotle <= totleTimes ? curTotle : totleTimes;
			// Each step works on an array snapshot of the frontier, so cells added during step i
			// are only handled in step i + 1. A cell with speed 0.4 becomes 0.8, then 1.2, and
			// spreads on its third step. After step i, |x| and y are at most i + 1, which keeps
			// grid indices in range.
			for (int i = curIndex; i < curTotle; i++) {
				int comS = comparePntHash.size();
				Pnt[] pntArray = new Pnt[comS];
				comparePntHash.values().toArray(pntArray);
				if (comS <= 0)
					break;
				for (int j = 0; j < comS; j++) {
					Pnt pnt = pntArray[j];
					if (pnt.speedCoeff >= 1) {
						getVisibleBoundForSample(pnt, i);
						comparePntHash.remove(pnt.key);
					} else {
						if (pnt.speedCoeff <= 0) {
							comparePntHash.remove(pnt.key);
						} else {
							pnt.speedCoeff += pnt.addSpeed;
						}
					}
				}
			}
			// The copy keeps later steps from painting into the image already handed to the layer.
			BufferedImage img = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
			img.setData(image.getData());
			curIndex += dynameicNum;
			showImage(img);
		}
	}

	private void writeImg(String fileName) {
	}

	/**
	 * Replaces everything on the layer with the new frame.
	 */
	private void showImage(BufferedImage img) {
		String fileName = WorldWind.getDataFileStore().getWriteLocation().getPath() + "/" + curIndex + ".gif";
		SurfaceImage surfaceImage = new SurfaceImage(img, sector);
		
		surfaceImage.setOpacity(opacity);
		getLayer().removeAllRenderables();
		getLayer().addRenderable(surfaceImage);
		this.ewd.redraw();
	}

	/**
	 * Falls back to a layer named "Dam Burst", or creates and adds one.
	 */
	public RenderableLayer getLayer() {
		if (LAYER != null)
			return LAYER;
		Layer layer = getLayerByName("Dam Burst"); // 被查询的图层的名称
		if (layer == null) {
			LAYER = new RenderableLayer();
			LAYER.setName("Dam Burst");
			this.ewd.getModel().getLayers().add(LAYER);
		} else {
			LAYER = (RenderableLayer) layer;
		}
		return LAYER;
	}

	/**
	 * Matches names case-insensitively and returns the first match, or null.
	 */
	private Layer getLayerByName(String name) {
		// 通过名称查询绘制图层
		for (Layer layer : ewd.getModel().getLayers())
			if (layer.getName().equalsIgnoreCase(name))
				return layer;
		return null;
	}

	/**
	 * Cancels the timer, shrinks the grid and clears the layer; isSendInfo is left unchanged.
	 */
	public void cleanLayer() {
		flag = new byte[1][1];
		java.util.Timer t = timer;
		this.timer = null;
		if (t != null) {
			t.cancel();
		}
		if (LAYER != null) {
			LAYER.removeAllRenderables();
			image = null;
			imageLayer = null;
			this.ewd.redraw();
			System.gc();
		}
	}

	/**
	 * Tries each unvisited grid neighbour: y + 1 is forward and y - 1 is back, clamped to 0. At y
	 * 0 the back diagonals share a cell with the sides, so once a side cell is painted its flag
	 * skips the back diagonal. The cell straight behind is tried only after step 100.
	 */
	private void getVisibleBoundForSample(Pnt pnt, int i) {
		int dl = pnt.x - 1;// left
		int dlI = dl + totleTimes;
		int dld = pnt.y - 1;
		dld = dld < 0 ? 0 : dld;
		int dr = pnt.x + 1;// right
		int drI = dr + totleTimes;
		int xnI = pnt.x + totleTimes;
		int yI = pnt.y + 1;
		if (flag[dlI][yI] != 1)
			getVisiblePnt(dl, yI, pnt, leftUpAngle.radians, this.denistySqr2, headLR * (headLR * Math.random()));
		if (flag[xnI][yI] != 1)
			getVisiblePnt(pnt.x, yI, pnt, headAngle.radians, denistyAngle.radians, head * (head * Math.random()));
		if (flag[drI][yI] != 1)
			getVisiblePnt(dr, yI, pnt, rightUpAngle.radians, denistySqr2, headLR * (headLR * Math.random()));
		if (flag[drI][pnt.y] != 1)
			getVisiblePnt(dr, pnt.y, pnt, rightAngle.radians, denistyAngle.radians,leftRight * (leftRight * Math.random()));
		if (flag[drI][dld] != 1)
			getVisiblePnt(dr, dld, pnt, rightDownAngle.radians, denistySqr2, backLR * (backLR * Math.random()));
		if (i > 100 && flag[xnI][dld] != 1)
			getVisiblePnt(pnt.x, dld, pnt, backAngle.radians, denistyAngle.radians, back * (back * Math.random()));
		if (flag[dlI][dld] != 1)
			getVisiblePnt(dl, dld, pnt, leftDownAngle.radians, denistySqr2, backLR * (backLR * Math.random()));
		if (flag[dlI][pnt.y] != 1)
			getVisiblePnt(dl, pnt.y, pnt, leftAngle.radians, denistyAngle.radians, leftRight * (leftRight * Math.random()));
	}

	private void getVisiblePnt(int x, int y, Pnt pnt, double angle, double degree, double speedCoeff) {
		// degree is an arc length in radians, a straight or a diagonal step.
		LatLon newPoint = LatLon.greatCircleEndPosition(pnt.latlon, angle, degree);
		// A dike hit marks the parent's cell, not the neighbour's, and adds nothing.
		if (isNearDikeLine(newPoint)) {
			flag[pnt.x + totleTimes][pnt.y] = 1;
			return;
		}
		double ee = ewd.getModel().getGlobe().getElevation(newPoint.getLatitude(), newPoint.getLongitude());
		// Water depth at the neighbour; the cell is kept only when the ground is at or below the
		// level.
		double value = this.level - ee;
		double de = ee - pnt.elevation;
		// With parent speed 1, weight 0.5, y 150 and totleTimes 300, sp = 0.5 + 0.1667 = 0.667.
		double sp = (float) pnt.speedCoeff * (speedCoeff + (float) y / totleTimes /3f);
		if (value >= 0) {
			Pnt newPnt = new Pnt(newPoint, x, y, ee, value);
			// Both branches lower sp by bar * |de| / depth; a rise or fall of 2 m with depth 10
			// costs 0.01.
			if (de > 0) {
				sp = (float) (sp - (bar * de / depth));
			} else {
				sp = (float) (sp + (bar * de / depth));
			}
			newPnt.speedCoeff = (float) sp;
			// addSpeed is the amount added on each later step until the speed reaches 1.
			if (sp < 1)
				newPnt.addSpeed = (float) sp;
			comparePntHash.put(newPnt.key, newPnt);
			setPointRGB(newPnt);
		}
	}

	/**
	 * The seed sits at grid (0, 0) with speed 1, so it spreads on the first step.
	 */
	private void setStartPoint() {
		double ee = ewd.getModel().getGlobe().getElevation(startLatLon.getLatitude(), startLatLon.getLongitude());
		Pnt point = new Pnt(startLatLon, 0, 0, ee, level - ee);
		point.speedCoeff = 1.0f;
		point.headStream = HEAD;
		comparePntHash.put(point.key, point);
		setPointRGB(point);
	}

	private void setPointRGB(Pnt point) {
		// Each channel starts at lowColor and stops at highColor. With blue to yellow and depth
		// 10, a depth of 4 m gives (102, 102, 153); 20 m gives r 510 capped at 255 and b -255
		// raised to 0.
		int r = (int)(this.lowColor.getRed() + point.waterLevel * dr);
		int finalR = dr >= 0 ? (r < this.highColor.getRed() ? r : this.highColor.getRed()) : r > this.highColor
				.getRed() ? r : this.highColor.getRed();

		int g = (int)(this.lowColor.getGreen() + point.waterLevel * dg);
		int finalG = dg >= 0 ? g < this.highColor.getGreen() ? g : this.highColor.getGreen()
				: g > this.highColor.getGreen() ? g : this.highColor.getGreen();

		int b = (int)(this.lowColor.getBlue() + point.waterLevel * db);
		int finalb = db >= 0 ? b < this.highColor.getBlue() ? b : this.highColor.getBlue()
				: b > this.highColor.getBlue() ? b : this.highColor.getBlue();

		Color color = new Color(finalR, finalG, finalb);
		int[] xand = getImgIndex(point.latlon);
		try {
			// Marking the cell keeps neighbours from being generated for it again; an out-of-range
			// index only prints the grid size and the index.
			flag[point.x + totleTimes][point.y] = 1;
		} catch (Exception e1) {
			double x = totleTimes * 2 + 1;
			System.out.println("x:" + x);
			System.out.println("y:" + (totleTimes + 1));
			System.out.println(point.x + totleTimes);
			System.out.println(point.y);
		}
		image.setRGB(xand[0], xand[1], color.getRGB());
	}

	private int[] getImgIndex(LatLon latlon) {
		// Longitude maps linearly to x, and latitude maps to y from the top edge; a point a
		// quarter of the way across a 300-pixel width gives x 75. Results are clamped into the
		// image.
		double startX = latlon.getLongitude().degrees - sector.getMinLongitude().degrees;
		double startY = sector.getMaxLatitude().degrees - latlon.getLatitude().degrees;
		int xd = (int) ((startX / sector.getDeltaLonDegrees()) * width);
		xd = xd < 0 ? 0 : xd >= width ? width - 1 : xd;
		int yd = (int) ((startY / sector.getDeltaLatDegrees()) * height);
		yd = yd < 0 ? 0 : yd >= height ? height - 1 : yd;
		return new int[] { xd, yd };
	}

	/**
	 * The box covers one length to each side of the start and two lengths ahead of it.
	 */
	private Sector getSector() {
		ArrayList<LatLon> latlonList = new ArrayList<LatLon>();
		LatLon l1 = LatLon.greatCircleEndPosition(startLatLon, leftAngle.radians, lengthAngle.radians);
		LatLon l2 = LatLon.greatCircleEndPosition(startLatLon, rightAngle.radians, lengthAngle.radians);
		LatLon l3 = LatLon.greatCircleEndPosition(startLatLon, headAngle.radians, lengthAngle.radians);
		LatLon l4 = LatLon.greatCircleEndPosition(l3, leftAngle.radians, lengthAngle.radians);
		LatLon l5 = LatLon.greatCircleEndPosition(l3, headAngle.radians, lengthAngle.radians);
		latlonList.add(l1);
		latlonList.add(l2);
		latlonList.add(l4);
		latlonList.add(l5);
		return Sector.boundingSector(latlonList);
	}

	/**
	 * Metres per screen pixel at the viewport centre, but never less than speed; without a centre
	 * position, speed is returned.
	 */
	private float getPixelMetric(int speed) {
		Position pos = ewd.getSceneController().getDrawContext().getViewportCenterPosition();
		float denistyMetric = 0;
		if (pos != null) {
			Vec4 pt = ewd.getModel().getGlobe().computePointFromPosition(pos);
			Double d = ewd.getView().getEyePoint().distanceTo3(pt);
			denistyMetric = (float) ewd.getView().computePixelSizeAtDistance(d);
		}
		return denistyMetric <= speed ? speed : denistyMetric;
	}

	/**
	 * Only dikes whose bounding sector contains the point are tested, each one segment by segment.
	 */
	private boolean isNearDikeLine(LatLon ll) {
		if (dikeNum <= 0)
			return false;
		ArrayList<LatLon> linePointList = null;
		for (int i = 0; i < dikeNum; i++) {
			if (dikeSector.get(i).contains(ll)) {
				linePointList = dike.get(i);
				int size = linePointList.size();
				LatLon lineStart = null;
				LatLon lineEnd = null;
				double rm = 0;
				for (int n = 0; n < size - 1; n++) {
					lineStart = linePointList.get(n);
					lineEnd = linePointList.get(n + 1);
					rm = sqrDistanceLine(lineStart, lineEnd, ll);
					if (rm <= eRadius)
						return true;
				}
			}
		}
		return false;
	}

	// squared distance in degrees from t to the segment p1-p2
	private double sqrDistanceLine(LatLon p1, LatLon p2, LatLon t) {
		// Projects t onto the segment: c1 < 0 means p1 is nearest, and c1 > c2 means p2 is
		// nearest. With p1 (0,0), p2 (0,2) and t (1,1), c1 = 2 and c2 = 4, giving 1. A zero-length
		// segment gives 0/0, whose NaN never passes rm <= eRadius.
		LatLon v = LatLon.fromDegrees(p2.getLatitude().degrees - p1.getLatitude().degrees, p2.getLongitude().degrees
				- p1.getLongitude().degrees);
		LatLon w = LatLon.fromDegrees(t.getLatitude().degrees - p1.getLatitude().degrees, t.getLongitude().degrees
				- p1.getLongitude().degrees);
		double c1 = dot(v, w);
		if (c1 < 0)
			return sqrDistance(p1, t);
		double c2 = dot(v, v);
		if (c2 < c1)
			return sqrDistance(p2, t);

		return sqrDistance(t, add(p1, dot(c1 / c2, v)));
	}

	/**
	 * Adds the two points' degree values component by component.
	 */
	private LatLon add(LatLon p2, LatLon p1) {
		return LatLon.fromDegrees(p1.getLatitude().degrees + p2.getLatitude().degrees, p1.getLongitude().degrees
				+ p2.getLongitude().degrees);
	}

	/**
	 * Plain squared difference in degrees, with no scaling of longitude by latitude.
	 */
	private double sqrDistance(LatLon p1, LatLon p2) {
		double xd = p1.getLatitude().degrees;
		double ya = p1.getLongitude().degrees;
		double yb = p2.getLongitude().degrees;
		double yd = p2.getLatitude().degrees;
		return (ya - yb) * (ya - yb) + (xd - yd) * (xd - yd);
	}

	/**
	 * Scales both components by c1.
	 */
	private LatLon dot(double c1, LatLon w) {
		return LatLon.fromDegrees(w.getLatitude().degrees * c1, w.getLongitude().degrees * c1);
	}

	/**
	 * Two-dimensional dot product of the degree values.
	 */
	private double dot(LatLon v, LatLon w) {
		return (v.getLatitude().degrees * w.getLatitude().degrees)
				+ (v.getLongitude().degrees * w.getLongitude().degrees);
	}

	public boolean isSendInfo() {
		return isSendInfo;
	}

	/**
	 * Setting true lets the next run that finishes call sendInfo again.
	 */
	public void setSendInfo(boolean isSendInfo) {
		this.isSendInfo = isSendInfo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	/**
	 * Without an applet, sendInfo opens nothing.
	 */
	public void setVeJApplet(Applet ve5JApp) {
		this.veJApplet = ve5JApp;
	}

	public String getUrlStr() {
		return imgUrl;
	}

	public void setUrlStr(String url) {
		this.imgUrl = url;
	}

	/**
	 * One grid cell reached by the water; key "x,y" identifies it in the frontier, and equals
	 * compares only the key.
	 */
	class Pnt {
		LatLon latlon = null;
		double elevation = 0;
		int x = 0;
		int y = 0;
		double waterLevel = 0;
		String key = "";
		boolean flag = false;
		float speedCoeff = 0;
		float addSpeed = 0;
		String headStream = "";

		public Pnt(LatLon latlon, int x, int y, double ee, double value) {
			this.latlon = latlon;
			this.key = x + "," + y;
			this.x = x;
			this.y = y;
			this.elevation = ee;
			this.waterLevel = value;
		}

		@Override
		public String toString() {
			return key;
		}

		@Override
		public boolean equals(Object obj) {
			if (((Pnt) obj).key.equals(key))
				return true;
			else
				return false;
		}

		@Override
		public int hashCode() {
			// Equal keys mean equal x and y, so they give equal hashes.
			int hash = 41;
			hash = hash * (41 + x) + y;
			return hash;
		}
	}

	/**
	 * Holds a pixel position and its packed RGB value.
	 */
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
}
