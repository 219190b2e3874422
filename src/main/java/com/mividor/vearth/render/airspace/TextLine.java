/*
 * Draws a text label standing at a geographic position, sized in meters, with a bar on each side
 * that ends in a short cross bar. preRender must run before render: it measures the text once with
 * the font's text renderer and derives scale, the meters per text unit that both drawing steps
 * need. render first calls beginDrawing to save GL state and load the surface frame at the
 * position. drawText then rotates and scales the modelview and draws the outlined or shadowed
 * text, and drawLine draws the bars in that same transformed space. endDrawing restores the saved
 * state.
 */
package com.mividor.vearth.render.airspace;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.render.PreRenderable;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.OGLTextRenderer;
import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * 
	 * <b>class description: </b>
	 * <p>
	 * 标绘经常用到的文字标记实现
	 * </p>
 */
public class TextLine implements Renderable, PreRenderable{

	/**
	 * Text bounds in text-renderer units; drawText and drawLine read them without a null check, so
	 * preRender or setTextBounds must fill them first.
	 */
	private Rectangle2D textBounds;
	
	private String id;
	private CharSequence text;
	private Position location;
	private Font font = DEFAULT_FONT;
	private Color color = DEFAULT_COLOR;

	private Color bgColor = null;
	
	//文字所在位置偏移量参数：
	private Offset offset = DEFAULT_OFFSET;

	//效果
	private String effectType = EFFECT_OUTLINE;
	//缺省绘制垂直方向的标绘
	private float rotateX = 90f;
	private float rotateY = 0f;
	private float rotateZ = 0f;
	
	//绘制整体线段长度
	private double allLength = DEFAULT_TEXT_SIZE_IN_METERS;
	//真实文字在所有标绘中的宽度（单位：米）
	private double textSizeInMeters = DEFAULT_TEXT_SIZE_IN_METERS;
	
	//线的样式
	private short lineStipplePattern = (short) 0x00FF; // %0000000011111111
	//虚线重复因子，为0时不启用虚线
	private short stippleFactor = 1;
	//线宽度
	private float lineWidth = 2.0f;
	//线颜色
	private Color lineColor = Color.WHITE;
	
	/**
	 * Meters per text unit, textSizeInMeters over the text width; 1000 m over text 200 units wide
	 * gives 5.
	 */
	private double scale;
	
	public static final double DEFAULT_TEXT_SIZE_IN_METERS = 1000d;
	public static final String EFFECT_SHADOW = "Shadow";
	public static final String EFFECT_OUTLINE = "Outline";
	
    public static final Font DEFAULT_FONT = Font.decode("Arial-BOLD-24");
    public static final Color DEFAULT_COLOR = Color.WHITE;
	//文字点位置偏向
    private static final double OFFSET_VALUE = -0.5d;
    private static final double OFFSET_VALUE1 = -0.4d;
	/**
	 * With fraction units the offset is -0.5 of the text width and -0.4 of its height, so text 200
	 * wide and 30 high starts at (-100, -12), roughly centered on the anchor.
	 */
	public static final Offset DEFAULT_OFFSET = new Offset(OFFSET_VALUE,OFFSET_VALUE1,
            "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction");
	
	/**
	 * 直线连接的文字效果，中间为全内容，两端为加横杆标志效果
	 * @param text 需要显示的字符串（显示在中间）
	 * @param pos 标绘所在位置
	 * @param font 字体
	 * @param color 颜色
	 * @param fontDispSize 文字的真实大小（单位：米）
	 * @param lineDispSize 线带上文字在整个地球中所占的大小（包含两边直线，单位：米）
	 */
	public TextLine(String text, Position pos, Font font, Color color, double fontDispSize, double lineDispSize)
	{
		//按设定参数进行初始化：
		setText(text);
		setPosition(pos);
		setFont(font);
		setColor(color);
		// setTextSize recomputes scale only once bounds exist; before the first preRender,
		// preRender itself sets scale.
		setTextSize(fontDispSize);
		
		this.allLength = lineDispSize;
	}

