/*
 * Draws one image as a translucent textured sheet floating a fixed height above a geographic
 * sector of the globe. render builds a (density+3)-square vertex grid on first use through
 * buildVerts and computeLocations. The RenderInfo constructor fills class-wide caches of strip
 * indices and texture coordinates keyed by density, so all instances of equal density share them;
 * textures are shared too, in a static map keyed by image address. Each frame the grid is drawn
 * between beginDrawing and endDrawing, which must stay paired because they push and pop GL
 * attributes, the texture matrix and the view's reference center.
 */
package com.mividor.vearth.layer.cloud;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.BasicWWTexture;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.WWTexture;
import gov.nasa.worldwind.util.OGLStackHandler;
import gov.nasa.worldwind.util.WWUtil;
import com.jogamp.common.nio.Buffers;

import java.net.URL;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;

public class CloudPicture implements Renderable {

	//透明度
	private double opacity = 0.2;
	
	/**
	 * Number of sector subdivisions per side; the grid adds a duplicated row and column at each
	 * edge, so density 50 gives 53 by 53 vertices. It is also the key for the shared index and
	 * texture-coordinate caches.
	 */
	public final int density = 50;
	
	private Sector sector;
	// Cache of computed textures.
	protected static Map<String, WWTexture> textures = new HashMap<String, WWTexture>();

	/**
	 * Key into the shared texture cache; an empty address means nothing is drawn.
	 */
	private String imageAddress = "";

	/**
	 * Elevation in metres of the sheet, added after vertical exaggeration is applied, so the
	 * sheet's altitude is not exaggerated.
	 */
	public int height = 500000;

	/**
	 * Per-instance geometry, built on the first render; null means it must be built again.
	 */
	RenderInfo renderInfo = null;

	public CloudPicture(Sector sector, String imageAddress) {
		this.sector = sector;
		this.imageAddress = imageAddress;
	}
	
	/**
	 * Frees this instance's vertex buffer and drops renderInfo so the next render rebuilds the
	 * geometry; it needs a current GL context, otherwise it only prints a message and keeps
	 * everything.
	 */
	public void remove() {
		if (renderInfo != null) {
			GLContext ctx = GLContext.getCurrent();
			if (ctx == null) {
				System.out.println("OGL.CannotDeleteVBO");
			} else {
				if (renderInfo.bufferIdVertices != null) {
					int[] vertexbufferid = {renderInfo.bufferIdVertices};
					ctx.getGL().glDeleteBuffers(1, vertexbufferid, 0);
				}

				// Texture-coordinate buffers registered in the shared density cache are left in
				// place because other instances draw from them.
				if (renderInfo.bufferIdTexCoords != null
						&& !parameterizationsBuffers.containsValue(renderInfo.bufferIdTexCoords)) {
					int[] vboIds = { renderInfo.bufferIdTexCoords }; // Array of buffer
																// Ids
					ctx.getGL().glDeleteBuffers(1, vboIds, 0);
				}

				if (renderInfo.bufferIdVertices != null
						&& !parameterizationsBuffers.containsValue(renderInfo.bufferIdTexCoords)) {
					int[] vboIds = { renderInfo.bufferIdTexCoords }; // Array of buffer
																// Ids
					ctx.getGL().glDeleteBuffers(1, vboIds, 0);
				}
				
				renderInfo = null;
			}
		}
	}
	
	@Override
	public void render(DrawContext dc) {
		if (dc == null)
			return;

		// Geometry is built here because it needs the globe and the GL capabilities that only a
		// DrawContext supplies.
		if (renderInfo == null) {
			renderInfo = buildVerts(dc, sector, true);
		}
		
		WWTexture texture = this.getTexture();
		// With an empty address or no image file available nothing is drawn, but the geometry
		// built above is kept for later frames.
		if (texture == null || renderInfo == null)
			return;

		GL2 gl;

		texture.bind(dc);
		gl = dc.getGL().getGL2();

		// beginDrawing pushes GL state that endDrawing in the finally block pops, so an exception
		// while drawing still restores that state.
		this.beginDrawing(dc);
		OGLStackHandler stackHandler = new OGLStackHandler();

		try {
			stackHandler.pushClientAttrib(gl, GL2.GL_CLIENT_VERTEX_ARRAY_BIT);

			gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);

			// With VBOs the pointer arguments are byte offsets into the bound buffers, not client
			// memory; the draw count comes from the cached index list, 5614 for density 50.
			if (dc.getGLRuntimeCapabilities().isUseVertexBufferObject()) {

				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, renderInfo.bufferIdVertices);
				gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, 0);

