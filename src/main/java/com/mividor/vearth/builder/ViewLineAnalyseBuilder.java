/*
 * Runs a circular line-of-sight analysis on the globe. A press fixes the observer center at the
 * cursor, raised by height; moving the cursor sets the radius and resizes a preview SurfaceCircle.
 * Release removes the preview and, if the radius is positive, starts a background thread that adds
 * lineNum sampled radial paths and a boundary circle to shapeLayer. Each path point is coloured by
 * ExamplePositionColors. A timer polls the volatile isFinished flag on the Swing thread to remove
 * the "analysing" tip and call the JavaScript callback, and isContinue makes endDrawShape start a
 * fresh analysis with the same settings.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.MathUtil;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.ScreenRelativeAnnotation;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class ViewLineAnalyseBuilder extends AbstractShapeBuilder
{
	/**
	 * Vertical offset added to the clicked surface elevation to form the observer center; it is
	 * read on each press, so changes apply from the next press.
	 */
	private double height = 0d;
	private Position center = null;				//圆心
	private double radius = 0d;					//半径
	/**
	 * Number of radial paths; they are spaced 360/lineNum degrees apart, so the default 100 gives
	 * one every 3.6°.
	 */
	private int lineNum = 100;					//线数目
	private double lineWidth = 2d;
	private double opacity = 0.8d;
	/**
	 * c1 colours path points for which computeBlockPosition returns null, c2 those where it
	 * returns a position, and c3 is the outline of the boundary circle.
	 */
	private Color c1 = Color.green;
	private Color c2 = Color.red;
	private Color c3 = Color.blue;	

	private Thread calculationDispatchThread; // background thread
	protected Timer updateProgressTimer; // timer for progress updates
	/**
	 * Volatile because the calculation thread writes it while updateProgress reads it on the Swing
	 * event thread.
	 */
	private volatile boolean isFinished = false;
	private ScreenRelativeAnnotation tip = null;									// 用户提示信息

	public ViewLineAnalyseBuilder(EarthApplet earthApplet)
	{
		super(earthApplet);

		// Transparent background, yellow 24-point text and width fitted to the text; these become
		// the defaults of the tip's own attributes.
		AnnotationAttributes attributes = new AnnotationAttributes();
		attributes.setBackgroundColor(new Color(0f, 0f, 0f, 0f));
		attributes.setTextColor(Color.YELLOW);
		attributes.setLeaderGapWidth(14);
		attributes.setCornerRadius(0);
		attributes.setSize(new Dimension(300, 0));
		attributes.setAdjustWidthToText("gov.nasa.worldwind.avkey.SizeFitText");
		attributes.setFont(Font.decode("DIALOG-PLAIN-24"));
		attributes.setBorderWidth(0);
		attributes.setHighlightScale(1);
		attributes.setCornerRadius(0);

		// Placed at half the screen width and height and kept fully on screen.
		this.tip = new ScreenRelativeAnnotation("正在分析中...", 0.5, 0.5);
		this.tip.setKeepFullyVisible(true);
		this.tip.setXMargin(5);
		this.tip.setYMargin(5);
		this.tip.getAttributes().setDefaults(attributes);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// A press with Ctrl held leaves the current center and radius untouched.
		if(e.isControlDown())
			return;

		if(this.isClear){
			this.earthApplet.getSpatialAnalyseOption().clearViewAnalyseShape("line");
		}

		// Reset before reading the cursor, so a press off the globe leaves center null and the
		// move, update and end steps do nothing.
		center = null;
		radius = 0d;

		Position curPt = ewd.getCurrentPosition();
		if (curPt == null)
			return;

		center = Position.fromDegrees(curPt.latitude.degrees, curPt.longitude.degrees, curPt.elevation + height);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// A right-button release clears isContinue, so endDrawShape will not start another
		// analysis.
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			isContinue = false;
		}
		endDrawShape();
	}

	@Override
	public void positionMoved(PositionEvent e)
	{
		if (center == null)
			return;

		Position curPt = ewd.getCurrentPosition();
		if (curPt == null)
			return;

		// 转换为弧度,再乘以地球半径，即得真实距离
		radius = Position.rhumbDistance(center, curPt).radians * ewd.getModel().getGlobe().getRadius();

		// For example, a rhumb distance of 0.001 rad on a globe of radius 6,378,137 m gives a
		// radius of about 6,378 m.
		this.updateShape();
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getButton() == MouseEvent.BUTTON3)
			earthApplet.getSurfaceShapeOption().shutdownController();
	}


	@Override
	protected String getDisplayString(Position pos, int mode)
	{
		return null;
	}

	@Override
	public void updateShape()
	{
		// A press with no movement leaves the radius at zero, so no preview is drawn.
		if (center == null || radius == 0d)
			return;

		// The first call creates and adds the circle; later calls only move and resize the same
		// instance.
		if (surfaceShape == null)
		{
			this.getSurfaceShape();
		}
		else
		{
			((SurfaceCircle) this.surfaceShape).setCenter(this.center);
			((SurfaceCircle) this.surfaceShape).setRadii(radius, radius);
			((SurfaceCircle) this.surfaceShape).setVisible(true);
		}
	}

	@Override
	protected SurfaceShape getSurfaceShape()
	{
		// Without a layer nothing is created, so surfaceShape stays null and the next update tries
		// again.
		if (shapeLayer == null)
			return null;

		this.surfaceShape = new SurfaceCircle(center, radius);
		((SurfaceCircle) this.surfaceShape).setAttributes(this.getShapeAttributes());
		shapeLayer.addRenderable(this.surfaceShape);

		return (SurfaceShape) this.surfaceShape;
	}

	@Override
	public void addPosition()
	{
	}

	@Override
	public void doSelected(SelectEvent event)
	{
	}

	@Override
	public void endDrawShape()
	{
		// Removes the preview first. It computes only when a center and a positive radius exist,
		// then shuts the controller down before any restart.
		this.isDraw = false;

		if (this.surfaceShape != null)
			shapeLayer.removeRenderable(this.surfaceShape);

		if( center != null && radius > 0){
			computeAndShow();
		}

		earthApplet.getSurfaceShapeOption().shutdownController();
		if(this.isContinue()){
			this.earthApplet.getSpatialAnalyseOption().startViewLineAnalyse(this.height, this.c1, this.c2, this.c3,this.lineWidth,
					this.lineNum, this.opacity, this.isClear, this.isContinue, this.callFun);
		}
	}

	/**
	 * Three things run at once: the tip is shown via the Swing queue, a timer polls for
	 * completion, and a new thread builds the shapes.
	 */
	protected void computeAndShow(){

		//计算阶段给予阻塞揭短过的提示信息
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				shapeLayer.addRenderable(tip);
				earthApplet.getEwd().redraw();
			}
		});

		// create, initialize, and schedule a timer task to update the progress indicator.
		updateProgressTimer = new java.util.Timer();
		// The first tick comes after 500 ms, then one every 250 ms; each tick hands updateProgress
		// to the Swing thread.
		updateProgressTimer.schedule(new TimerTask()
		{
			public void run()
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						updateProgress();
					}
				});
			}
		}, 500, 250);


		// start the calculation thread
		calculationDispatchThread = 
			new Thread(
					new Runnable()
					{
						public void run()
						{
							// isFinished is set only after every path and the circle have been
							// added. An exception leaves it false, and the timer is cancelled and
							// the tip removed instead.
							try{
								isFinished = false;
								addViewAnalyseShape();
								isFinished = true;
							}catch (Exception e){
								e.printStackTrace();
								updateProgressTimer.cancel();
								SwingUtilities.invokeLater(new Runnable() {
									public void run()
									{
										shapeLayer.removeRenderable(tip);
										earthApplet.getEwd().redraw();
									}
								});
							}
						}
					});

		calculationDispatchThread.start();
	}

	/**
	 * Until isFinished is true each call does nothing. The first call that sees it true cancels
	 * and clears the timer, removes the tip and calls callFun unless it is empty. Nulling the
	 * timer makes later queued calls skip this block.
	 */
	protected synchronized void updateProgress()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if(ViewLineAnalyseBuilder.this.isFinished && updateProgressTimer != null){
					if (updateProgressTimer != null){
						updateProgressTimer.cancel();
						updateProgressTimer = null;
					}
					shapeLayer.removeRenderable(tip);
					earthApplet.getEwd().redraw();

					if(callFun != null && !callFun.equalsIgnoreCase("")){
						earthApplet.callJavascript(callFun, "");
					}
				}
			}
		});
	}

	/**
	 * Runs on the calculation thread and adds every path before the boundary circle.
	 */
	private void addViewAnalyseShape()
	{
		View curView = this.earthApplet.getEwd().getView();
		Globe globe = curView.getGlobe();

		// 计算视域分析精度所相当的分辨率
		double resolution = curView.computePixelSizeAtDistance(curView.getCurrentEyePosition().elevation);

		// With lineNum 100, i = 25 gives an azimuth of 90°.
		for (int i = 0; i < this.lineNum; i++)
		{
			// 围绕圆心均匀分布lineNum个点
			Angle azimuth = Angle.fromDegrees(i * 360d / this.lineNum);
			// 转换为以弧度为单位
			Angle pathLength = Angle.fromRadians(radius / globe.getRadius());
			// 计算每个点的经纬度坐标
			LatLon ll = Position.rhumbEndPosition(center, azimuth, pathLength);
			//修正椭球表面点
			double elevation = curView.getGlobe().getElevation(ll.latitude, ll.longitude);
			// The endpoint is placed on the terrain at its latitude and longitude.
			Position position = Position.fromDegrees(ll.latitude.degrees, ll.longitude.degrees, elevation);

			// 转换为弧度,再乘以地球半径，即得真实距离
			double distance = Position.rhumbDistance(center, position).radians * globe.getRadius();
			// 已像素为单位的准线长度
			int count = (int) (distance / (double) resolution);

			// For example, a distance of 1000 m at a resolution of 10 m gives count 100, so 101
			// points at fractions 0, 0.01 … 1.
			List<Position> positionList = new ArrayList<Position>();
			double pathSignal = 0d;

			for (int j = 0; j <= count; j++)
			{
				// 计算准线每一点位置 逐百分比增加
				pathSignal = j / (double) count;
				// Each sample lies at fraction j/count between center and the endpoint, and its
				// altitude is the terrain elevation there.
				LatLon pointPosition = LatLon.interpolate(pathSignal, center, position);
				double alt = globe.getElevation(pointPosition.latitude, pointPosition.longitude);
				positionList.add(new Position(pointPosition.latitude, pointPosition.longitude, alt));
			}

			// 设置准线样式
			Path path = new Path(positionList);
			path.setAltitudeMode(1);
			path.setFollowTerrain(followTerrain);
			ShapeAttributes pathAttributes = new BasicShapeAttributes();
			pathAttributes.setOutlineWidth(this.lineWidth);
			pathAttributes.setOutlineOpacity(this.opacity);
			path.setAttributes(pathAttributes);
			// Each path gets its own colour source, built over the same list of sampled points.
			path.setPositionColors(new ExamplePositionColors(center, c1, c2, resolution, positionList, globe));
			path.setValue("SHAPE_TYPE_KEY",ViewLineAnalyseBuilder.class.getName());

			shapeLayer.addRenderable(path);
		}

		// Boundary drawn with 32 intervals in colour c3 and without fill.
		SurfaceCircle circle = new SurfaceCircle(center, radius, 32);

		// 设置围成准线圆的样式
		ShapeAttributes shapeAttributes = new BasicShapeAttributes();
		shapeAttributes.setDrawInterior(false); //不填色
		shapeAttributes.setOutlineMaterial(new Material(this.c3));
		shapeAttributes.setOutlineOpacity(this.opacity);//设置透明值
		circle.setAttributes(shapeAttributes);
		circle.setValue("SHAPE_TYPE_KEY",ViewLineAnalyseBuilder.class.getName());

		this.shapeLayer.addRenderable(circle);
	}

	/**
	 * Colours each path point by calling computeBlockPosition from center to that point: c1 when
	 * it returns null and c2 otherwise. Each result is stored by ordinal. Once the last ordinal
	 * has been computed, flag is set and later calls are answered from the map without
	 * recomputing.
	 */
	public class ExamplePositionColors implements Path.PositionColors
	{
		protected Position center;
		protected Color color1;
		protected Color color2;

		protected double resolutionRatio;
		protected List<Position> pathPositions;

		protected Globe globe;
		private boolean flag = false;

		/**
		 * Cache from point ordinal to the colour computed for it.
		 */
		private Map<Integer,Color> map = new HashMap<>();

		public ExamplePositionColors(Position center, Color color1, Color color2, double resolutionRatio, List<Position> pathPositions, Globe globe)
		{
			this.center = center;
			this.color1 = color1;
			this.color2 = color2;

			this.resolutionRatio = resolutionRatio;
			this.pathPositions = pathPositions;

			this.globe = globe;
		}

		@Override
		public Color getColor(Position position, int ordinal)
		{	
			Color color = null;
			if(flag){
				color = map.get(ordinal);
				return color;
			}else{
				if(ordinal==pathPositions.size()-1){
					flag = true;
				}
				Position end = pathPositions.get(ordinal);
				Position currPos = MathUtil.computeBlockPosition(center, end,
						resolutionRatio, globe);
				if(currPos==null){
					color =  color1;
				} else{
					color =  color2;
				}
				map.put(ordinal, color);
				return color;
			}
		}
	}

	public int getLineNum()
	{
		return lineNum;
	}

	/**
	 * Read inside addViewAnalyseShape, so a new value applies from the next analysis.
	 */
	public void setLineNum(int lineNum)
	{
		this.lineNum = lineNum;
	}

	public Color getC1()
	{
		return c1;
	}

	public void setC1(Color c1)
	{
		this.c1 = c1;
	}

	public Color getC2()
	{
		return c2;
	}

	public void setC2(Color c2)
	{
		this.c2 = c2;
	}

	public double getHeight()
	{
		return height;
	}

	public void setHeight(double height)
	{
		this.height = height;
	}

	public double getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(double lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public double getOpacity()
	{
		return opacity;
	}

	public void setOpacity(double opacity)
	{
		this.opacity = opacity;
	}

	public Color getC3()
	{
		return c3;
	}

	public void setC3(Color c3)
	{
		this.c3 = c3;
	}



}