	public void render(DrawContext dc)
	{
		beginDrawing(dc);
		try
		{
			drawText(dc);
			// drawLine runs after drawText so it inherits the rotation and scale drawText applied
			// to the modelview.
			drawLine(dc);
		}
		finally
		{
			endDrawing(dc);
		}
	}

	private void drawLine(DrawContext dc){
		GL2 gl = dc.getGL().getGL2();


		gl.glEnable(GL.GL_LINE_SMOOTH);
		gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
        gl.glLineWidth(lineWidth);
        
		// The default factor is 1, so the bars are dashed unless the factor is set to zero.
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
        	gl.glColor3ub((byte) lineColor.getRed(), (byte) lineColor.getGreen(), (byte) lineColor.getBlue());

        	// Lengths in meters are divided by scale because the modelview is scaled; allLength
        	// 3000 with scale 5 gives 300 units, drawn as 1500 m.
        	double length = this.allLength / 2 / scale;
        	//两端线段长度，文字两侧留出间隔
        	double gapLength = Math.abs((this.allLength - this.textSizeInMeters - 4) / 2) / scale;
        	// The cross bars span the text height in text units, so they grow with the font size,
        	// not with allLength.
        	double height = this.textBounds.getHeight() / 2;
        	//线
        	gl.glVertex3d(-1.0 * length,0, 0);
        	gl.glVertex3d(-1.0 * length + gapLength,0, 0);
        	
        	gl.glVertex3d(length - gapLength,0, 0);
        	gl.glVertex3d(length,0, 0);
        	//横杆
        	gl.glVertex3d(-1.0 * length, -1.0 * height, 0);
        	gl.glVertex3d(-1.0 * length, height, 0);
        	
        	gl.glVertex3d(length, -1.0 * height, 0);
        	gl.glVertex3d(length, height, 0);
        }

