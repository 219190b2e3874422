/*
 * Loads an image from an http URL or a local file, wraps it as a SurfaceImageEx spread over four
 * lat/lon corners, and shows it on a RenderableLayer of the WorldWindow. buildSurfaceImage drives
 * the flow: it removes the previous image, loads the new one (falling back to a not-found
 * picture), creates the surface image and its editor, pushes the stored default properties into
 * it, adds it to the layer, writes the corner coordinates to an optional text component, and
 * redraws. Each setter stores its value in a field and also forwards it to the current image when
 * there is one, so values set before a build take effect at build time. At most one image is held
 * at a time.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.render.SurfaceImageEx;
import com.mividor.vearth.util.MathUtil;
import com.mividor.vearth.util.SurfaceImageEditor;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.text.JTextComponent;

/**
 * 类SurfaceImageBuilder.java的实现描述：地表图片创建
 */
public class SurfaceImageBuilder {
    
    /**
     * A relative path, so new File resolves it against the process working directory, not the
     * classpath.
     */
    private static final String           NOTFOUND_IMGPATH = "images/notfound.jpg";
    
    private final WorldWindow             EWD;                                     // 地球
    /**
     * Either the caller's layer or a new one; the constructor adds it to the window's model if it
     * is absent, so later adds and removes act on a layer in the model.
     */
    private final RenderableLayer         LAYER;                                   // 图片所在层
    
    /**
     * Non-null from a build until the next clear; editor is set and cleared together with it,
     * which clear relies on when it calls editor.setArmed.
     */
    private SurfaceImageEx                surfaceImage     = null;                 // 当前地表图片
    /**
     * Overwritten by each load, including the fallback load, so it holds the last image read or
     * null.
     */
    private BufferedImage                 img              = null;                 // 图片
    private SurfaceImageEditor            editor           = null;                 // 地表图片编辑器
    
    // 以下是默认属性
    private String                        imageName        = "";
    private double                        opacity          = 0.5;
    private double                        minVisibleDist   = 0;
    private double                        maxVisibleDist   = 2000000;
    private double                        locPitch         = 0;
    private double                        locHeading       = 0;
    private double                        locAlt           = 20000;
    
    // UI组件，用于输出/显示创建的图片坐标
    protected JTextComponent              posOutputCom     = null;
    
    public SurfaceImageBuilder(WorldWindow earthWindow, RenderableLayer layer) {
        this.EWD = earthWindow;
        this.LAYER = (layer == null) ? new RenderableLayer() : layer;
        
        // 图层不在地球中时加入
        if (!EWD.getModel().getLayers().contains(LAYER)) {
            // Only a layer that this builder adds is renamed; a layer already in the model keeps
            // its name.
            LAYER.setName("Temp Surface Images");
            EWD.getModel().getLayers().add(LAYER);
        }
    }
    
    /** 根据地址加载图片 */
    private BufferedImage loadImgFile(String imgPath) {
        // 加载图片路径
        try {
            // Any path starting with http, https included, is read as a URL and anything else as a
            // file; a null path throws here and the catch turns that into the fallback image.
            if (imgPath.startsWith("http")) {
                img = ImageIO.read(new URL(imgPath));
            }
            else {
                img = ImageIO.read(new File(imgPath));
            }
        }
        catch (Exception e) {
            // Any failure, such as a missing file or a network error, falls back; the result is
            // still null if the fallback also fails.
            img = loadNotFoundImgFile();
        }
        return img;
    }
    
    /**
     * 当给定地址的图片不能读取时，则加载默认图片.
     * 
     * @return 默认图片，读取失败时为null
     */
    private BufferedImage loadNotFoundImgFile() {
        // 默认路径
        try {
            img = ImageIO.read(new File(NOTFOUND_IMGPATH));
        }
        catch (IOException e) {
            e.printStackTrace();
            // Returns null instead of throwing, so buildSurfaceImage goes on with a null image.
            return null;
        }
        return img;
    }
    
    /** 创建地表图片 */
    private SurfaceImageEx createSurfaceImage(BufferedImage surImage, WorldWindow earthWindow, List<LatLon> corners) {
        // #01 构建图片显示坐标（参考位置、图片朝向角、图片缩放因子）
        if (corners == null || corners.size() != 4) {
            // Any list without exactly four corners is discarded, e.g. a three-point list, and a
            // square is placed in the current viewport from the helper's new-shape position,
            // heading and viewport scale factor.
            corners = MathUtil.createSquareInViewport(earthWindow, MathUtil.getNewShapePosition(earthWindow),
                    MathUtil.getNewShapeHeading(earthWindow, false), MathUtil.getViewportScaleFactor(earthWindow));
        }
        
        // #02 创建地表图片
        return new SurfaceImageEx(surImage, corners);
    }
    
