/*
 * Provides interactive drawing of lines, rectangles, circles, polygons, arrows and flags on the
 * globe, each drawn into a WorldWind renderable layer that is created on first use. Each draw
 * method first calls endDrawShape, which empties the temporary layer, moves a finished
 * non-temporary shape onto the permanent layer and disarms the previous builder, and then builds
 * and arms a new shape builder. Only one builder is active at a time, held in shapeBuilder.
 * goBackDraw and nextDraw step through the static tempRenderableList with the static curIndex,
 * hiding or showing one shape per call.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.figure.CircleBuilder;
import com.mividor.vearth.util.figure.LineBuilder;
import com.mividor.vearth.util.figure.PolygonBuilder;
import com.mividor.vearth.util.figure.RectBuilder;
import com.mividor.vearth.util.figure.SurfaceArrowBuilder;
import com.mividor.vearth.util.figure.SurfaceFlagbuilder;
import com.mividor.vearth.util.figure.SurfaceShapeBuilder;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.render.SurfaceSector;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供地球绘图功能
 */
public final class VectorGraphOption {

    // 存储临时绘制的图形
    public static List<Renderable> tempRenderableList = new ArrayList<Renderable>();
    /**
     * Static, so it is shared by every instance along with tempRenderableList. It counts the
     * shapes still shown: those below it are shown, those from it on are undone. -1 means none
     * is undone.
     */
    private static int curIndex = -1;
    /**
     * Supplies the layer list operations, the WorldWind window used for cursors and redraws,
     * colour parsing and the panel repainted after undo or redo.
     */
    private EarthApplet earthApplet = null;
    // 临时绘图图层
    protected RenderableLayer tempVectorGraphLayer = null;
    // 当前绘图图层
    protected RenderableLayer vectorGraphLayer = null;
    // 图形绘制器
    protected SurfaceShapeBuilder shapeBuilder;
    // 临时箭头(三角形)绘制图层
    private RenderableLayer tempArrowGraphLayer;

    /**
     * 构造方法
     *
     * @param ep       EarthApplet的实例对象
     */
    public VectorGraphOption(EarthApplet ep) {
        // No layer is created here; each layer is built and inserted into the layer list the first
        // time its getter is called.
        this.earthApplet = ep;
    }

    /**
     * 取得临时矢量图层
     */
    public RenderableLayer getTempVectorGraphLayer() {
        // The layer is built once and reused. It is active only above 5.0 eye altitude, takes no
        // part in picking, and sits ahead of the compass in the layer list, so the compass is
        // drawn over it.
        if (this.tempVectorGraphLayer == null) {
            this.tempVectorGraphLayer = new RenderableLayer();
            this.tempVectorGraphLayer.setMinActiveAltitude(5.0);
            this.tempVectorGraphLayer.setPickEnabled(false);
            this.tempVectorGraphLayer.setName("Temp Vector Graphs");
            earthApplet.getLayerOption().insertBeforeCompass(tempVectorGraphLayer);
        }
        return this.tempVectorGraphLayer;
    }

    /**
     * 取得当前矢量图图层
     */
    public RenderableLayer getVectorGraphLayer() {
        if (this.vectorGraphLayer == null) {
            this.vectorGraphLayer = new RenderableLayer();
            this.vectorGraphLayer.setPickEnabled(false);
            this.vectorGraphLayer.setMinActiveAltitude(5.0);
            this.vectorGraphLayer.setName("Vector Graphs");
            // The permanent layer is placed just before the temporary one, so asking for it also
            // creates the temporary layer if needed. This ordering draws finished shapes beneath
            // shapes still being drawn.
            earthApplet.getLayerOption().insertBeforeLayerName(vectorGraphLayer, getTempVectorGraphLayer()
                    .getName());
        }
        return this.vectorGraphLayer;
    }

