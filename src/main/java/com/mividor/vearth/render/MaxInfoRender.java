/*
 * Draws a labelled span between two positions: two arrowed lines run from the quarter and
 * three-quarter points outward to pos1 and pos2, and a quad textured with the text fills the
 * middle half. initialize() rebuilds every shape from the current fields on each render call, so
 * setter changes show on the next frame. type 0 stands the label up by elevation; any other type
 * lays it flat, spread across the direction angle.
 */
package com.mividor.vearth.render;

import com.mividor.vearth.armysymbol.DirectedPathEx;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Polygon;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class MaxInfoRender implements Renderable{
	private String id;
	/**
	 * Always two arrows after initialize, refilled each frame.
	 */
	private List<DirectedPathEx> lines = new ArrayList<DirectedPathEx>();
	private Polygon label;
	private Position pos1;
	private Position pos2;
	private Globe globe;
	private String text;
	private Angle direction = Angle.ZERO;
	/**
	 * 0 selects the upright label; other values the flat one.
	 */
	private int type = 0;
	private Color lineColor = Color.red;
	private int lineWidth = 1;
	private boolean isLabelHasBackGround = false; //文本是否有背景
	private Color labelBackGroundColor  = Color.BLUE; 
	private Color labelColor = Color.YELLOW;
	
	public MaxInfoRender(Position pos1, Position pos2,String text,int type,Angle direction,Globe globe) {
		this.pos1 = pos1;
		this.pos2 = pos2;
		this.globe = globe;
		this.text = text;
		this.type = type;
		this.direction = direction;
	}
	
	private void initialize() {
		// Clearing first keeps the list at two lines though initialize runs every frame.
		lines.clear();
		ShapeAttributes sa = new BasicShapeAttributes();
		sa.setOutlineMaterial(new Material(lineColor));
		sa.setOutlineWidth(lineWidth);
		List<Position> l = new ArrayList<Position>();
        l.add(Position.interpolate(0.25, pos1, pos2));
        l.add(pos1);
        DirectedPathEx line = new DirectedPathEx();
        line.setPositions(l);
        line.setArrowType(2);
        line.setFlag(false);
        line.setAttributes(sa);
        lines.add(line);
        
        line = new DirectedPathEx();
        l = new ArrayList<Position>();
        l.add(Position.interpolate(0.75, pos1, pos2));
        l.add(pos2);
        line.setPositions(l);
        line.setArrowType(2);
        line.setFlag(false);
        line.setAttributes(sa);
        lines.add(line);
		
		List<Position> rect = new ArrayList<Position>();
		// u is the straight span from rhumb ground distance and height difference: 2000 m apart at
		// equal elevation gives u = 2000, so the label is u/10 = 200 m across.
		double disu = Position.rhumbDistance(pos1, pos2).radians*globe.getRadius();
		double disv = pos2.elevation - pos1.elevation;
		double u = Math.pow(Math.pow(disu, 2)+Math.pow(disv, 2), 0.5);
		if(type == 0){
			// Interpolating from pos2 at 0.25 lands three quarters of the way from pos1, so p1 and
			// p2 sit at the pos2 end and p3 and p4 at the pos1 end, u/20 above and below.
			Position p = Position.interpolate(0.25, pos2, pos1);
			
			Position p1 = Position.fromDegrees(p.latitude.degrees, p.longitude.degrees, p.elevation+u/20);
			Position p2 = Position.fromDegrees(p.latitude.degrees, p.longitude.degrees, p.elevation-u/20);
			
			p = Position.interpolate(0.75, pos2, pos1);
			Position p3 = Position.fromDegrees(p.latitude.degrees, p.longitude.degrees, p.elevation+u/20);
			Position p4 = Position.fromDegrees(p.latitude.degrees, p.longitude.degrees, p.elevation-u/20);
			
			// This order runs texture u from the pos1 end to the pos2 end and v upward.
			rect.add(p4);
			rect.add(p2);
			rect.add(p1);
			rect.add(p3);
		}else{
			Position p = Position.interpolate(0.25, pos1, pos2);
			// The u/20 offset in metres becomes an arc angle by dividing by the globe radius; p1
			// lies along direction and p2 opposite.
			LatLon ll = LatLon.rhumbEndPosition(p, direction,Angle.fromRadians(u/20/globe.getRadius()));
			Position p1 = Position.fromDegrees(ll.latitude.degrees, ll.longitude.degrees, p.elevation);
			ll = LatLon.rhumbEndPosition(p, direction.addDegrees(180),Angle.fromRadians(u/20/globe.getRadius()));
			Position p2 = Position.fromDegrees(ll.latitude.degrees, ll.longitude.degrees, p.elevation);
			
		    p = Position.interpolate(0.75, pos1, pos2);
		    ll = LatLon.rhumbEndPosition(p, direction,Angle.fromRadians(u/20/globe.getRadius()));
			Position p3 = Position.fromDegrees(ll.latitude.degrees, ll.longitude.degrees, p.elevation);
			ll = LatLon.rhumbEndPosition(p, direction.addDegrees(180),Angle.fromRadians(u/20/globe.getRadius()));
			Position p4 = Position.fromDegrees(ll.latitude.degrees, ll.longitude.degrees, p.elevation);
			
			// Here p4 and p3 sit at the pos2 end, so texture u runs from the pos2 end to the pos1
			// end, unlike type 0.
			rect.add(p4);
			rect.add(p2);
			rect.add(p1);
			rect.add(p3);
			
		}
		label = new Polygon(rect);
		ShapeAttributes shapeAttributes = new BasicShapeAttributes();
		shapeAttributes.setDrawInterior(true);
		shapeAttributes.setDrawOutline(false);
		label.setAttributes(shapeAttributes);
		// Five coordinates, the last repeating the first to close the ring of four corners.
		float[] corners = new float[]{0, 0, 1, 0, 1, 1, 0, 1,0,0};
		label.setTextureImageSource(makeImage(), corners, 5);
	}
	
	protected BufferedImage makeImage(){
		// Square image, 22 px per character: 4 characters give 88 by 88; empty text gives size 0,
		// which BufferedImage rejects with an exception.
		int uSize = 11*text.length()*2;
        int vSize = uSize;
        BufferedImage bi = new BufferedImage(uSize, vSize, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = bi.createGraphics();
        if(isLabelHasBackGround){
        	g.setPaint(labelBackGroundColor);
        	g.fill3DRect(0, 0, uSize, vSize, false);
        }
        g.setPaint(labelColor);
        g.setFont(Font.decode("微软雅黑-BOLD-20"));
        // Baseline 10 px below the middle so the 20-point glyphs sit about the centre line.
        g.drawString(text, 0, uSize/2+10);
        g.dispose();
        return bi;
	}
	
	@Override
	public void render(DrawContext dc) {
		// The text image is also redrawn on every frame as part of this rebuild.
		this.initialize();
		if(label != null){
			label.render(dc);;
		}
		// Only the label takes part in picking; the arrows are drawn in normal passes only.
		if (dc.isPickingMode())return;
		if (lines.size() > 0){
			for(DirectedPathEx line : lines){
				if(line !=null)
				line.render(dc);
			}
		}
	}
	
	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	
	public boolean isLabelHasBackGround() {
		return isLabelHasBackGround;
	}

	/**
	 *  设置标注是否有背景，默认无背景，前景色为黄色
	 * @param isLabelHasBackGround
	 */
	public void setLabelHasBackGround(boolean isLabelHasBackGround) {
		this.isLabelHasBackGround = isLabelHasBackGround;
	}

	public void setLabelBackGroundColor(Color labelBackGroundColor) {
		this.labelBackGroundColor = labelBackGroundColor;
	}

	public Color getLabelBackGroundColor() {
		return labelBackGroundColor;
	}
	
	public Color getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	
	
}
