/*
 * Builds a colored, ground-clamped analytic surface from sampled point values and shows it on a
 * layer, with a centered "analysing" annotation while the work runs. computeAndShow shows the
 * annotation, starts a polling timer and starts a worker thread that interpolates grid values
 * through IDWCore, colors each value with getColor and builds the surface and optional legend. The
 * worker sets isFinished; the timer's ticks reach updateProgress on the Swing event thread, which
 * swaps the annotation for the surface, stops the timer and calls the page callback. The public
 * fields are inputs and must be set before computeAndShow.
 */
package com.mividor.vearth.analyse;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.AnalyticSurface;
import gov.nasa.worldwindx.examples.analytics.AnalyticSurfaceAttributes;
import com.mividor.vearth.render.AnalyticSurfaceLegend;
import com.mividor.vearth.util.IDWCore;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.ScreenRelativeAnnotation;
import gov.nasa.worldwind.util.BufferFactory;
import gov.nasa.worldwind.util.BufferWrapper;
import gov.nasa.worldwind.util.WWMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/** 等值线分析 */
public class ContourAnalyse {
	/***id*/
	public String id = "";
	/***点集合*/
	public List<Map<LatLon, Double>> pointsList = new ArrayList<Map<LatLon, Double>>();
	/***等值面空间区域*/
	public Sector sector = null;
	/***插值计算的缩放因子*/
	private double factor = 2;
	/***格网格行数*/
	public int row = 200;
	/***格网格列数*/
	public int col = 200;
	/***最小值截止值*/
	public double minValue = 0;
	/***最大值截止值*/
	public double maxValue = 0;
	/***一个点的插值范围*/
	public double radius = 10e3;
	/***等值面透明度*/
	public double opacity = 1;
	/***是否绘制图例*/
	public boolean isAddLegend = true;
	/***图例颜色信息*/
	public List<Map<String, Color>> legendInfo = new ArrayList<Map<String, Color>>();
	/***图例X位置*/
	public int legendX = 50;
	/***图例Y位置*/
	public int legendY = 50;
	/***图例宽*/
	public int legendWidth = 50;
	/***图例高*/
	public int legendHeight = 200;
	/***图例标题*/
	public String legendTitle = "";
	/***页面方法回调*/
	public String callBackFun = "";
	
	/**
	 * Worker thread of the latest computeAndShow call; only the reference is kept, nothing joins
	 * or interrupts it.
	 */
	private Thread calculationDispatchThread;
	/**
	 * Timer of the current run; set to null once the result is shown, or by the failure handler if
	 * it still belongs to that run.
	 */
	protected Timer updateProgressTimer;
	/**
	 * Volatile because the worker thread writes it and the event thread reads it inside
	 * updateProgress.
	 */
	private volatile boolean isFinished = false;

	/**
	 * Centered text shown on the layer while the computation runs, removed on success or failure.
	 */
	private ScreenRelativeAnnotation tip = null;

	private EarthApplet earthApplet;
	private RenderableLayer layer;
	/**
	 * Written by addContourAnalyseShape on the worker thread and added to the layer by
	 * updateProgress only after isFinished is true.
	 */
	private AnalyticSurface analyticSurface;
	
	/**
	 * 初始化分析参数
	 */
	public ContourAnalyse(EarthApplet earthApplet, RenderableLayer layer) {
		
		this.earthApplet = earthApplet;
		this.layer = layer;
		
		// Transparent background, yellow 24-point text and no border, so only the text shows; the
		// 300-pixel width is adjusted to fit the text.
		AnnotationAttributes defaultAttributes = new AnnotationAttributes();
		defaultAttributes.setBackgroundColor(new Color(0f, 0f, 0f, 0f));
		defaultAttributes.setTextColor(Color.YELLOW);
		defaultAttributes.setLeaderGapWidth(14);
		defaultAttributes.setCornerRadius(0);
		defaultAttributes.setSize(new Dimension(300, 0));
		defaultAttributes.setAdjustWidthToText("gov.nasa.worldwind.avkey.SizeFitText");
		defaultAttributes.setFont(Font.decode("DIALOG-PLAIN-24"));
		defaultAttributes.setBorderWidth(0);
		defaultAttributes.setHighlightScale(1d);
		defaultAttributes.setCornerRadius(0);

		// The two 0.5 values are screen fractions, placing the annotation at the center of the
		// window.
		tip = new ScreenRelativeAnnotation("正在分析中...", 0.5d, 0.5d);
		tip.setKeepFullyVisible(true); // Indicates whether to keep the annotation onscreen when it goes offscreen
		tip.setXMargin(5);
		tip.setYMargin(5);
		tip.getAttributes().setDefaults(defaultAttributes);

	}