				gl.glClientActiveTexture(GL.GL_TEXTURE0);
				gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, renderInfo.bufferIdTexCoords);
				gl.glTexCoordPointer(2, GL2.GL_DOUBLE, 0, 0);

				// Bind the corresponding buffers and render the cloud grid.
				gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, renderInfo.bufferIdIndicies);
				gl.glDrawElements(GL.GL_TRIANGLE_STRIP, renderInfo.indices
						.limit(), GL.GL_UNSIGNED_INT, 0);

			} else {
				// Client-array path: rewind sets each buffer's position to 0 so GL reads it from
				// the start.
				gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, renderInfo.vertices.rewind());

				gl.glClientActiveTexture(GL.GL_TEXTURE0);
				gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
				gl.glTexCoordPointer(2, GL2.GL_DOUBLE, 0, renderInfo.texCoords
						.rewind());

				gl.glDrawElements(GL.GL_TRIANGLE_STRIP, renderInfo.indices
						.limit(), GL.GL_UNSIGNED_INT, renderInfo.indices.rewind());
			}

		} finally {
			stackHandler.pop(gl);

			this.endDrawing(dc);
		}
		
	}

	/**
	 * Undoes beginDrawing in reverse: texture matrix, texture environment, both pushed attribute
	 * groups, then the reference center. The pushed masks do not include texture state, so the
	 * environment is reset by hand to modulate.
	 */
	private void endDrawing(DrawContext dc) {
	
		GL2 gl = dc.getGL().getGL2();
	
		gl.glActiveTexture(GL.GL_TEXTURE0);
	
		gl.glMatrixMode(GL.GL_TEXTURE);
		gl.glPopMatrix();
	
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
	
		if (dc.isPickingMode()) {
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL.GL_TEXTURE);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_MODULATE);
		}
	
		// Two pops match the two glPushAttrib calls in beginDrawing; dropping either leaves the
		// attribute stack unbalanced.
		gl.glPopAttrib();
		gl.glPopAttrib();
		dc.getView().popReferenceCenter(dc);
	}

	private void beginDrawing(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();
		           
		int attrMask = GL.GL_COLOR_BUFFER_BIT // for blend enable, blend func
	            | GL2.GL_ENABLE_BIT // for depth test and texture enable
	            | GL2.GL_TRANSFORM_BIT // for matrix mode
	            | GL.GL_DEPTH_BUFFER_BIT // for depth func
	            | GL2.GL_CURRENT_BIT;
		gl.glPushAttrib(attrMask);
	
		gl.glEnable(GL.GL_DEPTH_TEST);
	    gl.glDepthFunc(GL.GL_LEQUAL);
		
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClearDepth(1.0f);
		
		gl.glActiveTexture(GL.GL_TEXTURE0);
		gl.glEnable(GL.GL_TEXTURE_2D);
	
		gl.glMatrixMode(GL.GL_TEXTURE);
		gl.glPushMatrix();
	
		// In picking mode the combiner replaces RGB with the previous (pick) colour, so image
		// colours do not alter the pick colour.
		if (!dc.isPickingMode()) {
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else {
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_COMBINE);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB,
					GL2.GL_PREVIOUS);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB,
					GL.GL_REPLACE);
		}

		// Only a translucent sheet enables blending; CURRENT_BIT is pushed too because
		// setBlendingFunction changes the current colour.
		if (this.getOpacity() < 1) {
			gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL2.GL_POLYGON_BIT
					| GL2.GL_CURRENT_BIT);
			this.setBlendingFunction(dc);
		} else {
			gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL2.GL_POLYGON_BIT);
		}

		// Vertices are stored relative to referenceCenter, so the view is shifted to it before
		// drawing; endDrawing pops it.
		dc.getView().pushReferenceCenter(dc, renderInfo.referenceCenter); 
	
	}

	/**
	 * Premultiplied alpha: all four colour channels are set to opacity and modulated with the
	 * texture, so at opacity 0.2 an opaque white texel adds 0.2 of its colour and keeps 0.8 of
	 * what lies behind it.
	 */
	protected void setBlendingFunction(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();

		double opacity = this.getOpacity();
		gl.glColor4d(opacity, opacity, opacity, opacity);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Looks up the shared texture for imageAddress and creates it on a miss; a null result is not
	 * cached, so the request is repeated on the next frame.
	 */
	protected WWTexture getTexture() {
		// Textures are cached by image address.
		if (!WWUtil.isEmpty(imageAddress)) {
			WWTexture texture = textures.get(imageAddress);
			if (texture != null)
				return texture;

			texture = this.initializeTexture(imageAddress);
			if (texture != null) {
				textures.put(imageAddress, texture);
				return texture;
			}
		}
		return null;
	}

	protected WWTexture initializeTexture(String imageAddress) {
		// A null URL yields no texture this frame; the texture is built with mipmaps enabled.
		URL url = WorldWind.getDataFileStore().requestFile(imageAddress);
		if (url != null) {
			return new BasicWWTexture(url, true);
		}
		return null;
	}

	/**
	 * Turns the grid from computeLocations into Cartesian points at the layer height, stored as x,
	 * y, z doubles relative to the sector centroid, and uploads them to a VBO when supported; the
	 * returned RenderInfo also brings in the shared index and texture-coordinate data.
	 */
	private RenderInfo buildVerts(DrawContext dc, Sector sector, boolean terrainConformant) {
	    int numLat = this.density + 2 + 1;
	    int numLon = this.density + 2 + 1;

	    DoubleBuffer vertexBuffer;
        // The existing vertex buffer is reused only when one exists for the same density;
        // otherwise a direct buffer of 53*53*3 = 8427 doubles is allocated for density 50.
        if (renderInfo != null && renderInfo.vertices != null && this.density == renderInfo.density)
        {
            vertexBuffer = renderInfo.vertices;
            vertexBuffer.rewind();
        }
        else
        {
            vertexBuffer = Buffers.newDirectDoubleBuffer(numLat * numLon * 3);
        }
		
		ArrayList<LatLon> latlons = computeLocations(sector);
		// Elevations are never filled in, so every vertex sits at the layer height.
		double[] elevations = new double[latlons.size()];
		
		// Get the vertical exaggeration (a scale applied to the terrain height).
        double ve = dc.getVerticalExaggeration();

        int vertexCount = 0;

        // Vertices are stored relative to the sector's centroid.
        LatLon centralLatlon = sector.getCentroid();
        // The reference point is the centroid at elevation 0, so the stored coordinates stay small
        // compared with Earth-scale values.
        Vec4 referenceCenter = dc.getGlobe().computePointFromPosition(centralLatlon.getLatitude(), centralLatlon.getLongitude(), 0);
        int k = 0;
        Iterator<LatLon> iter = latlons.iterator();
        // Build the grid one row at a time, from south to north.
        for (int i = 0; i <= this.density + 2; i++)
	        {
	            for (int j = 0; j <= this.density + 2; j++)
	            {
                    // The iterator yields locations in the same row-by-row order as these loops,
                    // so vertex row i, column j matches computeLocations' row and column.
                    LatLon latlon = iter.next();
                    double elevation = ve * elevations[k++];

                    // Border vertices are kept at zero elevation.
                    if (i == 0 || i >= this.density + 2 || j == 0 || j >= this.density + 2)
                    	elevation = 0;
                    
                    // Height is added after the border reset and after exaggeration, so border and
                    // interior vertices all end at exactly this.height.
                    elevation += this.height;

                    Vec4 p = dc.getGlobe().computePointFromPosition(
            				latlon.getLatitude(), latlon.getLongitude(), elevation);

		            // Absolute puts at vertexCount leave the buffer position untouched; each
		            // vertex fills three consecutive slots.
		            vertexBuffer.put(vertexCount++, p.x - referenceCenter.x).
		            	put(vertexCount++, p.y - referenceCenter.y).
		            	put(vertexCount++, p.z - referenceCenter.z);
	            }
	        }

			vertexBuffer.rewind();
		

		Integer bufferId = null; 
		if (dc.getGLRuntimeCapabilities().isUseVertexBufferObject())
        {
            GL2 gl = dc.getGL().getGL2();

            OGLStackHandler stackHandler = new OGLStackHandler();
            try
            {
                stackHandler.pushClientAttrib(gl, GL2.GL_CLIENT_VERTEX_ARRAY_BIT);
                int[] vertexbufferid = new int[1];

                gl.glGenBuffers(1, vertexbufferid, 0);
                bufferId = vertexbufferid[0];
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, bufferId);
                // Size in bytes is count times Double.SIZE/8 = 8; for density 50 that is 8427
                // doubles, or 67416 bytes.
                gl.glBufferData(GL.GL_ARRAY_BUFFER,
                    vertexBuffer.limit() * Double.SIZE / 8, vertexBuffer, GL.GL_DYNAMIC_DRAW);
            }
            finally
            {
                stackHandler.pop(gl);
            }
        }

		return new RenderInfo(dc, this.density, vertexBuffer, bufferId, referenceCenter);
	}
	
	/**
	 * Builds (density+3)^2 locations from south to north and west to east, with the edge rows and
	 * columns doubled. For density 50, rows 0 and 1 are both at minLatitude because no step is
	 * taken when j is 0. Rows 2 to 51 advance by deltaLat, so row 51 reaches maxLatitude, and row
	 * 52 is pinned there; columns follow the same pattern.
	 */
	private ArrayList<LatLon> computeLocations(Sector sector) {
		int numLat = this.density + 2 + 1;
	    int numLon = this.density + 2 + 1;

		Angle minLatitude = sector.getMinLatitude();
		Angle maxLatitude = sector.getMaxLatitude();
		Angle minLongitude = sector.getMinLongitude();
		Angle maxLongitude = sector.getMaxLongitude();
		
		Angle deltaLat = sector.getDeltaLat().divide(this.density);
		Angle deltaLon = sector.getDeltaLon().divide(this.density);
		
		ArrayList<LatLon> locations = new ArrayList<LatLon>(numLat * numLon);
	
		Angle lat = minLatitude;
		for (int j = 0; j <= this.density + 2; j++) {
			Angle lon = minLongitude;
			for (int i = 0; i <= this.density + 2; i++) {
				locations.add(new LatLon(lat, lon));
				
				// After column 51 the value is set to maxLongitude directly, so the last column
				// lies exactly on the sector's edge.
				if (i > this.density) {
					lon = maxLongitude;
				} else if (i != 0) {
					lon = lon.add(deltaLon);	
				}
				
				// Keeps the longitude within [-180, 180] if stepping overshoots it.
				if (lon.degrees < -180) {
					lon = Angle.NEG180;
				} else if (lon.degrees > 180) {
					lon = Angle.POS180;
				}
			}
			
			if (j > this.density) {
				lat = maxLatitude;
			} else if (j != 0) {
				lat = lat.add(deltaLat);
			}
	    }
		return locations;
	}
	
	/**
	 * Builds the (n+3)-square grid of s,t texture coordinates matching the vertex layout and
	 * caches it per n: as a GL buffer id when VBOs are used, otherwise as the DoubleBuffer itself.
	 * Each row's s values are 0, 0, delta, ..., (n-1)*delta, maxp, maxp, lining up with
	 * computeLocations' columns; for n=50, column 50 gets 49/50 = 0.98, just as vertex column 50
	 * sits 49 steps east.
	 */
	private static void processTextureCoordinates(DrawContext dc, int n) {
        // Non-positive densities are treated as 1, which also keeps delta finite.
        if (n < 1)
        {
            n = 1;
        }

        // Texture coordinates for this density are already cached.
        if (dc.getGLRuntimeCapabilities().isUseVertexBufferObject())
        {
            if (CloudPicture.parameterizationsBuffers.containsKey(n))
                return;
        }
        else
        {
        	if (CloudPicture.parameterizations.containsKey(n))
        		return;
        }

        DoubleBuffer tbuf = Buffers.newDirectDoubleBuffer(2 * (n + 3) * (n + 3));

        double minp = 0.0d;
        double maxp = 0.999999d;
        double delta = 1.0d / n;

        // Start after the first row, which is filled in at the end.
        int k = 2 * (n + 3);

        // Rows 1 to n get t = i*delta, so row 1 is t=0 and row n is (n-1)*delta.
        for (int i = 0; i < n; i++)
        {
            double tb = i * delta;

            tbuf.put(k++, minp);
            tbuf.put(k++, tb);

            for (int j = 0; j < n; j++)
            {
                tbuf.put(k++, j * delta);
                tbuf.put(k++, tb);
            }

            tbuf.put(k++, maxp);
            tbuf.put(k++, tb);

            tbuf.put(k++, maxp);
            tbuf.put(k++, tb);
        }

        // Row n+1 lies on the top edge, at t = maxp.
        tbuf.put(k++, minp);
        tbuf.put(k++, maxp);

        for (int j = 0; j < n; j++)
        {
            tbuf.put(k++, j * delta);
            tbuf.put(k++, maxp);
        }

        tbuf.put(k++, maxp);
        tbuf.put(k++, maxp);

        tbuf.put(k++, maxp);
        tbuf.put(k++, maxp);

        // Repeat the last row.
        int offset = k - 2 * (n + 3);
        // Row n+2 duplicates row n+1, matching the pinned last vertex row; row 0 is likewise
        // copied from row 1 below.
        for (int i = 0; i < (n + 3); i++)
        {
            tbuf.put(k++, tbuf.get(offset++));
            tbuf.put(k++, tbuf.get(offset++));
        }

        // Copy the second row into the first row.
        offset = 0;
        k = 2 * (n + 3);
        for (int i = 0; i < (n + 3); i++)
        {
            tbuf.put(offset++, tbuf.get(k++));
            tbuf.put(offset++, tbuf.get(k++));
        }

        GL2 gl = dc.getGL().getGL2();
        OGLStackHandler stackHandler = new OGLStackHandler();
        try
        {
            stackHandler.pushClientAttrib(gl, GL2.GL_CLIENT_VERTEX_ARRAY_BIT);

            if (dc.getGLRuntimeCapabilities().isUseVertexBufferObject())
            {
                int[] vertexbufferid = new int[1];

                gl.glGenBuffers(1, vertexbufferid, 0);
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexbufferid[0]);
                gl.glBufferData(GL.GL_ARRAY_BUFFER, tbuf.limit() * Double.SIZE / 8, tbuf, GL.GL_STATIC_DRAW);

                // Only the buffer id is kept in VBO mode, so RenderInfo.texCoords stays null there
                // and render reads the bound buffer instead.
                CloudPicture.parameterizationsBuffers.put(n, vertexbufferid[0]);
            }else
            	CloudPicture.parameterizations.put(n, tbuf);
        }
        finally {
            stackHandler.pop(gl);
        }

    }

    /**
     * Builds triangle-strip indices for a (n+3)-square vertex grid with gridSize = n+2 cells per
     * side and caches them per n. Each i covers one column of cells, walking between vertex
     * columns i and i+1 in steps of gridSize+1, downward on even i and back on odd i. For n=50 and
     * i=0 the sequence is 0, 1, 53, 54, 106, 107, ... ending at 2757.
     */
    protected static void processIndices(DrawContext dc, int n) {
        if (n < 1)
        {
            n = 1;
        }

        // Indices for this density are already cached.
        if (dc.getGLRuntimeCapabilities().isUseVertexBufferObject())
        {
            if (CloudPicture.indexBuffers.containsKey(n) && CloudPicture.indexLists.containsKey(n))
                return;
        }
        else
        {
        	if (CloudPicture.indexLists.containsKey(n))
        		return;
        }
        
        int gridSize = n + 2;
        // The first column emits 2*g+2 indices and each later one 2*g+4, which totals 2*g*g+4*g-2;
        // for g = 52 that is 5614.
        IntBuffer ibuf = Buffers.newDirectIntBuffer((2 * gridSize * gridSize) + (4 * gridSize) - 2);

        // Triangle strip indices, alternating direction each row.
        int k = 0;

        for (int i = 0; i < gridSize; i++)
        {
            ibuf.put(k);

            // Repeating the joining index makes degenerate triangles, so consecutive columns join
            // into one strip without visible faces.
            if (i > 0)
            {
                ibuf.put(++k);
                ibuf.put(k);
            }

            if (i % 2 == 0)
            {
                ibuf.put(++k);

                for (int j = 0; j < gridSize; j++)
                {
                    k += gridSize;
                    ibuf.put(k);
                    ibuf.put(++k);
                }
            }
            else
            {
                ibuf.put(--k);

                for (int j = 0; j < gridSize; j++)
                {
                    k -= gridSize;
                    ibuf.put(k);
                    ibuf.put(--k);
                }
            }
        }
        ibuf.rewind();


        GL2 gl = dc.getGL().getGL2();
        OGLStackHandler stackHandler = new OGLStackHandler();
        try
        {
            stackHandler.pushClientAttrib(gl, GL2.GL_CLIENT_VERTEX_ARRAY_BIT);

            if (dc.getGLRuntimeCapabilities().isUseVertexBufferObject())
            {
                int[] idxVboIds = new int[1];
                gl.glGenBuffers(1, idxVboIds, 0);
                gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, idxVboIds[0]);
                gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, ibuf.limit() * Integer.SIZE / 8,
                    ibuf, GL.GL_STATIC_DRAW);
                // The list is stored in both modes because render takes the draw count from
                // indices.limit().
                CloudPicture.indexBuffers.put(n, idxVboIds[0]);
                CloudPicture.indexLists.put(n, ibuf);
            }
            else
            {
            	CloudPicture.indexLists.put(n, ibuf);
            }
        }
        finally
        {
            stackHandler.pop(gl);
        }

    }
	
	/**
	 * Per-instance drawing data: this instance's own vertices and vertex buffer id, plus
	 * references to the shared index and texture-coordinate data for its density.
	 */
	protected static class RenderInfo {
		private final int density;
		private final Vec4 referenceCenter;
		private final DoubleBuffer vertices;
		private final DoubleBuffer texCoords;
		private final IntBuffer indices;
		private final long time;

		private final Integer bufferIdVertices;
		
		private final Integer bufferIdIndicies;
		
		private final Integer bufferIdTexCoords;

		private RenderInfo(DrawContext dc, int density, DoubleBuffer vertices, Integer bufferIdVertices,
				Vec4 referenceCenter) {
		    // The shared caches are filled first so the lookups below find entries for this
		    // density; in client-array mode the buffer-id maps are not filled by these calls.
		    CloudPicture.processIndices(dc, density);
		    CloudPicture.processTextureCoordinates(dc, density);
			this.density = density;
			this.referenceCenter = referenceCenter;
			this.vertices = vertices;
			this.bufferIdVertices = bufferIdVertices;

			this.indices = (IntBuffer) indexLists.get(this.density);
			this.bufferIdIndicies = (Integer) indexBuffers.get(this.density);
			
			this.texCoords = (DoubleBuffer) parameterizations.get(this.density);
			this.bufferIdTexCoords = (Integer) parameterizationsBuffers.get(this.density);

			this.time = System.currentTimeMillis();
		}
	}

    /**
     * Class-wide caches keyed by density and shared by all instances: GL buffer ids and
     * client-side buffers for strip indices and texture coordinates.
     */
    private static final HashMap<Integer, Integer> indexBuffers = new HashMap<Integer, Integer>();
    private static final HashMap<Integer, IntBuffer> indexLists = new HashMap<Integer, IntBuffer>();

    private static final HashMap<Integer, Integer> parameterizationsBuffers = new HashMap<Integer, Integer>();
    private static final HashMap<Integer, DoubleBuffer> parameterizations = new HashMap<Integer, DoubleBuffer>();

	public double getOpacity() {
		return opacity;
	}

	/**
	 * Values below 1 enable blending in beginDrawing; the value is read each frame, so a change
	 * applies on the next render.
	 */
	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}
}
