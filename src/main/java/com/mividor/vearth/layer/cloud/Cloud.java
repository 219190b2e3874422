/*
 * Draws one textured cloud sheet over a geographic sector at a fixed elevation in a World Wind
 * scene, using legacy OpenGL through JOGL. The constructor only stores settings. The first draw
 * call loads the image into a GL texture and compiles the sheet's triangles into a display list;
 * later calls just replay that list. A URL queued with setNewTextureUrl is applied at the start of
 * the next draw, which frees the old texture and loads the new one, so all GL work happens inside
 * draw.
 */
package com.mividor.vearth.layer.cloud;

import com.mividor.vearth.util.readTexture.TextureReaderEx;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;

import java.net.URL;

import javax.media.opengl.GL;

public class Cloud {

	private String cloudId;

	private Sector sector;

	private double elevation = 5e3f;

	private Vec4 referenceCenter;

	private int density = 6;

	private int displayListId = -1;

	private int[] textures = new int[1];

	private boolean loadFlag = false;

	private String curTextureUrl = "";

	private String newTextureUrl = "";

	private final long DEFAULT_CLOUD_HEIGHT = 10000;

	private final String DEFAULT_CLOUD_IMAGE = "image/clouds.png";

	/**
	 * Negative heights fall back to 10000, and any other height is raised to at least twice that:
	 * 5000 becomes 20000, while 30000 stays 30000.
	 */
	public Cloud(Sector sector, double height, String textUrl, String cloudId) {
		this.sector = sector;
		this.cloudId = cloudId;
		if (height < 0) {
			this.elevation = DEFAULT_CLOUD_HEIGHT;
		} else {
			this.elevation = height < DEFAULT_CLOUD_HEIGHT * 2 ? DEFAULT_CLOUD_HEIGHT * 2 : height;
		}
		curTextureUrl = textUrl;
	}

	/**
	 * Runs from draw while the GL context is current. The old texture name is deleted before the
	 * new image is loaded, and the request is cleared so the swap happens once.
	 */
	private void changeTexture(DrawContext dc) {

		curTextureUrl = newTextureUrl;
		dc.getGL().glDeleteTextures(1, this.textures, 0);
		loadGLTexture(dc.getGL());
		newTextureUrl = "";
	}

	public void draw(DrawContext dc) {

		// loadFlag becomes true after any load attempt, whether it succeeded or not, so a failed
		// load is not retried here.
		if (!loadFlag) {
			loadGLTexture(dc.getGL());
		}
		if (newTextureUrl != null && !newTextureUrl.equals("")) {
			changeTexture(dc);
		}
		// A texture name of 0 means the load failed, so drawing stops before any GL state is
		// changed.
		if (textures[0] == 0) {
			return;
		}

		// The list is compiled only once. Compiling also sets referenceCenter, which must exist
		// before pushReferenceCenter below.
		if (displayListId == -1) {
			createDisplayList(dc);
		}
		javax.media.opengl.GL gl = dc.getGL();
		// The state set below is restored after the cloud is drawn, so the layers drawn after it keep theirs.
		gl.getGL2().glPushAttrib(javax.media.opengl.GL2.GL_ENABLE_BIT | javax.media.opengl.GL2.GL_COLOR_BUFFER_BIT | javax.media.opengl.GL2.GL_DEPTH_BUFFER_BIT | javax.media.opengl.GL2.GL_POLYGON_BIT | javax.media.opengl.GL2.GL_TEXTURE_BIT);
		// Vertices in the list are stored as offsets from referenceCenter, so the view is shifted
		// to that point before the list is replayed.
		dc.getView().pushReferenceCenter(dc, referenceCenter);
		gl.glEnable(javax.media.opengl.GL.GL_TEXTURE_2D);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glClearDepth(1.0f);
		gl.glEnable(javax.media.opengl.GL.GL_DEPTH_TEST);
		gl.glDepthFunc(javax.media.opengl.GL.GL_LEQUAL);
		gl.glEnable(javax.media.opengl.GL.GL_BLEND);
		gl.glEnable(javax.media.opengl.GL.GL_CULL_FACE);
		gl.glCullFace(javax.media.opengl.GL.GL_BACK);
		// Blending is additive: each texel's colour, weighted by source alpha, is added to the
		// colour already drawn, so dark parts of the image add little.
		gl.glBlendFunc(javax.media.opengl.GL.GL_SRC_ALPHA, javax.media.opengl.GL.GL_ONE);
		gl.glBindTexture(javax.media.opengl.GL.GL_TEXTURE_2D, textures[0]);
		dc.getGL().getGL2().glCallList(displayListId);
		gl.getGL2().glPopAttrib();
		dc.getView().popReferenceCenter(dc);
	}

