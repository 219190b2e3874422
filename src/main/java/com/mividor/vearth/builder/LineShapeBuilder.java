/*
 * Draws a polyline on the surface and measures it, reusing the click and vertex handling of
 * PolygonShapeBuilder. updateShape keeps a single SurfacePolylineEx, tagged with the builder id,
 * in step with positions, and refreshes a tooltip for the newest point. The tooltip text comes
 * from getDisplayString, which asks one shared LengthMeasurer for the total length and for the
 * last segment. getSendInfo reports the points and total length to the JavaScript side.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.SurfacePolylineEx;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.render.SurfaceShape;
import gov.nasa.worldwind.util.measure.LengthMeasurer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 多段线绘制
 */
public class LineShapeBuilder extends PolygonShapeBuilder
{
	protected LengthMeasurer segmentMeasurer = new LengthMeasurer();

	public LineShapeBuilder(EarthApplet earthApplet)
	{
		super(earthApplet);
	}
	
	/**
	 * Same life cycle as the curve builder but without interpolation: the polyline receives the
	 * raw positions.
	 */
	public void updateShape()
	{
		if (positions.size() >= 2 && surfaceShape == null)
		{
			surfaceShape = getSurfaceShape();
		}

		if(positions.size() <= 1 && surfaceShape != null)
		{
			shapeLayer.removeRenderable(surfaceShape);
			surfaceShape = null;
		}
		
		if(surfaceShape != null)
		{
			((SurfacePolylineEx)surfaceShape).setLocations(positions);
			((SurfacePolylineEx)surfaceShape).setVisible(true);
		}
		
		if (positions.size() >= 2)
		{
			//最新绘制的点的信息
			updateAnnotation(positions.get(positions.size()-1), positions.size()-1);
		}
	}
	
	/**
	 * Reuses a SurfacePolyline tagged with this builder's id. Any other surface shape with that id
	 * is removed, and if none matched a new SurfacePolylineEx is created and added.
	 */
	protected SurfaceShape getSurfaceShape()
	{
		if (shapeLayer == null)
			return null;
		
		//已经存在，则直接返回
		if (getId() != null && !"".equals(getId()))
		{
			Iterator<Renderable> iter = shapeLayer.getRenderables().iterator();
			while (iter.hasNext())
			{
				Renderable renderable = iter.next();
				if (renderable instanceof SurfacePolyline)
				{
					SurfaceShape surfaceShape = (SurfaceShape)renderable;
					if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
					{
						return surfaceShape;
					}
				}
				else if (renderable instanceof SurfaceShape)
				{
					SurfaceShape surfaceShape = (SurfaceShape)renderable;
					if (getId().equals(surfaceShape.getValue("SHAPE_ID_KEY")))
					{
						shapeLayer.removeRenderable(surfaceShape);
					}
				}
			}
		}
		
		SurfaceShape surfaceShape = new SurfacePolylineEx(positions);
		surfaceShape.setAttributes(getShapeAttributes());
		
		surfaceShape.setValue("SHAPE_ID_KEY", getId());
		
		shapeLayer.addRenderable(surfaceShape);
		
		return surfaceShape;
	}
	
	/**
	 * Total length, and for id above 0 the segment ending at point id, both converted from metres
	 * to kilometres. A total of 12345.6 m shows as "12.346 km" once the width-12 padding is
	 * trimmed.
	 */
	protected String getDisplayString(Position position, int id)
	{
		StringBuilder builder = new StringBuilder();
		
		String allLength = String.format("%,12.3f %s", getLength()*0.001, "km").trim();
		builder.append("总长度："+allLength+"<br>");
		
		
		if(id>0)
		{
			String segmentLen = String.format("%,12.3f %s",getLength(id)*0.001, "km").trim();
			builder.append("本段长："+segmentLen);
		}
		
		return builder.toString();
	}

	/**
	 * Measures only the two points id-1 and id, so id must be from 1 to size-1. The shared
	 * measurer's point list is replaced on each call.
	 */
	private double getLength(int id){
		ArrayList<Position> posi=new ArrayList<Position>();
		posi.addAll(positions.subList(id-1, id+1));
			   segmentMeasurer.setPositions(posi);			
		       Globe globe = ewd.getModel().getGlobe(); 
		       double l=segmentMeasurer.getLength(globe);
		       if(l<0)return 0;//-1 表示长度0，不存在，此时应该是0
		return l;
	}

	public double getLength()
	{
		Globe globe = ewd.getModel().getGlobe(); 
		segmentMeasurer.setPositions(positions);
		return Math.max(0, segmentMeasurer.getLength(globe));
	}
	

	/**
	 * Removes the control points, polyline and tooltip; all three layers must be set.
	 */
	protected void clear()
	{
		ControlPointSet controlPointSet = getControlPointSet();
		NormalAnnotation annotation = getAnnotation();
		SurfaceShape surfaceShape = getSurfaceShape();
		
		//clear control point
		controlPointsLayer.removeRenderable(controlPointSet);
		
		//clear polyline
		shapeLayer.removeRenderable(surfaceShape);
		
		//clear tool tip
		toolTipLayer.removeAnnotation(annotation);
	}
	
	protected String getSendInfo()
	{
		if ("json".equalsIgnoreCase(getSendInfoFormat()))
		{
			StringBuilder  builder = new StringBuilder();
			
			builder.append("{");
			builder.append("\"id\":");
			builder.append("\"");
			builder.append(getId());
			builder.append("\"");
			builder.append(",\"layerName\":");
			builder.append("\"");
			builder.append(getLayerName());
			builder.append("\"");
			builder.append(",\"shape\":");
			builder.append("\"");
			builder.append("Polyline");
			builder.append("\"");
			// The length is the full-path measurement from getLength, clamped at zero.
			builder.append(",\"length\":");
			builder.append("\"");
			builder.append(getLength());
			builder.append("\"");
			builder.append(",\"positions\":");
			builder.append("[");
			for (int i=0; positions!=null && i<positions.size(); i++)
			{
				LatLon position = positions.get(i);
				builder.append("{");
				builder.append("\"lat\":");
				builder.append("\"");
				builder.append(position.getLatitude().getDegrees());
				builder.append("\"");
				builder.append(",\"lon\":");
				builder.append("\"");
				builder.append(position.getLongitude().getDegrees());
				if (i == positions.size()-1)
				{
					builder.append("\"");
					builder.append("}");
				}
				else
				{
					builder.append("\"");
					builder.append("}");
					builder.append(",");
				}
			}
			builder.append("]");
			builder.append("}");
			
			return builder.toString();
		}
		else
		{
			StringBuilder sbuffer = new StringBuilder();
			sbuffer.append("shape").append("=").append("Polyline");
			
			sbuffer.append("&");
			sbuffer.append("positions").append("=");
			for (Position pos : positions)
			{
				sbuffer.append(pos.getLatitude().getDegrees());
				sbuffer.append(",");
				sbuffer.append(pos.getLongitude().getDegrees());
				sbuffer.append("|");
			}
			
			return positions.isEmpty() ? sbuffer.toString() : sbuffer.substring(0, sbuffer.length()-1);
		}
	}

	public String getShapeType()
	{
		return "line";
	}
}
