/*
 * Measures distances on the globe by building a polyline from clicks and showing its running total
 * and last-segment length in a text annotation placed at the newest point. Left click adds a
 * point, Ctrl-left removes the last one, and once a point exists, cursor movement drags a trailing
 * point. A right click clears the points and both lengths. The add, replace and remove steps share
 * distanceOfAll and distanceOfPart: distanceOfPart must hold the current last segment's length so
 * that replacing that segment can subtract it from the total before adding the new length.
 */
package com.mividor.vearth.util.figure;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Polyline;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 距离量算
 * 
 */
public class DistanceSurveyor extends LineBuilder {

	/**
	 * Sum of all segment lengths. The label treats the value as metres.
	 */
	private double distanceOfAll = 0;// 鼠标连续点击形成的线段总长度
	private double distanceOfPart = 0;// 两个相邻的点之间的距离
	private String strDistanceLabel = "";
	private Color textColor = Color.yellow;
	/**
	 * One annotation is created in the constructor and then only re-texted and moved. It is never
	 * recreated.
	 */
	private GlobeAnnotation ga = null;

	/**
	 * 
	 * @param eapplet
	 *            作为展示用的地球小部件
	 * @param layer
	 *            形状层
	 */
	public DistanceSurveyor(
			WorldWindow eapplet,
			RenderableLayer layer) {
		this(eapplet, layer, null, null);
	}

	/**
	 * 
	 * @param eapplet
	 *            作为展示用的地球小部件
	 * @param layer
	 *            形状层
	 * @param borderColor
	 *            边框颜色
	 * @param textColor
	 *            文字颜色
	 */
	public DistanceSurveyor(
			WorldWindow eapplet,
			RenderableLayer layer, 
			Color borderColor,
			Color textColor)
	{
		super(eapplet, layer, borderColor);

		this.setShapeTemp(true);

		if(textColor!=null)
			this.textColor = textColor;

		// The annotation starts empty at Position.ZERO and stays in the layer for the builder's
		// whole life.
		this.ga = new GlobeAnnotation("", Position.ZERO, Font.decode("Dialog-BOLDITALIC-12"), this.textColor);		
		this.ga.getAttributes().setDrawOffset(new Point(0, 0));
		
		this.ga.getAttributes().setFrameShape("gov.nasa.worldwind.avkey.ShapeNone");//框框形状
		this.ga.getAttributes().setEffect("gov.nasa.worldwind.avkey.TextEffectNone");//去除背景阴影
		this.ga.getAttributes().setTextAlign("gov.nasa.worldwind.avkey.Center");//文字对齐方式
		
		this.LAYER.addRenderable(this.ga);
	}	
	