    /** 创建地表图片 */
    public void buildSurfaceImage(String imgPath, String imgName, List<LatLon> corners) {
        // #01 清除原有图层
        clear();
        
        // #02 创建地表图片
        surfaceImage = createSurfaceImage(loadImgFile(imgPath), EWD, corners);
        // A new editor is made for each image and is dropped by clear together with it.
        editor = new SurfaceImageEditor(EWD, surfaceImage);
        
        // #03 设置图片信息
        if (getPosOutputCom() != null) {
            
        }
        
        // #04 设置通用属性
        setName(imgName != null ? imgName : imageName);
        // surfaceImage is now non-null, so going through the setters forwards every stored default
        // to the new image; a null imgName keeps the previous name.
        setOpacity(opacity);
        setLocPitch(locPitch);
        setLocHeading(locHeading);
        setLocAlt(locAlt);
        setMaxVisibleDist(maxVisibleDist);
        setMinVisibleDist(minVisibleDist);
        
        // #05 刷新地图窗口
        LAYER.addRenderable(surfaceImage);
        // Runs after the image exists, and returns early if no output component has been set.
        buildImagePosInfo();
        EWD.redraw();
    }
    
    /** 构建图片坐标信息 */
    protected void buildImagePosInfo() {
        // 参数校验
        if (getPosOutputCom() == null) {
            return;
        }
        
        if (surfaceImage == null) {
            return;
        }
        
        // #01 从surfaceImage中提取图片坐标信息
        StringBuilder imgPosInfo = new StringBuilder();
        for (LatLon coord : surfaceImage.getCorners()) {
            // Each corner becomes one "lat,lon" line in degrees, width 7 with 4 decimals, e.g.
            // latitude 5.5 prints as " 5.5000"; the final newline is cut off before display.
            imgPosInfo.append(String.format("%7.4f", coord.getLatitude().getDegrees())).append(",").append(String.format("%7.4f", coord.getLongitude().getDegrees()))
                    .append("\n");
        }
        
        // #02 显示
        getPosOutputCom().setText(imgPosInfo.substring(0, imgPosInfo.lastIndexOf("\n")));
    }
    
    /**
     * 手动清除渲染层中的图片.
     */
    public void clear() {
        // Has no effect when no image is held, so it can be called before any build or twice in a
        // row.
        if (surfaceImage != null) {
            editor.setArmed(false);
            LAYER.removeRenderable(surfaceImage);
            surfaceImage = null;
            editor = null;
            EWD.redraw();
        }
    }
    
    /** get set */
    public String getName() {
        return imageName;
    }
    
    public void setName(String imgName) {
        // The name is kept for later builds as well as applied to the current image; the setters
        // below follow the same pattern.
        this.imageName = imgName;
        if (surfaceImage != null) {
            surfaceImage.setName(imgName);
        }
    }
    
    public JTextComponent getPosOutputCom() {
        return posOutputCom;
    }
    
    public void setPosOutputCom(JTextComponent posInfoCom) {
        this.posOutputCom = posInfoCom;
    }
    
    public double getOpacity() {
        return opacity;
    }
    
    public void setOpacity(double opacity) {
        this.opacity = opacity;
        if (surfaceImage != null) surfaceImage.setOpacity(this.opacity);
    }
    
    public double getMinVisibleDist() {
        return minVisibleDist;
    }
    
    public void setMinVisibleDist(double minVisibleDist) {
        this.minVisibleDist = minVisibleDist;
        if (surfaceImage != null) surfaceImage.setMinVisibleDist(this.minVisibleDist);
    }
    
    public double getMaxVisibleDist() {
        return maxVisibleDist;
    }
    
    public void setMaxVisibleDist(double maxVisibleDist) {
        this.maxVisibleDist = maxVisibleDist;
        if (surfaceImage != null) surfaceImage.setMaxVisibleDist(this.maxVisibleDist);
    }
    
    public double getLocPitch() {
        return locPitch;
    }
    
    public void setLocPitch(double locPitch) {
        this.locPitch = locPitch;
        if (surfaceImage != null) surfaceImage.setLocPitch(this.locPitch);
    }
    
    public double getLocHeading() {
        return locHeading;
    }
    
    public void setLocHeading(double locHeading) {
        this.locHeading = locHeading;
        if (surfaceImage != null) surfaceImage.setLocHeading(this.locHeading);
    }
    
    public double getLocAlt() {
        return locAlt;
    }
    
    public void setLocAlt(double locAlt) {
        this.locAlt = locAlt;
        if (surfaceImage != null) surfaceImage.setLocAlt(this.locAlt);
    }
    
}
