/*
 * Animates rising water as an airspace polygon whose floor stays at 0 and whose top climbs from
 * startWaterLevel to endWaterLevel. start schedules a java.util.Timer task that runs every
 * interval milliseconds. Each run raises the top by a fixed step, clamps it at the end level and
 * redraws the canvas, and the task cancels itself once the end is reached. stop cancels it early,
 * and the canvas must be supplied through setWwc before start.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.render.airspaces.Polygon;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 动态水位：模拟淹没区域水位变化
 * 
 */
public class WaterFlood extends Polygon implements AVList{
	private WorldWindowGLCanvas wwc = null;
	private String id = "WaterFooldArea";
	private double startWaterLevel = 0;
	private double endWaterLevel = 0;
	private int interval = 1000; //单位ms
	private int period = 10 * 1000; // 单位ms，动画时间
	private Timer timer = null;
	
	public WaterFlood(String id, double startWaterLevel,double endWaterLevel,
			int interval, int period) {
		super();
		// 设置底面在地面
		setAltitudes(0.0, startWaterLevel);
		setTerrainConforming(false, false);
		getAttributes().setDrawOutline(false);
		this.id = id;
		this.startWaterLevel = startWaterLevel;
		this.endWaterLevel = endWaterLevel;
		this.period = period;
		setInterval(interval);
	}

	/**
	 * Each call creates a new timer and the field keeps only the newest, so stop cancels just that
	 * one. The task runs on the timer's own thread, with its first run at delay 0.
	 */
	public void start() {
		// 定时动画时间轮事件
		final Timer currentTimer = new Timer("WaterFloodTimer");
		timer = currentTimer;
		// period/interval is integer division. With start 0, end 50, period 10000 and interval
		// 1000 there are 10 ticks of 5.0; with period 2500 there are 2 ticks of 25.0.
		final double add = (endWaterLevel - startWaterLevel) / (period / interval);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				double altitudeX = 0.0;
				// Levels only rise: if the end is at or below the current top, the first tick
				// cancels without change.
				if (getAltitudes()[1] >= endWaterLevel) {
					// Cancels the timer this task belongs to, not the field, which stop may have
					// cleared or a later start replaced.
					currentTimer.cancel();
					return;
				} else {
					// 修改水位
					if (getAltitudes()[1] + add > endWaterLevel) {
						altitudeX = endWaterLevel;
					} else {
						altitudeX = getAltitudes()[1] + add;
						
					}
					if (altitudeX != 0.0) {
						setAltitudes(0.0, altitudeX);
					}
					
					// 重绘
					getWwc().redraw();
				}
			}
		}, 0, getInterval());
	}
	
	public void stop() {
		if (timer != null) {
			timer.cancel(); //终止计时器
			timer = null;
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setWwc(WorldWindowGLCanvas wwc) {
		this.wwc = wwc;
	}

	public WorldWindowGLCanvas getWwc() {
		return wwc;
	}

	/**
	 * Changing this after construction alters only the step computed in start; the initial top set
	 * by the constructor stays.
	 */
	public void setStartWaterLevel(double startWaterLevel) {
		this.startWaterLevel = startWaterLevel;
	}

	public double getStartWaterLevel() {
		return startWaterLevel;
	}

	public void setEndWaterLevel(double endWaterLevel) {
		this.endWaterLevel = endWaterLevel;
	}

	public double getEndWaterLevel() {
		return endWaterLevel;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

}
