/*
 * Holds the parsed objects of one 3ds model and its placement, and draws them through MaxRender.
 * render skips the model when its anchor point is outside the visible sector. Otherwise
 * beginDrawing saves GL attributes and the modelview matrix, then places the model at its
 * geographic location with heading, roll, pitch and scale. endDrawing restores them in a finally
 * block. getSizeInBytes sizes the model for the memory cache, and clearBuffer deletes the GL
 * buffers that MaxRender created for its objects and materials.
 */
package com.mividor.vearth.navigation.max;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.parse.FaceMaterial;
import com.mividor.vearth.layer.model.max.parse.Object3D;
import gov.nasa.worldwind.cache.Cacheable;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;

public class Model3D implements Cacheable {

	private ModelLocation location = null;
	private List<Object3D> objects = new ArrayList<Object3D>();
	private ModelLoadService service = null;
	public static final Object fileLock = new Object();
	private int eleType = 0;

	public Model3D() {

	}

	public List<Object3D> getObjects() {
		return objects;
	}

	public Model3D(int eleType) {
		this.eleType = eleType;
	}

	public void setObjects(List<Object3D> objects) {
		this.objects = objects;
	}
	// A buffer name of 0 is silently ignored by glDeleteBuffers.
	private static int bufferName(Integer address){
		return address == null ? 0 : address;
	}
	public void clearBuffer()
	{
		if(GLContext.getCurrent().getGL() != null)
		for(Object3D ob:this.objects)
		{
			// Each object owns two array buffers and each material one index buffer, matching what
			// MaxRender.makeVerts generates.
			GLContext.getCurrent().getGL().glDeleteBuffers(2, new int[]{bufferName(ob.getVerAddres()),bufferName(ob.getTexAddres())}, 0);
			
			for(FaceMaterial fm :ob.getFaceMaterialsList())
			{
				GLContext.getCurrent().getGL().glDeleteBuffers(1, new int[]{bufferName(fm.getFaceIndexsAddres())}, 0);

			}
 		}
	}
	public void render(DrawContext dc) {
		if(!this.isVisible(dc))
		{
			return;
		}

		this.beginDrawing(dc);
		try {
			int index = 0;
			for (Object3D ob : objects) {
				index++;
				if (ob != null) {
					MaxRender.getInstance().render(dc, ob, this);
				}
			}
		} finally {
			// The pop happens even if drawing throws, which keeps the attribute and matrix stacks
			// balanced.
			this.endDrawing(dc);
		}
	}

	private void endDrawing(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();
		gl.glPopAttrib();
		gl.glMatrixMode(gl.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	private void beginDrawing(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();
		gl.glPushAttrib(gl.GL_CURRENT_BIT | gl.GL_TRANSFORM_BIT
				| gl.GL_ENABLE_BIT | gl.GL_COLOR_BUFFER_BIT | gl.GL_TEXTURE_BIT
				| gl.GL_DEPTH_BUFFER_BIT | gl.GL_LIGHTING_BIT | gl.GL_HINT_BIT);
		gl.glMatrixMode(gl.GL_MODELVIEW);
		gl.glPushMatrix();

		LatLon ll = getLocation().getLatLon();
		//
		// 模型相对与海拔高度
		//
		double eleHeight;
		// Type 0 uses the stored elevation as absolute. Otherwise it is an offset over exaggerated
		// terrain: terrain 100 m, exaggeration 2 and offset 10 give 210 m.
		if (this.eleType == 0) {
			eleHeight = getLocation().getEle();
		} else {
			eleHeight = dc.getView().getGlobe()
					.getElevation(ll.getLatitude(), ll.getLongitude())
					* dc.getVerticalExaggeration() + getLocation().getEle();
		}

		/** 获取位置矩阵 */
		Matrix placeTransform = dc.getGlobe().computeSurfaceOrientationAtPosition(
				Position.fromDegrees(getLocation().getLat(), getLocation().getLon(),
						eleHeight));

		// Compute the opengl model view matrix.
		Matrix modelview = dc.getView().getModelviewMatrix();
		// Appending the surface orientation places the model's local axes at the location, so the
		// rotations and scale below are in that local frame.
		modelview = modelview.multiply(placeTransform);

		double[] matrixArray = new double[16];
		// false requests column-major order, which glLoadMatrixd expects.
		modelview.toArray(matrixArray, 0, false);
		gl.glLoadMatrixd(matrixArray, 0);
		// Rotate the heading
		gl.glRotatef((float) getLocation().getHeading(), 0, 0, 1);

		// Rotate the roll
		gl.glRotatef((float) getLocation().getRoll(), 0, 1, 0);

		// Rotate the pitch
		gl.glRotatef((float) getLocation().getPitch(), 1, 0, 0);

		// Scale X, Y, Z axis
		gl.glScaled(getLocation().getX(), 
				getLocation().getY(),
				getLocation().getZ());

		gl.glClearDepth(1.0f);
		gl.glDepthFunc(gl.GL_LEQUAL);
		gl.glEnable(gl.GL_DEPTH_TEST);
		gl.glShadeModel(gl.GL_SMOOTH);
		gl.glHint(gl.GL_PERSPECTIVE_CORRECTION_HINT, gl.GL_NICEST);
	}

	private boolean isVisible(DrawContext dc) {
		// Only the anchor point is tested, so a large model whose anchor is off screen is not
		// drawn.
		if (dc.getVisibleSector().contains(getLocation().getLatLon())) {
			return true;
		}
		return false;
	}

	public ModelLocation getLocation() {
		return location;
	}

	public void setLocation(ModelLocation location) {
		this.location = location;
	}

	public ModelLoadService getService() {
		return service;
	}

	public void setService(ModelLoadService service) {
		this.service = service;
	}

	//
	// 模型的大小
	//
	@Override
	public long getSizeInBytes() {
		long size = 0l;
		Iterator<Object3D> iterator = objects.iterator();
		while (iterator.hasNext()) {
			Object3D object = iterator.next();
			size += object.getSizeInBytes();
		}

		size += location.getSizeInBytes();
		System.out.println(size);
		return size;
	}

	float rquad = 0.0f;

}