	private void loadGLTexture(GL gl) {
		TextureReaderEx.Texture texture = null;
		try {
			// The default image path goes to the string overload of readTexture. Any other value
			// must parse as a URL, and a parse or read failure leaves texture null.
			if (curTextureUrl.equals(DEFAULT_CLOUD_IMAGE)) {
				texture = TextureReaderEx.readTexture(curTextureUrl);
			} else {
				texture = TextureReaderEx.readTexture(new URL(curTextureUrl));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (texture == null) {
			// Do not retry the same image on every frame; nothing is drawn without it.
			textures[0] = 0;
			loadFlag = true;
			return;
		}

		// Create Linear Filtered Texture
		gl.glGenTextures(1, textures, 0);

		gl.glBindTexture(javax.media.opengl.GL.GL_TEXTURE_2D, textures[0]);
		// Typical Texture Generation Using Data From The TextureImage
		gl.glTexImage2D(javax.media.opengl.GL.GL_TEXTURE_2D, // Type Of Texture
				0, // Pyramid Level (for mip-mapping) - 0 is the top level
				3, // Internal Texture Format (3 color components)
				texture.getWidth(), // Image Width
				texture.getHeight(), // Image Height
				0, // Border Width in Pixels (usually 0)
				GL.GL_RGB, // Image Format
				GL.GL_UNSIGNED_BYTE, // Image Data Type
				texture.getPixels());

		// Both filters are linear and no mipmaps are built. The min filter must not use a mipmap
		// mode, or the single-level texture would be incomplete.
		gl.glTexParameteri(javax.media.opengl.GL.GL_TEXTURE_2D,
				javax.media.opengl.GL.GL_TEXTURE_MIN_FILTER,
				javax.media.opengl.GL.GL_LINEAR);

		gl.glTexParameteri(javax.media.opengl.GL.GL_TEXTURE_2D,
				javax.media.opengl.GL.GL_TEXTURE_MAG_FILTER,
				javax.media.opengl.GL.GL_LINEAR);
		loadFlag = true;
	}

	private void createDisplayList(DrawContext dc) {

		javax.media.opengl.GL2 gl = dc.getGL().getGL2();
		// The id is stored before compiling, so draw never compiles a second list.
		displayListId = gl.glGenLists(1);

		gl.glNewList(displayListId, javax.media.opengl.GL2.GL_COMPILE);
		gl.glBegin(javax.media.opengl.GL.GL_TRIANGLES);
		// The glTexCoord and glVertex calls made by getVertices are recorded into the list, inside
		// this glBegin/glEnd pair.
		getVertices(dc);
		gl.glEnd();
		gl.glEndList();
	}

	public void setNewTextureUrl(String newTextureUrl) {
		this.newTextureUrl = newTextureUrl;
	}

	public String getCurTextureUrl() {
		return curTextureUrl;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	/**
	 * Walks the sector in cells of density degrees and emits two triangles per cell, sw-se-nw and
	 * se-ne-nw. For the full sphere that is 180/6 = 30 rows times 360/6 = 60 columns, giving 1800
	 * cells and 3600 triangles.
	 */
	private void getVertices(DrawContext dc) {
		Vec4[] points = new Vec4[2];
		points[0] = dc.getGlobe().computePointFromPosition(
				sector.getMinLatitude(), sector.getMinLongitude(),
				elevation);
		points[1] = dc.getGlobe().computePointFromPosition(
				sector.getMaxLatitude(), sector.getMaxLongitude(),
				elevation);
		// This is the Cartesian midpoint of the sector's min and max corner points, and every
		// vertex is written relative to it.
		Vec4 center = new Vec4((points[0].x + points[1].x) / 2,
				(points[0].y + points[1].y) / 2, (points[0].z + points[1].z)
						/ 2);

		float minLat = (float) sector.getMinLatitude().degrees;
		float minLon = (float) sector.getMinLongitude().degrees;
		float maxLat = (float) sector.getMaxLatitude().degrees;
		float maxLon = (float) sector.getMaxLongitude().degrees;

		double deltaLat = sector.getDeltaLatDegrees();
		double deltaLon = sector.getDeltaLonDegrees();

		// A sector whose min equals its max yields no cells, so the divisions by deltaLat and
		// deltaLon are never reached.
		for (float lat = minLat; lat < maxLat; lat += density) {
			// The last row is clamped to the sector edge: minLat 0 and maxLat 10 give rows from 0
			// to 6 and from 6 to 10.
			float latEnd = (lat + density > maxLat) ? maxLat : (lat + density);
			for (float lon = minLon; lon < maxLon; lon += density) {
				float lonEnd = (lon + density > maxLon) ? maxLon : (lon + density);

				Vec4 sw = dc.getGlobe()
						.computePointFromPosition(Angle.fromDegrees(lat),
								Angle.fromDegrees(lon), elevation);

				Vec4 nw = dc.getGlobe()
						.computePointFromPosition(Angle.fromDegrees(latEnd),
								Angle.fromDegrees(lon), elevation);

				Vec4 se = dc.getGlobe()
						.computePointFromPosition(Angle.fromDegrees(lat),
								Angle.fromDegrees(lonEnd), elevation);

				Vec4 ne = dc.getGlobe()
						.computePointFromPosition(Angle.fromDegrees(latEnd),
								Angle.fromDegrees(lonEnd), elevation);

				// Texture s follows longitude and t follows latitude as fractions of the sector's
				// span, so the image is stretched once over the whole sector. With minLon -180 and
				// a 360-degree span, lon 0 maps to s = 0.5.
				dc.getGL().getGL2().glTexCoord2f(
						(float) ((lon - minLon) / deltaLon),
						(float) ((lat - minLat) / deltaLat));
				dc.getGL().getGL2().glVertex3f((float) (sw.x - center.x),
						(float) (sw.y - center.y), (float) (sw.z - center.z));

				dc.getGL().getGL2().glTexCoord2f(
						(float) ((lonEnd - minLon) / deltaLon),
						(float) ((lat - minLat) / deltaLat));
				dc.getGL().getGL2().glVertex3f((float) (se.x - center.x),
						(float) (se.y - center.y), (float) (se.z - center.z));

				dc.getGL().getGL2().glTexCoord2f(
						(float) ((lon - minLon) / deltaLon),
						(float) ((latEnd - minLat) / deltaLat));
				dc.getGL().getGL2().glVertex3f((float) (nw.x - center.x),
						(float) (nw.y - center.y), (float) (nw.z - center.z));

				dc.getGL().getGL2().glTexCoord2f(
						(float) ((lonEnd - minLon) / deltaLon),
						(float) ((lat - minLat) / deltaLat));
				dc.getGL().getGL2().glVertex3f((float) (se.x - center.x),
						(float) (se.y - center.y), (float) (se.z - center.z));

				dc.getGL().getGL2().glTexCoord2f(
						(float) ((lonEnd - minLon) / deltaLon),
						(float) ((latEnd - minLat) / deltaLat));
				dc.getGL().getGL2().glVertex3f((float) (ne.x - center.x),
						(float) (ne.y - center.y), (float) (ne.z - center.z));

				dc.getGL().getGL2().glTexCoord2f(
						(float) ((lon - minLon) / deltaLon),
						(float) ((latEnd - minLat) / deltaLat));
				dc.getGL().getGL2().glVertex3f((float) (nw.x - center.x),
						(float) (nw.y - center.y), (float) (nw.z - center.z));

			}
		}

		// This is set only here, while the display list is compiled, and every later draw reuses
		// it.
		referenceCenter = center;
	}

}