	/**
	 * 计算等值线分析数据
	 */
	public void computeAndShow() {
		// Shows the "analysing" tip on the event thread before the computation starts;
		// updateProgress removes it once isFinished is true, or the failure handler does.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				layer.addRenderable(tip);
				earthApplet.getEwd().redraw();
			}
		});

		// Polls every 250 ms after a 500 ms delay. Each tick posts updateProgress to the event
		// thread, and the timer is cancelled there once isFinished is true, or when the
		// computation fails or is started again.
		if (updateProgressTimer != null)
			updateProgressTimer.cancel();
		// Kept in a final local so the failure handler cancels this run's timer even if a later
		// call has replaced the field; the identity test further down clears the field only if it
		// still holds this timer.
		final Timer timer = new Timer();
		updateProgressTimer = timer;
		updateProgressTimer.schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateProgress();
					}
				});

			}
		}, 500, 250);

		// The interpolation runs off the event thread so the globe keeps redrawing while the grid
		// is computed.
		calculationDispatchThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Only a normal return sets isFinished. If the computation throws, the flag
					// stays false, and the tip is removed and the timer cancelled instead.
					isFinished = false;
					addContourAnalyseShape(); //在贴地上绘制等值线
					isFinished = true;
				} catch (Exception e) {
					e.printStackTrace();
					timer.cancel();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (updateProgressTimer == timer)
								updateProgressTimer = null;
							layer.removeRenderable(tip);
							earthApplet.getEwd().redraw();
							if (callBackFun != null && !callBackFun.equalsIgnoreCase(""))
								earthApplet.callJavascript(callBackFun, "1");
						}
					});
				}
			}
		});
		calculationDispatchThread.start();

	}

	/**
	 * 用于分析数据准备好后更新进度
	 */
	protected synchronized void updateProgress() {
		// The timer task already posts to the event thread, so this posts once more and the check
		// runs one event later.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				// Requiring a non-null timer makes the swap happen only once: the first finished
				// tick cancels the timer and nulls the field, so ticks already queued find null
				// and do nothing.
				if (isFinished && updateProgressTimer != null) {
					if (updateProgressTimer != null) {
						updateProgressTimer.cancel();
						updateProgressTimer = null;
					}

					layer.removeRenderable(tip);
					layer.addRenderable(analyticSurface);
					earthApplet.getEwd().redraw();

					// The empty argument signals success to the page; the failure path in
					// computeAndShow passes "1" instead.
					if (callBackFun != null && !callBackFun.equalsIgnoreCase(""))
						earthApplet.callJavascript(callBackFun, "");
				}
			}
		});
	}

	/**
	 * 在贴地上绘制等值线
	 */
	private void addContourAnalyseShape() {

		// Runs on the worker thread; any exception here, including a malformed legend key, ends in
		// computeAndShow's catch.
		Globe globe = earthApplet.getEwd().getModel().getGlobe();
		BufferFactory.DoubleBufferFactory bufferFactory = new BufferFactory.DoubleBufferFactory();

		// Calulate grid values for the analytic surface (values between minValue and maxValue).
		BufferWrapper values = IDWCore.makeGridValues(globe, pointsList, sector, row, col, radius,
				factor, minValue, maxValue, bufferFactory);

		//分析块集合
		ArrayList<AnalyticSurface.GridPointAttributes> attributeList = new ArrayList<AnalyticSurface.GridPointAttributes>();
		// One color is made per grid value, in the order IDWCore returns them, and the surface
		// later reads this list with dimensions col by row.
		long length = values.length();		
		for (int i = 0; i < length; i++) {
			double funcValue = values.getDouble(i);
			// Values outside minValue..maxValue, or outside every legend interval, get fully
			// transparent white, so those cells are hidden.
			attributeList.add(AnalyticSurface.createGridPointAttributes(funcValue, getColor(legendInfo, funcValue, minValue, maxValue, opacity)));
		}

		// Surface attributes: no shadow, no outline.
		AnalyticSurfaceAttributes surfaceAttributes = new AnalyticSurfaceAttributes();
		surfaceAttributes.setDrawShadow(false);
		// Opacity is applied both here and in each point's color alpha from getColor.
		surfaceAttributes.setInteriorOpacity(opacity);
		surfaceAttributes.setDrawOutline(false);

		// Create and populate the surface with the grid values.
		analyticSurface = new AnalyticSurface();
		analyticSurface.setName(ContourAnalyse.class.getName());
		analyticSurface.setId(this.id);
		analyticSurface.setSurfaceAttributes(surfaceAttributes);
		analyticSurface.setSector(sector);
		analyticSurface.setAltitudeMode(1); // 贴地
		analyticSurface.setDimensions(col, row);
		analyticSurface.setValues(attributeList);
		analyticSurface.setSurfaceMinScreenSize(80);

		//设置图例
		if (isAddLegend) { //是否绘制图例			
			List<String> legendNames = new ArrayList<String>();
			List<Color> legendColors = new ArrayList<Color>();
			for (int i = 0; i < legendInfo.size(); i++) {
				Map<String, Color> item = legendInfo.get(i);

				// Only the first key of each map is read, because the loop breaks after one entry;
				// further keys in the same map are ignored.
				for (Iterator<String> it = item.keySet().iterator(); it.hasNext();) {
					String key = (String) it.next();
					legendNames.add(key);
					legendColors.add(item.get(key));
					break;
				}
			}
			AnalyticSurfaceLegend legend = AnalyticSurfaceLegend.fromColorGradient2(legendWidth, legendHeight, Color.WHITE, legendNames, legendColors, legendTitle);
			legend.setOpacity(opacity);
			// A title makes the legend taller, so it moves down 30 more pixels: with legendY 50
			// and legendHeight 200 the y is 150 without a title and 180 with one.
			if (legendTitle != null && !legendTitle.equalsIgnoreCase("")) //图例框带标题，再整体向下移点距离
				legend.setScreenLocation(new Point(legendX, legendY + legendHeight / 2 + 30));
			else
				legend.setScreenLocation(new java.awt.Point(legendX, legendY + legendHeight / 2));
			analyticSurface.setAnalyticSurfaceLegend(legend);
		}

	}

	/**
	 * 根据等值范围获取颜色值
	 * @param colorInfo
	 * @param value
	 * @param startUpperValue
	 * @param endLowerValue
	 * @param transparency
	 * @return
	 */
	private Color getColor(List<Map<String, Color>> colorInfo, double value,
			double startUpperValue, double endLowerValue, double transparency) {
		// Keys are either "low,high", matching low < value <= high, or a single "bound", matching
		// value > bound; the list is scanned in order. Example keys "0,10", "10,20", "20": value
		// 15 matches the second, value 0 matches none and is transparent. A single-bound key
		// returns at once whether it matches or not, so entries after it are never checked. Alpha
		// is (int)(255*transparency), e.g. 0.5 gives 127.
		if (value < startUpperValue || value > endLowerValue)
			return new Color(255, 255, 255, 0);

		else {
			Color color = null;
			for (int i = 0; i < colorInfo.size(); i++) {

				Map<String, Color> map = colorInfo.get(i);
				Iterator<String> mapIt = map.keySet().iterator();
				if (mapIt.hasNext()) {

					String str = mapIt.next();
					if (str.split(",").length == 2) { //里外都有限制
						double lowerValue = Double.parseDouble(str.split(",")[0]);
						// Double.parseDouble throws on non-numeric text, which aborts the whole
						// computation.
						double upperValue = Double.parseDouble(str.split(",")[1]);
						if (value > lowerValue && value <= upperValue) {
							color = map.get(str);
							color = new Color(color.getRed(), color.getGreen(),
									color.getBlue(), (int) (255 * transparency));

							return color;
						}
					} else if (str.split(",").length == 1) { //最外层没有限制

						double lastUpperValue = Double.parseDouble(str.split(",")[0]);
						color = new Color(255, 255, 255, 0);
						if (value > lastUpperValue) {
							color = map.get(str);
							color = new Color(color.getRed(), color.getGreen(),
									color.getBlue(), (int) (255 * transparency));

						}
						return color;
					}

				}

			}
			//未找到颜色，返回透明色
			return new Color(255, 255, 255, 0);
		}
	}

	/**
	 * 根据等值范围获取颜色值
	 * @param value
	 * @param startUpperValue
	 * @param endLowerValue
	 * @param startColor
	 * @param endColor
	 * @param transparency
	 * @return
	 */
	private Color getColor2(double value, double startUpperValue,
			double endLowerValue, Color startColor, Color endColor,
			double transparency) {
		// Takes the smooth interpolation factor of value between the two bounds and mixes only the
		// hue of the start and end colors.
		if (value < startUpperValue || value > endLowerValue)
			return new Color(255, 255, 255, 0);
		else {
			float[] hsbStartColor = Color.RGBtoHSB(startColor.getRed(),
					startColor.getGreen(), startColor.getBlue(), null);
			float[] hsbEndColor = Color.RGBtoHSB(endColor.getRed(),
					endColor.getGreen(), endColor.getBlue(), null);
			//平滑插值
			double t = WWMath.computeInterpolationFactor(value,
					startUpperValue, endLowerValue);
			float h = (float) WWMath
					.mixSmooth(t, hsbStartColor[0], hsbEndColor[0]);

			// Saturation and brightness are fixed at 1, so the saturation and brightness of the
			// given colors are ignored.
			Color handledColor = Color.getHSBColor(h, 1f, 1f);
			return new Color(handledColor.getRed(), handledColor.getGreen(),
					handledColor.getBlue(), (int) (255 * transparency));
		}
	}
}
