/*
 * Builds a measured polyline on the shape layer from the positions collected so far. updateShape
 * creates or reuses the line once two points exist, removes it when one or none is left, and
 * copies the position list into it. The tooltip for the newest point shows the total path length
 * and the last segment's length in kilometres. Both lengths come from one shared LengthMeasurer,
 * measured on the current globe. When drawing ends, getSendInfo writes the id, layer, length and
 * coordinates either as JSON or as a query-style string.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.PolylineEx;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.render.SurfaceShape;
import gov.nasa.worldwind.util.measure.LengthMeasurer;

import java.util.ArrayList;
import java.util.Iterator;

public class LineShapeBuilder
  extends PolygonShapeBuilder
{
  /**
   * Both getLength overloads use this measurer, and each call resets its positions before
   * measuring, so one call's list never affects the other's result.
   */
  protected LengthMeasurer segmentMeasurer = new LengthMeasurer();

  public LineShapeBuilder(EarthApplet earthApplet) {
    super(earthApplet);
  }

  public void updateShape()
  {
    // A line needs at least two points, and getSurfaceShape may return an existing polyline that
    // has the same id instead of creating one.
    if ((this.positions.size() >= 2) && (this.surfaceShape == null)) {
      this.surfaceShape = getSurfaceShape();
    }
    if (this.positions.size() <= 1) {
      if (this.surfaceShape != null) {
        this.shapeLayer.removeRenderable(this.surfaceShape);

        this.surfaceShape = null;
      }
    }
    if (this.surfaceShape != null)
    {
      ((PolylineEx)this.surfaceShape).setLocations(this.positions);
      ((PolylineEx)this.surfaceShape).setVisible(true);
    }

    // The tooltip is tied to the last point, index size-1, which is at least 1 here, so
    // getLength(pointIndex) always has a previous point to measure from.
    if (this.positions.size() >= 2)
      updateAnnotation(this.positions.get(this.positions.size() - 1), this.positions.size() - 1);
  }

  protected SurfaceShape getSurfaceShape() {
    if (this.shapeLayer == null) return null;
    // With a non-empty id, a SurfacePolyline tagged with that id in SHAPE_ID_KEY is reused, and
    // any other surface shape with the same id is removed from the layer. Without an id, a new
    // polyline is always created.
    if ((getId() != null) && (!"".equals(getId())))
    {
      Iterator<Renderable> renderables = this.shapeLayer.getRenderables().iterator();
      while (renderables.hasNext())
      {
        Renderable renderable = (Renderable)renderables.next();
        if (!(renderable instanceof SurfacePolyline))
        {
          if (!(renderable instanceof SurfaceShape)) continue; SurfaceShape shape = (SurfaceShape)renderable;
          
          if (getId().equals(shape.getValue("SHAPE_ID_KEY"))) this.shapeLayer.removeRenderable(shape); 
        }
        else
        {
          SurfaceShape shape = (SurfaceShape)renderable;

          if (getId().equals(shape.getValue("SHAPE_ID_KEY")))
            return shape;
        }
      }
    }
    SurfaceShape shape = new PolylineEx(this.positions);
    shape.setAttributes(getShapeAttributes());
    // Tagging the new line with the id lets later calls find and reuse it instead of adding
    // duplicates.
    shape.setValue("SHAPE_ID_KEY", getId());
    this.shapeLayer.addRenderable(shape);
    return shape;
  }

  protected String getDisplayString(Position pos, int pointIndex)
  {
    StringBuilder sb = new StringBuilder();

    // The measurer returns metres, which are scaled by 0.001, so 12345.6 m is shown as "12.346
    // km". The width-12 padding is trimmed, and commas group the thousands.
    String totalLength = String.format("%,12.3f %s", new Object[] { Double.valueOf(getLength() * 0.001D), "km" }).trim();
    String segmentLength = String.format("%,12.3f %s", new Object[] { Double.valueOf(getLength(pointIndex) * 0.001D), "km" }).trim();
    sb.append("总长度：" + totalLength + "<br>");
    sb.append("本段长：" + segmentLength);

    return sb.toString();
  }

  private double getLength(int pointIndex)
  {
    ArrayList positions = new ArrayList();
    // subList(pointIndex-1, pointIndex+1) copies exactly two positions, the segment that ends at
    // pointIndex; for pointIndex 3 it measures points 2 and 3.
    positions.addAll(this.positions.subList(pointIndex - 1, pointIndex + 1));
    this.segmentMeasurer.setPositions(positions);

    Globe globe = this.ewd.getModel().getGlobe();
    double distance = this.segmentMeasurer.getLength(globe);
    // A negative measurer result is shown as zero for the segment.
    if (distance < 0.0D) return 0.0D;

    return distance;
  }

  /**
   * Unlike the segment version, a negative measurer result is returned unchanged.
   */
  public double getLength()
  {
    Globe globe = this.ewd.getModel().getGlobe();
    this.segmentMeasurer.setPositions(this.positions);
    return this.segmentMeasurer.getLength(globe);
  }

  protected void clear()
  {
    ControlPointSet controlpointSet = getControlPointSet();
    NormalAnnotation pathTooltip = getAnnotation();
    // If no line is held, getSurfaceShape looks for the tagged line on the layer, creating and
    // adding one if none is found, so the removal below always has a target.
    SurfaceShape surfaceshape = (this.surfaceShape != null) ? this.surfaceShape : getSurfaceShape();

    this.controlPointsLayer.removeRenderable(controlpointSet);
    this.shapeLayer.removeRenderable(surfaceshape);
    this.toolTipLayer.removeAnnotation(pathTooltip);
  }

  protected String getSendInfo()
  {
    if ("json".equalsIgnoreCase(getSendInfoFormat())) {
      StringBuilder sb = new StringBuilder();
      sb.append("{\"id\":\"").append(getId()).append("\",");
      sb.append("\"layerName\":\"").append(getLayerName()).append("\",");
      sb.append("\"shape\":\"").append("Polyline").append("\",");
      sb.append("\"length\":\"").append(getLength()).append("\",");
      sb.append("\"positions\":[");
      // Each point becomes an object with lat and lon as quoted strings, and only the last one has
      // no trailing comma.
      for (int i = 0; (this.positions != null) && (i < this.positions.size()); i++)
      {
        LatLon pos = (LatLon)this.positions.get(i);
        sb.append("{");
        sb.append("\"lat\":\"").append(pos.getLatitude().getDegrees()).append("\",");
        sb.append("\"lon\":\"").append(pos.getLongitude().getDegrees());
        if (i == this.positions.size() - 1)
          sb.append("\"}");
        else {
          sb.append("\"},");
        }
      }
      sb.append("]}");
      return sb.toString();
    }
    StringBuilder sb = new StringBuilder();
    sb.append("shape=Polyline").append("&");
    sb.append("positions=");
    for (Position pos : this.positions)
    {
      sb.append(pos.getLatitude().getDegrees());
      sb.append(",");
      sb.append(pos.getLongitude().getDegrees());
      sb.append("|");
    }
    // Points are written as lat,lon with '|' between them, and the final '|' is cut off, so two
    // points give positions=1.0,2.0|3.0,4.0.
    return this.positions.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - 1);
  }

  public String getShapeType()
  {
    return "line";
  }
}
