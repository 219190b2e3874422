/*
 * Draws one straight line segment of set length, color, width and stipple, anchored at a
 * geographic position on the globe. render places drawLine between beginDrawing and endDrawing.
 * beginDrawing saves GL state and loads a modelview whose origin sits at the position in the local
 * surface frame. drawLine applies the X, Y and Z rotations and emits the segment along its local
 * x-axis, and endDrawing restores the saved state. Every field is read again on each frame, so
 * setters take effect at the next render.
 */
package com.mividor.vearth.render.airspace;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * 
	 * <b>class description: </b>
	 * <p>
	 * 线光柱效果实现
	 * </p>
 */
public class LightLine implements Renderable {
	private Position position;
	//光柱的长度（单位：米）
	private double length = 1000;
	//缺省绘制垂直线光柱
	private double rotateX = 90;
	private double rotateY = 0;
	private double rotateZ = 0;

	//线的样式
	private short lineStipplePattern = (short) 0x00FF; // %0000000011111111
	//虚线重复因子，为0时不启用虚线
	private short stippleFactor = 0;
	//线宽度
	private float lineWidth = 1.0f;
	//线颜色
	private Color lineColor = Color.RED;
	
	/**
	 * 线光柱效果
	 * @param position 线光柱的位置（所在经纬高）
	 * @param length 光柱的高度（单位：米）
	 * @param rotateX 光柱所在X轴（经度轴）上的方向角度，与X轴正方向的夹角
	 * @param rotateY 光柱所在Y轴（纬度轴）上的方向角度，与X轴正方向的夹角
	 * @param rotateZ 光柱所在Z轴（海拔轴）上的方向角度，与X轴正方向的夹角
	 */
	public LightLine(Position position, double length, double rotateX, double rotateY, double rotateZ){
		setPosition(position);
		this.length = length;
		this.rotateX = rotateX;
		this.rotateY = rotateY;
		this.rotateZ = rotateZ;
	}

	private void beginDrawing(DrawContext dc)
	{
		GL2 gl = dc.getGL().getGL2();
		// Every kind of state this class changes is saved here, including the matrix mode through
		// GL_TRANSFORM_BIT, so the glPopAttrib in endDrawing gives the caller back its own
		// settings.
		int attributes =
				GL2.GL_TEXTURE_BIT // for enable/disable texture2D and texture binding
						| GL2.GL_ENABLE_BIT // for enable/disable texture2D, depth test, blend, cull-face
						| GL.GL_COLOR_BUFFER_BIT // for alpha test func and ref, blend func
						| GL2.GL_LINE_BIT // for line width and stipple
						| GL2.GL_CURRENT_BIT // for current color
						| GL2.GL_HINT_BIT // for line smooth hint
						| GL2.GL_TRANSFORM_BIT // for matrix mode
						| GL.GL_DEPTH_BUFFER_BIT; // for depth mask
		gl.glPushAttrib(attributes);
		
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();

		// The surface orientation at the position is multiplied into the view's modelview, so
		// vertex (0,0,0) lands on the position; toArray with false writes column-major order,
		// which glLoadMatrixd expects.
		Matrix matrix = dc.getGlobe().computeSurfaceOrientationAtPosition(this.position);
    	Matrix transformToLookVector= dc.getView().getModelviewMatrix().multiply(matrix);
       	
       	double[] matrixArray = new double[16];
        transformToLookVector.toArray(matrixArray, 0, false);
        gl.glLoadMatrixd(matrixArray, 0);
        
        gl.glEnable(GL.GL_DEPTH_TEST);
        // Depth is tested but not written, so the line is hidden behind geometry already drawn yet
        // never hides anything drawn after it.
        gl.glDepthMask(false);
	}
	
	private void endDrawing(DrawContext dc)
	{
		GL2 gl = dc.getGL().getGL2();
		
		gl.glPopAttrib();
		// Popping attributes can restore another matrix mode, so the mode is set again to make
		// sure the pop reaches the matrix pushed in beginDrawing.
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	private void drawLine(DrawContext dc){

        GL2 gl = dc.getGL().getGL2();
        
        // glRotatef multiplies onto the current matrix, so the vertices are turned by Z first,
        // then Y, then X; reordering these calls changes the final direction.
        gl.glRotatef((float)this.rotateX, 1.0f, 0.0f, 0.0f);
        gl.glRotatef((float)this.rotateY, 0.0f, 1.0f, 0.0f);
        gl.glRotatef((float)this.rotateZ, 0.0f, 0.0f, 1.0f);

		gl.glEnable(GL.GL_LINE_SMOOTH);
		gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
        gl.glLineWidth(lineWidth);
        
		// A factor of zero or less turns stippling off, so the default line is solid; with factor
		// 1 the default pattern alternates 8 drawn and 8 skipped pixels.
		if(stippleFactor > 0)
		{
			gl.glEnable(GL2.GL_LINE_STIPPLE);
			gl.glLineStipple(stippleFactor, lineStipplePattern);
		}
		else
		{
			gl.glDisable(GL2.GL_LINE_STIPPLE);
		}
		
        gl.glBegin(GL.GL_LINES);
        
        
        {
        	// Channel values 0–255 are cast to byte, so 255 becomes -1, which glColor3ub reads as
        	// unsigned and draws at full intensity.
        	gl.glColor3ub((byte) lineColor.getRed(), (byte) lineColor.getGreen(), (byte) lineColor.getBlue());
        	gl.glVertex3d(0,0, 0);
        	// The segment starts at the anchor and runs length meters along the rotated x-axis,
        	// 1000 by default.
        	gl.glVertex3d(length,0, 0);
        }

        gl.glEnd();
	
	}

	public void render(DrawContext dc)
	{
		beginDrawing(dc);
		// finally makes sure the attribute and matrix stacks are popped even when drawing throws.
		try
		{
			drawLine(dc);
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

	public short getLineStipplePattern() {
		return lineStipplePattern;
	}

	public void setLineStipplePattern(short lineStipplePattern) {
		this.lineStipplePattern = lineStipplePattern;
	}

	public short getStippleFactor() {
		return stippleFactor;
	}

	public void setStippleFactor(short stippleFactor) {
		this.stippleFactor = stippleFactor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public double getRotateX() {
		return rotateX;
	}

	public void setRotateX(double rotateX) {
		this.rotateX = rotateX;
	}

	public double getRotateY() {
		return rotateY;
	}

	public void setRotateY(double rotateY) {
		this.rotateY = rotateY;
	}

	public double getRotateZ() {
		return rotateZ;
	}

	public void setRotateZ(double rotateZ) {
		this.rotateZ = rotateZ;
	}
	

}
