/*
 * Draws place marks on a World Wind globe in two passes through one shared, stateless instance. In
 * the first pass, render() filters by visibility and eye altitude, and makeOrderedRenderable
 * computes the place mark's points once per frame, culls it and queues it. In the ordered pass,
 * drawOrderedRenderable wraps the drawing between beginDrawing and endDrawing, which push and pop
 * the OpenGL attribute groups the drawing methods change. doDrawOrderedRenderable draws an
 * optional line to the terrain, then either a textured screen image or a vector shape, and each of
 * those draws the label afterwards. Picking uses the same paths, with unique pick colours
 * registered on the place mark's pick support.
 */
package com.mividor.vearth.placemark;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.util.OGLStackHandler;
import gov.nasa.worldwind.util.OGLTextRenderer;
import gov.nasa.worldwind.util.OGLUtil;
import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * Holds no per-place-mark state, so the single static instance can serve every place mark; all
 * inputs come from the DrawContext and the PlaceMark passed to each call.
 */
public class PlaceMarkRender
{
	
	private static final PlaceMarkRender render = new PlaceMarkRender();
	
	public static PlaceMarkRender getInstance()
	{
		return render;
	}

    public void render(DrawContext dc, PlaceMark placemark)
    {

        if (dc.getSurfaceGeometry() == null)
            return; // nothing to draw

        if (!placemark.isVisible())
            return;

        // Test whether the altitude of the eye is within the valid range for this place mark.
        double eyeElevation = dc.getView().getEyePosition().getElevation();

        // Both bounds are inclusive, so an eye exactly at the minimum or maximum active altitude
        // still draws.
        if (eyeElevation < placemark.getMinActiveAltitude()
                || eyeElevation > placemark.getMaxActiveAltitude())
            return;

        // In ordered rendering mode the place mark is drawn now; otherwise it is only prepared and
        // queued for the ordered pass.
        if (dc.isOrderedRenderingMode())
            this.drawOrderedRenderable(dc, placemark);
        else
            this.makeOrderedRenderable(dc, placemark);
    }

    /**
     * The finally block makes the attribute pop in endDrawing run even if drawing throws, so GL
     * state never leaks into later renderables.
     */
    protected void drawOrderedRenderable(DrawContext dc, PlaceMark placemark)
    {
        this.beginDrawing(dc);
        try
        {
            this.doDrawOrderedRenderable(dc, placemark); // draw this placemark
        }
        finally
        {
            this.endDrawing(dc);
        }
    }

    /**
     * Takes consecutive PlaceMark entries from the head of the ordered-renderable queue and draws
     * each in the current GL state. It stops at the first entry that is null, is not a PlaceMark,
     * or has batch rendering disabled, and leaves that entry on the queue.
     */
    private void drawBatched(DrawContext dc, PlaceMark placemark)
    {
        while (true)
        {
            OrderedRenderable or = dc.peekOrderedRenderables();
            if (or == null || !(or instanceof PlaceMark)) // peek to get the next ordered renderable
                break;

            PlaceMark nextPlacemark = (PlaceMark) or;
            if (!nextPlacemark.isEnableBatchRendering()) // no more placemarks to batch render
                break;

            dc.pollOrderedRenderables(); // take it off the queue
            this.doDrawOrderedRenderable(dc, nextPlacemark); // draw it as part of the current batch
        }
    }

    /**
     * Without an active texture the shape is drawn only when isDrawPoint is true. Labels are drawn
     * from inside the shape and image methods, so when isDrawPoint is false such a place mark
     * shows neither shape nor label.
     */
    protected void doDrawOrderedRenderable(DrawContext dc, PlaceMark placemark)
    {
        if (placemark.isDrawLine(dc)) // draw the orientation line
            this.drawLine(dc, placemark);

        if (placemark.activeTexture == null) // draw it as a simple shape
				{
			if(placemark.isDrawPoint(dc))
				this.drawShape(dc, placemark);
        }
        else
            // draw it as a screen image
            this.drawMarkImg(dc, placemark);
    }
    