    /**
     * 取得临时箭头(三角形)绘制图层，名称为空时使用默认名称
     */
    public RenderableLayer getTempVectorGraphLayer(String layerName) {
        // This single layer is shared by arrows and flags. Its name is set only when it is
        // created, so the first caller's name sticks, and later calls return the same layer
        // whatever name they pass.
        if (this.tempArrowGraphLayer == null) {
            this.tempArrowGraphLayer = new RenderableLayer();
            this.tempArrowGraphLayer.setMinActiveAltitude(5.0);
            this.tempArrowGraphLayer.setPickEnabled(false);
            // A null or empty name falls back to the default layer name.
            if (layerName == null || "".equals(layerName)) {
                this.tempArrowGraphLayer.setName("Temp Arrow Graphs");
            } else {
                this.tempArrowGraphLayer.setName(layerName);
            }
            earthApplet.getLayerOption().insertBeforeCompass(tempArrowGraphLayer);
        }
        return this.tempArrowGraphLayer;
    }

    /**
     * 绘制各种图形
     *
     * @param shapeType     图形类型【目前支持线、矩形、圆、多边形】
     * @param interiorColor 内部颜色
     * @param outlineColor  边线颜色
     * @param drawBorder    是否画边线
     * @param lineWidth     线宽
     * @param isTemp        图形是否是临时图层
     * @param sendInfo      是否发送图形信息
     * @param doFunction    图形标识
     */
    public void drawSurfaceShape(String shapeType, Object interiorColor,
                                 Object outlineColor, boolean drawBorder, double lineWidth,
                                 double interiorOpacity, boolean isTemp, boolean sendInfo,
                                 String doFunction) {
        this.drawSurfaceShape(shapeType, interiorColor, outlineColor, drawBorder, lineWidth,
                interiorOpacity, isTemp, sendInfo, doFunction, false, false);
    }

