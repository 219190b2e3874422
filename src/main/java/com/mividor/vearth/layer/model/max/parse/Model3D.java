/*
 * A model made of Object3D meshes and placed by a ModelLocation. render skips the model when its
 * point is outside the visible sector; otherwise it saves GL state, loads a modelview for the
 * location, hands each non-null mesh to MaxRender and restores the state. clearBuffer frees the
 * meshes' GL buffers, and the cache size is the meshes' sizes plus the location's.
 */
package com.mividor.vearth.layer.model.max.parse;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.MaxInfo;
import com.mividor.vearth.layer.model.max.render.MaxRender;
import gov.nasa.worldwind.cache.Cacheable;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;

public class Model3D implements Cacheable{
	private MaxInfo maxInfo = null; 
	public static final Object fileLock = new Object();
	private ModelLocation location = null;
	
	private List<Object3D> objects = new ArrayList<Object3D>();
	
	float rquad = 0f;
	
	public List<Object3D> getObjects() {
		return objects;
	}

	public void setObjects(List<Object3D> objects) {
		this.objects = objects;
	}

	public void clearBuffer(){
		// Runs only with a GL context current; each mesh frees its vertex and texture-coordinate
		// buffers, then each face material's index buffer.
		if(GLContext.getCurrent().getGL() != null){			
			for (Object3D obj : objects) {
				GLContext.getCurrent().getGL().glDeleteBuffers(2, new int[]{bufferName(obj.getVerAddres()),bufferName(obj.getTexAddres())}, 0);
				for(FaceMaterial facemat : obj.getFaceMaterialsList())
					GLContext.getCurrent().getGL().glDeleteBuffers(1, new int[]{bufferName(facemat.getFaceIndexsAddres())}, 0);
			}
		}
	}
	
	// A buffer name of 0 is silently ignored by glDeleteBuffers.
	private static int bufferName(Integer address){
		return address == null ? 0 : address;
	}
	
	public void render(DrawContext dc){
		// Only the anchor point is tested, so a model whose point lies just outside the visible
		// sector is not drawn at all.
		if(!isVisible(dc)){

			return ;
		}
		
		beginDrawing(dc);
		// The finally keeps the attribute and matrix stacks pushed in beginDrawing balanced even
		// if a mesh fails to render.
		try{
			int n=0;
			for (Object3D obj : objects) {	
				n++;
				if(obj != null){
					MaxRender.getInstance().render(dc, obj,this);
				}
			}
		}finally{
			endDrawing(dc);
		}
	}
	
	private void endDrawing(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();
		gl.glPopAttrib();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	private void beginDrawing(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();
		
		// Saves every state group changed below, so endDrawing's pop undoes the depth, shading and
		// hint changes.
		gl.glPushAttrib(GL2.GL_TEXTURE_BIT | GL.GL_COLOR_BUFFER_BIT
				| GL2.GL_ENABLE_BIT | GL2.GL_TRANSFORM_BIT
				| GL2.GL_CURRENT_BIT | GL.GL_DEPTH_BUFFER_BIT | GL2.GL_LIGHTING_BIT | GL2.GL_HINT_BIT);
		
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		LatLon latLon = getLocation().getLatLon();
		// Terrain elevation × vertical exaggeration + ele: terrain 200 m, exaggeration 2, ele 5
		// gives 405 m.
		double newEleation = dc
				.getView()
				.getGlobe()
				.getElevation(latLon.getLatitude(), latLon.getLongitude())
				* dc.getVerticalExaggeration() + getLocation().getEle();
		
		// A local frame at that point whose z axis points away from the globe, so heading turns
		// about the vertical.
		Matrix surfaceOrientationMatrix = dc.getGlobe()
				.computeSurfaceOrientationAtPosition(Position.fromDegrees(getLocation().getLat(), getLocation().getLon(), newEleation));
		
		Matrix modelviewMatrix  = dc.getView().getModelviewMatrix().multiply(surfaceOrientationMatrix);
		
		double[] matrixArray = new double[16];
		// false gives column-major order, which glLoadMatrixd expects.
		modelviewMatrix.toArray(matrixArray, 0, false);
		gl.glLoadMatrixd(matrixArray, 0);
		
		gl.glRotatef((float) getLocation().getHeading(), 0.0f, 0.0f, 1.0f);
		gl.glRotatef((float) getLocation().getPitch(), 0.0f, 1.0f, 0.0f);
		// Scaling after the rotations scales along the model's own axes.
		gl.glScaled(getLocation().getX(), getLocation().getY(),getLocation().getZ());
		gl.glClearDepth(1.0);
        gl.glDepthFunc(GL.GL_LEQUAL);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glShadeModel(GL2.GL_SMOOTH);
        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
	}

	private boolean isVisible(DrawContext dc) {
		if(!dc.getVisibleSector().contains(getLocation().getLatLon())){
			return false;
		}
		return true;
	}
	

	public ModelLocation getLocation() {
		return location;
	}

	public void setLocation(ModelLocation location) {
		this.location = location;
	}

	public MaxInfo getMaxInfo() {
		return maxInfo;
	}

	public void setMaxInfo(MaxInfo maxInfo) {
		this.maxInfo = maxInfo;
	}
	
	@Override
	public long getSizeInBytes() {
		long size = 0;
		for(Object3D obj : this.objects){
			size += obj.getSizeInBytes();
		}
		
		
		size += this.location.getSizeInBytes();
		
		System.out.println(size);
		
		return size;
	}
}
