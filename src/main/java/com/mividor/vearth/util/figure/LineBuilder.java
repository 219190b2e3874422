/*
 * Builds a WorldWind Polyline from mouse input. A left click adds a point, Ctrl-left removes the
 * last one, and cursor movement drags a trailing point. A double click or right click finishes the
 * line. On finish it may send the shape's info, then either disarms or, in continuous mode, starts
 * a fresh polyline in the layer, and it always empties the point list. Subclasses share the
 * protected positions list, and the string getters serialize it for other code.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.impl.VectorGraphOption;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用于创建一个Polyline对象(连续线)
 *
 */
public class LineBuilder extends AbstractSurfaceShapeBuilder {
	

	/**
	 * Shared instance for getInstance. Once it is created, later calls return it and ignore their
	 * arguments.
	 */
	private static LineBuilder lb = null;

	public static LineBuilder getInstance(WorldWindow eapplet,RenderableLayer layer, Polyline polyline,Color color){
		if(lb==null){
			lb = new LineBuilder(eapplet, layer, polyline,color);
		}
		return lb;
	}
	
	/**
	 * Used for new polylines from initShape. Polylines started in continuous mode use width
	 * instead.
	 */
	protected static final double DEFAULT_LINE_WIDTH = 2.0;
	
	/** 形点链接 */
	protected ArrayList<Position> positions = new ArrayList<Position>();

	/** 线宽 */
	protected double width = DEFAULT_LINE_WIDTH;

	/**
	 * 构造函数
	 * @param eapplet 作为展示用的地球小部件
	 * @param layer 形状层
	 */
	public LineBuilder(WorldWindow eapplet, RenderableLayer layer) {
		this(eapplet, layer, null, null);
	}
	
	public LineBuilder(WorldWindow eapplet, RenderableLayer layer,
			Color color) {
		this(eapplet, layer, null, color);
	}

	/**
	 * 构造函数
	 * @param eapplet 作为展示用的地球小部件
	 * @param layer 形状层
	 * @param polyline 需要编辑的线
	 * @param color 线的颜色
	 */
	public LineBuilder(WorldWindow eapplet, RenderableLayer layer,
			Polyline polyline, Color color) {
		super(eapplet, layer, polyline, color, color);
	}

	/**
	 * 编辑完成后需要的信息
	 */
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("shape=Polyline");
		sb.append("&positions=");
		for (Position position : positions) {
			sb.append(position.getLatitude().getDegrees());
			sb.append(",");
			sb.append(position.getLongitude().getDegrees());
			sb.append("|");
		}

