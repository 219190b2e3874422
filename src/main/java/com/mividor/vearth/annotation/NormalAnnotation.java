package com.mividor.vearth.annotation;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.WWTexture;

import java.awt.Color;
import java.awt.Point;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * A text or HTML annotation on the globe. The border is drawn with the border opacity, and a close
 * image from the attributes sits in the top right corner; picking it gives a PickedObject whose
 * AVKey.CLOSE value is "close".
 */
public class NormalAnnotation extends AbstractAnnotation {
	private boolean isdrawCloseImage = true;

	public void setIsdrawCloseImage(boolean isdrawCloseImage) {
		this.isdrawCloseImage = isdrawCloseImage;
	}

	@Override
	protected void drawContent(DrawContext dc, int width, int height, double opacity, Position pickPosition) {
		this.drawBackground(dc, width, height, opacity, pickPosition);
		this.drawBackgroundImage(dc, width, height, opacity, pickPosition);
		this.drawBorder(dc, width, height, this.getAttributes().getBdOpacity(), pickPosition);
		this.drawText(dc, width, height, opacity, pickPosition);
		if (isdrawCloseImage)
			this.drawCloseImage(dc, width, height, opacity);
	}

	protected void drawCloseImage(DrawContext dc, int width, int height, double opacity) {
		WWTexture texture = this.getAttributes().getCloseTexture();
		if (texture == null || !texture.bind(dc))
			return;
		int w = texture.getWidth(dc);
		int h = texture.getHeight(dc);
		Point offset = this.getAttributes().getCloseOffset();
		GL2 gl = dc.getGL().getGL2();
		gl.glPushMatrix();
		try {
			// The frame's origin is its lower left corner; the offset moves the image in from the
			// top right corner.
			gl.glTranslated(width - w - offset.x, height - h - offset.y, 0);
			gl.glScaled(w, h, 1);
			if (dc.isPickingMode()) {
				Color color = dc.getUniquePickColor();
				PickedObject po = new PickedObject(color.getRGB(), this);
				po.setValue(AVKey.CLOSE, "close");
				this.pickSupport.addPickableObject(po);
				gl.glColor3ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
				dc.drawUnitQuad();
			} else {
				gl.glEnable(GL.GL_TEXTURE_2D);
				this.applyColor(dc, Color.WHITE, opacity * this.getAttributes().getCloseImgOpacity(), true);
				dc.drawUnitQuad(texture.getTexCoords());
			}
		} finally {
			gl.glDisable(GL.GL_TEXTURE_2D);
			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			gl.glPopMatrix();
		}
	}
}
