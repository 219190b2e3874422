package com.mividor.vearth.layer;

import gov.nasa.worldwind.exception.WWRuntimeException;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.util.Logging;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;
import com.jogamp.opengl.util.texture.TextureIO;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * LOGO 图层
 */
public class LogoLayer extends AbstractLayer {
	//十字丝和logo
	enum LayerType{
		/**
		 * 十字丝
		 */
		cross,
		/**
		 * logo
		 */
		logo,
		/**
		 * 其它图标
		 */
		icon
	}
	// constants //////////////////////////////////////////////////////////////////////////////

	/** Default logo image resource. */
	private String iconFilePath = "image/logo.png";
	/** Default scale of the logo relative to the viewport. */
	private double logoToViewportScale = 0.2;
	/** Default scale of the image. */
	private double iconScale = 0.5;
	// instance variables /////////////////////////////////////////////////////////////////////

	// The width and height of the image, taken from the loaded texture.
	private int iconWidth;
	private int iconHeight;
	/** Number of pixels offset from right edge of the viewport. */
	private int borderWidth = 20;
	/** Number of pixels offset from left edge of the viewport. */
	private int x;
	/** Number of pixels offset from bottom edge of the viewport. */
	private int y;
	/** Opacity of the image. */
	private double opacity = 0.8;
	/** Pending logo layer is default */
	private boolean isLogoLayer = true;
	/**
	 * LOGO类型
	 */
	private String type;
	// constructors ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs a LOGO layer using the default logo image.
	 *
	 */
	public LogoLayer() {
		this.setOpacity(0.8);
	}

	/**
	 * Constructs a LOGO layer using the specified image source.
	 *
	 * @param imgPath	图标路径
	 */
	public LogoLayer(String imgPath){
		this.setIconFilePath(imgPath);
		this.setOpacity(0.8);
	}
	/**
	 * 构造函数 - 自定义图标
	 * @param imgPath		图标路径
	 * @param opacity		透明度
	 * @param offsetX		X方向的偏移量
	 * @param offsetY		Y方向的偏移量
	 * @param border		图标离上右两个边的偏移量
	 * @param scale			图标的缩放比例
	 */
	public LogoLayer(String imgPath,double opacity,int offsetX,int offsetY,int border,double scale){
		this.x = offsetX;
		this.y = offsetY;
		// A null or empty path keeps the default image. A zero opacity, border or scale also keeps
		// the default, so zero cannot be set through this constructor.
		this.iconFilePath = (imgPath==null||"".equals(imgPath))?this.iconFilePath:imgPath;
		this.opacity = opacity==0?this.opacity:opacity;
		this.borderWidth = border ==0?this.borderWidth:border;
		this.iconScale = scale ==0?this.iconScale:scale;
		this.setOpacity(this.opacity);
		// Because this is not a logo layer, draw places the image at x,y instead of the
		// lower-right corner.
		this.isLogoLayer = false;//不是Logo图标
	}
	/**
	 * 构造函数 - 自定义LOGO
	 * @param imgPath		图标路径
	 * @param opacity		透明度
	 * @param border		图标离上右两个边的偏移量
	 * @param scale			图标的缩放比例
	 */
	public LogoLayer(String imgPath,double opacity,int border,double scale){
		// The defaulting is the same as above. x and y stay 0, so placement starts from the
		// lower-left origin.
		this.iconFilePath = (imgPath==null||"".equals(imgPath))?this.iconFilePath:imgPath;
		this.opacity = opacity==0?this.opacity:opacity;
		this.borderWidth = border ==0?this.borderWidth:border;
		this.iconScale = scale ==0?this.iconScale:scale;
		this.setOpacity(this.opacity);
		this.isLogoLayer = false;//不是Logo图标
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Returns the location of the image. The location is a resource name available on the
	 * class path, or a <code>String</code> filesystem path.
	 *
	 * @return the image location. May be null.
	 */
	public String getIconFilePath() {
		return this.iconFilePath;
	}

	/**
	 * Returns the image scale relative to the viewport.
	 *
	 * @return the image scale.
	 */
	public double getLogoToViewportScale() {
		return this.logoToViewportScale;
	}

	/**
	 * Specifies the logo image scale relative to the viewport.
	 *
	 * @param logoToViewportScale the image scale.
	 */
	public void setLogoToViewportScale(double logoToViewportScale) {
		this.logoToViewportScale = logoToViewportScale;
	}

	public void setIconFilePath(String iconFilePath) {
		this.iconFilePath = iconFilePath;
	}

	public double getIconScale() {
		return iconScale;
	}
	public void setIconScale(double scale) {
		this.iconScale = scale;
	}

	public int getBorderWidth() {
		return this.borderWidth;
	}
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
	protected void doRender(DrawContext dc) {
		// This only queues the image. It is drawn later, when the ordered renderable is rendered.
		dc.addOrderedRenderable(this.orderedImage);
	}

	private double getScaledIconWidth() {
		return this.iconWidth * this.iconScale;
	}
	private double getScaledIconHeight() {
		return this.iconHeight * this.iconScale;
	}

	private void initializeTexture(DrawContext dc) {
		// The texture cache is keyed by this layer, so the image is loaded and the parameters
		// below are set only once per cache.
		if (dc.getTextureCache().getTexture(this) != null)
			return; // already called once for this layer and this dc.

		InputStream is = null;
		try {
			// Look on the class path first, then on the file system.
			is = this.getClass().getResourceAsStream("/" + this.iconFilePath);
			if (is == null) {
				File f = new File(this.iconFilePath);
				if (f.exists()) {
					is = new FileInputStream(f);
				}
			}
			if (is == null) {
				return;
			}
			Texture t = TextureIO.newTexture(is, false, null);
			// The texture is bound here so that the texture parameters set below apply to it.
			t.bind(dc.getGL());

			// Until a texture loads, both sizes stay 0, and so do the scaled sizes.
			this.iconWidth = t.getWidth();
			this.iconHeight = t.getHeight();

			dc.getTextureCache().put(this, t);
		}
		catch (IOException e) {
			String message = Logging.getMessage("layers.IOExceptionDuringInitialization");
			Logging.logger().severe(message);
			throw new WWRuntimeException(message, e);
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}

		GL2 gl = dc.getGL().getGL2();
		// MODULATE multiplies the texture by the current color, which is how the alpha given to
		// glColor4d applies the opacity.
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

		// Use the maximum anisotropic filtering the device supports.
		int[] maxAnisotropy = new int[1];
		gl.glGetIntegerv(GL.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropy, 0);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropy[0]);
	}

