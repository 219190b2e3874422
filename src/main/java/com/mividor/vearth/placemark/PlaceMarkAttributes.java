/*
 * A mutable holder for how a placemark is drawn: its image source or list of image sources, scale,
 * heading, pitch, offsets, tint, line and outline materials, label font, offset, material and
 * scale, background, and the shape used in place of an image. The copy constructor and copy() move
 * most settings across through the setters, sharing the same Offset, Font, Material and Insets
 * objects rather than cloning them. The DEFAULT_ constants are not assigned to any field here, so
 * scale, offsets, label font and label material start as null until a caller sets them.
 */
package com.mividor.vearth.placemark;

import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.util.WWUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.List;

public class PlaceMarkAttributes {
	
	/**
	 * 图片地址
	 */
	private String imageAddress;
	
	/**
	 * 图片地址列表
	 */
	private List<String> imagesAddressList;
	
	/**
	 * Defaults to 0 and, like imagesAddressList and unresolved, is not carried over by copy().
	 */
	private int imgCountIndex;
	
	/**
	 * 缩放
	 */
	private Double scale;
	
	/**
	 * 航向角
	 */
	private Double heading;
	
	/**
	 * 参照
	 */
	private String headingReference;
	
	/**
	 * 倾角
	 */
	private Double pitch;
	
	/**
	 * 图像偏移量
	 */
	private Offset imageOffset;
	
	/**
	 * 图片着色
	 */
	private Color imageColor;
	
	/**
	 * 线型宽度
	 */
	private Double lineWidth;
	
	/**
	 * 材质
	 */
	private Material lineMaterial;
	
	/**
	 * Copied as-is by copy(); this class never reads or changes the value itself.
	 */
	private int antiAliasHint = 4353;
	
	/**
	 * 字体
	 */
	private Font labelFont;
	
	/**
	 * 标签偏移量
	 */
	private Offset labelOffset;
	
	/**
	 * 标签材质
	 */
	private Material labelMaterial;
	
	/**
	 * 标签缩放
	 */
	private Double labelScale;
	
	/**
	 * Off by default; copy() carries the flag across.
	 */
	private boolean useShapeAsDefaultImage = false;
	
	/**
	 * 不可分辨
	 */
	private boolean unresolved;
	
	/**
	 * Read from the World Wind configuration under the same key the library's own point placemark
	 * attributes use, falling back to the bundled yellow pushpin when the key is absent.
	 */
	public static final String DEFAULT_IMAGE_PATH = Configuration.getStringValue(
			"gov.nasa.worldwind.render.PointPlacemarkAttributes.DefaultImagePath", "images/pushpins/plain-yellow.png");

    /**
     * Default image offset, in pixels.
     */
    public static final Offset DEFAULT_IMAGE_OFFSET = new Offset(19d, 8d, "gov.nasa.worldwind.avkey.Pixels",
            "gov.nasa.worldwind.avkey.Pixels");

    /**
     * Boxed Double, like the scale field, whose value stays null until setScale is called.
     */
    public static final Double DEFAULT_IMAGE_SCALE = 0.6d;

    public static final Double DEFAULT_LABEL_SCALE = 1.0d;

    /**
     * Default image color, which specifies <code>java.awt.Color.WHITE</code>.
     */
    public static final Color DEFAULT_IMAGE_COLOR = Color.WHITE;

    /**
     * Given as fractions, so with a 100 by 40 pixel image the label would be offset about 90 by 24
     * pixels.
     */
    public static final Offset DEFAULT_LABEL_OFFSET = new Offset(0.9d, 0.6d, "gov.nasa.worldwind.avkey.Fraction",
            "gov.nasa.worldwind.avkey.Fraction");

    /**
     * Font.decode reads the configured value as family-style-size, so the fallback gives a bold
     * Dialog font at 14 points.
     */
    public static final Font DEFAULT_LABEL_FONT = Font.decode(Configuration.getStringValue(
    		"gov.nasa.worldwind.render.PointPlacemarkAttributes.DefaultLabelFont", "DIALOG-BOLD-14"));

    public static final Color DEFAULT_LABEL_COLOR = Color.WHITE;

    /**
     * Default line color, which specifies <code>java.awt.Color.WHITE</code>.
     */
    public static final Color DEFAULT_LINE_COLOR = Color.WHITE;
    
