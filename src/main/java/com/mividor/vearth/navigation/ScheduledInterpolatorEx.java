/*
 * Turns wall-clock time into an animation interpolant in the range 0 to 1 for a route made of
 * timed segments. Each nextInterpolant call measures the time since startTime, adds
 * curTrackelapsedTime, and returns the fraction of the current segment that has passed. When a
 * segment's duration is reached, it moves to the next segment and restarts startTime, so the value
 * starts again from 0. After the last segment it returns 1 and sets trackOverState.
 * elapsedTimeCounter keeps the total time across all finished segments plus the current one.
 */
package com.mividor.vearth.navigation;

import gov.nasa.worldwind.animation.AnimationSupport;
import gov.nasa.worldwind.animation.Interpolator;
import gov.nasa.worldwind.util.Logging;

import java.util.Date;

public class ScheduledInterpolatorEx implements Interpolator {

	/** 路线段每段持续时间（单位：毫秒） */
	private long[] length = null;
	/**
	 * -1 means no start time has been given yet, so the first nextInterpolant call uses the
	 * current time.
	 */
	private long startTime = -1;

	/** 当前执行段索引值 */
	private int curTrackIndex = 0;
	/**
	 * Set once the last segment finishes; nothing in this class resets it.
	 */
	private boolean trackOverState = false;
	
	/** 当前增量时间 */
	private long curTrackelapsedTime = 0;
	private long elapsedTimeCounter = 0;
	
	
	public ScheduledInterpolatorEx(long[] segLength) {
		this(null, segLength);
	}

	/**
	 * 重载定时插值函数
	 * @param startTime 总路线开始时间
	 * @param segLength 路线分段时间
	 */
	public ScheduledInterpolatorEx(Date startTime, long[] segLength) {
		if (segLength.length < 0) {
			String message = Logging.getMessage(
					"generic.ArgumentOutOfRange", new Object[]{segLength});

			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}

		if (startTime != null) {
			this.startTime = startTime.getTime();
		}

		length = segLength;
	}

	@Override
	public double nextInterpolant() {
		long timeMsec = System.currentTimeMillis();

		// Start lazily when no start time was supplied, so the first call returns 0.
		if (this.startTime < 0) {
			this.startTime = timeMsec;
		}

		long elapsedTime = 0;

		// 未到开始时间，返回0
		if (timeMsec < this.startTime) {
			return 0.0;
		}

		// 当前段已运行时间
		elapsedTime = (timeMsec - this.startTime) + curTrackelapsedTime;

		// 轨迹动画已结束
		if (this.curTrackIndex > this.length.length - 1) {
			return 1.0;
		}
	
		// With lengths {1000, 2000}, a call 1200 ms into segment 0 moves to segment 1, restarts
		// startTime at now and returns 0/2000 = 0; the extra 200 ms is dropped.
		if (elapsedTime >= this.length[getCurTrackIndex()]) {
			// 直接跳到下一段
			this.curTrackIndex++;
			// The extra offset applies only to the segment it was set for and is cleared on every
			// advance.
			this.curTrackelapsedTime = 0;

			this.startTime = timeMsec;
			elapsedTime = 0;

			// 提示当前轨迹线已运行完毕
			if (this.curTrackIndex > this.length.length - 1) {
				this.trackOverState = true; 
				return 1.0;
			}
		}

		if (getCurTrackIndex() >= 1) {
			// 计算累计时间
			long iTimer = 0;
			
			for (int i= 0 ; i< getCurTrackIndex(); i++)
			{
				iTimer += this.length[i];
			}
			
			// The durations of the finished segments are added to the time in the current one: 500
			// ms into segment 1 of {1000, 2000} gives 1000 + 500 = 1500.
			this.elapsedTimeCounter = iTimer + elapsedTime;
		} else {
			this.elapsedTimeCounter = elapsedTime;
		}
			
		return AnimationSupport.clampDouble(elapsedTime / 
				(double) this.length[getCurTrackIndex()], 0, 1);
	}

	public void setLength(long[] length) {
		this.length = length;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getCurTrackIndex() {
		return curTrackIndex;
	}

	public long getStartTime() {
		return startTime;
	}
	
	public boolean isTrackOverState() {
		return trackOverState;
	}
	
	/**
	 * Added to every elapsed-time measurement in the current segment, which lets a caller resume
	 * part way through a segment.
	 */
	public void setCurTrackelapsedTime(long curTrackelapsedTime) {
		this.curTrackelapsedTime = curTrackelapsedTime;
	}

	public long getCurTrackelapsedTime() {
		return curTrackelapsedTime;
	}

	public long getElapsedTimeCounter() {
		return elapsedTimeCounter;
	}
}
