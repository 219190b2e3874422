/*
 * Singleton that draws objects parsed from 3ds files through OpenGL buffer objects. render walks
 * an object's face materials. For each one it binds a texture, creates that material's index
 * buffer through makeVerts if it has none yet, and draws indexed triangles. The object's vertex
 * and texture-coordinate buffers are created once, together with the first material's index
 * buffer, and shared by all its materials. bind finds a texture in three ways: it builds one from
 * pending texture data, takes it from the draw context's GPU cache (keyed by texture path), or
 * queues a TextureRequestTask and draws untextured meanwhile.
 */
package com.mividor.vearth.navigation.max;

import com.mividor.vearth.layer.model.max.parse.FaceMaterial;
import com.mividor.vearth.layer.model.max.parse.Object3D;
import com.mividor.vearth.layer.util.DataTaskService;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.OGLStackHandler;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;

public class MaxRender {

	private MaxRender() {
	}

	private static MaxRender render = new MaxRender();

	public static MaxRender getInstance() {
		return render;
	}

	/**
	 * 绘制3ds文件
	 */
	@SuppressWarnings("static-access")
	public void render(DrawContext dc, Object3D ob, Model3D m) {
		if (ob.getFaceMaterialsList() == null) {
			return;
		}

		GL2 gl = dc.getGL().getGL2();
		gl.glPolygonMode(gl.GL_FRONT, gl.GL_FILL);
		gl.glEnable(gl.GL_CULL_FACE); // 启动面剔除功能，基于效率考虑，剔除看不到的面
		gl.glCullFace(gl.GL_BACK); // 定义只剔除背面。

		for (FaceMaterial fm : ob.getFaceMaterialsList()) {
			// A material without a texture path is skipped, and the materials after it are still
			// drawn.
			if (fm.getTexturePath() == null || "".equals(fm.getTexturePath())) {
				continue;
			}
			//判断是否有纹理
			boolean drawtex = bind(dc, fm, m);

			// The texture matrix is pushed only when a texture was bound, and the finally block
			// pops it under the same condition, so pushes and pops stay paired.
			if (drawtex) {
				gl.glMatrixMode(gl.GL_TEXTURE);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				applyInternalTransform(dc, fm);
			}

			// A fresh handler is used for each material so the client vertex-array state pushed
			// here is popped in this material's finally block.
			OGLStackHandler ogsh = new OGLStackHandler();
			ogsh.pushClientAttrib(gl, gl.GL_CLIENT_VERTEX_ARRAY_BIT);
			if (!fm.isHasBuff()) {
				makeVerts(dc, ob, fm);
			}
			try {
				gl.glEnableClientState(gl.GL_VERTEX_ARRAY);
				// This return leaves render entirely, so any later materials are not drawn; the
				// finally block still restores texture and client state first.
				if(ob.getVerAddres() == null)
				{
					return;
				}
				gl.glBindBuffer(gl.GL_ARRAY_BUFFER, ob.getVerAddres());
				// Three tightly packed floats per vertex, read from offset 0 of the bound vertex
				// buffer.
				gl.glVertexPointer(3, gl.GL_FLOAT, 0, 0);
				
				if (drawtex) {
					gl.glEnable(gl.GL_TEXTURE_2D);
					gl.glActiveTexture(gl.GL_TEXTURE0);
					// Rebinding the array buffer here does not affect the vertex pointer, because
					// that pointer captured the vertex buffer when it was set.
					gl.glBindBuffer(gl.GL_ARRAY_BUFFER, ob.getTexAddres());
					gl.glEnableClientState(gl.GL_TEXTURE_COORD_ARRAY);
					gl.glTexCoordPointer(2, gl.GL_FLOAT, 0, 0);
				}

				gl.glBindBuffer(gl.GL_ELEMENT_ARRAY_BUFFER,
				fm.getFaceIndexsAddres());
				// The limit counts 32-bit indices, three per triangle, so a limit of 36 draws 12
				// triangles.
				int len = fm.getFaces().limit(); // 获得索引数量
				gl.glDrawElements(gl.GL_TRIANGLES, len, gl.GL_UNSIGNED_INT, 0);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (drawtex) {
					gl.glMatrixMode(gl.GL_TEXTURE);
					gl.glPopMatrix();
					gl.glDisable(gl.GL_TEXTURE_2D);
					gl.glDisableClientState(gl.GL_TEXTURE_COORD_ARRAY);

				}
				ogsh.pop(gl);
			}
		}
	}