	/**
	 * Replaces LineBuilder's listeners, so there is no double-click finish here; right click is
	 * the only reset.
	 */
	protected void appendMouseListener() {		
		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
		
			public void mousePressed(MouseEvent mouseEvent) {//鼠标按下事件
				
			}
			
			public void mouseReleased(MouseEvent mouseEvent) {//鼠标释放事件
		
			}
			public void mouseClicked(MouseEvent mouseEvent) {//鼠标单击事件
				
				if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON1)) {
							
					// These two tests are exclusive: a left click either adds or removes a point,
					// never both.
					if (!mouseEvent.isControlDown()) {
						active = true;		
						addPosition();
					}
					if(mouseEvent.isControlDown()){
						removePosition();
					}
							
					mouseEvent.consume();
				}
				// A right click drops the points and zeroes both lengths but leaves armed set, so
				// measuring can start again at once.
				if (armed && (mouseEvent.getButton() == MouseEvent.BUTTON3)) {
						
					active = false;
					mouseEvent.consume();
					positions.clear();
					distanceOfAll=0;
					distanceOfPart=0;
				}
			}
		});
		
		EWD.addPositionListener(new PositionListener() {//鼠标移动
			public void moved(PositionEvent arg0) {
				// Nothing follows the cursor until a first click has set active and placed a
				// point.
				if(!active) return;
				
				if(positions.size()==0) return;
						
				if(positions.size()==1){
					addPosition();
				}else{
					replacePosition();
				}
					
			}
		});
	}
	
	/**
	 * The annotation is reset here because super.clear removes points through LineBuilder's own
	 * removal, which never touches the label.
	 */
	public void clear(){
		
		this.distanceOfAll = 0;
		this.distanceOfPart = 0;
				
		this.ga.setText("");
		this.ga.setPosition(Position.ZERO);
		
		super.clear();
	}
	
	private void setDistanceLabel(String label, Position pos){
		ga.setText(label);
		ga.setPosition(pos);
	}
	
	private void addPosition() {
		Position pos = EWD.getCurrentPosition();
		
		if(pos==null) return;
		
		positions.add(pos);
		
		((Polyline) shape).setPositions(positions);
		
		// Example: points A then B with computeDistance 1200 give distanceOfPart = 1200 and
		// distanceOfAll = 1200.
		if(positions.size() > 1){
			int size = positions.size();
			Position posStart = positions.get(size-2);
			
			double startLat = posStart.getLatitude().getDegrees();
			double startLon = posStart.getLongitude().getDegrees();
			
			double endLat = pos.getLatitude().getDegrees();
			double endLon = pos.getLongitude().getDegrees();
			
			distanceOfPart = computeDistance(startLat, startLon, endLat, endLon);
			
			distanceOfAll += distanceOfPart;		
		}
		
		handleDistanceStr();
		
		setDistanceLabel(strDistanceLabel, pos);
		
		EWD.redraw();
	}

	private void replacePosition() {
		Position pos = EWD.getCurrentPosition();
		if(pos==null) return;
		
		int index = positions.size()-1;
		if(index<0)
			index = 0;
		
		positions.set(index, pos);
		
		((Polyline) shape).setPositions(positions);
		
		if(positions.size() > 1){
			// The previous length of the moving last segment is taken out first. Continuing the
			// example, if the cursor moves so the segment is 900, the total goes from 1200 to 900.
			distanceOfAll -= distanceOfPart;
			
			int size = positions.size();
			Position posStart = positions.get(size-2);
			
			double startLat = posStart.getLatitude().getDegrees();
			double startLon = posStart.getLongitude().getDegrees();
			
			double endLat = pos.getLatitude().getDegrees();
			double endLon = pos.getLongitude().getDegrees();
			
			distanceOfPart = computeDistance(startLat, startLon, endLat, endLon);
			
			distanceOfAll += distanceOfPart;		
		}
				
		handleDistanceStr();
		
		setDistanceLabel(strDistanceLabel, pos);
		
		EWD.redraw();		
	}
	private void removePosition(){
		if(positions.size()==0) return;
		
		positions.remove(positions.size()-1);
		
		((Polyline) shape).setPositions(positions);
		
		// 最后一个点已删除，没有可标注的位置
		if(positions.isEmpty()){
			distanceOfAll = 0;
			distanceOfPart = 0;
			ga.setText("");
			EWD.redraw();
			return;
		}
				
		Position pos = positions.get(positions.size()-1);
		
		//删除后每次重新计算
		if(positions.size() == 1){
			// With one point left there is no segment, so both lengths return to 0.
			distanceOfAll = 0;
			distanceOfPart = 0;
		}
		if(positions.size() > 1){
			Position posStart = positions.get(positions.size()-2);
			
			double startLat = posStart.getLatitude().getDegrees();
			double startLon = posStart.getLongitude().getDegrees();
			
			double endLat = pos.getLatitude().getDegrees();
			double endLon = pos.getLongitude().getDegrees();
			
			// The stored length of the removed segment is subtracted, and distanceOfPart becomes
			// the length of the segment that is now last.
			distanceOfAll -= distanceOfPart;//把原来的去掉
			distanceOfPart = computeDistance(startLat, startLon, endLat, endLon);//计算一部分起止点距离
					
		}
		
		handleDistanceStr();
		
		setDistanceLabel(strDistanceLabel, pos);

		EWD.redraw();
	}	
	
	private void handleDistanceStr(){
		
		StringBuilder sb = new StringBuilder();
		String strUnit = "";
		String strAllLen = "";
		String strPartLen = "";
		
		//单位换算
		if(this.distanceOfAll<1000){
			strUnit = "米";
			strAllLen = String.format("全长: %.0f " + strUnit, this.distanceOfAll);
		}else{
			strUnit = "公里";//公里
			strAllLen = String.format("全长: %.1f " + strUnit, this.distanceOfAll/1000);
		}
		
		if(this.distanceOfPart<1000){
			strUnit = "米";
			strPartLen = String.format("\n本段长: %.0f " + strUnit, this.distanceOfPart);
		}else{
			strUnit = "公里";
			strPartLen = String.format("\n本段长: %.1f " + strUnit, this.distanceOfPart/1000);
		}
		
		sb.append(strAllLen);
		sb.append(strPartLen);
		
		this.strDistanceLabel = sb.toString();
	}
}
