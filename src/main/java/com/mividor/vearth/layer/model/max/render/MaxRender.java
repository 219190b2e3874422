/*
 * Draws a parsed 3D object one material at a time through OpenGL buffer objects, uploading index,
 * vertex and texture-coordinate data to the GPU the first time each is drawn. Textures are found
 * in the draw context's texture cache, keyed by the material's texture path. On a cache miss, a
 * background TextureRequestTask is queued and the faces are drawn untextured. When that task has
 * left TextureData on the material, a later frame turns it into a GPU texture, caches it and drops
 * the data. A single eagerly built instance is shared through getInstance.
 */
package com.mividor.vearth.layer.model.max.render;

import com.mividor.vearth.layer.model.max.parse.FaceMaterial;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import com.mividor.vearth.layer.model.max.parse.Object3D;
import com.mividor.vearth.layer.model.max.task.TextureRequestTask;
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

/***
 * model 渲染，包含模型和纹理
 */
public class MaxRender {

	private static MaxRender render = new MaxRender();

	private MaxRender() {

	}

	public static MaxRender getInstance() {

		return render;
	}

	/**
	 * Per material, the flow is: decide whether a texture can be bound, set up the texture matrix,
	 * make sure GPU buffers exist, point the vertex and texcoord arrays at the object's shared
	 * buffers, then draw this material's triangles from its own index buffer.
	 */
	public void render(DrawContext dc,Object3D obj,Model3D model) {
		if (obj.getFaceMaterialsList()==null) {
			return;
		}
		GL2 gl = dc.getGL().getGL2();
		gl.glPolygonMode(GL.GL_FRONT, GL2.GL_FILL);
		gl.glEnable(GL.GL_CULL_FACE);

		gl.glCullFace(GL.GL_BACK);
		// A material with a null or empty texture path is drawn untextured, and later materials in
		// the list are still drawn this frame.
		for (FaceMaterial fm:obj.getFaceMaterialsList()) {
			if (fm.getFaces()==null) {
				continue;
			}
			boolean hasTexturePath = !(fm.getTexturePath()==null||"".equals(fm.getTexturePath()));
			
			// Short-circuit order matters: bind is only tried, and a texture load only requested,
			// when a path and texture coordinates exist. A false result from bind also means a
			// load may now be pending.
			boolean isCurrentTexture = hasTexturePath && obj.getTexCoords() != null && this.bind(dc, fm,model);
			if (isCurrentTexture) {
				gl.glMatrixMode(GL.GL_TEXTURE);
				gl.glPushMatrix();
				// The texture matrix is reset so a flip left by the previous material does not
				// carry over, and it is popped again in the finally block.
				gl.glLoadIdentity();
				applyInternalTransform(dc, fm);
			}
			OGLStackHandler oglStackHandler = new OGLStackHandler();
			// Client vertex-array state is saved here and restored in finally, so the enabled
			// arrays do not leak into other renderers.
			oglStackHandler.pushClientAttrib(gl, GL2.GL_CLIENT_VERTEX_ARRAY_BIT);
			{		
				
				if (!fm.isHasBuff()) {
					makeVerts(dc, obj, fm);
				}
				try {
					gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
					
					// This return leaves the whole render call, so materials after this one are
					// not drawn in this frame.
					if (obj.getVerAddres()==null) {
						return;
					}
					gl.glBindBuffer(GL.GL_ARRAY_BUFFER, obj.getVerAddres());
					gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0);
					
					if (isCurrentTexture) {
						gl.glEnable(GL.GL_TEXTURE_2D);
						gl.glActiveTexture(GL.GL_TEXTURE0);
						gl.glBindBuffer(GL.GL_ARRAY_BUFFER, obj.getTexAddres());//纹理坐标
						gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
						gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, 0);
					}				
					//通过其在VertexBuffer里的顶点顺序绘制
					gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, fm.getFaceIndexsAddres());						
					// The count is the number of indices, not triangles; for example, 300 indices
					// draw 100 triangles.
					gl.glDrawElements(GL.GL_TRIANGLES, fm.getFaces().limit(), GL.GL_UNSIGNED_INT, 0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (isCurrentTexture) {
						gl.glMatrixMode(GL.GL_TEXTURE);
						gl.glPopMatrix();
						gl.glDisable(GL.GL_TEXTURE_2D);
						gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
					}					
					oglStackHandler.pop(gl);
				}
			}			
		}
	}

	/**
	 * Synchronized on the shared instance, so concurrent callers cannot both create buffers for
	 * the same material. Each material gets its own index buffer, while the vertex and texcoord
	 * buffers belong to the object and are created once, guarded by its hasBuffer flag.
	 */
	public synchronized void makeVerts(DrawContext dc, Object3D obj,FaceMaterial fm) {
		
		if (fm.isHasBuff()) {
			return;
		}
		if (fm.getFaces()==null) {
			System.out.println("没有面数据");
			return;
		}
		GL2 gl = dc.getGL().getGL2();
		fm.getFaces().rewind();
		int ibA[] = new int[1];
		gl.glGenBuffers(1, ibA, 0);
		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, ibA[0]);

		// The size is in bytes at 4 bytes per index, so 300 indices need 1200 bytes. The same rule
		// applies to the float buffers below.
		gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, fm.getFaces().limit() * 4,
				fm.getFaces(), GL.GL_STATIC_DRAW);// 存入GPU
		fm.setFaceIndexsAddres(ibA[0]);
		fm.setHasBuff(true);
		if (!obj.isHasBuffer()) {
			int[] vbuffer = new int[2];
			gl.glGenBuffers(2, vbuffer, 0);

			// put vertex
			obj.getVertices().rewind();
			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbuffer[0]);
			gl.glBufferData(GL.GL_ARRAY_BUFFER, obj.getVertices().limit() * 4,
					obj.getVertices(), GL.GL_STATIC_DRAW);// 存入GPU
			obj.setVerAddres(vbuffer[0]);

			// put texture UV
			if (obj.getTexCoords() != null) {
				obj.getTexCoords().rewind();
				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbuffer[1]);
				gl.glBufferData(GL.GL_ARRAY_BUFFER, obj.getTexCoords().limit() * 4,
						obj.getTexCoords(), GL.GL_STATIC_DRAW);// 存入GPU
				obj.setTexAddres(vbuffer[1]);
			}
			obj.setHasBuffer(true);
		}

	}

	public static void main(String[] args) {
		System.out.println(8);
	}
	
	/**
	 * Returns true only when a texture is bound now. Pending TextureData is uploaded first.
	 * Otherwise the cache is consulted, and a miss queues a load and returns false, so this frame
	 * draws untextured.
	 */
	private boolean bind(DrawContext dc, FaceMaterial fm,Model3D model) {
		if (fm.getTextureData() != null) {
			if (initializeTexture(dc, fm) != null)
				return true;
		}
		// Get or create the texture.
		Texture texture = this.getTexture(dc.getTextureCache(), fm);
		if (texture == null) {
			this.requestTile(dc,fm,model);
		} else {
			texture.bind(dc.getGL());
		}
		return texture != null;
	}
	
	public Texture getTexture(GpuResourceCache cache, FaceMaterial fm) {
		if (cache == null) {
			String message = Logging.getMessage("nullValue.TextureCacheIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}
		return cache.getTexture(fm.getTexturePath());
	}
	
	public void applyInternalTransform(DrawContext dc, FaceMaterial fm) {
		if (dc == null) {
			throw new IllegalStateException("nullValue.DrawContextIsNull");
		}

		Texture t;

		if (fm.getTextureData() != null) {
			t = this.initializeTexture(dc, fm);
		} else {
			t = this.getTexture(dc.getTextureCache(), fm);
		}

		if (t != null) {
			// Maps v to 1 - v: the translate shifts v by -1 and the scale negates it, so v = 0.25
			// becomes 0.75.
			if (t.getMustFlipVertically()) {
				GL2 gl = GLContext.getCurrent().getGL().getGL2();

				gl.glMatrixMode(GL.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glScaled(1, -1, 1);
				gl.glTranslated(0, -1, 0);
			}
		}
	}
	
	/**
	 * Builds the GPU texture from the material's TextureData, stores it in the cache and binds it
	 * before setting parameters, because glTexParameteri acts on the currently bound texture.
	 * Returns null if creation throws.
	 */
	private Texture initializeTexture(DrawContext dc, FaceMaterial fm) {
		if (dc == null) {
			throw new IllegalStateException("nullValue.DrawContextIsNull");
		}

		Texture texture = getTexture(dc.getTextureCache(), fm);
		if (texture != null && fm.getTextureData() == null) {
			return texture;
		}

		if (fm.getTextureData() == null) {
			throw new IllegalStateException("nullValue.TextureDataIsNull");
		}

		try {
			texture = TextureIO.newTexture(fm.getTextureData());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		this.setTexture(dc.getTextureCache(), texture, fm);

		texture.bind(dc.getGL()); // causes the texture parameters below to be applied to
						// the texture
		this.setTextureParameters(dc, texture);

		return texture;
	}
	
	public void setTexture(GpuResourceCache cache, Texture texture,FaceMaterial fm) {
		if (cache == null) {
			String message = Logging.getMessage("nullValue.TextureCacheIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}

		cache.put(fm.getTexturePath(), texture);

		// Take responsibility for the data. Once the texture is created,
		// the
		// data is no longer needed.
		fm.setTextureData(null);
	}
	
	private void setTextureParameters(DrawContext dc, Texture texture) {
		if (dc == null) {
			String message = Logging.getMessage("nullValue.DrawContextIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}

		// Apply the default texture parameters for this texture.
		GL2 gl = dc.getGL().getGL2();

		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
				GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
				GL.GL_LINEAR);

		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);

	}
	
	/**
	 * Nothing is queued when the task service is full; because bind runs every frame, the request
	 * is simply retried later. Paths the model service has marked absent are skipped, so
	 * known-missing files are not reloaded each frame.
	 */
	private void requestTile(DrawContext dc,FaceMaterial fm,Model3D model) {
		if (fm.getTexturePath()==null||"".equals(fm.getTexturePath())) {
			return;
		}
		if (!DataTaskService.getInstance().isFull()) {
			if (!model.getMaxInfo().getModelLayer().getModelService().isResourceAbsent(fm.getTexturePath())) {
				TextureRequestTask task = new TextureRequestTask(dc,fm,model);
				DataTaskService.getInstance().addTask(task);
			}		
		} else {
			System.out.println("WorldWind.getTaskService().isFull()");
		}
	}


}