    /**
     * Background colors of the mark.
     */
    private Material bgMaterial;

    // Outline of the shape
    private float outlineWidth = 1.0f;
    /**
     * Because this starts as Material.BLUE, getOutLineColor returns blue rather than null until
     * another material or null is set.
     */
    private Material outlineMaterial = Material.BLUE;

    // Background opacity of the shape
    private double bgOpacity = 0.5d;
    // Spacing of the mark text.
    private Insets lableInsets = new Insets(0, 0, 0, 0);
    
    
    /**
     * The lineWidth of the outline of the mark shape.
     */
    private float shapeOutLineWidth = 1f;
    /**
     * The color of the outline of the mark shape.
     */
    private Color shapeOutlineColor = Color.YELLOW;
    /**
     * The fill color of the mark shape.
     */
    private Color shapeColor = Color.red;
    
    /**
     * A plain string whose accepted values this class does not check.
     */
    private String markShape = "circle";
    
    /**
     * Leaves every field at its declared initial value; nothing here reads the DEFAULT_ constants.
     */
    public PlaceMarkAttributes()
    {
    }

    /**
     * Delegates to copy(), so passing null yields the same state as the no-argument constructor.
     */
    public PlaceMarkAttributes(PlaceMarkAttributes attributes)
    {
        copy(attributes);
    }

    /**
     * Overwrites this object's settings with those of the argument; a null argument returns at
     * once and leaves everything unchanged.
     */
    public void copy(PlaceMarkAttributes attributes)
    {
        if (attributes == null)
            return;

        // Each setter stores the reference it is given, so both objects then share the same
        // mutable Insets and any other mutable values passed this way.
        this.setImageAddress(attributes.getImageAddress());
        this.setScale(attributes.getScale());
        this.setHeading(attributes.getHeading());
        this.setHeadingReference(attributes.getHeadingReference());
        this.setPitch(attributes.getPitch());
        this.setImageOffset(attributes.getImageOffset());
        this.setImageColor(attributes.getImageColor());
        this.setLineWidth(attributes.getLineWidth());
        this.setLineMaterial(attributes.getLineMaterial());
        this.setAntiAliasHint(attributes.getAntiAliasHint());
        this.setLabelFont(attributes.getLabelFont());
        this.setLabelOffset(attributes.getLabelOffset());
        this.setLabelMaterial(attributes.getLabelMaterial());
        this.setLabelScale(attributes.getLabelScale());
        this.setUseShapeAsDefaultImage(attributes.isUseShapeAsDefaultImage());
        this.setBgMaterial(attributes.getBgMaterial());
        this.setBgOpacity(attributes.getBgOpacity());
        this.setOutlineMaterial(attributes.getOutlineMaterial());
        this.setOutlineWidth(attributes.getOutlineWidth());
        // Insets is mutable, so changing its fields through either object after a copy affects
        // both.
        this.setLableInsets(attributes.getLableInsets());
        this.setMarkShape(attributes.getMarkShape());
        this.setShapeColor(attributes.getShapeColor());
		this.setShapeOutlineColor(attributes.getShapeOutlineColor());
		this.setShapeOutLineWidth(attributes.getShapeOutLineWidth());
    }

    /**
     * WWUtil.decodeColorABGR reads the hex string in alpha, blue, green, red order, as KML writes
     * colors; "ff0000ff" therefore becomes opaque red, which is wrapped in a new Material.
     */
    public void setLineColor(String lineColor)
    {
        this.setLineMaterial(new Material(WWUtil.decodeColorABGR(lineColor)));
    }
    

    /**
     * Derives the color from the material's diffuse component and yields null when no material is
     * set.
     */
    public Color getLabelColor(){
    	return this.labelMaterial==null?null:this.labelMaterial.getDiffuse();
    }
    public Color getLineColor(){
    	return this.lineMaterial==null?null:this.lineMaterial.getDiffuse();
    }
    public Color getBgColor(){
    	return this.bgMaterial==null?null:this.bgMaterial.getDiffuse();
    }
    
    /**
     * Returns blue until the outline material is changed, because of the initial Material.BLUE.
     */
    public Color getOutLineColor(){
    	return this.outlineMaterial==null?null:this.outlineMaterial.getDiffuse();
    }

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	public Double getScale() {
		return scale;
	}

	public void setScale(Double scale) {
		this.scale = scale;
	}