	/**
	 * Synchronized on the singleton so two callers cannot both create buffers for the same
	 * material.
	 */
	public synchronized void makeVerts(DrawContext dc, Object3D ob,
			FaceMaterial fm) {
		if (fm.isHasBuff()) {
			return;
		}
		if (fm.getFaces() == null) {
			System.out.println("没有面数据");
			return;
		}

		GL2 gl = dc.getGL().getGL2();
		int[] newbuff = new int[1];

		// Rewound so that the upload reads the buffer from its start.
		fm.getFaces().rewind();

		gl.glGenBuffers(1, newbuff, 0);
		gl.glBindBuffer(gl.GL_ELEMENT_ARRAY_BUFFER, newbuff[0]);
		// Size in bytes is the index count times 4 for unsigned ints: 36 indices upload 144 bytes.
		gl.glBufferData(gl.GL_ELEMENT_ARRAY_BUFFER, fm.getFaces().limit() * 4,
				fm.getFaces(), gl.GL_STATIC_DRAW);

		fm.setFaceIndexsAddres(newbuff[0]);
		fm.setHasBuff(true);

		// Vertex and texture-coordinate buffers belong to the object, so only the first material
		// processed creates them.
		if (ob.isHasBuffer()) {
			return;
		}

		int[] newbuff0 = new int[2];

		gl.glGenBuffers(2, newbuff0, 0);

		ob.getVertices().rewind();
		gl.glBindBuffer(gl.GL_ARRAY_BUFFER, newbuff0[0]);
		// Vertices and texture coordinates are floats, hence limit times 4 bytes.
		gl.glBufferData(gl.GL_ARRAY_BUFFER, ob.getVertices().limit() * 4,
				ob.getVertices(), gl.GL_STATIC_DRAW);
		ob.setVerAddres(newbuff0[0]);

		ob.getTexCoords().rewind();
		gl.glBindBuffer(gl.GL_ARRAY_BUFFER, newbuff0[1]);
		gl.glBufferData(gl.GL_ARRAY_BUFFER, ob.getTexCoords().limit() * 4,
				ob.getTexCoords(), gl.GL_STATIC_DRAW);
		ob.setTexAddres(newbuff0[1]);

		ob.setHasBuffer(true);
	}

	@SuppressWarnings("static-access")
	private boolean bind(DrawContext dc, FaceMaterial m, Model3D model) {
		// Pending texture data takes priority: initializeTexture builds, caches and binds the
		// texture. If that fails with null, the cache lookup below is tried.
		if (m.getTextureData() != null && initializeTexture(dc, m) != null) {
			return true;
		}

		// On a cache miss, a load is requested and false is returned, so this frame draws the
		// material untextured.
		Texture texture = getTexture(dc.getTextureCache(), m);
		if (texture == null) {
			// request the texture
			requestTile(dc, m, model);
		} else {
			texture.bind(dc.getGL());
		}

		return texture != null;
	}

