/*
 * Draws circles on the globe by press, drag and release. The left press sets center, each drag
 * sets radius from the cursor's distance to the center and redraws the shape, and the release ends
 * the stroke. On release, info is sent if enabled. In non-continuous mode the tool then disarms
 * and puts the circle into VectorGraphOption.tempRenderableList. In continuous mode a new
 * SurfaceCircle with the same center, radius and style becomes the working shape and is added to
 * LAYER. The position-output component, when present, is refreshed on each drag.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.impl.VectorGraphOption;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfaceCircle;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/*
 * 圆形绘制工具
 */
public class CircleBuilder extends AbstractSurfaceShapeBuilder {
	
	/**
	 * Lazily created shared instance. The arguments of the first getInstance call decide its
	 * setup, and later calls return it unchanged; the public constructors still build independent
	 * instances.
	 */
	private static CircleBuilder circleBuilder = null;
	
	/**
	 * Radius of the empty state. Together with a center that is the LatLon.ZERO constant, it marks
	 * "nothing drawn" in buildGraphInfoText.
	 */
	private static final double APPROXIMATE_ZERO_RAIDUS = 0.0001;
	private static final int DEFAULT_INTERVALS = 100;
	
	private LatLon center = LatLon.ZERO;
	private double radius = APPROXIMATE_ZERO_RAIDUS;
	private LatLon endPos = LatLon.ZERO;
	    
	
	public static CircleBuilder getInstance(WorldWindow ewd, RenderableLayer layer, SurfaceCircle shape, Color interiorColor, Color borderColor){
		if(circleBuilder == null){
			circleBuilder = new CircleBuilder(ewd, layer, shape, interiorColor, borderColor);
		}
		return circleBuilder;
	}
	
	public CircleBuilder(WorldWindow ewd, RenderableLayer layer){
		this(ewd, layer, null, null, null);
	}

	public CircleBuilder(WorldWindow ewd, RenderableLayer layer, SurfaceCircle shape){
		this(ewd, layer, shape, null, null);
	}
	
	public CircleBuilder(WorldWindow ewd, RenderableLayer layer, Color interiorColor, Color borderColor){
		this(ewd, layer, null, interiorColor, borderColor);
	}
	
	public CircleBuilder(WorldWindow ewd, RenderableLayer layer, SurfaceCircle shape, Color interiorColor, Color borderColor){
		super(ewd, layer, shape, interiorColor, borderColor);
	}

	/**
	 * Resets center and radius. A supplied shape is used as it is, while colours, opacity and
	 * DEFAULT_INTERVALS are applied only to a newly built circle.
	 */
	@Override
	protected void initShape(Renderable shape){
		center = LatLon.ZERO;
		radius = APPROXIMATE_ZERO_RAIDUS;
		
		if(shape != null){
			this.shape = (SurfaceCircle) shape;
		}else{
			BasicShapeAttributes attrs = new BasicShapeAttributes();
			this.shape = new SurfaceCircle(attrs);
			
			((SurfaceCircle)this.shape).setCenter(center);
			((SurfaceCircle)this.shape).setRadius(radius);
			
			((SurfaceCircle)this.shape).getAttributes().setInteriorMaterial(new Material(this.interiorColor)); 
			((SurfaceCircle)this.shape).getAttributes().setOutlineMaterial(new Material(this.borderColor)); 
			((SurfaceCircle)this.shape).getAttributes().setInteriorOpacity(opacity); 
			((SurfaceCircle)this.shape).setIntervals(DEFAULT_INTERVALS); 
		}
	}
	
	public String getCenterPos(){
		return this.center.getLatitude().getDegrees() + "," + this.center.getLongitude().getDegrees();
	}
	
	public double getCircleRadius(){
		return this.radius;
	}
	
	@Override
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		// Produces e.g. "shape=Circle&center=30.0,120.0&radius=0.05".
		sb.append("shape=Circle");
		sb.append("&center=");
		sb.append(getCenterPos());
		sb.append("&radius=");
		sb.append(getCircleRadius());
		