    /**
     * Draws the active texture as a flat quad at the screen point plus dx, dy, scaled and
     * optionally rotated, with its depth pinned near the point's depth. In picking mode the quad
     * carries a fresh pick colour registered with the place mark's pick support instead of the
     * image colour.
     */
    private void drawMarkImg(DrawContext dc, PlaceMark placemark)
    {
        GL2 gl = dc.getGL().getGL2();

        OGLStackHandler ogsh = new OGLStackHandler();
        try
        {
            // The combiner takes RGB from the current colour, which is the pick colour, while the
            // texture still supplies alpha. Transparent texels then fail the alpha test instead of
            // reporting a pick.
            if (dc.isPickingMode())
            {
                gl.glEnable(GL.GL_TEXTURE_2D); // for texture alpha
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL2.GL_PREVIOUS);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL.GL_REPLACE);
            	Color color = dc.getUniquePickColor();
            	placemark.getPickSupport().addPickableObject(placemark.createPickedObject(dc, color));
      			gl.glColor3ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
            }
            else
            {
                gl.glEnable(GL.GL_TEXTURE_2D);

                Color imgColor = placemark.getActiveAttributes().getImageColor();
                if (imgColor == null)
                    imgColor = PlaceMark.DEFAULT_IMAGE_COLOR;

                gl.glColor4ub((byte) imgColor.getRed(), (byte) imgColor.getGreen(), (byte) imgColor.getBlue(),
                        (byte) imgColor.getAlpha());
            }
            
            // Screen-space orthographic projection.
            ogsh.pushProjectionIdentity(gl);
            // One unit maps to one viewport pixel with the origin at the bottom left, so
            // screen-point x and y are used directly as coordinates.
            gl.glOrtho(0.0d, dc.getView().getViewport().getWidth(), 0.0d, dc.getView().getViewport().getHeight(), -1.0, 1.0);

            if (!dc.isDeepPickingEnabled())
                gl.glEnable(GL.GL_DEPTH_TEST);

            gl.glDepthMask(false); // don't update depth buffer

            // Incorporate the alpha component of the texture into the fragment
            gl.glEnable(GL2.GL_ALPHA_TEST);
            // Fragments with alpha at or below 0.001 are discarded, so fully transparent texels
            // leave the colour and pick buffers untouched.
            gl.glAlphaFunc(GL.GL_GREATER, 0.001f);

            // Set up depth test to carefully handle in-place rendering.
            double ndcDepth = placemark.getScreenPoint().getZ() - 0.00391006472;  // depth with an offset
            // The screen z minus a fixed offset is clamped to [0, 1] and used as both ends of the
            // depth range, so every fragment of the flat quad gets that one depth. For example, z
            // = 0.002 goes negative and clamps to 0.
            ndcDepth = ndcDepth < 0 ? 0 : (ndcDepth > 1 ? 1 : ndcDepth);
            gl.glDepthFunc(GL.GL_LESS);
            gl.glDepthRange(ndcDepth, ndcDepth);

            ogsh.pushModelviewIdentity(gl); // must load identity because we have to specify the image offset in model coordinates
            gl.glTranslated(placemark.getScreenPoint().x + placemark.getDx(), placemark.getScreenPoint().y + placemark.getDy(), 0);

            double width, height; // dimensions of image
            Double scale = placemark.getActiveAttributes().getScale();

            // The scale multiplies the texture's pixel size; a 32x32 texture with scale 0.5
            // becomes a 16x16 quad. With a null scale the texture's own size is used.
            if (scale != null)
                width = (scale) * (placemark.getActiveTexture().getWidth(dc));
            else
                width = placemark.getActiveTexture().getWidth(dc);
            if (scale != null)
                height = (scale) * (placemark.getActiveTexture().getHeight(dc));
            else
                height = placemark.getActiveTexture().getHeight(dc);

            Double heading = placemark.getActiveAttributes().getHeading();
            Double pitch = placemark.getActiveAttributes().getPitch();
            if (heading != null)
            {
						// A globe-relative heading is offset by the view heading; a screen-relative
						// heading is simply negated.
                if ("gov.nasa.worldwind.avkey.RelativeToGlobe".equals(placemark.getActiveAttributes().getHeadingReference()))
                    heading = dc.getView().getHeading().degrees - heading;
                else
                    heading = -heading;
            }

            if (heading != null || pitch != null)
            {
                // If the image needs rotating then first translate the origin to the centre of the image (where the
                // image will be rotated about), then rotate as required and finally translate the origin back to the
                // image bottom left corner.
                gl.glTranslated(width / 2, height / 2, 0);

                // Pitch is issued before heading, so in matrix order each vertex is twisted about
                // Z first and tilted about X after.
                if (pitch != null) // tilt about X-axis
                    gl.glRotated(pitch, 1, 0, 0);
                
                if (heading != null) // twist about Z-axis
                    gl.glRotated(heading, 0, 0, 1);

                gl.glTranslated(-width / 2, -height / 2, 0);
            }

