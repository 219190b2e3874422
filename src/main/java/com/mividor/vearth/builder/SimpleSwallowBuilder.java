/*
 * Draws an arrow polygon from the clicked points, with an optional swallow tail, through
 * MilstdCommUtil.SwallowUtil.getArrowPos. Each press adds a point, and the polygon is rebuilt from
 * all points on every update. Finishing stops the controller, reports to a JavaScript callback,
 * can clear the result and can start a new arrow with the same settings.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.armysymbol.MilstdCommUtil;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.awt.Color;
import java.awt.Cursor;

/**
 * Builds a single arrow polygon, with or without a swallow tail, along the clicked path. Each
 * click adds a point; a double click or a right click finishes.
 */
public class SimpleSwallowBuilder extends DoubleSwallowBuilder
{
  /**
   * Tail width and swallow-tail depth, passed to getArrowPos together with the inherited head and
   * neck factors.
   */
  protected double tailWidthFactor = 0.1D;
  protected boolean hasSwallowTail = true;
  protected double swallowTailFactor = 0.5D;

  public SimpleSwallowBuilder(EarthApplet earthApplet)
  {
    super(earthApplet);
  }

  public void updateShape()
  {
    // The arrow needs two points, counting the preview point.
    if ((this.positions.size() >= 2) && (this.surfaceShape == null)) {
      this.surfaceShape = getSurfaceShape();
    }
    // If the points drop below two, the polygon leaves the layer and is dropped, so the next
    // update creates it again.
    if ((this.positions.size() < 2) && (this.surfaceShape != null))
    {
      this.shapeLayer.removeRenderable(this.surfaceShape);
      this.surfaceShape = null;
    }
    // The whole outline is recomputed from every point, so moving the preview point reshapes the
    // arrow.
    if (this.surfaceShape != null) {
      ((SurfacePolygon) this.surfaceShape).setLocations(MilstdCommUtil.SwallowUtil.getArrowPos(this.positions,
          headHeightFactor, headWidthFactor, neckHeightFactor, neckWidthFactor, hasSwallowTail, tailWidthFactor,
          swallowTailFactor));
    }
  }

  public void mouseDown()
  {
    addPosition();
  }

  public void doubleClick()
  {
    endDrawShape();
  }

  public void endDrawShape()
  {
    this.isDraw = false;
    this.surfaceShapeOption.shutdownController();
    this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    // A null, empty or whitespace-only callback name skips the JavaScript call; getSendInfo is
    // read before any clearing.
    if ((this.callFun != null) && (!"".equalsIgnoreCase(this.callFun.trim()))) {
      this.earthApplet.callJavascript(this.callFun, getSendInfo());
    }
    if (isClear()) {
      clear();
    }
    // Continuing starts a new arrow with the current colours, outline and factors.
    if (isContinue())
    {
      ShapeAttributes attributes = getShapeAttributes();
      Color fillColor = attributes.getInteriorMaterial().getDiffuse();
      Color stroke = attributes.getOutlineMaterial().getDiffuse();
      // A new GUID is made only when not clearing; when clearing, the next arrow keeps this id.
      if (!isClear()) this.id = this.myGUID.createNewGuid(3);
      this.surfaceShapeOption.drawSimpleSwallow(this.id, fillColor, stroke, attributes.isDrawOutline(),
          attributes.getOutlineWidth(), attributes.getInteriorOpacity(), headHeightFactor, headWidthFactor,
          neckHeightFactor, neckWidthFactor, tailWidthFactor, swallowTailFactor, hasSwallowTail, this.isClear,
          this.isContinue, this.layerName, this.callFun, this.sendInfoFormat);
    }
  }

  public String getShapeType()
  {
    return "SimpleSwallow";
  }

  public void setTailWidthFactor(double tailWidthFactor) {
    this.tailWidthFactor = tailWidthFactor;
  }

  public void setHasSwallowTail(boolean hasSwallowTail) {
    this.hasSwallowTail = hasSwallowTail;
  }

  public void setSwallowTailFactor(double swallowTailFactor) {
    this.swallowTailFactor = swallowTailFactor;
  }
}