        gl.glEnd();
	}
	
	private void drawText(DrawContext dc)
	{
		GL2 gl = dc.getGL().getGL2();

		//依次绕X、Y、Z轴旋转
		gl.glRotatef(this.rotateX, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(this.rotateY, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(this.rotateZ, 0.0f, 0.0f, 1.0f);
		
		//缩放
		gl.glScaled(scale,scale,1.0);
        
		TextRenderer textRenderer = getTextRenderer(dc);
		// The offset depends only on the measured bounds and is truncated to whole text units.
		Point2D offset = getOffset().computeOffset(textBounds.getWidth(), textBounds.getHeight(), null, null);
		int x = (int) offset.getX();
		int y = (int) offset.getY();
		try
		{
			textRenderer.begin3DRendering();

			Color overrideColor = determineBackgroundColor(this.color);
			CharSequence text = getText();
			textRenderer.setColor(overrideColor);
			// Shadow draws one copy shifted by (+1, -1); outline draws four copies shifted one
			// unit up, right, down and left; any other value, or null, draws none. The main color
			// is drawn last so it sits on top.
			if(EFFECT_SHADOW.equalsIgnoreCase(this.effectType)){
				textRenderer.draw(text, x + 1, y - 1);
			}else if(EFFECT_OUTLINE.equalsIgnoreCase(this.effectType)){
				// Draw four copies of the text in the overrideColor around the text to create the effect of an outline.
				textRenderer.draw(text, x, y + 1);
				textRenderer.draw(text, x + 1, y);
				textRenderer.draw(text, x, y - 1);
				textRenderer.draw(text, x - 1, y);
			}
			
			
			textRenderer.setColor(this.getColor());
			textRenderer.draw(text, x , y);
		}
		finally
		{
			textRenderer.end3DRendering();
		}
	}
	
    private Color determineBackgroundColor(Color color){
    	
    	Color bgColor = getBackgroundColor();
    	if(bgColor != null){
    		return bgColor;
    	}
        return computeBackgroundColor(color);
    }
    private Color computeBackgroundColor(Color color)
    {
    	float [] hsb = new float [4];
    	
    	Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
    	// hsb[2] is brightness: text brighter than 0.5 gets a 70% opaque black surround and darker
    	// text a white one, so the default white text gets black.
    	if(hsb[2] > 0.5){
        	return new Color(0, 0, 0, 0.7f);
    	}else{
        	return new Color(1, 1, 1, 0.7f);
    	}
    }
    
	private void endDrawing(DrawContext dc)
	{
		GL2 gl = dc.getGL().getGL2();
		
		// The mode is set again after popping attributes so the pop reaches the modelview matrix
		// pushed in beginDrawing.
		gl.glPopAttrib();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
	}
	
	private void beginDrawing(DrawContext dc)
	{
		GL2 gl = dc.getGL().getGL2();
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

		// The surface orientation at location, combined with the view's modelview, puts the text
		// origin on the position.
		Matrix matrix = dc.getGlobe().computeSurfaceOrientationAtPosition(this.location);

    	Matrix transformToLookVector= dc.getView().getModelviewMatrix().multiply(matrix);
       	
       	double[] matrixArray = new double[16];
        transformToLookVector.toArray(matrixArray, 0, false);
        gl.glLoadMatrixd(matrixArray, 0);
        
        gl.glEnable(GL.GL_DEPTH_TEST);
        // Depth is tested but not written, so the label is hidden behind existing geometry but
        // never hides later geometry.
        gl.glDepthMask(false);
	}

    public void preRender(DrawContext dc)
    {
        // Bounds and scale are computed only while textBounds is null; setTextBounds(null) makes
        // the next call measure again.
        if (this.textBounds == null){
            updateTextBounds(dc);
            scale = this.textSizeInMeters / this.textBounds.getWidth();
        }
    }
    
    private void updateTextBounds(DrawContext dc)
    {
        TextRenderer tr = getTextRenderer(dc);
        this.textBounds = tr.getBounds(this.text);
    }
    
	private TextRenderer getTextRenderer(DrawContext dc)
	{
		// The renderer is looked up in the draw context's cache for the current font, so measuring
		// and drawing use the same metrics.
		return OGLTextRenderer.getOrCreateTextRenderer(dc.getTextRendererCache(), getFont(),
				true, false, false);
	}
	
	public Offset getOffset() {
		return offset;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Rectangle2D getTextBounds() {
		return textBounds;
	}

	public void setTextBounds(Rectangle2D textBounds) {
		this.textBounds = textBounds;
	}

	public CharSequence getText() {
		return this.text;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	public Position getPosition() {
		return location;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getBackgroundColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public void setPosition(Position position) {
		// beginDrawing builds the surface frame from location, so null is refused here with a
		// logged IllegalArgumentException.
		if (position == null) {
            String message = Logging.getMessage("nullValue.LatLonIsNull");
            Logging.logger().severe(message);
            throw new IllegalArgumentException(message);
        }
		this.location = position;
	}

	public double getRotateX() {
		return rotateX;
	}

	public void setRotateX(float rotateX) {
		this.rotateX = rotateX;
	}

	public double getRotateY() {
		return rotateY;
	}

	public void setRotateY(float rotateY) {
		this.rotateY = rotateY;
	}

	public double getRotateZ() {
		return rotateZ;
	}

	public void setRotateZ(float rotateZ) {
		this.rotateZ = rotateZ;
	}

	public double getTextSize() {
		return textSizeInMeters;
	}

	public void setTextSize(double textSize) {
		this.textSizeInMeters = textSize;
		if(this.textBounds != null){
			scale = this.textSizeInMeters / this.textBounds.getWidth();
		}
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getId(){
		return this.id;
	}

	public String getEffectType() {
		return effectType;
	}

	public void setEffectType(String effectType) {
		this.effectType = effectType;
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

}