		return positions.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - 1);
	}
	
	/**
	 * Leaves out the last entry, which the position listener keeps moving with the cursor. With
	 * points P1, P2, P3 it returns "lat1,lon1|lat2,lon2"; with 0 or 1 points it returns "".
	 */
	public String getPositions(){
		StringBuilder sb = new StringBuilder();
		
		int size = this.positions.size();
		Position position;
		for(int i=0; i< size - 1 ;i++) {
			position = this.positions.get(i);
			sb.append(position.getLatitude().getDegrees());
			sb.append(",");
			sb.append(position.getLongitude().getDegrees());
			sb.append("|");
		}
		if(sb.toString().length() < 1)
			return "";
		
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * 清除编辑的线
	 */
	public void clear() {
		// Removes one point at a time so the shape and the coordinate text are updated on each
		// step.
		while (positions.size() > 0) {
			removePosition();
		}
	}
	/**
	 * A polyline passed in is edited as it is. A new one follows the terrain and uses borderColor
	 * and the default width.
	 */
	protected void initShape(Renderable r){
		if(null != r){
			shape = (Polyline)r;
		}else{
			shape = new Polyline();
			((Polyline) shape).setFollowTerrain(true);
			((Polyline) shape).setColor(borderColor);
			((Polyline) shape).setLineWidth(DEFAULT_LINE_WIDTH);
		}
	}
	
	/**
	 * 添加鼠标监听事件
	 */
	protected void appendMouseListener() {

		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			
			// Time and point of the previous left click, kept per listener for isDoubleClick.
			long oldTime = 0L;
			Point oldPos = null;
			
			public void mousePressed(MouseEvent mouseEvent) {// 鼠标按下事件
				
			}

			public void mouseReleased(MouseEvent mouseEvent) {// 鼠标释放事件
				if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {
					// AWT delivers the release before the click, so a lone point is dropped here
					// before mouseClicked decides whether to add one.
					if (positions.size() == 1) {
						removePosition();
					}
					mouseEvent.consume();
				}
			}

			private boolean isDoubleClick(MouseEvent mouseEvent){
				
				Point point = mouseEvent.getPoint();
				
				long  newTime = (new Date()).getTime();
				
				boolean bRet = false;
				
				// Two left clicks count as a double click when they are less than 330 ms apart and
				// at most 1 pixel apart on each axis. For example, clicks at t = 1000 ms at
				// (50,50) and t = 1200 ms at (51,50) qualify. The stored time and point are
				// updated on every call, so each click is compared with the one just before it.
				if(newTime - oldTime < 330){
										
					if(null != oldPos && 1>= Math.abs(point.x - oldPos.x) && 1>= Math.abs(point.y - oldPos.y)){
						bRet = true;
					}
				}
				
				oldPos = point;
				oldTime = newTime;
				
				return bRet;
			}
			
			public void mouseClicked(MouseEvent mouseEvent) {// 鼠标单击事件

				if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {

					// The first click of a double click already added a point. Only the second
					// click finishes the line.
					if(!isDoubleClick(mouseEvent)){
												
						if (!mouseEvent.isControlDown()) {
							active = true;
							addPosition();
						}
						if(mouseEvent.isControlDown()){
							removePosition();
						}
					}else{
						if(isSendInfo)
							sendInfo();	//传递形状信息
						
						if (!isContinuous) {// 如果不是连续编辑则只要一次就退出鼠标事件
							active = false;
							setArmed(false);
							// Only the double-click finish records the shape in this static list;
							// the right-click finish below does not.
							VectorGraphOption.tempRenderableList.add(shape);
							((Component) EWD).setCursor(null);// Unarmed
						} else {
							// In continuous mode the finished polyline stays in the layer, and
							// later points go into this new one with the current width.
							shape = new Polyline();
							((Polyline) shape).setFollowTerrain(true);
							((Polyline) shape).setColor(borderColor);
							((Polyline) shape).setLineWidth(width);
							LAYER.addRenderable(shape);
						}
						mouseEvent.consume();

						/**
						 * 清空已记录的点, 以便重新开始编辑下一条线
						 */
						positions.clear();

						// This applies to whichever polyline shape now refers to, which is the new
						// empty one in continuous mode.
						if (isClear) {
							((Polyline) shape).setPositions(null);
						}						
					}
				}
				/**
				 * 单击右键作为编辑的结束标志
				 */
				else if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON3)) {

					if(isSendInfo)
						sendInfo();	//传递形状信息
					
					if (!isContinuous) {// 如果不是连续编辑则只要一次就退出鼠标事件
						active = false;
						setArmed(false);// Unarmed
						((Component) EWD).setCursor(null);
					} else {
						shape = new Polyline();
						((Polyline) shape).setFollowTerrain(true);
						((Polyline) shape).setColor(borderColor);
						((Polyline) shape).setLineWidth(width);
						LAYER.addRenderable(shape);
					}
					mouseEvent.consume();

					/**
					 * 清空已记录的点, 以便重新开始编辑下一条线
					 */
					positions.clear();

					if (isClear) {
						((Polyline) shape).setPositions(null);
					}
				}
				// Clicks are consumed only while the builder is armed.
				if (armed)
					mouseEvent.consume();
			}
		});
		// 鼠标移动
		EWD.addPositionListener(new PositionListener() {
			public void moved(PositionEvent arg0) {//正在编辑的状态下
				if (!active)// 如果鼠标事件没有被激活,直接返回
					return;

				// Cursor movement does nothing until a click has placed the first point.
				if(positions.size()==0) return;
						
				// The first move adds a trailing point; later moves overwrite it until the next
				// click fixes it.
				if(positions.size()==1){
					addPosition();
				}else{
					replacePosition();
				}
			}
		});
	}

	private void addPosition() {
		Position pos = EWD.getCurrentPosition();

		// A null position means the cursor is off the globe, so nothing is added.
		if(pos==null) return;

		positions.add(pos);

		((Polyline) shape).setPositions(positions);
		
		buildGraphInfoText();

		EWD.redraw();
	}

	private void replacePosition() {
		Position pos = EWD.getCurrentPosition();
		if(pos==null) return;

		// With an empty list the index stays 0, and set on an empty list throws. The position
		// listener calls this only when at least two points exist.
		int index = positions.size()-1;
		if(index<0)
			index = 0;

		positions.set(index, pos);

		((Polyline) shape).setPositions(positions);
		
		buildGraphInfoText();

		EWD.redraw();
	}

	private void removePosition(){
		if(positions.size()==0) return;

		positions.remove(positions.size()-1);
		((Polyline) shape).setPositions(positions);
		
		buildGraphInfoText();

		EWD.redraw();
	}

	/**
	 * 获取线宽
	 * @return
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * 设置线宽
	 * @param width
	 */
	public void setWidth(double width) {
		// Applies to the current shape and to the polylines created at finish.
		this.width = width;
		((Polyline) shape).setLineWidth(this.width);
	}
	
	@Override
	public void buildGraphInfoText() {
		
		if(this.getPosOutputCom() == null)
			return;
		
		Polyline polyline = ((Polyline)this.getShape());
		
		// The text comes from the polyline's positions, so it also reflects a polyline that was
		// passed in for editing.
		if(!polyline.getPositions().iterator().hasNext()){
			
			this.getPosOutputCom().setText("");
			return;
		}		
		
		StringBuilder sbGraphInfo = new StringBuilder();

		for(Position pos  : polyline.getPositions() )
		{
			// Each point becomes one "lat,lon" line with four decimals, e.g. "30.5000,120.2500".
			String strLat = String.format("%7.4f", pos.getLatitude().getDegrees());               
			String strlon = String.format("%7.4f", pos.getLongitude().getDegrees());
			
			sbGraphInfo.append( strLat );
			sbGraphInfo.append(",");

			sbGraphInfo.append( strlon );
			sbGraphInfo.append("\n");
		}
		
		// Cuts off the final newline. The list is non-empty here, so lastIndexOf always finds one.
		String strGraphInfo = sbGraphInfo.substring( 0, sbGraphInfo.lastIndexOf("\n") );

		this.getPosOutputCom().setText( strGraphInfo );
	}
}