            // Scaling last turns the unit quad into a width by height rectangle, so the rotation
            // pivot set above sits at the image centre.
            gl.glScaled(width, height, 1d);

            // If binding fails no quad is drawn, but the depth range is still restored and the
            // label may still be drawn.
            if (placemark.getActiveTexture().bind(dc))
            	dc.drawUnitQuad(placemark.getActiveTexture().getTexCoords());

            gl.glDepthRange(0.0d, 1.0d);

	        // Labels are skipped in picking mode, so only the image area registers picks.
	        if (placemark.mustDrawLabel() && !dc.isPickingMode())
			{
				gl.glDisable(GL.GL_TEXTURE_2D); // no textures for text
				this.drawLabel(dc, placemark);
	        }
        }
        finally
        {
            // The texture environment is not among the attribute groups pushed in beginDrawing, so
            // the picking combiner setup is undone by hand here.
            if (dc.isPickingMode())
            {
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL.GL_TEXTURE);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_MODULATE);
            }
            gl.glDisable(GL.GL_TEXTURE_2D);
            ogsh.pop(gl);
        }
    }
    
  /**
   * Chooses the vertex count, start angle, angle step and circumradius from the mark shape name
   * (case-insensitive), then hands them to the overload that fills and outlines the polygon, and
   * draws the label outside picking mode.
   */
  protected void drawShape(DrawContext dc, PlaceMark placemark)
  {
      GL2 gl = dc.getGL().getGL2();

      OGLStackHandler ogsh = new OGLStackHandler();
      try
      {
          // Only point state is saved here; colour, line and depth changes rely on the groups
          // pushed in beginDrawing.
          int attributeMask = GL2.GL_POINT_BIT;
          ogsh.pushAttrib(gl, attributeMask);
          
          this.setLineColor(dc, placemark); // sets pick color or text color as appropriate
          this.setPointSize(dc, placemark); // sets line width when drawing as a point

          ogsh.pushProjectionIdentity(gl);
          gl.glOrtho(0.0d, dc.getView().getViewport().getWidth(), 0.0d, dc.getView().getViewport().getHeight(), -1.0, 1.0);

          ogsh.pushModelviewIdentity(gl);
          if (!dc.isDeepPickingEnabled())
              gl.glEnable(GL.GL_DEPTH_TEST);

          gl.glDepthMask(false);

          gl.glEnable(GL2.GL_ALPHA_TEST);
          gl.glAlphaFunc(GL.GL_GREATER, 0.001f);

          // Same depth pinning as the image path: screen z minus the fixed offset, clamped to [0,
          // 1].
          double ndcDepth = placemark.getScreenPoint().getZ() - 0.00391006472;
          ndcDepth = ndcDepth < 0 ? 0 : (ndcDepth > 1 ? 1 : ndcDepth);

          gl.glDepthFunc(GL.GL_LESS);
          gl.glDepthRange(ndcDepth, ndcDepth);

          gl.glHint(GL.GL_LINE_SMOOTH_HINT,  placemark.getActiveAttributes().getAntiAliasHint());
          gl.glEnable(GL.GL_LINE_SMOOTH);
          
					// These stay zero for an unrecognised shape name; the overload then emits no
					// vertices and only the label appears.
					float angleStep = 0;
					float initRadiameAngle = 0;
					int shapeEdgeCount =0;
					double radius = 0;     
					
					// The scale attribute serves as the shape's half-size in pixels, defaulting to
					// the place mark point size.
					Double shapeScale = placemark.getActiveAttributes().getScale();
					if (shapeScale == null)
						shapeScale = PlaceMark.DEFAULT_POINT_SIZE; // default
					if("circle".equalsIgnoreCase(placemark.getActiveAttributes().getMarkShape()))
					{
						angleStep = 2 * (float) Math.PI / 30;
						initRadiameAngle = 0;
						shapeEdgeCount = 30;
						radius = shapeScale;
					}
					else if("square".equalsIgnoreCase(placemark.getActiveAttributes().getMarkShape()))
					{
						// Vertices at 45, 135, 225 and 315 degrees form an axis-aligned square. A
						// radius of scale*sqrt(2) puts the corners at plus or minus scale, so
						// scale 5 gives a 10-pixel square.
						angleStep = (float) Math.PI / 2;   // 90 degrees
						initRadiameAngle = (float) Math.PI / 4; //  45 degrees
						shapeEdgeCount = 4;
						radius = shapeScale * Math.sqrt(2);
					}
					else if("up_triangle".equalsIgnoreCase(placemark.getActiveAttributes().getMarkShape()))
					{
						// Starting at 90 degrees puts one vertex straight up. A radius of
						// 2*scale/sqrt(3) makes each side 2*scale; with scale 6 the radius is
						// about 6.93 and each side is 12.
						initRadiameAngle =  (float) Math.PI / 2; //  90 degrees
						angleStep = 2 * (float) Math.PI / 3;   // 120 degrees
						shapeEdgeCount = 3;
						radius = shapeScale / Math.sqrt(3) * 2;
					}
					else if("down_triangle".equalsIgnoreCase(placemark.getActiveAttributes().getMarkShape()))
					{
						// Vertices at 30, 150 and 270 degrees leave one vertex pointing straight
						// down, with the same size as up_triangle.
						initRadiameAngle =   (float) Math.PI / 6; //  30 degrees
						angleStep = 2 * (float) Math.PI / 3;   // 120 degrees
						shapeEdgeCount = 3;
						radius = shapeScale / Math.sqrt(3) * 2;
					}					
					
					drawShape(dc,placemark,radius, initRadiameAngle,angleStep, shapeEdgeCount);
					
          gl.glDepthRange(0, 1);
          if (!dc.isPickingMode() )
				{
	            this.drawLabel(dc, placemark);
	        }
      }
      finally
      {
          ogsh.pop(gl);
      }
  } 
  
	/**
	 * Computes shapeEdgeCount vertices around the screen point, stepping angleStep radians from
	 * initRadiameAngle, then fills them as a polygon. In picking mode the radius grows by 10
	 * pixels and a new pick colour is registered, so the pickable area is larger than the visible
	 * shape.
	 */
	private void drawShape(DrawContext dc, PlaceMark placemark,double radius,float initRadiameAngle,float angleStep,int shapeEdgeCount )
	{
		GL2 gl = dc.getGL().getGL2();

		if (dc.isPickingMode())
		{
			Color pickColor = dc.getUniquePickColor();
			placemark.getPickSupport().addPickableObject(placemark.createPickedObject(dc, pickColor));
			gl.glColor3ub((byte) pickColor.getRed(), (byte) pickColor.getGreen(), (byte) pickColor.getBlue());
			radius+=10d;     // enlarge the pickable area
		}
		else
		{
			Color fillColor = placemark.getActiveAttributes().getShapeColor();

			// A null shape colour falls back to red. glColor3ub sets full alpha, so the fill is
			// opaque whatever the colour's alpha.
			if (fillColor == null)
				fillColor = Color.RED;

			dc.getGL().getGL2().glColor3ub((byte) fillColor.getRed(), (byte) fillColor.getGreen(), (byte) fillColor.getBlue());
		}

		double centerX = placemark.getScreenPoint().x;
		double centerY = placemark.getScreenPoint().y;
		

		// Vertices are kept as flat x, y pairs so the fill and the outline loop use the same
		// points.
		ArrayList<Double> vers = new ArrayList<Double>();
		double vertX;
		double vertY;
		for (int i = 0; i < shapeEdgeCount; i++)
		{
			vertX = centerX + Math.cos(initRadiameAngle) * radius;
			vertY = centerY + Math.sin(initRadiameAngle) * radius;
			vers.add(vertX);
			vers.add(vertY);
			initRadiameAngle += angleStep;
		}

		gl.glBegin(GL2.GL_POLYGON);// draw the filled polygon
		{
			for (int i = 0; i < vers.size(); i = i + 2)
				gl.glVertex3d(vers.get(i), vers.get(i + 1), 0);
		}
		gl.glEnd();
		// The outline is drawn only outside picking mode and only for a positive width; its colour
		// defaults to yellow.
		if (!dc.isPickingMode())
		{
			float shapeOutLineWidth = placemark.getActiveAttributes().getShapeOutLineWidth();
			if (shapeOutLineWidth <= 0)
				return;
			
			Color outlineColor = placemark.getActiveAttributes().getShapeOutlineColor();
			if (outlineColor == null)
			{
				outlineColor = Color.yellow;
			}
			dc.getGL().getGL2().glColor3ub((byte) outlineColor.getRed(), (byte) outlineColor.getGreen(), (byte) outlineColor.getBlue());
			gl.glLineWidth(shapeOutLineWidth);

			gl.glBegin(GL.GL_LINE_LOOP);// draw the polygon outline
			{
				for (int i = 0; i < vers.size(); i = i + 2)
				{
					gl.glVertex3d(vers.get(i), vers.get(i + 1), 0);
				}
			}
			gl.glEnd();
		}
	}
  
  /**
   * Reloads the modelview identity, so earlier image transforms don't apply, and turns off the
   * depth test so nothing hides the label. The text gets a one-pixel shadow and, optionally, an
   * outline and background box, placed at the screen point plus dx, dy plus the label offset.
   */
  protected void drawLabel(DrawContext dc, PlaceMark placemark)
  {
      if (!placemark.mustDrawLabel())
          return;

      Color textColor = placemark.getActiveAttributes().getLabelColor();
      if (textColor == null)
          textColor = PlaceMark.DEFAULT_LABEL_COLOR; // default

			if (textColor.getAlpha() <= 0)
				return; // Label is fully transparent, so don't draw it.

      // The shadow takes the text's alpha, so half-transparent text gets an equally transparent
      // black shadow.
      Color backgroundColor = textColor.getAlpha() < 255 ? new Color(0, 0, 0, textColor.getAlpha()) : Color.BLACK;

      Font font = placemark.getActiveAttributes().getLabelFont();
      if (font == null)
          font = PlaceMarkAttributes.DEFAULT_LABEL_FONT; // default

      // Drawing the label geometry offset from the screen point.
      float x = (float) (placemark.getScreenPoint().x + placemark.getDx());
      float y = (float) (placemark.getScreenPoint().y + placemark.getDy());

      Double scale = placemark.getActiveAttributes().getScale();
      Offset placemarkOffset = placemark.getActiveAttributes().getLabelOffset();
      if (placemarkOffset == null)
          placemarkOffset = PlaceMark.DEFAULT_LABEL_OFFSET_IF_UNSPECIFIED;

	   // The offset is measured against the texture's size, or a 1 by 1 box when there is no
	   // texture, together with the image scale.
	   Point2D.Double offset = placemarkOffset.computeOffset(
	       placemark.getActiveTexture() != null ? placemark.getActiveTexture().getWidth(dc) : 1d,
	       placemark.getActiveTexture() != null ? placemark.getActiveTexture().getHeight(dc) : 1d, scale, scale);
			 
	   x = (float) (x + offset.x);
	   y = (float) (y + offset.y);

      GL2 gl = dc.getGL().getGL2();
      gl.glMatrixMode(GL2.GL_MODELVIEW);
      gl.glLoadIdentity();
      
      Double scale2 = placemark.getActiveAttributes().getLabelScale();
		// Scaling about (x, y) keeps the anchor fixed; a label scale of 2 doubles the text and
		// boxes but leaves (x, y) in place.
		if (scale2 != null)
		{
   		gl.glTranslatef(x, y, 0);
			gl.glScaled(scale2, scale2,1);
			gl.glTranslatef((-x), (-y),0);
		}
		gl.glDisable(GL.GL_DEPTH_TEST);
		 gl.glDepthMask(false);
		TextRenderer textRenderer = OGLTextRenderer.getOrCreateTextRenderer(dc.getTextRendererCache(), font, true, true, false);
		Rectangle2D bounds = textRenderer.getBounds(placemark.getLabelText());
		float outlineWdith = placemark.getActiveAttributes().getOutlineWidth();
		Insets lableInsets = placemark.getActiveAttributes().getLableInsets();

		// Boxes nest inward. The outline box is the text bounds plus the insets plus the outline
		// width on each side, and x, y then step in by that width. For example, 40x12 text with
		// insets of 2 and outline 1 gives a 46x18 outline and a 44x16 background at (x+1, y+1).
		if(outlineWdith>0)
		{
			this.drawLableOutLine(dc, x, y, bounds.getWidth()+lableInsets.left+lableInsets.right+outlineWdith*2, bounds.getHeight()+lableInsets.bottom+lableInsets.top+outlineWdith*2,
					placemark);
			x +=outlineWdith;
			y += outlineWdith;
		}
		
    // With no background colour the insets are not added to x and y, so the text sits against the
    // outline's inner edge.
    if(placemark.getActiveAttributes().getBgColor()!=null)
    {
      this.drawLableBackground(dc, x, y, bounds.getWidth()+lableInsets.left+lableInsets.right, bounds.getHeight()+lableInsets.bottom+lableInsets.top,placemark);
      x+=lableInsets.left;
      y+=lableInsets.bottom;
    }
    
	  y +=2;
		try
		{
			// begin3DRendering and end3DRendering must bracket the draws; the finally block ends
			// rendering even if a draw throws. The shadow goes first, one pixel right and down, so
			// the text covers all but its offset edge.
			textRenderer.begin3DRendering();

			// Draw shadow first.
			textRenderer.setColor(backgroundColor);
			textRenderer.draw3D(placemark.getLabelText(), x + 1, y - 1, 0, 1);

			// Draw text on top of the shadow.
			textRenderer.setColor(textColor);
			textRenderer.draw3D(placemark.getLabelText(), x, y, 0, 1);
		}
		finally
		{
			textRenderer.end3DRendering();
		}
  }
  
  /**
   * A null colour draws nothing. Alpha is round(opacity*255), with 1 or more giving 255; for
   * example, opacity 0.5 gives 128.
   */
  protected  void drawLableBackground(DrawContext dc, double minx,double miny,double wdith,double height,PlaceMark placemark)
  {
  	Color bgColor = placemark.getActiveAttributes().getBgColor();
		if (bgColor == null)
			return;
		GL2 gl = dc.getGL().getGL2();
		double bgOpacity = placemark.getActiveAttributes().getBgOpacity();
		int alpha = bgOpacity < 1 ? (int) (bgOpacity * 255 + .5) : 255;
		gl.glColor4ub((byte) bgColor.getRed(), (byte) bgColor.getGreen(), (byte) bgColor.getBlue(), (byte) alpha);
		
		gl.glBegin(GL2.GL_POLYGON);// draw the background polygon
		{
		gl.glVertex3d(minx,miny,0);
		gl.glVertex3d(minx+wdith,miny,0);
		gl.glVertex3d(minx+wdith,miny+height,0);
		gl.glVertex3d(minx,miny+height,0);
		gl.glVertex3d(minx,miny,0);
		}
		gl.glEnd();
  }
  
  /**
   * Does nothing for a width of zero or less. The line width set here stays in effect until
   * endDrawing pops GL_LINE_BIT.
   */
  protected  void drawLableOutLine(DrawContext dc, double minx,double miny,double width,double height,PlaceMark placemark)
  {
  	GL2 gl = dc.getGL().getGL2();
  	float outLineWidth =placemark.getActiveAttributes().getOutlineWidth();
  	Color outLineColor = placemark.getActiveAttributes().getOutLineColor();
    if(outLineWidth<=0)
      return ;
    
  	gl.glLineWidth(outLineWidth);
	  if (!dc.isPickingMode() )
		{
	      gl.glHint(GL.GL_LINE_SMOOTH_HINT,  placemark.getActiveAttributes().getAntiAliasHint());
	      gl.glEnable(GL.GL_LINE_SMOOTH);
	  }
  	
		double bgOpacity = placemark.getActiveAttributes().getBgOpacity();
		int alpha = bgOpacity < 1 ? (int) (bgOpacity * 255 + .5) : 255;
		gl.glColor4ub((byte) outLineColor.getRed(), (byte) outLineColor.getGreen(), (byte) outLineColor.getBlue(), (byte) alpha);
		
		gl.glBegin(GL.GL_LINE_STRIP);// draw the outline with cut corners
		{		 
			// Each corner is bevelled by joining points one pixel in along both edges, and the
			// strip ends where it began so it closes.
			gl.glVertex3d(minx,miny+1,0);
			gl.glVertex3d(minx+1,miny,0);
			gl.glVertex3d(minx+width-1,miny,0);
			gl.glVertex3d(minx+width,miny+1,0);
			gl.glVertex3d(minx+width,miny+height-1,0);
			gl.glVertex3d(minx+width-1,miny+height,0);
			gl.glVertex3d(minx+1,miny+height,0);
			gl.glVertex3d(minx,miny+height-1,0);
			gl.glVertex3d(minx,miny+1,0);
		}
		gl.glEnd();
		
  }
  
  
	/**
	 * In picking mode the point grows by the line pick width; smoothing is enabled only for normal
	 * drawing.
	 */
	protected void setPointSize(DrawContext dc, PlaceMark placemark)
	{
		GL2 gl = dc.getGL().getGL2();

		Double pointSize = placemark.getActiveAttributes().getScale();
		if (pointSize == null)
			pointSize = PlaceMark.DEFAULT_POINT_SIZE; // default

		if (dc.isPickingMode())
			gl.glPointSize(pointSize.floatValue() + placemark.getLinePickWidth());
		else
			gl.glPointSize((float) (double) (pointSize));

		if (!dc.isPickingMode() )
		{
			gl.glEnable(GL2.GL_POINT_SMOOTH);
			gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL.GL_NICEST);
		}
	} 

    /**
     * Saves every attribute group the drawing methods change so one pop in endDrawing restores
     * them. Blending is enabled only outside picking, because blended pick colours would no longer
     * match the unique colours handed out.
     */
    protected void beginDrawing(DrawContext dc)
    {
        GL2 gl = dc.getGL().getGL2();

        // GL_HINT_BIT is necessary because other OpenGL hint may modified by placemark's.
        int attribs = GL.GL_COLOR_BUFFER_BIT // for alpha test func and ref, blend
            | GL2.GL_CURRENT_BIT // for current color
            | GL.GL_DEPTH_BUFFER_BIT // for depth test, depth mask, depth func
            | GL2.GL_ENABLE_BIT // for enable/disable switches
            | GL2.GL_HINT_BIT // for line smooth hint
            | GL2.GL_LINE_BIT // for line width
            | GL2.GL_TRANSFORM_BIT // for modelview and perspective
            | GL2.GL_VIEWPORT_BIT; // for depth range

        gl.glPushAttrib(attribs);

        if (!dc.isPickingMode())
        {
            // Enable blending in premultiplied color mode for text, highlighting and anti-aliased lines, ect...
            gl.glEnable(GL.GL_BLEND);

            OGLUtil.applyBlending(gl, false);
        }
    }

    /**
     * Texture bindings are outside the pushed attribute groups, so the texture left by the image
     * path is unbound explicitly.
     */
    protected void endDrawing(DrawContext dc)
    {
        GL2 gl = dc.getGL().getGL2();

        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

        gl.glPopAttrib();
    }

    /**
     * Unlike the image and shape paths, the line writes depth and uses LEQUAL, so it is occluded
     * by other geometry and occludes it in turn. Its vertices are given relative to the place
     * point to keep coordinates small.
     */
    protected void drawLine(DrawContext dc, PlaceMark placemark)
    {
        GL2 gl = dc.getGL().getGL2();

        // Draw the line between the placemark point and its terrain point.

        // Modify OpenGL depth state for the line.
        if (!dc.isDeepPickingEnabled())
            gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL);
        gl.glDepthMask(true);

        try
        {
            // The model coordinate origin is moved to the placemark point.
            dc.getView().pushReferenceCenter(dc, placemark.getPlacePoint());

            this.setLineWidth(dc, placemark); // sets pick width if appropriate
            this.setLineColor(dc, placemark); // sets pick color if appropriate

            // Draw a line between the placemark's geographic position and its Cartesian position.
            gl.glBegin(javax.media.opengl.GL.GL_LINE_STRIP);
            {
                gl.glVertex3d(Vec4.ZERO.x, Vec4.ZERO.y, Vec4.ZERO.z);

                // For example, place point (10, 20, 30) and terrain point (10, 20, 5) give (0, 0,
                // -25).
                gl.glVertex3d(placemark.getTerrainPoint().x - placemark.getPlacePoint().x,
                    placemark.getTerrainPoint().y - placemark.getPlacePoint().y,
                    placemark.getTerrainPoint().z - placemark.getPlacePoint().z);
            }
            gl.glEnd();
        }
        finally
        {
            // Popped in finally so the view's matrix is restored even if drawing throws.
            dc.getView().popReferenceCenter(dc);
        }
    }

    /**
     * A null width leaves the line width and smoothing unchanged. In picking the width grows by
     * the pick width, so width 2 with pick width 5 draws 7 pixels.
     */
    protected void setLineWidth(DrawContext dc, PlaceMark placemark)
    {
        Double lineWidth = placemark.getActiveAttributes().getLineWidth();
        if (lineWidth != null)
        {
            GL2 gl = dc.getGL().getGL2();

            if (dc.isPickingMode())
                gl.glLineWidth(lineWidth.floatValue() + placemark.getLinePickWidth());
            else
                gl.glLineWidth((float) (double) lineWidth);


            if (!dc.isPickingMode() )
				{
		            gl.glHint(GL.GL_LINE_SMOOTH_HINT,  placemark.getActiveAttributes().getAntiAliasHint());
		            gl.glEnable(GL.GL_LINE_SMOOTH);
		        }
        }
    }

    /**
     * In picking mode each call takes a new unique colour and registers a picked object for it, so
     * each call adds its own pick entry for this place mark.
     */
    protected void setLineColor(DrawContext dc, PlaceMark placemark)
    {
        if (!dc.isPickingMode())
        {
            Color lineColor = placemark.getActiveAttributes().getLineColor();
            if (lineColor == null)
                lineColor = PlaceMarkAttributes.DEFAULT_LINE_COLOR; // default

            dc.getGL().getGL2().glColor4ub(
                (byte) lineColor.getRed(),
                (byte) lineColor.getGreen(),
                (byte) lineColor.getBlue(),
                (byte) lineColor.getAlpha());
        }
        else
        {
			Color pickColor = dc.getUniquePickColor();
        	placemark.getPickSupport().addPickableObject(placemark.createPickedObject(dc, pickColor));
      			dc.getGL().getGL2().glColor3ub((byte) pickColor.getRed(), (byte) pickColor.getGreen(), (byte) pickColor.getBlue());
        }
    }

    protected void makeOrderedRenderable(DrawContext dc, PlaceMark placemark)
    {
        // The frame number is stored only after every step succeeds. A place mark that returned
        // early, with no place or screen point or with no texture and no shape fallback, is
        // therefore recomputed on its next call in the same frame.
        if (dc.getFrameTimeStamp() != placemark.getFrameNumber())
        {
            // Compute the placemark's points once per frame.
            placemark.computePlacemarkPoints(dc);
            if (placemark.getPlacePoint() == null || placemark.getScreenPoint() == null)
                return;

            placemark.determineActiveAttributes();

            if (placemark.getActiveTexture() == null && !placemark.getActiveAttributes().isUseShapeAsDefaultImage())
                return;

            // Compute image offset in screen coordinates.
            placemark.computeImageOffset(dc);

            placemark.setFrameNumber(dc.getFrameTimeStamp());
        }

        // Horizon culling runs on every call, even when the frame's points were already cached.
        if (placemark.isClipToHorizon())
        {
            // Cull the placemark if it's beyond the horizon.
            double horizon = dc.getView().getHorizonDistance();
            if (placemark.getEyeDistance() > horizon)
                return;
        }

        // A place mark outside the frustum is still queued when it has a line to draw, so the line
        // can show while the image is off screen.
        if (this.intersectsFrustum(dc, placemark) || placemark.isDrawLine(dc))
        	dc.addOrderedRenderable(placemark);

        if (dc.isPickingMode())
            placemark.pickLayer = dc.getCurrentLayer();
    }

    /**
     * Rejects a point behind the near plane or beyond the far plane, then tests the image
     * rectangle against the pick frustums when picking and against the viewport otherwise. A
     * zero-width rectangle outside picking passes only if a label is to be drawn and the screen
     * point lies inside the viewport.
     */
    protected boolean intersectsFrustum(DrawContext dc, PlaceMark placemark)
    {
        View view = dc.getView();

        // Test against near and far clipping planes
        if (placemark.getPlacePoint() != null &&
            (view.getFrustumInModelCoordinates().getNear().distanceTo(placemark.getPlacePoint()) < 0
                || view.getFrustumInModelCoordinates().getFar().distanceTo(placemark.getPlacePoint()) < 0))
            return false;

        Rectangle extent = placemark.computeImageRectangle(dc);

        if (dc.isPickingMode())
            return dc.getPickFrustums().intersectsAny(extent);

        // Test the extent on the screen.
        if (extent.width > 0) // image extent is unknown if width == 0
        {
            return view.getViewport().intersects(extent);
        }
        // Test the label position on the screen if the image extent is unknown.
        else if (placemark.mustDrawLabel())
        {
            return view.getViewport().contains((int) placemark.screenPoint.x, (int) placemark.screenPoint.y);
        }

        return false;
    }
}