	/**
	 * Returns the {@link Texture} associated with the specified material in
	 * the texture cache. This returns null if a {@link Texture} is not
	 * currently associated with the material.
	 * 
	 * @param cache
	 *            the texture cache to access
	 * @param material
	 *            FaceMaterial
	 * 
	 * @return The associated {@link Texture}, or null if none is associated.
	 * 
	 * @throws IllegalStateException
	 *             If the texture cache is null.
	 */
	public Texture getTexture(GpuResourceCache cache, FaceMaterial material) {
		if (cache == null) {
			String message = Logging.getMessage("nullValue.TextureCacheIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}

		// Textures are keyed by the material's texture path, so materials that share a path share
		// one texture.
		return cache.getTexture(material.getTexturePath());
	}

	/**
	 * render calls this after loading identity on the texture matrix. Scaling V by -1 and then
	 * translating by -1 maps v to 1 - v, so 0.25 becomes 0.75.
	 */
	public void applyInternalTransform(DrawContext dc, FaceMaterial fm) {
		if (dc == null) {
			throw new IllegalStateException("nullValue.DrawContextIsNull");
		}
		Texture texture = null;
		if (fm.getTextureData() != null) {
			texture = initializeTexture(dc, fm);
		} else {
			texture = getTexture(dc.getTextureCache(), fm);
		}

		if (texture != null) {
			if (texture.getMustFlipVertically()) {

				GL2 gl = GLContext.getCurrent().getGL().getGL2();

				gl.glMatrixMode(gl.GL_TEXTURE);
				gl.glLoadIdentity();
				// Flip the V texture coordinate.
				gl.glScaled(1.0, -1.0, 1.0);
				gl.glTranslated(0.0, -1.0, 0.0);
			}
		}
	}

	@SuppressWarnings("static-access")
	private Texture initializeTexture(DrawContext dc, FaceMaterial cm) {
		if (dc == null) {
			throw new IllegalStateException("nullValue.DrawContextIsNull");
		}

		Texture texture = getTexture(dc.getTextureCache(), cm);
		// A cached texture is reused only when there is no new data; when there is data, a new
		// texture is always built and replaces the cached one.
		if (texture != null && cm.getTextureData() == null) {
			return texture;
		} else if (cm.getTextureData() == null) {
			throw new IllegalStateException("nullValue.TextureDataIsNull");
		}

		try {
			// A failure here returns null, which sends bind on to the cache lookup.
			texture = TextureIO.newTexture(cm.getTextureData());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		// Caching also clears the material's texture data, so later frames take the cached path
		// instead of rebuilding the texture.
		setTexture(dc.getTextureCache(), texture, cm);
		texture.bind(dc.getGL());
		setTextureParameters(dc, texture);

		return texture;
	}

	/**
	 * 
	 * @param cache
	 *            the texture cache
	 * @param texture
	 *            Texture
	 * @param material
	 *            FaceMaterial
	 * @throws IllegalStateException
	 *             the texture cache is null.
	 */
	public void setTexture(GpuResourceCache cache, Texture texture,
			FaceMaterial material) {
		if (cache == null) {
			String message = Logging.getMessage("nullValue.TextureCacheIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}

		cache.put(material.getTexturePath(), texture);
		material.setTextureData(null);
	}

	/**
	 * Sets the texture state parameters for the current texture.
	 * 
	 * @param dc
	 *            the current <code>DrawContext</code>.
	 * @param texture
	 *            the texture for which to set parameters.
	 * @throws IllegalStateException
	 *             the specified context is null.
	 */
	private void setTextureParameters(DrawContext dc, Texture texture) {
		if (dc == null) {
			String message = Logging.getMessage("nullValue.DrawContextIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}
		GL2 gl = dc.getGL().getGL2();

		// Linear filtering, with REPEAT wrapping so coordinates outside 0 to 1 tile the image.
		gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MIN_FILTER,
				gl.GL_LINEAR);
		gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MAG_FILTER,
				gl.GL_LINEAR);

		gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_S,
				gl.GL_REPEAT);
		gl.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_T,
				gl.GL_REPEAT);
	}
	
	/**
	 * Skips materials with no texture path and paths the model's service reports as absent. When
	 * the shared task service is full, it only logs, and the request is repeated on a later frame
	 * because bind still finds no texture.
	 */
	private void requestTile(DrawContext dc, FaceMaterial material, Model3D model) {
		if(material.getTexturePath() == null || "".equals(material.getTexturePath())){
			return;
		}
		
		if (!DataTaskService.getInstance().isFull()) {
			if (model.getService().isResourceAbsent(material.getTexturePath())) {
				return;
			}
			TextureRequestTask task = new TextureRequestTask(dc, material, model);
			DataTaskService.getInstance().addTask(task);
		} else {
			Logging.logger().severe("WorldWind.getTaskService().isFull()");
		}

	}
}
