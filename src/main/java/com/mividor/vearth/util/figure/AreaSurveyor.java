/*
 * Lets the user outline a polygon on the globe and shows its approximate area in a label that
 * follows the cursor. Left clicks add vertices, Ctrl+left click removes the last one, mouse motion
 * moves a trailing vertex, and a double click or right click ends the polygon. In continuous mode
 * the next click starts a new polygon instead of disarming the tool. addPosition, removePosition
 * and replacePosition follow the same sequence: edit positions, push the closed ring to the shape,
 * recompute the area, update the label and redraw.
 */
package com.mividor.vearth.util.figure;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;

/*
 * 测面指取工具
 */
public class AreaSurveyor extends PolygonBuilder {
	
	/**
	 * Meters per degree of latitude; a degree of longitude is this times the cosine of the
	 * latitude, so one square degree at the equator counts as 111130² ≈ 1.235e10 square meters.
	 */
	private static final double DIST_PER_DEGREE = 111130;// 每度对应的米数
	
	/**
	 * Last computed area in square meters. A right-click finish and clear both zero it, though
	 * after a right click the label keeps its last text.
	 */
	private double area = 0d;
	private String strAreaLabel = "";
	private Color textColor = Color.yellow;
	private GlobeAnnotation ga = null;
	
	/**
	 * Set in continuous mode when a double click or right click ends a polygon. While it is set,
	 * mouse motion is ignored, and the next single left click empties positions before adding the
	 * first vertex of a new polygon.
	 */
	private boolean isCurrentFinish = false;
	
	
	public AreaSurveyor(WorldWindow ewd, RenderableLayer layer) {
		this(ewd, layer, null, null, null,false);
	}
	
	/**
	 * A null textColor keeps the yellow default; interior opacity is set to 0.28 whatever colours
	 * are passed in.
	 */
	public AreaSurveyor(WorldWindow ewd, RenderableLayer layer, Color interiorColor, Color borderColor, Color textColor, boolean isContinuous) {
		super(ewd, layer, interiorColor, borderColor);
		this.setInteriorOpacity(0.28);
		this.setShapeTemp(true);//设置所画的为临时图形元素
		
		if(textColor != null){
			this.textColor = textColor;
		}
		this.isContinuous = isContinuous;
		
		ga = new GlobeAnnotation("",Position.ZERO, Font.decode("Dialog-BOLDITALIC-12"), this.textColor);
		ga.getAttributes().setDrawOffset(new Point(0, 0));
		ga.getAttributes().setFrameShape("gov.nasa.worldwind.avkey.ShapeNone");
		ga.getAttributes().setEffect("gov.nasa.worldwind.avkey.TextEffectNone");
		ga.getAttributes().setTextAlign("gov.nasa.worldwind.avkey.Center");
		
		LAYER.addRenderable(ga);
	}