	private void draw(DrawContext dc) {
		// Do not render the layer if logo is not set.
		if (this.iconFilePath == null) return;

		GL2 gl = dc.getGL().getGL2();
		boolean attribsPushed = false;
		boolean modelviewPushed = false;
		boolean projectionPushed = false;
		// The flags record which pushes have been made, so the finally block pops only those,
		// whether draw returns early or throws.
		try {
			gl.glPushAttrib(GL.GL_DEPTH_BUFFER_BIT // for depth test
					| GL.GL_COLOR_BUFFER_BIT // for blend; blend func
					| GL2.GL_ENABLE_BIT
					| GL2.GL_TEXTURE_BIT
					| GL2.GL_TRANSFORM_BIT
					| GL2.GL_VIEWPORT_BIT
					| GL2.GL_CURRENT_BIT); // current color
			attribsPushed = true;

			Texture texture = dc.getTextureCache().getTexture(this);
			if (texture == null) {
				this.initializeTexture(dc);
				texture = dc.getTextureCache().getTexture(this);
				// If loading still leaves no cached texture, nothing is drawn. The finally block
				// still pops the attributes.
				if (texture == null) {
					return;
				}
			}

			gl.glEnable(GL.GL_TEXTURE_2D);
			texture.bind(gl);
			gl.glColor4d(1d, 1d, 1d, this.getOpacity()); // diffuse color modulated by texture
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL.GL_DEPTH_TEST);

			double width = this.getScaledIconWidth();
			double height = this.getScaledIconHeight();

			Rectangle viewport = dc.getView().getViewport();

			gl.glMatrixMode(GL2.GL_PROJECTION);
			gl.glPushMatrix();
			projectionPushed = true;

			gl.glLoadIdentity();
			// The depth range of plus or minus 0.6 times the larger scaled side keeps the flat
			// quad inside the clip volume.
			double maxwh = (width > height) ? width : height;
			//左下角为原点
			gl.glOrtho(0.0d, viewport.width, 0.0d, viewport.height, -0.6 * maxwh, 0.6 * maxwh);

			// Scale to a width x height space identical to the viewport's.
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();
			modelviewPushed = true;

			gl.glLoadIdentity();

			// Scale the image only if its required to fit in the viewport.
			//取小的那个值，底图小于图标
			double scale = Math.min(1.0, this.logoToViewportScale * viewport.getWidth() / this.getScaledIconWidth());
			//根据类型显示位置
			if(LayerType.cross.toString().equals(type)){
				double width1 = this.getScaledIconWidth();
				double height1 = this.getScaledIconHeight();
				//居中显示
				x = (int)Math.rint((viewport.getWidth()-width1*2)/2);
				y = (int)Math.rint((viewport.getHeight()-height1*2)/2);
			}
			//Logo图标使用默认位置,其它图标使用x,y
			Vec4 logoDest = isLogoLayer?new Vec4(viewport.getWidth() - 1.5 * width * scale - this.borderWidth - 10,this.borderWidth + 20,0):new Vec4(x,y,0);
			// These act on the vertices in reverse order. The unit quad is stretched to width x
			// height, shifted by half its size, scaled by scale, then moved to logoDest.
			gl.glTranslated(logoDest.x, logoDest.y, logoDest.z);
			gl.glScaled(scale, scale, 1d);
			gl.glTranslated(width / 2.0, height / 2.0, 0.0);

			// Use the image's texture coordinates as is, but scale by the image size.
			TextureCoords texCoords = texture.getImageTexCoords();

			// Scale to the unit square, then scale to the desired width and height.
			gl.glScaled(width, height, 1d);
			dc.drawUnitQuad(texCoords);
		}
		finally {
			// Each pop first selects its matrix mode. popAttrib runs last and restores the matrix
			// mode saved by GL_TRANSFORM_BIT.
			if (projectionPushed) {
				gl.glMatrixMode(GL2.GL_PROJECTION);
				gl.glPopMatrix();
			}
			if (modelviewPushed) {
				gl.glMatrixMode(GL2.GL_MODELVIEW);
				gl.glPopMatrix();
			}
			if (attribsPushed) gl.glPopAttrib();
		}
	}

	private class OrderedIcon implements OrderedRenderable {
		public double getDistanceFromEye() {
			return 0;
		}

		/**
		 * This is empty, so the image never takes part in picking.
		 */
		public void pick(DrawContext dc, Point pickPoint) {
		}

		public void render(DrawContext dc) {
			LogoLayer.this.draw(dc);
		}
	}

	private OrderedIcon orderedImage = new OrderedIcon();

}
