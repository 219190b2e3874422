/*
 * Draws the textured face groups of a parsed 3D object with OpenGL vertex buffers inside a
 * WorldWind draw context, and must run where a GL context is current. render walks the object's
 * face materials and skips any without a texture path. For each one, bind either turns TextureData
 * already on the material into a cached Texture, or looks the texture up in the GPU resource
 * cache. If neither works, it queues a TextureRequestTask so the data arrives for a later frame.
 * makeVerts uploads each material's index buffer once and the object's shared vertex and
 * texture-coordinate buffers once.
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
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * Eagerly created singleton, so every caller shares one instance and the lock that makeVerts
 * synchronizes on.
 */
public class MaxRender {
    // 单例模式
    private static MaxRender render = new MaxRender();

    private MaxRender() {
    }

    public static MaxRender getInstance() {
	return render;
    }

    /**
     * 渲染
     * 
     * @param dc
     *            DrawContext
     */
    public void render(DrawContext dc, Object3D obj3d, Model3D model) {
	// Returning before any GL call means no state has been changed that would need restoring.
	if (obj3d.getFaceMaterialsList() == null) {
	    return;
	}

	GL gl = dc.getGL();

	// 多边形渲染模式为填充
	gl.glPolygonMode(GL.GL_FRONT, GL.GL_FILL);

	// 裁剪背面 Enable Culling
	gl.glEnable(GL.GL_CULL_FACE);
	gl.glCullFace(GL.GL_BACK);

	for (FaceMaterial faceMaterial : obj3d.getFaceMaterialsList()) {

	    // Materials without a texture path are skipped entirely, so their faces are not drawn at
	    // all.
	    if (faceMaterial.getTexturePath() == null
		    || "".equals(faceMaterial.getTexturePath())) {
		continue;
	    }

	    // A false result means the texture is still loading; the faces are drawn anyway, just
	    // without texture coordinates.
	    boolean hasTexture = bind(dc, faceMaterial, model);

	    // 对纹理执行变换 轴向问题
	    if (hasTexture) {
		// The texture matrix is pushed so that the flip applied for this material stays local to
		// it; the finally block pops it.
		gl.glMatrixMode(GL.GL_TEXTURE);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		applyInternalTransform(dc, faceMaterial);
	    }

	    // 压入属性
	    OGLStackHandler oglsh = new OGLStackHandler();
	    // Saves the client vertex-array state; pop in the finally block restores which arrays were
	    // enabled.
	    oglsh.pushClientAttrib(gl, GL.GL_CLIENT_VERTEX_ARRAY_BIT);

	    // Only the first draw of a material uploads buffers; makeVerts sets the flag so later
	    // frames skip this.
	    if (!faceMaterial.isHasBuff()) {
		makeVerts(dc, obj3d, faceMaterial);
	    }

	    try {
		// 顶点数据
		gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
		// When no vertex buffer was ever uploaded (for example the material had no faces), the
		// method returns. The finally block still restores state, and the remaining materials are
		// not drawn in this call.
		if (obj3d.getVerAddres() == null)
		    return;
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, obj3d.getVerAddres());
		// Stride 0 and offset 0 read tightly packed x, y, z floats from the start of the bound
		// buffer.
		gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0);

		// 纹理数据
		if (hasTexture) {
		    gl.glEnable(GL.GL_TEXTURE_2D);
		    gl.glActiveTexture(GL.GL_TEXTURE0);
		    // The texture-coordinate buffer is shared by every material of the object; only the
		    // index buffer differs per material.
		    gl.glBindBuffer(GL.GL_ARRAY_BUFFER, obj3d.getTexAddres());
		    gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
		    gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, 0);
		}

