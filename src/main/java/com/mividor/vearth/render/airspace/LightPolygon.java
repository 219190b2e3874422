/*
 * Draws a translucent fan-shaped light beam as one filled polygon. Its apex sits at a geographic
 * position and its outer rim lies on a sphere of radius length around that point. angle1 and
 * angle2 set the tilt and heading, and computeRotate turns them into X, Y and Z rotation angles
 * whenever the constructor, setAngle1 or setAngle2 runs. angle3 and angle4 set the vertical and
 * horizontal spread and are read directly while drawing. render calls beginDrawing to save GL
 * state and load the surface frame, drawPolygon to rotate and emit the vertices, and endDrawing to
 * restore the state.
 */
package com.mividor.vearth.render.airspace;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.OGLUtil;

import java.awt.Color;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * 
	 * <b>class description: </b>
	 * <p>
	 * 面光扇效果实现 :传入相应参数即可
	 * </p>
 */
public class LightPolygon implements Renderable {
	/*
	 * 跟模型关联的id值
	 */
	private String id;
	private Position position;
	//光扇的长度（单位：米）
	private double length = 1000;
	
	//光扇的倾斜角度
	private double angle1;
	//光扇的所在水平朝向
	private double angle2;
	//光扇的竖直张角
	private double angle3;
	//光扇的左右所占的角度
	private double angle4;
	
	//面片 精度控制
	private int accuracy = 31;
	
	//旋转角由倾斜角度和水平朝向计算得到
	private double rotateX = 0;
	private double rotateY = 0;
	private double rotateZ = 0;

	//颜色
	private Color color = Color.WHITE;
	//颜色不透明度
	private double opacity = 0.5;
	
	
	/**
	 * 光扇效果
	 * @param position 光扇的位置（所在经纬高）
	 * @param length 光扇的长度（单位：米）
	 * @param angle1 光扇的倾斜角度
	 * @param angle2 光扇的水平朝向
	 * @param angle3 光扇的竖直张角
	 * @param angle4 光扇的水平张角
	 */
	public LightPolygon(Position position, double length, double angle1, double angle2, double angle3, double angle4){
		setPosition(position);
		this.length = length;
		
		this.angle1 = angle1;
		this.angle2 = angle2;
		this.angle3 = angle3;
		this.angle4 = angle4;
		computeRotate(); 

	}

	/**
	 * The constructor, setAngle1 and setAngle2 call this, so the rotations follow the current
	 * angles. Example: angle2 = 0 gives rotateZ 90, rotateX -angle1 and rotateY 0. angle2 = 90
	 * gives rotateZ 180, rotateX about 0 and rotateY -angle1.
	 */
	private void computeRotate(){
		//绕Z轴旋转，确定水平朝向
		rotateZ = 90 + angle2;
		//按水平朝向将倾斜角分解到X、Y轴
		rotateX = - Math.sin(Math.toRadians(rotateZ)) * angle1;
		rotateY = Math.cos(Math.toRadians(rotateZ)) * angle1;
	}
	
	private void beginDrawing(DrawContext dc)
	{
		GL2 gl = dc.getGL().getGL2();
		int attributes =
				GL.GL_COLOR_BUFFER_BIT // for blend func
						| GL.GL_DEPTH_BUFFER_BIT // for depth mask
						| GL2.GL_POLYGON_BIT // for cull face
						| GL2.GL_CURRENT_BIT; // for current color
		// Color buffer, depth buffer, polygon and current-color state are saved, and client
		// vertex-array state is saved on its own stack; endDrawing pops both.
		gl.glPushAttrib(attributes);
		
		gl.glPushClientAttrib(GL2.GL_CLIENT_VERTEX_ARRAY_BIT);

		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();

		//启用深度检测，深度遮挡
		gl.glEnable(GL.GL_DEPTH_TEST);
		// The fan writes depth as well as testing it, so geometry drawn after it and behind it is
		// hidden.
		gl.glDepthMask(true);
		
        // Blending is set up with colors treated as not premultiplied, which matches the straight
        // alpha that drawPolygon passes with glColor4ub.
        OGLUtil.applyBlending(gl, false);
        
		// Multiplying the surface orientation at the position into the view's modelview puts the
		// apex at the position; the array is column-major for glLoadMatrixd.
		Matrix matrix = dc.getGlobe().computeSurfaceOrientationAtPosition(this.position);
		
		Matrix transformToLookVector= dc.getView().getModelviewMatrix().multiply(matrix);
		
		double[] matrixArray = new double[16];
		transformToLookVector.toArray(matrixArray, 0, false);
        gl.glLoadMatrixd(matrixArray, 0);
        
        
	}
	