	public Double getHeading() {
		return heading;
	}

	public void setHeading(Double heading) {
		this.heading = heading;
	}

	public String getHeadingReference() {
		return headingReference;
	}

	public void setHeadingReference(String headingReference) {
		this.headingReference = headingReference;
	}

	public Double getPitch() {
		return pitch;
	}

	public void setPitch(Double pitch) {
		this.pitch = pitch;
	}

	public Offset getImageOffset() {
		return imageOffset;
	}

	public void setImageOffset(Offset imageOffset) {
		this.imageOffset = imageOffset;
	}

	public Color getImageColor() {
		return imageColor;
	}

	public void setImageColor(Color imageColor) {
		this.imageColor = imageColor;
	}

	public Double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(Double lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Material getLineMaterial() {
		return lineMaterial;
	}

	public void setLineMaterial(Material lineMaterial) {
		this.lineMaterial = lineMaterial;
	}

	public int getAntiAliasHint() {
		return antiAliasHint;
	}

	public void setAntiAliasHint(int antiAliasHint) {
		this.antiAliasHint = antiAliasHint;
	}

	public Font getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

	public Offset getLabelOffset() {
		return labelOffset;
	}

	public void setLabelOffset(Offset labelOffset) {
		this.labelOffset = labelOffset;
	}

	public Material getLabelMaterial() {
		return labelMaterial;
	}

	public void setLabelMaterial(Material labelMaterial) {
		this.labelMaterial = labelMaterial;
	}

	public Double getLabelScale() {
		return labelScale;
	}

	public void setLabelScale(Double labelScale) {
		this.labelScale = labelScale;
	}

	public boolean isUseShapeAsDefaultImage() {
		return useShapeAsDefaultImage;
	}

	public void setUseShapeAsDefaultImage(boolean useShapeAsDefaultImage) {
		this.useShapeAsDefaultImage = useShapeAsDefaultImage;
	}

	/**
	 * Not included in copy(), so a copied object keeps its own value.
	 */
	public boolean isUnresolved() {
		return unresolved;
	}

	public void setUnresolved(boolean unresolved) {
		this.unresolved = unresolved;
	}

	public Material getBgMaterial() {
		return bgMaterial;
	}

	public void setBgMaterial(Material bgMaterial) {
		this.bgMaterial = bgMaterial;
	}

	public float getOutlineWidth() {
		return outlineWidth;
	}

	public void setOutlineWidth(float outlineWidth) {
		this.outlineWidth = outlineWidth;
	}

	public Material getOutlineMaterial() {
		return outlineMaterial;
	}

	public void setOutlineMaterial(Material outlineMaterial) {
		this.outlineMaterial = outlineMaterial;
	}

	public double getBgOpacity() {
		return bgOpacity;
	}

	public void setBgOpacity(double bgOpacity) {
		this.bgOpacity = bgOpacity;
	}

	public Insets getLableInsets() {
		return lableInsets;
	}

	public void setLableInsets(Insets lableInsets) {
		this.lableInsets = lableInsets;
	}

	public float getShapeOutLineWidth() {
		return shapeOutLineWidth;
	}

	public void setShapeOutLineWidth(float shapeOutlineWidth) {
		this.shapeOutLineWidth = shapeOutlineWidth;
	}

	public Color getShapeOutlineColor() {
		return shapeOutlineColor;
	}

	public void setShapeOutlineColor(Color shapeOutlineColor) {
		this.shapeOutlineColor = shapeOutlineColor;
	}

	public Color getShapeColor() {
		return shapeColor;
	}

	public void setShapeColor(Color shapeColor) {
		this.shapeColor = shapeColor;
	}

	public String getMarkShape() {
		return markShape;
	}

	public void setMarkShape(String markShape) {
		this.markShape = markShape;
	}

	/**
	 * Not included in copy(); a copy keeps its own index, 0 unless set.
	 */
	public int getImgCountIndex() {
		return imgCountIndex;
	}

	public void setImgCountIndex(int imgCountIndex) {
		this.imgCountIndex = imgCountIndex;
	}

	/**
	 * Returns the stored list itself, so callers that modify it also change this object's state.
	 */
	public List<String> getImagesAddressList() {
		return imagesAddressList;
	}

	public void setImagesAddressList(List<String> imagesAddressList) {
		this.imagesAddressList = imagesAddressList;
	}
}
