/*
 * Drives terrain-profile display: one shared TerrainProfileLayer graph, plus a TerrainLineBuilder
 * for drawing the profile line by mouse. The layer is fetched or created lazily by
 * getTerrainProfileLayer and is enabled by one of the start or draw methods. Its follow mode is
 * cursor, view, or fixed start and end points. shutdownTerrainProfile disarms the builder and
 * disables the layer, and startupTerrainProfile calls it first so that only one mode is active at
 * a time.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.figure.TerrainLineBuilder;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.TerrainProfileLayer;

import java.awt.Color;
import java.awt.Dimension;

public class TerrainOption {
    private EarthApplet earthApplet = null ;
    /**
     * Line-drawing helper, created on first need and reused. Arming it lets the user draw a
     * profile line.
     */
    protected TerrainLineBuilder terrainLineBuilder ;
    /**
     * Cached profile layer. It stays null until getTerrainProfileLayer finds or creates one.
     */
    protected TerrainProfileLayer terrainProfileLayer = null ;

    public TerrainOption(EarthApplet earthApplet) {
        this.earthApplet = earthApplet ;
    }

    /**
     * Looks up an existing layer named "Terrain profile graph" first. If the lookup throws or
     * returns null, a new layer with that name and default endpoints is built and inserted before
     * the compass. The result is cached.
     */
    private TerrainProfileLayer getTerrainProfileLayer(){
        if(terrainProfileLayer == null){
            try {
                // The cast also throws if a layer with this name is not a TerrainProfileLayer,
                // which leads into the creation path.
                terrainProfileLayer = (TerrainProfileLayer) earthApplet.getLayerOption().getLayerByName("Terrain profile graph") ;
            } catch (Exception e){
                terrainProfileLayer = new TerrainProfileLayer() ;
                terrainProfileLayer.setName("Terrain profile graph") ;
                terrainProfileLayer.setEventSource(earthApplet.getCommonOption().getEW());
                terrainProfileLayer.setStartLatLon(LatLon.fromDegrees(0, -10));
                terrainProfileLayer.setEndLatLon(LatLon.fromDegrees(0, 65));

                earthApplet.getLayerOption().insertBeforeCompass(terrainProfileLayer) ;
            }

            // Covers a lookup that returns null instead of throwing. It builds the same layer as
            // the catch block.
            if(terrainProfileLayer == null){
                terrainProfileLayer = new TerrainProfileLayer() ;
                terrainProfileLayer.setName("Terrain profile graph") ;
                terrainProfileLayer.setEventSource(earthApplet.getCommonOption().getEW());
                terrainProfileLayer.setStartLatLon(LatLon.fromDegrees(0, -10));
                terrainProfileLayer.setEndLatLon(LatLon.fromDegrees(0, 65));

                earthApplet.getLayerOption().insertBeforeCompass(terrainProfileLayer) ;
            }
        }
        return terrainProfileLayer ;
    }

    /**
     * 开启剖面分析功能。
     * @param method
     *        剖面分析方式："cursor"(跟随鼠标)，"draw"(绘制线段)，其他值(在地图中央，基于视图绘制剖面)
     * @param size
     *        剖面分析图显示的尺寸："Small"，"Medium"，"Large"
     * @param color
     *        剖面分析线条颜色，默认黄色
     */
    public void startupTerrainProfile(String method, String size, String color) {
        // Only size is checked. A null method throws at toLowerCase below.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{size}) ;

        // Clears any earlier mode first: disarms the builder and hides the graph.
        shutdownTerrainProfile() ;

        // In "draw" mode only the builder is armed and given color and size. The profile layer
        // itself stays disabled.
        if(method.toLowerCase().equals("draw")){
            if(terrainLineBuilder == null) {
                terrainLineBuilder = new TerrainLineBuilder(earthApplet);
            }
            terrainLineBuilder.setArmed(true);
            terrainLineBuilder.setColor(color);
            terrainLineBuilder.setGraphSize(size);
        } else {
            if(method.toLowerCase().equals("cursor")) {
                // Any method other than "draw" or "cursor" follows the view.
                getTerrainProfileLayer().setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowCursor");
            } else {
                getTerrainProfileLayer().setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowView");
            }

            Dimension dimension = null ;
            // Size matching is case-insensitive: Small is 250x100, Medium 450x140 and Large
            // 655x240 pixels.
            if (size.equalsIgnoreCase("Small")) {
                dimension = new Dimension(250, 100);
            } else if (size.equalsIgnoreCase("Medium")) {
                dimension = new Dimension(450, 140);
            } else if (size.equalsIgnoreCase("Large")) {
                dimension = new Dimension(655, 240);
            }
            getTerrainProfileLayer().setSize(dimension);

            // A factor of 1 sets the profile length for view and cursor modes.
            getTerrainProfileLayer().setProfileLengthFactor(1d);

            // Yellow is used when the color cannot be parsed.
            Color c = earthApplet.getCommonOption().parseColor(color, Color.YELLOW);
            getTerrainProfileLayer().setColor(c);

            getTerrainProfileLayer().setEnabled(true) ;
        }
        earthApplet.getEwd().redraw() ;
    }

    /**
     * 绘制剖面分析图。
     * @param size
     *        Small：小，Medium：中， Large：大
     * @param lat1
     *        起始点纬度，单位：度
     * @param lon1
     *        起始点经度，单位：度
     * @param lat2
     *        结束点纬度，单位：度
     * @param lon2
     *        结束点经度，单位：度
     * @param color
     */
    public void drawTerrainProfile(String size, double lat1, double lon1, double lat2, double lon2, String color) {
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{size, lat1, lon1, lat2, lon2}) ;

        // Fixes the profile to the given endpoints. These endpoints are not range-checked here,
        // unlike the int-mode overload.
        getTerrainProfileLayer().setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowNone");
        getTerrainProfileLayer().setStartLatLon(LatLon.fromDegrees(lat1, lon1));
        getTerrainProfileLayer().setEndLatLon(LatLon.fromDegrees(lat2, lon2));

        Dimension dimension = null ;
        if (size.equalsIgnoreCase("Small")) {
            dimension = new Dimension(250, 100);
        } else if (size.equalsIgnoreCase("Medium")) {
            dimension = new Dimension(450, 140);
        } else if (size.equalsIgnoreCase("Large")) {
            dimension = new Dimension(655, 240);
        }
        getTerrainProfileLayer().setSize(dimension);

        getTerrainProfileLayer().setProfileLengthFactor(1d);

        Color c = earthApplet.getCommonOption().parseColor(color, Color.YELLOW);
        getTerrainProfileLayer().setColor(c);

        getTerrainProfileLayer().setEnabled(true) ;
        earthApplet.getEwd().redraw() ;
    }

    /**
     * 用鼠标在地图上绘制剖面线（先结束当前的标绘）。
     */
    public void drawTerrainProfile() {
        // Ends any shape drawing in progress before arming, so the two do not compete for mouse
        // input. The builder keeps any color or size set earlier.
        earthApplet.getVectorGraphOption().endDrawShape();
        if(terrainLineBuilder == null) {
            terrainLineBuilder = new TerrainLineBuilder(earthApplet);
        }
        terrainLineBuilder.setArmed(true);
    }

    /**
     * 绘制剖面分析图。
     * @param followMode "cursor"(跟随鼠标)，其他值(跟随视图)
     * @param size Small：小，Medium：中， Large：大
     * @param lengthFactor 剖面长度系数(0~2)
     */
    public void drawTerrainProfile(String followMode, String size, double lengthFactor) {
        // Maps "cursor" to mode 1 and anything else to mode 0. The zero coordinates are ignored in
        // those modes.
        drawTerrainProfile(followMode.toLowerCase().equals("cursor") ? 1 : 0, size, lengthFactor, 0, 0, 0, 0);
    }

    /**
     * 按起止点绘制剖面分析图。
     */
    public void drawTerrainProfile(String size, double startLat, double startLon, double endLat, double endLon) {
        // Mode 2 with a factor of 0. The factor applies only in view and cursor modes, so it has
        // no effect with fixed endpoints.
        drawTerrainProfile(2, size, 0, startLat, startLon, endLat, endLon);
    }

    /**
     * 绘制剖面分析图。
     * @param followMode 0：跟随视图，1：跟随鼠标，2：固定起止点(起止点不合法时跟随视图)
     * @param size Small：小，Medium：中， Large：大
     * @param lengthFactor 剖面长度系数，超出0~2时取1
     */
    public void drawTerrainProfile(int followMode, String size, double lengthFactor, double startLat,
            double startLon, double endLat, double endLon) {
        // Mode 2 is used only if both latitudes are within ±90, both longitudes within ±180 and
        // the two points differ. For example, start and end both at (10,20) fall back to following
        // the view.
        if(followMode == 1) {
            getTerrainProfileLayer().setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowCursor");
        } else if(followMode == 2 && Math.abs(startLat) <= 90 && Math.abs(endLat) <= 90 && Math.abs(startLon) <= 180
                && Math.abs(endLon) <= 180 && (startLat != endLat || startLon != endLon)) {
            getTerrainProfileLayer().setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowNone");
            getTerrainProfileLayer().setStartLatLon(LatLon.fromDegrees(startLat, startLon));
            getTerrainProfileLayer().setEndLatLon(LatLon.fromDegrees(endLat, endLon));
        } else {
            getTerrainProfileLayer().setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowView");
        }

        // Same size table as the other methods. Color is not set here, so the layer keeps its
        // previous color.
        Dimension dimension = null ;
        if (size.equalsIgnoreCase("Small")) {
            dimension = new Dimension(250, 100);
        } else if (size.equalsIgnoreCase("Medium")) {
            dimension = new Dimension(450, 140);
        } else if (size.equalsIgnoreCase("Large")) {
            dimension = new Dimension(655, 240);
        }
        getTerrainProfileLayer().setSize(dimension);
        // Out-of-range factors fall back to 1: 2.5 becomes 1, while 1.5 stays 1.5.
        getTerrainProfileLayer().setProfileLengthFactor(lengthFactor > 2 || lengthFactor < 0 ? 1 : lengthFactor);
        getTerrainProfileLayer().setEnabled(true) ;
        earthApplet.getCommonOption().getEW().redraw() ;
    }

    /**
     * 停止并关闭剖面分析功能。
     */
    public void shutdownTerrainProfile() {
        // The builder may never have been created, so disarm it only if it exists.
        if(terrainLineBuilder != null){
            terrainLineBuilder.setArmed(false);
        }
        // Creates the layer if needed, then hides it.
        getTerrainProfileLayer().setEnabled(false);
        earthApplet.getCommonOption().getEW().redraw() ;
    }

    public TerrainLineBuilder getTerrainLineBuilder() {
        return terrainLineBuilder;
    }

    public void setTerrainLineBuilder(TerrainLineBuilder terrainLineBuilder) {
        this.terrainLineBuilder = terrainLineBuilder;
    }

    /**
     * Replaces the cached layer. A null value makes the next getTerrainProfileLayer call look up
     * or create a layer again.
     */
    public void setTerrainProfileLayer(TerrainProfileLayer terrainProfileLayer) {
        this.terrainProfileLayer = terrainProfileLayer;
    }
}
