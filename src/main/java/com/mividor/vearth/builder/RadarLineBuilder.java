/*
 * Draws a two-point sight line on the globe and colours it red when terrain between the ends rises
 * above the straight line from the start, and green otherwise. A left press with the 1024 modifier
 * bit set fixes the start. The end then follows mouse moves and drags through setEndPosition,
 * which re-tests visibility each time, and the next such press clears the line. posArr, startPos
 * and endPos are shared by these handlers; posArr holds either no entries or exactly start and
 * end.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.util.figure.LineBuilder;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Polyline;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

/**
 * 雷达模式画线
 */
public class RadarLineBuilder extends LineBuilder {
	private Position startPos = null;
	private Position endPos = null;
	private ArrayList<Position> posArr = new ArrayList<Position>();
	/**
	 * Sample count used by isBlocked; it is recomputed from the line length on every test.
	 */
	private long samples = 256;

	/**
	 * The line is drawn with width 3 and does not follow the terrain.
	 */
	public RadarLineBuilder(WorldWindow ewd, RenderableLayer layer) {
		super(ewd, layer, Color.green);

		((Polyline) shape).setLineWidth(3);
		((Polyline) shape).setFollowTerrain(false);
		setShapeTemp(true);

	}

	@Override
	protected void appendMouseListener() {

		// 鼠标事件
		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (armed && e.getButton() == MouseEvent.BUTTON1 && armed && (e.getModifiersEx() & 1024) != 0) {
					setLinePosition();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (armed && e.getButton() == MouseEvent.BUTTON1) {
					// Left-button releases and clicks are consumed while armed, which marks them
					// as handled for later listeners.
					e.consume();
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (armed && e.getButton() == MouseEvent.BUTTON1) {
					e.consume();
				}
			}
		});

		// 鼠标移动事件
		EWD.getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (armed && (e.getModifiersEx() & 1024) != 0) {
					setEndPosition();
					e.consume();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// Plain moves also update the end without checking armed; setEndPosition does
				// nothing until a start exists.
				setEndPosition();
			}
		});
	}

	private void setLinePosition() {
		// 判断是否在地球上
		Position pos = EWD.getCurrentPosition();
		if (pos == null) {
			return;
		}

		// The first press stores the same position as both start and end. The next press empties
		// the list, which makes the line disappear.
		if (startPos == null) {
			startPos = pos;
			endPos = pos;
			posArr.add(startPos);
			posArr.add(endPos);
		} else {
			clearPosList();
			startPos = null;
			endPos = null;
		}

		// 指定创建路径的位置
		((Polyline) shape).setPositions(posArr);
		EWD.redraw();
	}

	private void setEndPosition() {
		// 判断是否在地球上
		Position pos = EWD.getCurrentPosition();
		if (pos == null) {
			return;
		}

		if (posArr.size() > 0) {
			endPos = pos;
			// Only the last entry is replaced, so the start at index 0 stays fixed.
			posArr.remove(posArr.size() - 1);
			posArr.add(endPos);
			// 更新线的位置
			((Polyline) shape).setPositions(posArr);

			// 修改颜色
			if (isBlocked(startPos, endPos)) {
				((Polyline) shape).setColor(Color.red);
			} else {
				((Polyline) shape).setColor(Color.green);
			}

			EWD.redraw();
		}
	}

	private void clearPosList() {
		while (posArr.size() > 0) {
			posArr.remove(posArr.size() - 1);
		}
	}

	/**
	 * 是否有遮挡？
	 */
	private boolean isBlocked(Position p1, Position p2) {
		double length = computeDistance(p1.getLatitude().getDegrees(), p1.getLongitude().getDegrees(), p2.getLatitude()
				.getDegrees(), p2.getLongitude().getDegrees());
		// Slope of the sight line: the elevation rise per unit of the distance that
		// computeDistance returns.
		double flg = (p2.getElevation() - p1.getElevation()) / length;

		// 距离较长时最多256个采样点，否则每10m采样一次
		samples = (int) Math.floor(length / 20) > 256 ? 256 : (int) (length / 10);
		for (int s = 1; s < samples - 1; s++) {
			// s / (samples - 1) runs strictly between p1 and p2.
			LatLon loc = LatLon.interpolate(((double) s / (samples - 1)), p1, p2);

			Double e = EWD.getModel().getGlobe().getElevation(loc.getLatitude(), loc.getLongitude());

			double sampleLength = computeDistance(p1.getLatitude().getDegrees(), p1.getLongitude().getDegrees(),
					loc.getLatitude().getDegrees(), loc.getLongitude().getDegrees());
			// When the slope from the start to a sample is steeper than the sight line, terrain
			// there stands above the line, and the line counts as blocked.
			double fg = (e - p1.getElevation()) / sampleLength;
			if (fg > flg) {
				return true;
			}
		}

		return false;
	}
}
