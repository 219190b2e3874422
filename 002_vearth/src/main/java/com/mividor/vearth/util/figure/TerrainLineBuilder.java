/*
 * Lets the user pick a line on the globe for a terrain cross-section. While armed, a left press
 * fixes the start, and each later mouse move or left drag moves the end and redraws the profile
 * through the applet's terrain option. The start and end are held in startPos, endPos and posArr.
 * A second left press clears them, and moves then do nothing until the next press. The listeners
 * are attached once, in the constructor, so setArmed only switches whether they react.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.geom.Position;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

/*
TerrainLineBuilder用于画剖切线并生成地形剖切图，按下左键设定起点，移动鼠标确定终点。
 */
public class TerrainLineBuilder {

	private Position startPos = null;// 起始点
	private Position endPos = null;// 终点
	/**
	 * Holds either nothing or exactly two entries, start then end; setEndPosition treats a
	 * non-empty list as meaning a start is set.
	 */
	private ArrayList<Position> posArr = new ArrayList<Position>();// 包括起始点和终点
	private boolean armed = false;

	/**
	 * A null applet is rejected because the listeners are attached through it straight away.
	 */
	public TerrainLineBuilder(EarthApplet applet) {
		if (applet == null) {
			throw new IllegalArgumentException();
		}
		this.earthApplet = applet;

		appendMouseListener();
	}

	private EarthApplet earthApplet;

	private void appendMouseListener() {
		earthApplet.getCommonOption().getEW().getInputHandler()
				.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						if (armed && e.getButton() == MouseEvent.BUTTON1) {	//响应左键
								if (armed
										&& (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) { //左键处于按下状态

									setLinePosition();
								}							
						}
					}

					@Override
					public void mouseReleased(MouseEvent e) {
						if (armed && e.getButton() == MouseEvent.BUTTON1) {	//响应左键
							// While armed, release and click of the left button are consumed so
							// that later listeners see them as handled.
							e.consume();
						}
					}

					@Override
					public void mouseClicked(MouseEvent e) {
						if (armed && e.getButton() == MouseEvent.BUTTON1) {	//响应左键
							e.consume();
						}
					}

				});
		earthApplet.getCommonOption().getEW().getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (armed && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
					setEndPosition();
					e.consume();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				if (armed) {
					// Plain moves also update the end point, so the line follows the cursor
					// without the button held.
					setEndPosition();
				}
			}
		});

	}

	private void setLinePosition() {
		Position currentPos = earthApplet.getCommonOption().getEW()
				.getCurrentPosition();
		if (currentPos == null)
			return;
		// Toggle: a press with no start begins a zero-length line at the cursor, and a press with
		// a start already set discards the line.
		if (startPos == null) {
			startPos = currentPos;
			endPos = currentPos;
			posArr.add(startPos);
			posArr.add(endPos);
		} else {
			clearPosList();
			startPos = null;
			endPos = null;
		}

	}

	private void setEndPosition() {

		Position currentPos = earthApplet.getCommonOption().getEW()
				.getCurrentPosition();
		if (currentPos == null)
			return;
		if (posArr.size() > 0) {
			endPos = currentPos;
			// Swaps out only the last entry, the end point, which keeps the list at two entries.
			posArr.remove(posArr.size() - 1);
			posArr.add(endPos);

			// The profile is redrawn on every accepted move or drag, not only when the line is
			// finished.
			earthApplet.getTerrainOption().drawTerrainProfile("Small",startPos.getLatitude().getDegrees(),
					startPos.getLongitude().getDegrees(),
					endPos.getLatitude().getDegrees(),
					endPos.getLongitude().getDegrees());// 得到起始点的坐标参数，调用地形剖切图方法
		}
	}

	private void clearPosList() {
		while (posArr.size() > 0) {
			posArr.remove(posArr.size() - 1);
		}
	}

	public boolean isArmed() {
		return armed;
	}

	public void setArmed(boolean armed) {
		this.armed = armed;
	}
}