		return sb.toString();
	}
	
	@Override
	public void clear() {
		this.center = LatLon.ZERO;
		this.radius = APPROXIMATE_ZERO_RAIDUS;
		
		((SurfaceCircle)this.shape).setCenter(this.center);
		((SurfaceCircle)this.shape).setRadius(this.radius);

		// Keeps the same shape object and only shrinks it to the empty state; the output text is
		// not refreshed here.
		EWD.redraw();
	}

	@Override
	protected void appendMouseListener() {
		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (armed && e.getButton() == MouseEvent.BUTTON1) {
					active = true; 
					setCenterPos();
				} 
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				if (armed && e.getButton() == MouseEvent.BUTTON1 ) {
					if(isSendInfo){ //控制获取圆图信息是否发出
						sendInfo();
					}
					if(!isContinuous){//为非连续状态，画完，设置按钮为未选中状态
						active = false;
						setArmed(false);
						VectorGraphOption.tempRenderableList.add(shape);
						((Component) EWD).setCursor(null);
					} else {
						// From here on the builder refers only to this copy, so the next press and
						// drag reshape it and not the circle just finished.
						BasicShapeAttributes attrs = new BasicShapeAttributes();
						shape = new SurfaceCircle(attrs);
						((SurfaceCircle)shape).setCenter(center);
						((SurfaceCircle)shape).setRadius(radius);
						
						((SurfaceCircle)shape).getAttributes().setInteriorMaterial(new Material(interiorColor)); 
						((SurfaceCircle)shape).getAttributes().setOutlineMaterial(new Material(borderColor)); 
						((SurfaceCircle)shape).getAttributes().setInteriorOpacity(opacity); 
						((SurfaceCircle)shape).setIntervals(DEFAULT_INTERVALS); 
						
						LAYER.addRenderable(shape);
					}
					e.consume();
					// Runs after sending and after any registration. In non-continuous mode this
					// shrinks the circle just added to tempRenderableList back to the empty state.
					if(isClear){
						clear();
					}
				}  
			}
		});

		EWD.getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) { 
				// Only drags that follow a left press made while armed, which set active, resize
				// the circle; the center stays where the press happened.
				if (armed && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0 && active) 
				{   
					setRadius();
					drawCircle();
					e.consume(); 
				}
			}
		});

	}
	
	/**
	 * A press off the globe leaves the previous center in place.
	 */
	protected void setCenterPos(){
		Position pos = EWD.getCurrentPosition();
		if(pos == null) return;
		
		this.center = new LatLon(pos.getLatitude(), pos.getLongitude());
	}
	
	/**
	 * endPos keeps the cursor position so that drawCircle can orient the circle toward it.
	 */
	protected void setRadius(){
		Position pos = EWD.getCurrentPosition();
		if(this.center == null || pos == null) return;
		
		this.endPos = pos;
		// Great-circle distance in metres from the center to the cursor.
		this.radius = computeDistance(center.getLatitude().getDegrees(), center.getLongitude().getDegrees(),
				this.endPos.getLatitude().getDegrees(), this.endPos.getLongitude().getDegrees());
	}

	protected void drawCircle(){
		// Also rejects NaN, because every comparison with NaN is false.
		if(!(this.radius > 0)) return;
		
		SurfaceCircle shape = (SurfaceCircle)this.shape;
		ShapeAttributes attrs = shape.getAttributes();
		attrs.setDrawOutline(isDrawBorder);
		attrs.setInteriorMaterial(new Material(interiorColor));
		attrs.setOutlineMaterial(new Material(borderColor));
		attrs.setInteriorOpacity(opacity);
		shape.setAttributes(attrs);
		shape.setCenter(center);
		shape.setRadius(this.radius);
        
        // The heading points from the center toward the last drag position.
        shape.setHeading(LatLon.greatCircleAzimuth(center, endPos));
        
        buildGraphInfoText();
        
        EWD.redraw();
	}
	
	@Override
	public void buildGraphInfoText() {
		// Shows nothing when there is no output component. The following check compares center by
		// reference, so only the LatLon.ZERO constant set by clear or initShape matches; a circle
		// centered by click at 0,0 still prints.
		if(this.getPosOutputCom() == null) return;
		else if(this.center == LatLon.ZERO && this.radius == APPROXIMATE_ZERO_RAIDUS){
			this.getPosOutputCom().setText("");
		}else{
			StringBuilder sb = new StringBuilder();
			
			// Example: center 30.12345, 120.5 and radius 1523.6 give "30.1235,120.5000" and then "
			// 1524" on the next line. The width 7 only pads numbers that are shorter.
			sb.append(String.format("%7.4f", ((SurfaceCircle)shape).getCenter().getLatitude().getDegrees()));
			sb.append(",");
			sb.append(String.format("%7.4f", ((SurfaceCircle)shape).getCenter().getLongitude().getDegrees()));
			sb.append("\n");	
			sb.append(String.format("%7.0f",((SurfaceCircle)shape).getRadius()));
		
			this.getPosOutputCom().setText(sb.toString());
		}
	}

}