    /**
     * 绘制各种图形
     *
     * @param shapeType     图形类型【目前支持线、矩形、圆、多边形】
     * @param interiorColor 内部颜色
     * @param outlineColor  边线颜色
     * @param drawBorder    是否画边线
     * @param lineWidth     线宽
     * @param isTemp        图形是否是临时图层
     * @param sendInfo      是否发送图形信息
     * @param doFunction    图形标识
     * @param isSeries      是否是连续绘制
     * @param clearOld      是否是清除原有图形
     */
    public void drawSurfaceShape(String shapeType, Object interiorColor,
                                 Object outlineColor, boolean drawBorder, double lineWidth,
                                 double interiorOpacity, boolean isTemp, boolean sendInfo,
                                 String doFunction, boolean isSeries, boolean clearOld) {
        // 每次绘制图形就把上次的绘图撤销
        try {
            // Finishing the previous drawing first matters: it clears leftovers from the temporary
            // layer and stops the old builder from receiving input alongside the new one.
            endDrawShape();
            RenderableLayer tempLayer = this.getTempVectorGraphLayer();
            // A non-temporary shape is drawn straight into the permanent layer. Its builder's
            // layer then equals that layer, so endDrawShape does not add the shape a second time.
            if (!isTemp) {
                tempLayer = this.getVectorGraphLayer();
            }
            // The crosshair cursor marks drawing mode; endDrawShape resets it to the default
            // cursor.
            this.earthApplet.getCommonOption().getEW().setCursor(
                    Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            // The type is lowercased, so "Line" or "LINE" both match. A null type throws
            // NullPointerException, which is not caught here.
            if (shapeType.toLowerCase().equals("line")) {// 绘制直线
                // Lines use only the outline colour, defaulting to red, and are the only shape
                // given lineWidth. The other three shapes default to a red interior and a blue
                // outline.
                shapeBuilder = new LineBuilder(this.earthApplet.getCommonOption().getEW(), tempLayer,
                        (Color) earthApplet.getCommonOption().parseColor(outlineColor, Color.red));
                ((LineBuilder) shapeBuilder).setWidth(lineWidth);
            } else if (shapeType.toLowerCase().equals("rectangle")) {// 绘制矩形
                shapeBuilder = new RectBuilder(this.earthApplet.getCommonOption().getEW(), tempLayer, (Color) earthApplet
                        .getCommonOption().parseColor(interiorColor, Color.red),
                        (Color) earthApplet.getCommonOption().parseColor(outlineColor, Color.blue));
            } else if (shapeType.toLowerCase().equals("circle")) {// 绘制圆形
                shapeBuilder = new CircleBuilder(this.earthApplet.getCommonOption().getEW(), tempLayer, (Color) earthApplet
                        .getCommonOption().parseColor(interiorColor, Color.red),
                        (Color) earthApplet.getCommonOption().parseColor(outlineColor, Color.blue));
            } else if (shapeType.toLowerCase().equals("polygon")) {// 绘制多边形
                shapeBuilder = new PolygonBuilder(this.earthApplet.getCommonOption().getEW(), tempLayer, (Color) earthApplet
                        .getCommonOption().parseColor(interiorColor, Color.red),
                        (Color) earthApplet.getCommonOption().parseColor(outlineColor, Color.blue));
            } else {
                // This is thrown after endDrawShape has run, so shapeBuilder stays null. It is not
                // an IllegalStateException, so it escapes to the caller.
                throw new IllegalArgumentException("图形类型参数不正确");
            }
            shapeBuilder.setDrawBorder(drawBorder);
            shapeBuilder.setShapeTemp(isTemp);
            shapeBuilder.setContinuous(isSeries);
            shapeBuilder.setClear(clearOld);
            shapeBuilder.setInteriorOpacity(interiorOpacity);
            shapeBuilder.setSendInfo(sendInfo);
            // The function name is only passed on when the shape's information is to be sent.
            if (sendInfo) {
                shapeBuilder.setFunctionName(doFunction);
            }

            shapeBuilder.setVeJApplet(earthApplet);
            // Arming comes last, so the builder starts taking input only once every setting above
            // is in place.
            shapeBuilder.setArmed(true);
        } catch (IllegalStateException ise) {
            // A failure here is only printed, and the builder may be left partly configured.
            ise.printStackTrace();
        }
    }


    /**
     * 绘制箭头图形
     *
     * @param shapeType     图形类型【燕尾箭头swallowArrow、直箭头straightArrow】
     * @param interiorColor 内部颜色
     * @param outlineColor  边线颜色
     * @param drawBorder    是否画边线
     * @param lineWidth     线宽
     * @param clearOld      是否是清除原有图形
     * @param isTemp        图形是否是临时图层
     * @param doFunction    图形标识
     */
    public void drawDoubleArrowShape(String shapeType, Object interiorColor,
                                     Object outlineColor, boolean drawBorder, double lineWidth,
                                     double interiorOpacity,
                                     double neckHeight, // A point offset-factor
                                     double neckWidth, // B point offset-factor
                                     double barWidth, // C point offset-factor
                                     double headHeight, // D point offset-factor
                                     double headWidth, // E point offset-factor
                                     double tailWidth, // F point offset-factor
                                     boolean clearOld, boolean isTemp,
                                     String doFunction) {
        try {
            endDrawShape();
            // The arrow layer is fetched even when isTemp is true, which creates it and may fix
            // its name as "swallowArrowLayer". A temporary arrow goes to the temporary layer
            // instead, which the next endDrawShape empties.
            RenderableLayer tempLayer = this.getTempVectorGraphLayer("swallowArrowLayer");
            if (isTemp) {
                tempLayer = this.getTempVectorGraphLayer();
            }
            // 绘制燕尾箭头
            if (shapeType.toLowerCase().equalsIgnoreCase("swallowArrow")) {
                // The swallow-tail arrow takes its six offset factors and clearOld from the
                // caller.
                shapeBuilder = new SurfaceArrowBuilder(this.earthApplet
                        .getCommonOption().getEW(),
                        tempLayer,
                        (Color) earthApplet.getCommonOption().parseColor(
                                interiorColor, Color.red),
                        (Color) earthApplet.getCommonOption().parseColor(
                                outlineColor, Color.blue), neckHeight,
                        neckWidth, barWidth, headHeight, headWidth,
                        tailWidth, clearOld, doFunction);
            } else if (shapeType.toLowerCase().equalsIgnoreCase("straightArrow")) {// 绘制直箭头
                // The straight arrow ignores the caller's factors. It uses neckHeight 0.1,
                // neckWidth 1.3, barWidth 1.0, headHeight 0.7, headWidth 0.07 and tailWidth 0,
                // with clearOld false.
                shapeBuilder = new SurfaceArrowBuilder(this.earthApplet
                        .getCommonOption().getEW(), tempLayer,
                        (Color) earthApplet.getCommonOption().parseColor(
                                interiorColor, Color.red),
                        (Color) earthApplet.getCommonOption().parseColor(
                                outlineColor, Color.blue), 0.1d, 1.3d,
                        1.0d, 0.7d, 0.07d, 0d, false, doFunction);
            } else {
                throw new IllegalArgumentException("图形类型参数不正确");
            }
            shapeBuilder.setDrawBorder(drawBorder);
            shapeBuilder.setInteriorOpacity(interiorOpacity);
            shapeBuilder.setVeJApplet(earthApplet);
            // Unlike drawSurfaceShape, this method puts the builder's shape into the layer itself
            // before arming it.
            tempLayer.addRenderable(shapeBuilder.getShape());
            shapeBuilder.setArmed(true);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * 绘制各种旗帜图形
     *
     * @param shapeType     图形类型【三角形、弧形、矩形】
     * @param interiorColor 内部颜色
     * @param outlineColor  边线颜色
     * @param drawBorder    是否画边线
     * @param clearOld      为true时绘制到临时矢量图层
     * @param doFunction    图形标识
     */
    public void drawFlag(String shapeType, Object interiorColor,
                         Object outlineColor, boolean drawBorder, double interiorOpacity,
                         boolean clearOld, String doFunction) {
        try {
            endDrawShape();
            // 默认绘制到旗帜图层
            RenderableLayer tempLayer = this.getTempVectorGraphLayer("flagLayer");
            // With clearOld set, the flag goes to the temporary layer, which the next draw call
            // empties. Otherwise it goes to the shared arrow and flag layer.
            if (clearOld) {
                tempLayer = this.getTempVectorGraphLayer();
            }
            if (shapeType.toLowerCase().equalsIgnoreCase("TriangleFlag")
                    || shapeType.toLowerCase().equalsIgnoreCase("CurveFlag")
                    || shapeType.toLowerCase().equalsIgnoreCase("RectFlag")) {
                // The three names match regardless of case, and the builder receives the
                // lowercased type, for example "triangleflag". Both colours default to red.
                shapeBuilder = new SurfaceFlagbuilder(earthApplet.getCommonOption().getEW(), tempLayer,
                        (Color) earthApplet.getCommonOption().parseColor(
                                interiorColor, Color.red),
                        (Color) earthApplet.getCommonOption().parseColor(
                                outlineColor, Color.red), shapeType.toLowerCase(), doFunction);
            } else {
                throw new IllegalArgumentException("图形类型参数不正确");
            }
            shapeBuilder.setDrawBorder(drawBorder);
            shapeBuilder.setInteriorOpacity(interiorOpacity);
            shapeBuilder.setVeJApplet(earthApplet);
            tempLayer.addRenderable(shapeBuilder.getShape());
            shapeBuilder.setArmed(true);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * 删除临时绘制的箭头图层
     *
     * @param layerName
     */
    public void removeArrowLayerByName(String layerName) {
        try {
            if (layerName != null && !"".equals(layerName)) {
                // After the layer is removed by name, the field is dropped, so the next arrow or
                // flag call builds and inserts a fresh layer. A null or empty name changes
                // nothing.
                this.earthApplet.getLayerOption().removeLayerByName(layerName);
                tempArrowGraphLayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call hides one more shape, moving back from the end of tempRenderableList.
     */
    public void goBackDraw() {
        if (tempRenderableList.size() > 0) {
            // The first step back starts at the last shape. The index stops at 0, so with 3 shapes
            // the calls hide 2, 1, 0, and then nothing.
            curIndex = curIndex == -1 ? tempRenderableList.size()
                    : curIndex;
            // The index still moves when the shape is not one of the four types below; such a
            // shape keeps its visibility but uses up one step.
            Renderable render = curIndex > 0 ? tempRenderableList.get(--curIndex) : null;
            if (render != null) {
                if (render instanceof SurfacePolygon) {
                    ((SurfacePolygon) render).setVisible(false);
                } else if (render instanceof SurfacePolyline) {
                    ((SurfacePolyline) render).setVisible(false);
                } else if (render instanceof SurfaceCircle) {
                    ((SurfaceCircle) render).setVisible(false);
                } else if (render instanceof SurfaceSector) {
                    ((SurfaceSector) render).setVisible(false);
                }
                // The panel is repainted only when a shape was hidden.
                this.earthApplet.getEwd().repaint();
            }
        }
    }

    /**
     * Each call shows the earliest undone shape again. For example, after two steps back on three
     * shapes, curIndex is 1; the calls show index 1, then index 2, and the second call resets the
     * index.
     */
    public void nextDraw() {
        // While the index is unset nothing has been undone, so there is nothing to redo.
        if (curIndex >= 0
                && curIndex <= tempRenderableList.size() - 1) {
            // curIndex points at the first undone shape. A null element leaves the index where it
            // is, so further calls stop at it.
            Renderable render = tempRenderableList.get(curIndex);
            if (render != null) {
                if (render instanceof SurfacePolygon) {
                    ((SurfacePolygon) render).setVisible(true);
                } else if (render instanceof SurfacePolyline) {
                    ((SurfacePolyline) render).setVisible(true);
                } else if (render instanceof SurfaceCircle) {
                    ((SurfaceCircle) render).setVisible(true);
                } else if (render instanceof SurfaceSector) {
                    ((SurfaceSector) render).setVisible(true);
                }
                // After the last element nothing is undone any more, so the index is unset again
                // and shapes drawn later are the first to be undone.
                if (++curIndex == tempRenderableList.size()) {
                    curIndex = -1;
                }
                this.earthApplet.getEwd().repaint();
            }
        }
    }

    /**
     * 删除临时图层中所有绘制的图形对象，恢复绘制图形状态
     */
    public void endDrawShape() throws IllegalStateException {
        // Any exception inside is caught and printed, so callers never receive one from here
        // despite the throws clause.
        try {
            this.earthApplet.getCommonOption().getEW().setCursor(
                    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // The temporary layer is emptied even when no builder is active, which also discards
            // temporary arrows and flags.
            this.getTempVectorGraphLayer().removeAllRenderables();// 清除临时图层中绘制的图形
            this.earthApplet.getCommonOption().getEW().redraw();
            // With no builder, only the cleanup above happens.
            if (shapeBuilder == null) {
                return;
            }
            // A non-temporary shape drawn on some other layer is copied onto the permanent layer,
            // so the drawing is kept once the builder is gone.
            if (!shapeBuilder.isShapeTemp() && shapeBuilder.getLayer() != this.getVectorGraphLayer()) {// 如果不是临时图形，则加到当前图层上
                this.getVectorGraphLayer().addRenderable(shapeBuilder.getShape());
            }
            if (shapeBuilder.isArmed()) {
                // Disarming stops the builder from reacting to further mouse input before it is
                // released.
                shapeBuilder.setArmed(false);
            }
            // Once cleared, getShapeBuilder returns null until the next draw call.
            this.shapeBuilder = null;
            this.earthApplet.getCommonOption().getEW().redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ending a scale drawing does the same work as ending any shape.
     */
    public void endScale() {
        endDrawShape();
    }

    public SurfaceShapeBuilder getShapeBuilder() {
        return shapeBuilder;
    }

    /**
     * Replacing the builder here does not end the old one; the next endDrawShape finishes
     * whichever builder is set at that time.
     */
    public void setShapeBuilder(SurfaceShapeBuilder shapeBuilder) {
        this.shapeBuilder = shapeBuilder;
    }

    /**
     * The given layer is not inserted into the layer list; because the field is now non-null, the
     * getter returns it as is.
     */
    public void setTempVectorGraphLayer(RenderableLayer tempVectorGraphLayer) {
        this.tempVectorGraphLayer = tempVectorGraphLayer;
    }

    /**
     * As with the temporary layer, the given layer is stored without being inserted into the layer
     * list, and the getter returns it as is.
     */
    public void setVectorGraphLayer(RenderableLayer vectorGraphLayer) {
        this.vectorGraphLayer = vectorGraphLayer;
    }
}