	@Override
	protected void appendMouseListener() {
		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			long oldTime = 0;
			Point oldPos = null;
			
			// Two clicks count as a double click when they come less than 330 ms apart and within
			// 1 pixel on both axes, e.g. (100,200) then (101,199) after 200 ms. Every call stores
			// the click as the new reference, so the first click of a pair still adds a vertex
			// before the second one ends the polygon.
			private boolean isDoubleClick(MouseEvent e){
				Point pos = e.getPoint();
				long newTime = (new Date()).getTime();
				boolean isDbl = false;
				int nDeltPixel = 1;
				
				if(newTime - oldTime < 330){
					//判断两次点击返回的图像坐标是否相同
					if(null != oldPos){
						if ((Math.abs(pos.x - oldPos.x)) <= nDeltPixel && (Math.abs(pos.y - oldPos.y) <= nDeltPixel)){
							isDbl = true;
						}
					}
				}
				oldTime = newTime;
				oldPos = pos;
				return isDbl;
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				if (armed && e.getButton() == MouseEvent.BUTTON1 ) { 
					if(isDoubleClick(e)){
						if(isContinuous ){	
							//为连续状态，设置当前线完成状态 
							isCurrentFinish = true;
						}else{//为非连续状态，线画完，设置按钮为未选中状态
							setArmed(false);
							((Component) EWD).setCursor(null);
						}
					} else {
						
						
						if(isCurrentFinish){
							positions.clear();
							isCurrentFinish = false;
						}
						
						// Ctrl+click only removes the last vertex; a plain click adds one at the
						// cursor.
						if (!e.isControlDown()) { 
							active = true; 
							addPosition(); 
						} 
						
						if(e.isControlDown()){
							removePosition();
						}
					}
					
				}
				
				if (armed && e.getButton() == MouseEvent.BUTTON3 ) {
					if(isSendInfo){ //控制获取线图信息是否发出
						sendInfo();
					}
					
					if(isContinuous ){	
						//为连续状态，设置当前线完成状态 
						isCurrentFinish = true;
					}else{//为非连续状态，线画完，设置按钮为未选中状态
						setArmed(false);
						((Component) EWD).setCursor(null);
					}
					
					area = 0;
					active = false;
				} 
				
				e.consume(); 
			}
			
		});
		
		EWD.getInputHandler().addMouseMotionListener(new MouseMotionAdapter() { 
			public void mouseMoved(MouseEvent e) { 

				// Once two vertices are fixed, the first move appends an extra vertex that then
				// tracks the cursor, so the preview already shows the closed shape. A later click
				// appends a vertex at the cursor, which becomes the new tracked one, and leaves
				// the previous tracked vertex where the cursor last put it.
				if (armed && !isCurrentFinish) { 
					if (positions.size() >= 2) { 
						if (positions.size() == 2) 
							addPosition(); 
						replacePosition();
					} 
					e.consume(); 
				}  
			}
		});
		
	}
	
	@Override
	public void clear() {
		area = 0d;
		ga.setText("");
		ga.setPosition(Position.ZERO);
		super.clear();
	}
	

	/**
	 * Does nothing when the cursor is off the globe. The first vertex of a polygon also becomes
	 * startPos, the ring's closing point.
	 */
	private void addPosition(){
		if(EWD.getCurrentPosition() == null) return;
		
		Position pos = EWD.getCurrentPosition();
		LatLon ll = new LatLon(pos.getLatitude(),pos.getLongitude());
		
		positions.add((LatLon) ll); 
        if (positions.size() == 1) 
            startPos = (LatLon) ll; 
        // startPos is appended only so that setLocations receives a closed ring. It is removed
        // again below, so positions holds just the vertices that computeArea and later edits work
        // on.
        positions.add(startPos);
        
        ShapeAttributes attrs = ((SurfacePolygon)shape).getAttributes();
		attrs.setInteriorMaterial(new Material(interiorColor));
		attrs.setOutlineMaterial(new Material(borderColor));
		attrs.setInteriorOpacity(opacity);

		((SurfacePolygon)shape).setAttributes(attrs);
        ((SurfacePolygon)shape).setLocations(positions);
        positions.remove(positions.size() - 1);
        
        area = computeArea();
        handleAreaStr();
        setAreaLabel(this.strAreaLabel, EWD.getCurrentPosition());
        
        EWD.redraw(); 
	}
	
	private void removePosition(){
		if(positions.size() == 0) return;
		
		positions.remove(positions.size() - 1);
    	positions.add(startPos);
     
    	((SurfacePolygon)shape).setLocations(positions);
		
        positions.remove(positions.size() - 1);
        
        area = computeArea();
        handleAreaStr();
        setAreaLabel(this.strAreaLabel, EWD.getCurrentPosition());

        EWD.redraw(); 
	}
	
	private void replacePosition(){ 
		if(EWD.getCurrentPosition() == null) return;
		
        Position pos = EWD.getCurrentPosition();
        LatLon ll = new LatLon(pos.getLatitude(),
        		pos.getLongitude());
        
        int n = positions.size() - 1;
        if (n < 0) 
            n = 0; 
        positions.set(n, ll); 
        positions.add(startPos);
         
    	((SurfacePolygon)shape).setLocations(positions);
     
    	positions.remove(positions.size() - 1);
    	
    	area = computeArea();
    	handleAreaStr();
    	setAreaLabel(this.strAreaLabel, EWD.getCurrentPosition());
    	
        EWD.redraw(); 
	}
	
	/*
	 * 按顶点经纬度用鞋带公式计算多边形面积（平面近似），单位为平方米
	 * 顶点少于3个时返回0
	 */
	private double computeArea()
	{
		double fArea = 0d;
		
		int nCount = positions.size();
        if(nCount < 3) return fArea;//如果顶点小于3个则返回0
        
        int i, j;
        double dbArea = 0;
        
        // j trails i and starts at the last vertex, so the final pair (last, first) closes the
        // ring without a stored closing vertex. Math.abs below makes clockwise and
        // counter-clockwise order give the same result. Example: vertices (0,0), (0,1), (1,0) sum
        // to 1, which is 0.5 square degrees.
        for(i = 0, j = nCount-1; i < nCount; j = i++){
        	 double dbLon1 = positions.get(i).getLatitude().getDegrees(); 
        	 double dbLat1 = positions.get(i).getLongitude().getDegrees();
        	 double dbLon2 = positions.get(j).getLatitude().getDegrees();
        	 double dbLat2 = positions.get(j).getLongitude().getDegrees();
        	 dbArea += dbLat2*dbLon1 - dbLat1*dbLon2;
        	       	
        }
        // Example: a 0.01° × 0.01° square gives 0.0001 square degrees, about 1,234,988 square
        // meters at the equator and half that at latitude 60.
        fArea = Math.abs(dbArea/2)*DIST_PER_DEGREE*DIST_PER_DEGREE*Sector.boundingSector(positions).getCentroid().getLatitude().cos();
        return fArea;
	}

	
	/**
	 * Units switch at 1,000,000 m². For example, 2,500,000 is shown as 2.5 square kilometres,
	 * while 999,950 stays in square metres with one decimal.
	 */
	private void handleAreaStr(){
		if(this.area < 1000000 ){
			this.strAreaLabel = String.format("面积: %.1f 平方米", this.area);
		}else{
			this.strAreaLabel = String.format("面积: %.1f 平方公里", this.area/1000000);
		}
	}
	
	private void setAreaLabel(String txt,Position pos){
		ga.setText(txt);	
		ga.setPosition(pos);
	}

}