	private void endDrawing(DrawContext dc)
	{
		GL2 gl = dc.getGL().getGL2();
		gl.glPopAttrib();
		gl.glPopClientAttrib();
		
		// The mode is set again after popping attributes so the pop reaches the modelview matrix
		// pushed in beginDrawing.
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	private void drawPolygon(DrawContext dc){

        GL2 gl = dc.getGL().getGL2();
        
        double x,y;
        // hHor is overwritten by the first loop; hVer starts at half the vertical spread, which
        // puts the first edge along the top of the fan.
        double hHor = this.angle4 / 2;
        double hVer = this.angle3 / 2;
        
        gl.glRotatef((float)this.rotateX, 1.0f, 0.0f, 0.0f);
        gl.glRotatef((float)this.rotateY, 0.0f, 1.0f, 0.0f);
        gl.glRotatef((float)this.rotateZ, 0.0f, 0.0f, 1.0f);
        
		// Opacity is scaled to a byte alpha, e.g. the default 0.5 gives 127.5, truncated to 127.
		gl.glColor4ub((byte) this.color.getRed(), (byte) this.color.getGreen(), (byte) this.color.getBlue(), (byte)(this.opacity * 255));
        
		//沿光扇外缘的四条边依次取点，构成一个多边形
		gl.glBegin(GL2.GL_POLYGON);
		gl.glVertex3d(0, 0, 0);	
		// Top edge: hHor sweeps from +angle4/2 to -angle4/2 in steps of angle4/accuracy (a 60°
		// spread gives about 1.94°); x and y are the horizontal projection at elevation hVer, and
		// z is the positive root that puts the point at distance length.
		for(int i = 0; i <= accuracy; i++){
			hHor = this.angle4 / 2 - i * this.angle4 / accuracy;
			x = Math.cos(Math.toRadians(hHor)) * Math.cos(Math.toRadians(hVer)) * this.length;
			y = Math.sin(Math.toRadians(hHor)) * Math.cos(Math.toRadians(hVer)) * this.length;
			gl.glVertex3d(x, y, Math.pow((Math.pow(this.length, 2) - Math.pow(x, 2)- Math.pow(y, 2)), 0.5));
		}
		
		// This edge runs along the last hHor (-angle4/2), with hVer going from +angle3/2 down to
		// -angle3/2; the square root cannot carry a sign, so the sign of z is taken from hVer.
		for(int i = 0; i <= accuracy; i++){
			hVer = this.angle3 / 2 - i * this.angle3 / accuracy;
			x = Math.cos(Math.toRadians(hVer)) * this.length * Math.cos(Math.toRadians(hHor));
			y = Math.cos(Math.toRadians(hVer)) * this.length * Math.sin(Math.toRadians(hHor));
			gl.glVertex3d(x, y, hVer > 0 ? Math.pow((Math.pow(this.length, 2) - Math.pow(x, 2)- Math.pow(y, 2)), 0.5) : -Math.pow((Math.pow(this.length, 2) - Math.pow(x, 2)- Math.pow(y, 2)), 0.5));	
		}
		
		// Bottom edge: hVer stays at -angle3/2 from the loop before, so z is negative while hHor
		// sweeps back up to +angle4/2.
		for(int i = 0; i <= accuracy; i++){
			hHor = -this.angle4 / 2 + i * this.angle4 / accuracy;
			x = Math.cos(Math.toRadians(hHor)) * Math.cos(Math.toRadians(hVer)) * this.length;
			y = Math.sin(Math.toRadians(hHor)) * Math.cos(Math.toRadians(hVer)) * this.length;
			gl.glVertex3d(x, y, -Math.pow((Math.pow(this.length, 2) - Math.pow(x, 2)- Math.pow(y, 2)), 0.5));
		}	
		// Final edge climbs at hHor = +angle4/2 back to +angle3/2; GL_POLYGON then closes the
		// outline from this last point back to the apex.
		for(int i = 0; i <= accuracy; i++){
			hVer = -this.angle3 / 2 + i * this.angle3 / accuracy;
			x = Math.cos(Math.toRadians(hVer)) * this.length * Math.cos(Math.toRadians(hHor));
			y = Math.cos(Math.toRadians(hVer)) * this.length * Math.sin(Math.toRadians(hHor));
			gl.glVertex3d(x, y, hVer > 0 ? Math.pow((Math.pow(this.length, 2) - Math.pow(x, 2)- Math.pow(y, 2)), 0.5) : -Math.pow((Math.pow(this.length, 2) - Math.pow(x, 2)- Math.pow(y, 2)), 0.5));	
		}
		
        gl.glEnd();
        
        
        
	}

	public void render(DrawContext dc)
	{
		beginDrawing(dc);
		try
		{
			// finally makes sure both attribute stacks and the matrix are popped even when drawing
			// throws.
			drawPolygon(dc);
		}
		finally
		{
			endDrawing(dc);
		}
		
	}
	
	public void setPosition(Position pos) {
		this.position = pos;
	}

	public Position getPosition() {
		return position;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getAngle1() {
		return angle1;
	}

	public void setAngle1(double angle1) {
		this.angle1 = angle1;
		computeRotate();
	}

	public double getAngle2() {
		return angle2;
	}

	public void setAngle2(double angle2) {
		this.angle2 = angle2;
		computeRotate();
	}

	public double getAngle3() {
		return angle3;
	}

	public void setAngle3(double angle3) {
		this.angle3 = angle3;
	}

	public double getAngle4() {
		return angle4;
	}

	public void setAngle4(double angle4) {
		this.angle4 = angle4;
	}
	
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getId(){
		return this.id;
	}
	
}
