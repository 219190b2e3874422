/*
 * Animates a water surface by cycling a surface polygon's interior image through a list of frames
 * on a java.util.Timer. The constructor fixes fill opacity and hides the outline. start schedules
 * a task that, each interval, advances a shared frame index, swaps the image source and redraws
 * the canvas, and stop cancels the timer.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 动态水面：序列图片形成
 * 
 */
public class WaterRipple extends SurfacePolygon {
	private WorldWindowGLCanvas wwc = null;
	private String id = "waterripple";
	// 序列图片列表
	private List<Object> imageList = new ArrayList<Object>();
	private int interval = 1000; //单位ms
	private Timer timer = null;
	/**
	 * Index of the frame last shown; stop does not reset it, so a restart continues from where the
	 * loop halted.
	 */
	private int step = 0;
	
	/**
	 * The image source stays unset until the first tick, and wwc stays null until setWwc is
	 * called.
	 */
	public WaterRipple(String id, List<Object> imageList, double interiorOpacity, int interval) {
		this.id = id;
		this.imageList = imageList;
		setInterval(interval);
		// 设置地面图片属性
		ShapeAttributes attrs = new BasicShapeAttributes();
		attrs.setInteriorOpacity(interiorOpacity);
		attrs.setDrawOutline(false);
		attrs.setDrawInterior(true);
		setAttributes(attrs);
	}

	public void start() {
		// 定时动画时间轮事件
		timer = new Timer("WaterRippleTimer");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The index advances before the image is set, so 3 frames run 1, 2, 0, 1, and a
				// single frame stays at 0. An empty list reaches get(0) and throws inside the
				// timer thread.
				if (step >= (imageList.size() - 1)) {
					step = 0;
				} else {
					step++;
				}
				// 修改图像并重绘
				getAttributes().setImageSource(imageList.get(step));
				getWwc().redraw();
			}

		}, 0, getInterval());
	}
	
	public void stop() {
		if (timer != null) {
			timer.cancel(); //终止计时器
			timer = null;
		}
	}
	

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

	public void setWwc(WorldWindowGLCanvas wwc) {
		this.wwc = wwc;
	}

	public WorldWindowGLCanvas getWwc() {
		return wwc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