		// Draw the range
		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, faceMaterial.getFaceIndexsAddres());
		// The count is the number of ints in the face buffer, three per triangle. For example, a
		// limit of 300 draws 100 triangles.
		gl.glDrawElements(GL.GL_TRIANGLES, faceMaterial.getFaces().limit(), GL.GL_UNSIGNED_INT, 0);
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		if (hasTexture) {
		    // Leaves the matrix mode at MODELVIEW once the texture matrix has been restored.
		    gl.glMatrixMode(GL.GL_TEXTURE);
		    gl.glPopMatrix();
		    gl.glMatrixMode(GL.GL_MODELVIEW);
		    gl.glDisable(GL.GL_TEXTURE_2D);
		    gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
		}
		oglsh.pop(gl);
	    }
	}
    }

    /**
     * 生成面索引、顶点及纹理坐标的缓存
     * 
     * @param dc
     * @param obj3d
     * @param faceMaterial
     */
    public synchronized void makeVerts(DrawContext dc, Object3D obj3d, FaceMaterial faceMaterial) {
	// 避免重绘
	if (faceMaterial.isHasBuff())
	    return;

	// Without face data nothing is uploaded and no flags are set, so every later frame calls this
	// again.
	if (faceMaterial.getFaces() == null) {
	    System.out.println("没有面数据");
	    return;
	}
	GL gl = dc.getGL();
	// 上传前先将buffer位置复位
	faceMaterial.getFaces().rewind();
	int[] addressBuf = new int[1];
	gl.glGenBuffers(1, addressBuf, 0);
	gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, addressBuf[0]);
	gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, faceMaterial.getFaces().limit() * 4,
		faceMaterial.getFaces(), GL.GL_STATIC_DRAW);
	faceMaterial.setFaceIndexsAddres(addressBuf[0]);
	faceMaterial.setHasBuff(true);

	// Object-level buffers are shared by all materials; whichever material reaches this point
	// first creates them.
	if (obj3d.isHasBuffer())
	    return;
	int[] addressBuf2 = new int[2];// 顶点与纹理坐标各一个
	// 生成缓存id
	gl.glGenBuffers(2, addressBuf2, 0);
	obj3d.getVertices().rewind();
	gl.glBindBuffer(GL.GL_ARRAY_BUFFER, addressBuf2[0]);
	// Size in bytes is the float count times 4; the same rule applies to the texture coordinates
	// below.
	gl.glBufferData(GL.GL_ARRAY_BUFFER, obj3d.getVertices().limit() * 4, obj3d.getVertices(),
		GL.GL_STATIC_DRAW);
	obj3d.setVerAddres(addressBuf2[0]);

	obj3d.getTexCoords().rewind();
	gl.glBindBuffer(GL.GL_ARRAY_BUFFER, addressBuf2[1]);
	gl.glBufferData(GL.GL_ARRAY_BUFFER, obj3d.getTexCoords().limit() * 4, obj3d.getTexCoords(),
		GL.GL_STATIC_DRAW);
	obj3d.setTexAddres(addressBuf2[1]);
	obj3d.setHasBuffer(true);

    }

    public static void main(String[] args) {
	System.out.println(0x08);
    }

    /**
     * 获取Texture接口,并绑定
     * 
     * @param dc
     * 
     * @return 若获取的Texture对象非null为true,反之为false
     */
    private boolean bind(DrawContext dc, FaceMaterial fm, Model3D model3d) {
	Texture texture;
	// TextureData put on the material by TextureRequestTask is turned into a texture here;
	// initializeTexture binds and caches it.
	if (fm.getTextureData() != null) {
	    // Texture为null,或原来没Texture.只能新生成一个
	    texture = initializeTexture(dc, fm);
	    if (texture != null)
		return true;
	}
	// 存在texture,先看缓存
	texture = getTexture(dc.getTextureCache(), fm);
	if (texture == null) {
	    // On a cache miss a background load is requested and false is returned, so this frame
	    // draws without texture.
	    requestTile(dc, fm, model3d);
	} else {
	    texture.bind();
	}

	return texture != null;
    }

    /**
     * 从内存中获取纹理
     * 
     * @param cache
     * @param fm
     * @return
     */
    public Texture getTexture(GpuResourceCache cache, FaceMaterial fm) {
	if (cache == null) {
	    String msg = Logging.getMessage("nullValue.TextureCacheIsNull");
	    Logging.logger().severe(msg);
	    throw new IllegalStateException(msg);
	}

	// The texture path is the cache key, the same key that setTexture stores under.
	return cache.getTexture(fm.getTexturePath());
    }

    /**
     * 纹理的轴向变换 @param dc
     * 
     */
    public void applyInternalTransform(DrawContext dc, FaceMaterial fm) {
	if (dc == null) {
	    throw new IllegalStateException("nullValue.DrawContextIsNull");
	}

	Texture t = null;
	// Resolves the texture the same way bind does, preferring freshly loaded data over the cache.
	if (fm.getTextureData() != null) {
	    t = initializeTexture(dc, fm);
	} else {
	    t = getTexture(dc.getTextureCache(), fm);
	}
	if (t == null)
	    return;
	if (t.getMustFlipVertically()) {
	    GL gl = GLContext.getCurrent().getGL();
	    gl.glMatrixMode(GL.GL_TEXTURE);
	    gl.glLoadIdentity();
	    // Scaling by -1 after translating by -1 maps v to 1 - v. For example, 0 becomes 1 and 0.25
	    // becomes 0.75, which flips images stored top-down.
	    gl.glScaled(1, -1, 1);
	    gl.glTranslated(0, -1, 0);
	}
    }

    /**
     * 根据FaceMaterial中的TextureData,生成Texture
     * 
     * @param dc
     * @param fm
     * @return
     */
    private Texture initializeTexture(DrawContext dc, FaceMaterial fm) {
	if (dc == null) {
	    throw new IllegalStateException("nullValue.DrawContextIsNull");
	}

	Texture texture = getTexture(dc.getTextureCache(), fm);
	// A cached texture is reused only when no new data is pending; new data replaces the cached
	// entry.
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
	    // On failure the TextureData stays on the material, so the next call tries to build the
	    // texture again.
	    return null;
	}
	setTexture(dc.getTextureCache(), texture, fm);
	// The bind must come before setTextureParameters, because glTexParameteri acts on the
	// currently bound 2D texture.
	texture.bind();// 绑定到opengl中

	setTextureParameters(dc, texture);

	return texture;
    }

    /**
     * 设置到内存中
     * 
     * @param cache
     * @param texture
     * @param fm
     */
    public void setTexture(GpuResourceCache cache, Texture texture, FaceMaterial fm) {
	if (cache == null) {
	    String msg = Logging.getMessage("nullValue.TextureCacheIsNull");
	    Logging.logger().severe(msg);
	    throw new IllegalStateException(msg);
	}

	// texture 内存缓存
	cache.put(fm.getTexturePath(), texture);
	// 清空TextureData
	fm.setTextureData(null);
    }

    private void setTextureParameters(DrawContext dc, Texture t) {
	if (dc == null) {
	    String msg = Logging.getMessage("nullValue.DrawContextIsNull");
	    Logging.logger().severe(msg);
	    throw new IllegalStateException(msg);
	}

	GL gl = dc.getGL();

	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
	// REPEAT wrapping makes coordinates outside 0 to 1 tile the image, with linear filtering in
	// both directions.
	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
	gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
    }

    /**
     * 获取纹理数据
     * 
     * @param dc
     */
    private void requestTile(DrawContext dc, FaceMaterial fm, Model3D model3d) {
	if (fm.getTexturePath() == null || "".equals(fm.getTexturePath())) {
	    return;
	}
	// When the task service is full nothing is queued; bind will retry the request on a later
	// frame.
	if (!DataTaskService.getInstance().isFull()) {
	    // Paths that TextureRequestTask marked absent after a failed load are not requested again.
	    if (model3d.getMaxInfo().getMaxLayer().getMaxService().isResourceAbsent(fm.getTexturePath())) {
		return;
	    }

	    TextureRequestTask request = new TextureRequestTask(dc, fm, model3d);
	    DataTaskService.getInstance().addTask(request);
	} else {
	    System.out.println("WorldWind.getTaskService().isFull()");
	}

    }
}
