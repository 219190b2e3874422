/*
 * Collects the control points of a double swallow-tail arrow from mouse input and draws it as a
 * surface polygon whose outline MilstdCommUtil.SwallowUtil computes from those points and four
 * shape factors. positions holds the fixed points, plus an optional preview point at index
 * pointNum that mouseMoved keeps under the cursor. Drawing ends after the fourth click or on a
 * button-3 release. At that point the result is sent to a JavaScript callback, the shape may be
 * cleared, and a new drawing with the same style and factors may start.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.MilstdCommUtil;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DoubleSwallowBuilder
  extends AbstractShapeBuilder
{
  /**
   * Fixed points occupy indices 0..pointNum-1, and a single extra trailing entry, if present, is
   * the preview point under the cursor.
   */
  protected ArrayList<LatLon> positions = new ArrayList<LatLon>();
  /**
   * Number of fixed points, which is also the index where the next click or mouse move writes.
   */
  protected int pointNum = 0;
  /**
   * These proportions go unchanged to getDoubleArrowPoints, and to the next drawing started in
   * endDrawShape.
   */
  protected double headHeightFactor = 0.15D;
	protected double headWidthFactor = 0.8D;
	protected double neckHeightFactor = 0.7D;
	protected double neckWidthFactor = 0.4D;

  public DoubleSwallowBuilder(EarthApplet earthApplet)
  {
    super(earthApplet);
    this.setEditEnable(false);
  }

  public void updateShape()
  {
	  // The polygon appears once three positions exist, counting the preview point, so the arrow
	  // is already previewed after two clicks.
	  if ((this.positions.size() >= 3) && (this.surfaceShape == null)) {
	      this.surfaceShape = getSurfaceShape();
	    }

	    if (this.positions.size() <= 2) {
	      if (this.surfaceShape != null) {
	        this.shapeLayer.removeRenderable(this.surfaceShape);

	        this.surfaceShape = null;
	      }
	    }
	    if (this.surfaceShape != null)
	    {
			 // positions holds only control points. The polygon's locations are replaced each time
			 // with the outline computed from them and the four factors.
			 List surPoints = MilstdCommUtil.SwallowUtil
		                .getDoubleArrowPoints(this.positions, headHeightFactor, headWidthFactor, neckHeightFactor, neckWidthFactor);
		        ((SurfacePolygon) this.surfaceShape).setLocations(surPoints);
		        
	    }
  }

  protected SurfacePolygon getSurfaceShape() {
    if (this.shapeLayer == null) return null;
    // A SurfacePolygon tagged with this id is reused, other surface shapes with the same id are
    // removed, and otherwise a new polygon with the current attributes is added.
    if ((getId() != null) && (!"".equals(getId())))
    {
      Iterator<Renderable> renderables = this.shapeLayer.getRenderables().iterator();
      while (renderables.hasNext())
      {
        Renderable renderable = (Renderable)renderables.next();
        if (!(renderable instanceof SurfacePolygon))
        {
          if (!(renderable instanceof SurfaceShape)) continue; SurfaceShape shape = (SurfaceShape)renderable;
          
          if (getId().equals(shape.getValue("SHAPE_ID_KEY"))) this.shapeLayer.removeRenderable(shape); 
        }
        else
        {
          SurfacePolygon shape = (SurfacePolygon)renderable;
          if (!getId().equals(shape.getValue("SHAPE_ID_KEY")))
          {
            continue;
          }
          return shape;
        }
      }
    }

    SurfacePolygon shape = new SurfacePolygon();
    shape.setAttributes(getShapeAttributes());
    shape.setValue("SHAPE_ID_KEY", getId());
    this.shapeLayer.addRenderable(shape);
    return shape;
  }

  protected void clear()
  {
    AbstractShapeBuilder.ControlPointSet controlpointSet = getControlPointSet();
    NormalAnnotation pathTooltip = getAnnotation();
    // This may find the tagged polygon, or create and add a new one that is removed again just
    // below.
    SurfacePolygon surfaceshape = getSurfaceShape();

    // Each layer is checked for null, so clearing works even when a layer is absent.
    if (this.controlPointsLayer != null) {
        this.controlPointsLayer.removeRenderable(controlpointSet);
      }
      if (this.shapeLayer != null)
      {
        this.shapeLayer.removeRenderable(surfaceshape);
      }
      if (this.toolTipLayer != null) {
        this.toolTipLayer.removeAnnotation(pathTooltip);
      }
  }

  protected String getSendInfo()
  {
    if ("json".equalsIgnoreCase(getSendInfoFormat())) {
      StringBuilder sb = new StringBuilder();
      sb.append("{\"id\":\"").append(getId()).append("\",");
      sb.append("\"layerName\":\"").append(getLayerName()).append("\",");
      // Unlike the line builder, the shape name comes from getShapeType and no length is included.
      sb.append("\"shape\":\"").append(getShapeType()).append("\",");
      sb.append("\"positions\":[");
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
    sb.append("shape=").append(getShapeType()).append("&");
    sb.append("positions=");
    for (LatLon pos : this.positions)
    {
      sb.append(pos.getLatitude().getDegrees());
      sb.append(",");
      sb.append(pos.getLongitude().getDegrees());
      sb.append("|");
    }
    return this.positions.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - 1);
  }

  public void addPosition()
  {
    // If there is no globe position under the cursor, the click is ignored and pointNum stays the
    // same.
    Position cuurentPos = this.ewd.getCurrentPosition();
    if (cuurentPos == null) {
      return;
    }
    // With no preview point the click appends one. Otherwise it overwrites the preview at index
    // pointNum and makes it fixed. For example, after one click and a move the size is 2 and
    // pointNum is 1, so set(1) fixes the second point and pointNum becomes 2.
    if (this.positions.size() == this.pointNum)
      this.positions.add(cuurentPos);
    else {
      this.positions.set(this.pointNum, cuurentPos);
    }
    this.pointNum += 1;

    updateShape();

    this.earthApplet.getEwd().redraw();
  }

  public void removePosition()
  {
    if (this.positions.size() == 0) {
      return;
    }

    // A trailing preview point is dropped first, then the last fixed point is removed. For
    // example, size 3 with pointNum 2 leaves one position and pointNum 1.
    if (this.positions.size() == this.pointNum + 1) {
      this.positions.remove(this.pointNum);
    }
    this.positions.remove(this.positions.size() - 1);
    this.pointNum -= 1;

    removeControlPoint();

    updateShape();

    this.earthApplet.getEwd().redraw();
  }

  public void mouseMoved(MouseEvent mouseevent)
  {
    Position cuurentPos = this.ewd.getCurrentPosition();
    if (cuurentPos == null) {
      return;
    }
    // Nothing is previewed before the first click.
    if (this.positions.size() == 0)
    {
      return;
    }
    // The first move after a click appends the preview point, and later moves overwrite it in
    // place at index pointNum.
    if (this.positions.size() == this.pointNum)
      this.positions.add(cuurentPos);
    else {
      this.positions.set(this.pointNum, cuurentPos);
    }
    updateShape();

    this.earthApplet.getEwd().redraw();
  }

  protected String getDisplayString(Position pos, int pointindex)
  {
    // This shape shows no tooltip text.
    return "";
  }

  public void mouseDown()
  {
    addPosition();
    // Drawing ends on its own once four points are fixed.
    if (this.pointNum < 4) return;
    endDrawShape();
  }

  public void mouseReleased(MouseEvent e)
  {
    // Button 3 is MouseEvent.BUTTON3. Its release fixes the cursor position as a point and ends
    // drawing, however many points exist.
    if (e.getButton() == 3)
    {
      addPosition();

      endDrawShape(); } 
  }

  public void mouseClicked(MouseEvent e)
  {
    // Ctrl with button 1 removes the last fixed point.
    if ((e.getButton() == 1) && 
      (e.isControlDown())) {
      removePosition();
    }
  }

  public void endDrawShape()
  {
    this.isDraw = false;

    this.surfaceShapeOption.shutdownController();
    this.earthApplet.setCursor(Cursor.getPredefinedCursor(0));

    // The result is sent only if the callback name is not blank. getSendInfo is built twice, once
    // for standard output and once for the JavaScript call.
    if ((this.callFun != null) && (!"".equalsIgnoreCase(this.callFun.trim())))
    {
      System.out.println(getSendInfo());
      this.earthApplet.callJavascript(this.callFun, getSendInfo());
    }

    if (isClear()) {
      clear();
    }
    // When drawing continues, the finished shape's fill, outline and opacity settings and the four
    // factors start a new double swallow drawing.
    if (isContinue())
    {
      ShapeAttributes attributes = getShapeAttributes();

      Color fillColor = attributes.getInteriorMaterial().getDiffuse();
      Color stroke = attributes.getOutlineMaterial().getDiffuse();
      boolean isOutline = attributes.isDrawOutline();
      double strokeWeight = attributes.getOutlineWidth();
      double transparent = attributes.getInteriorOpacity();

      // If the finished shape stays on the layer, the next drawing gets a new id from
      // createNewGuid(3). If it was cleared, the same id is used again.
      if (!isClear()) this.id = this.myGUID.createNewGuid(3);

      this.surfaceShapeOption.drawDoubleSwallow(this.id, fillColor, stroke, isOutline, strokeWeight, 
    		  transparent,headHeightFactor,headWidthFactor,neckHeightFactor,neckWidthFactor, this.isClear, this.isContinue, this.layerName, this.callFun, this.sendInfoFormat);
    }
  }

  public String getShapeType()
  {
    return "DoubleSwallow";
  }

@Override
public void doSelected(SelectEvent event) {
}

/**
 * Returns the list itself, so outside changes show up in the shape on the next updateShape.
 */
public ArrayList<LatLon> getPositions() {
	return positions;
}

/**
 * Replaces the list by reference and leaves pointNum unchanged, so pointNum may no longer match
 * the new list's size.
 */
public void setPositions(ArrayList<LatLon> positions) {
	this.positions = positions;
}

public double getHeadHeightFactor() {
	return headHeightFactor;
}

public void setHeadHeightFactor(double headHeightFactor) {
	this.headHeightFactor = headHeightFactor;
}

public double getHeadWidthFactor() {
	return headWidthFactor;
}

public void setHeadWidthFactor(double headWidthFactor) {
	this.headWidthFactor = headWidthFactor;
}

public double getNeckHeightFactor() {
	return neckHeightFactor;
}

public void setNeckHeightFactor(double neckHeightFactor) {
	this.neckHeightFactor = neckHeightFactor;
}

public double getNeckWidthFactor() {
	return neckWidthFactor;
}

public void setNeckWidthFactor(double neckWidthFactor) {
	this.neckWidthFactor = neckWidthFactor;
}
}
