/*
 * Base class for the interactive line and area builders on a WorldWind canvas. Each shape's
 * helpers are keyed by the builder's id: a ControlPointSet of draggable square markers in
 * controlPointsLayer, and a tooltip NormalAnnotation in toolTipLayer. Both are found by matching
 * id or created on demand. Subclasses supply getDisplayString, getSendInfo, getSurfaceShape and
 * the mouseDown/doubleClick hooks, which mousePressed triggers after its own double-click check.
 * endDrawShape finishes a shape in order: it stops the controller, sends the result to the
 * JavaScript callback, optionally clears, and, when continuing, starts the next shape through
 * SurfaceShapeOption with the same style. The dragger and the highlighted point are static, so
 * every builder shares them.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.annotation.Annotation;
import com.mividor.vearth.annotation.AnnotationAttributes;
import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.applet.impl.SurfaceShapeOption;
import com.mividor.vearth.placemark.PlaceMark;
import com.mividor.vearth.placemark.PlaceMarkAttributes;
import com.mividor.vearth.util.GuidCreator;
import gov.nasa.worldwind.Movable;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.util.BasicDragger;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * 线，面绘制图形的基类，
 * 管理图形的控制点与提示注记
 *
 */

public abstract class AbstractShapeBuilder  implements ShapeBuilder
{
    //生成图形ID
    GuidCreator myGUID = new GuidCreator();

    /**
     * Formats a value with grouping commas, a minimum width of 12 and 3 decimals, followed by the
     * unit. For example, 1234.5 with "km" gives "1,234.500" padded with 3 leading spaces, then "
     * km".
     */
    public static final String FORMAT_AREA = "%,12.3f %s";
    public static final String SYMBOL_KILOMETERS = "km";
    public static final String SYMBOL_SQUARE_KILOMETERS = "km\u00B2";
    public static final String SYMBOL_VOLUME_KILOMETERS = "km\u00B3";

    /**
     * The owning applet supplies the canvas, sets the cursor and carries the JavaScript callback
     * in endDrawShape.
     */
    protected EarthApplet earthApplet;

    /**
     * This is created once, by the first constructor to run, and then shared by every builder. It
     * stays bound to the canvas of that first applet.
     */
    protected static BasicDragger dragger;

    /*
     * 用于客户端返回的控件
     */
    //id充当此二维形状的唯一标识
    protected String id = "";
    //层的名称,
    protected String layerName = "";
    //回调方法的方法名
    protected String callFun = "";
    //发送客户端信息，的格式形式
    protected String sendInfoFormat = "json";
    //可否编辑
    protected boolean editEnable = true;

    //是否随着地形变化而变化
    protected boolean followTerrain = true;
    
    /**
     * Taken from earthApplet.getEwd(). It is used for redraws and for terrain and elevation
     * queries.
     */
    protected WorldWindowGLCanvas ewd;
    /**
     * These three layers stay null until set. While their layer is null, getControlPointSet and
     * getAnnotation return null.
     */
    protected RenderableLayer controlPointsLayer = null;
    protected RenderableLayer shapeLayer = null;
    protected AnnotationLayer toolTipLayer = null;

    /**
     * The tooltip is fetched once by updateAnnotation and reused on every later call.
     */
    private NormalAnnotation annotation = null;

    /* =================================
     * 直接的操作点，线，面
      * =================================
     */
    //线或面Shape
    protected Renderable surfaceShape;
    /**
     * This must be set through setShapeOption before endDrawShape runs, because endDrawShape calls
     * it unconditionally.
     */
    protected SurfaceShapeOption surfaceShapeOption = null;

    /*
     * 一些标识位
      */
    //是否创建新图形，在之前是否清空保留图形集
    protected boolean isClear = false;
    //是否继续创建图形
    protected boolean isContinue = false;
    //是否绘制形状
    protected boolean isDraw = true;
    //是否处于激活状态
    protected boolean isActive = true;
    //是否显示提示信息
    protected boolean showInfo = true;
    //提示信息颜色
    protected Color showInfoColor = Color.WHITE;

    //默认线，面属性
    protected ShapeAttributes shapeAttributes = new BasicShapeAttributes();

    protected static final String POSITION_INDEX_KEY = "VectorTools.PositionIndexKey";
    protected PlaceMarkAttributes controlPointsAttributes = new PlaceMarkAttributes();
    /**
     * Caches the set last found or created, so repeated lookups for the same id skip the layer
     * scan.
     */
    protected ControlPointSet controlPointSet = null;
    /**
     * Static, so at most one control point is highlighted across all builders at a time.
     */
    protected static ControlPoint highlightPoint = null;

    @Override
    public void setControlPointColor(Color color){
        // Existing ControlPoints hold this same attributes object as their normal attributes, so
        // they change colour too. Their highlight attributes are separate copies and keep their
        // own colour.
        controlPointsAttributes.setShapeColor(color);
    }

    public AbstractShapeBuilder(EarthApplet earthApplet)
    {
        this.earthApplet = earthApplet;
        this.ewd = earthApplet.getEwd();
        // The dragger is only created when none exists yet, so later builders reuse the first one.
        if (dragger == null)
            dragger = new BasicDragger(earthApplet.getEwd());

        //初始化控件点属性对象
        controlPointsAttributes.setShapeColor(Color.BLUE);
        controlPointsAttributes.setScale(4d);
        controlPointsAttributes.setUseShapeAsDefaultImage(true);
        controlPointsAttributes.setMarkShape("square");
        controlPointsAttributes.setShapeOutLineWidth(0f);
    }

    /*
     ============================================
      Controls Operations
     ============================================
     */
    protected void addControlPoint(Position pos, String text, int pointIndex)
    {
        ControlPointSet controlPointSet = getControlPointSet();
        // Index 0 marks the first point of a new shape, so every point left in this id's set is
        // dropped first.
        if(pointIndex == 0){
            controlPointSet.removeAllRenderables();
        }
        // The altitude is replaced by 0.0 and only latitude and longitude are kept. The point
        // holds the shared controlPointsAttributes object.
        ControlPoint controlPoint = new ControlPoint(new Position(pos, 0.0), this.controlPointsAttributes, this, pointIndex);
        controlPoint.setValue(text, pointIndex);
        controlPointSet.addRenderable(controlPoint);
    }

    /**
     * Lookup order: first the cached set if its id matches, then a scan of the layer, in which
     * every renderable is cast to ControlPointSet. If neither matches, a new set is created with
     * the current id, added to the layer and cached. With a null or empty id the search is
     * skipped, so each call adds a fresh set.
     */
    protected ControlPointSet getControlPointSet(){
        if(controlPointsLayer == null){
            return null;
        }
        if(getId() != null && !"".equals(getId())){
            if(controlPointSet != null && getId().equals(controlPointSet.getId())){
                return controlPointSet;
            }

            Iterable<Renderable> render = controlPointsLayer.getRenderables();
            for(Renderable s:render){
                ControlPointSet set = (ControlPointSet)s;
                if(getId().equals(set.getId())){
                    return set;
                }
            }
        }

        ControlPointSet set = new ControlPointSet();
        set.setId(getId());
        controlPointsLayer.addRenderable(set);
        controlPointSet = set;
        return set;
    }

    protected void removeControlPoint(){
        ControlPointSet controlPointSet = getControlPointSet();
        // Removes only the most recently added point, so points are undone in reverse order.
        controlPointSet.removeLastRenderables();
    }

    protected void highLight(ControlPoint pm)
    {
        // Highlighting the already highlighted point does nothing. Passing null only clears the
        // current highlight.
        if (highlightPoint == pm)
            return;
        if (highlightPoint != null)
        {
            highlightPoint.setHighlighted(false);
            highlightPoint = null;
        }

        if (pm != null)
        {
            pm.setHighlighted(true);
            highlightPoint = pm;
        }
    }

    /*
     ============================================
      Annotation Operations
     ============================================
     */
    public void updateAnnotation(Position pos, int index)
    {
        // The tooltip is hidden when pos is null or getDisplayString returns null. Otherwise it is
        // moved to pos and shown with the label. Both the attributes flag and the annotation flag
        // are set visible.
        if (!isShowInfo())
            return;

        if (annotation == null)
        {
            annotation = getAnnotation();
            if (annotation == null) //no tooltip layer
                return;
        }
        if (pos == null)
        {
            annotation.getAttributes().setVisible(false);
            return;
        }

        String label = getDisplayString(pos, index);
        if (label == null)
        {
            annotation.getAttributes().setVisible(false);
            return;
        }
        annotation.setPosition(pos);
        annotation.setText(label);
        annotation.getAttributes().setVisible(true);
        annotation.setVisible(true);
    }

    /*
     ============================================
      Shape Manage Operations
     ============================================
     */
    @Override
    public void endDrawShape(){
        // The drawing flag is cleared before the controller shuts down, so the shape is no longer
        // treated as being drawn.
        this.isDraw = false;

        surfaceShapeOption.shutdownController();

        earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        //客户端双击或释放信号函数：回调函数
        if(callFun != null && !"".equalsIgnoreCase(callFun.trim())){
            // getSendInfo is called twice, once for the console and once for the callback, so a
            // subclass builds the payload twice.
            System.out.println(getSendInfo());
            earthApplet.callJavascript(callFun, getSendInfo());
        }

        // Clearing removes this id's control points, shape and tooltip before any next shape is
        // started.
        if(isClear()){
            clear();
        }

        //绘制下一图形
        if(isContinue()){
            // Snapshots the current style, shape type and callback name so the next shape is drawn
            // the same way.
            ShapeAttributes sa = getShapeAttributes();
            //String type:点，线，面，
            String type = getShapeType();
            boolean isInterior = sa.isDrawInterior();
            Color interiorCol = sa.getInteriorMaterial().getDiffuse();
            double interiorOpa = sa.getInteriorOpacity();
            boolean isDrawOutLine = sa.isDrawOutline();
            Color outlineCol = sa.getOutlineMaterial().getDiffuse();
            int outlineWidth = (int)sa.getOutlineWidth();
            double outlineOpa = sa.getOutlineOpacity();
            int outlineStipple = sa.getOutlineStippleFactor();
            PlaceMarkAttributes pma = controlPointsAttributes;
            Color controlPointsCol = pma.getShapeColor();
            String callFun = getCallFun();
            // Without clearing, a new id is generated so the next shape gets its own control-point
            // set and tooltip. When clearing, the old id is reused because its pieces were just
            // removed.
            if(!isClear){
                //shape id唯一标识，由GUID生成
                id = myGUID.createNewGuid(3);
            }
            // isClear and isContinue are passed on, so the next shape finishes the same way and
            // the chain continues.
            surfaceShapeOption.drawSurfaceShapeFull(id, type, isInterior,
                    interiorCol, interiorOpa, isDrawOutLine, outlineCol, outlineWidth,
                    outlineOpa, outlineStipple,showInfo, showInfoColor,editEnable, controlPointsCol, isClear, isContinue,
                    layerName, callFun, getSendInfoFormat());
        }
    }

    //子类继承实现
    protected String getSendInfo(){
        // The base version returns null. A subclass that does not override it sends null to the
        // callback.
        return null;
    }

    protected void clear(){
        // Looks up this id's pieces and removes each from its layer. getAnnotation creates and
        // adds a tooltip first if none exists.
        ControlPointSet controlPointSet = getControlPointSet();
        NormalAnnotation normalAnnotation = getAnnotation();
        Renderable shape = getSurfaceShape();

        controlPointsLayer.removeRenderable(controlPointSet);
        shapeLayer.removeRenderable(shape);
        toolTipLayer.removeAnnotation(normalAnnotation);
    }

    protected Renderable getSurfaceShape(){
        // The base version returns null, so clear has no shape to remove unless a subclass
        // overrides this.
        return null;
    }

    protected NormalAnnotation getAnnotation()
    {
        // Returns the existing NormalAnnotation whose id matches this builder's id. Otherwise it
        // adds a new one, which starts hidden. With a null or empty id, each call adds another
        // annotation.
        if (this.toolTipLayer == null)
            return null;

        //如果根据该图形的ID,已存在注记，则直接返回，否则新建
        if(getId() != null && !"".equals(getId())){
            Iterable<Annotation> annotations = toolTipLayer.getAnnotations();
            for(Annotation annotation : annotations){
                if(annotation instanceof NormalAnnotation && getId().equals(annotation.getId())){
                    return (NormalAnnotation)annotation;
                }
            }
        }

        NormalAnnotation normalAnnotation = new NormalAnnotation();
        AnnotationAttributes attrs = new AnnotationAttributes();

        // These values are WorldWind AVKey strings written out literally: no frame, centred text
        // and an outline text effect.
        attrs.setFrameShape("gov.nasa.worldwind.avkey.ShapeNone");
        attrs.setInsets(new Insets(0, 0, 0, 0));
        attrs.setDrawOffset(new Point(0, 10));
        attrs.setTextAlign("gov.nasa.worldwind.avkey.Center");
        attrs.setEffect("gov.nasa.worldwind.avkey.TextEffectOutline");
        attrs.setFont(Font.decode("DIALOG-Bold-14"));
        attrs.setTextColor(showInfoColor);
        attrs.setBackgroundColor(Color.BLACK);
        // Starts at width 200 with height 0. setAdjustWidthToText lets the width follow the label
        // text.
        attrs.setSize(new Dimension(200, 0));
        attrs.setAdjustWidthToText(true);
        // The tooltip starts hidden. updateAnnotation shows it once a label exists.
        attrs.setVisible(false);

        normalAnnotation.setId(getId());

        //is User-Controllable
        normalAnnotation.setCustom(false);
        normalAnnotation.setAttributes(attrs);
        normalAnnotation.setAlwaysOnTop(true);
        normalAnnotation.setAltitudeMode(1);

        toolTipLayer.addAnnotation(normalAnnotation);

        return normalAnnotation;
    }

    /**
     * Builds the tooltip text for a point and its index. Returning null makes updateAnnotation
     * hide the tooltip.
     */
    protected abstract String getDisplayString(Position ps, int paramInt);

    protected Position computeSurfacePosition(LatLon latlon){
        // Prefers the point on the terrain currently rendered by the scene controller. If none is
        // available, it falls back to the globe's elevation model at the same latitude and
        // longitude.
        Vec4 surfacePoint = this.ewd.getSceneController().getTerrain().getSurfacePoint(
                latlon.getLatitude(), latlon.getLongitude());
        if(surfacePoint != null){
            return this.ewd.getModel().getGlobe().computePositionFromPoint(surfacePoint);
        }else{
            double elevation = this.ewd.getModel().getGlobe().getElevation(
                    latlon.getLatitude(), latlon.getLongitude());
            return new Position(latlon, elevation);
        }
    }

    /*
     ============================================
      Getter and Setter
     ============================================
     */
    public boolean isShowInfo(){
        return showInfo;
    }

    @Override
    public void setShowInfo(boolean infoShowed){
        this.showInfo = infoShowed;
    }

    public boolean isEditEnable(){
        return editEnable;
    }

    public boolean isFollowTerrain() {
        return followTerrain;
    }

    public void setFollowTerrain(boolean followTerrain) {
        this.followTerrain = followTerrain;
    }

    @Override
    public boolean isClear() {
        return isClear;
    }

    @Override
    public void setClear(boolean anew) {
        this.isClear = anew;
    }

    @Override
    public void setEditEnable(boolean editable){
        editEnable = editable;
        // Enabling or disabling the layer shows or hides every control point, then the canvas is
        // redrawn.
        if(controlPointsLayer != null){
            controlPointsLayer.setEnabled(editEnable);
        }
        ewd.redraw();
    }

    public RenderableLayer getControlPointsLayer() {
        // Created lazily, so this getter never returns null, unlike reading the field directly.
        if(controlPointsLayer == null)
            controlPointsLayer = new RenderableLayer();
        return controlPointsLayer;
    }

    @Override
    public void setControlPointsLayer(RenderableLayer controlPointsLayer) {
        this.controlPointsLayer = controlPointsLayer;
    }

    public RenderableLayer getShapeLayer() {
        if(shapeLayer == null){
            shapeLayer = new RenderableLayer();
        }
        return shapeLayer;
    }

    @Override
    public void setShapeLayer(RenderableLayer shapeLayer) {
        this.shapeLayer = shapeLayer;
    }

    @Override
    public void setShapeAttributes(ShapeAttributes shapeAttributes) {
        this.shapeAttributes = shapeAttributes;
    }

    public ShapeAttributes getShapeAttributes() {
        return shapeAttributes;
    }

    public AnnotationLayer getToolTipLayer() {
        return toolTipLayer;
    }

    @Override
    public void setToolTipLayer(AnnotationLayer toolTipLayer) {
        this.toolTipLayer = toolTipLayer;
    }

    @Override
    public boolean isDraw() {
        return isDraw;
    }

    @Override
    public void setDraw(boolean draw) {
        isDraw = draw;
    }
    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public void setActive(boolean active) {
        isActive = active;
    }

    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getLayerName() {
        return layerName;
    }

    @Override
    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getCallFun() {
        return callFun;
    }

    @Override
    public void setCallFun(String callFun) {
        this.callFun = callFun;
    }

    @Override
    public void setShowInfoColor(Color showInfoColor) {
        this.showInfoColor = showInfoColor;
    }

    /*
     ============================================
      Mouse Event Handle
     ============================================
     */
    @Override
    public void positionMoved(PositionEvent event) {
    }

    /* * *
     * 此方法处理绘制的点，线，面显示提示信息时的绘制
     * 处理双击行为
     */
    @Override
    public void mousePressed(MouseEvent event) {
        // The double-click test runs first. A press it accepts goes only to doubleClick and never
        // also to mouseDown.
        if(isDoubleClick(event)){
            doubleClick();
        }else if(((event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0 && !event.isControlDown())){
            // This is reached only with the left button held and Ctrl not pressed.
            mouseDown();
        }
    }

    protected boolean isDoubleClick(MouseEvent event){
        // A press counts as double when it comes within 330 ms of the previous press and within 1
        // pixel on each axis. For example, (100,100) at 1000 ms then (101,100) at 1200 ms gives
        // true. Time and position are stored on every call, so a third quick press counts as
        // double again.
        final Point size = event.getPoint();

        final long time = (new java.util.Date()).getTime();
        if ((time - oldTime) < 330 && oldPos != null && (Math.abs(size.x - oldPos.x) <= 1 && Math.abs(size.y - oldPos.y) <= 1)){
            oldPos = size;
            oldTime = time;
            return true;
        }else{
            oldPos = size;
            oldTime = time;
            return false;
        }
    }

    /**
     * State for isDoubleClick. oldPos is null until the first press, so the first press never
     * counts as a double click.
     */
    private long oldTime = 0;
    private Point oldPos = null;

    @Override
    public void updateShape() {

    }

    public void mouseDown(){

    }

    public void doubleClick(){

    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {

    }

    @Override
    public void mouseMoved(MouseEvent event) {

    }

    @Override
    public void removePosition() {
    }

    @Override
    public boolean isContinue() {
        return isContinue;
    }

    @Override
    public void setContinue(boolean aContine) {
        this.isContinue = aContine;
    }

    @Override
    public void setShapeOption(SurfaceShapeOption surfaceShapeOption) {
        this.surfaceShapeOption = surfaceShapeOption;
    }

    @Override
    public String getShapeType(){
        // The default type, passed as the type argument to drawSurfaceShapeFull when drawing
        // continues.
        return "shape";
    }

    public String getSendInfoFormat() {
        return sendInfoFormat;
    }

    @Override
    public void setSendInfoFormat(String sendInfoFormat) {
        this.sendInfoFormat = sendInfoFormat;
    }

    /**
     * 控制点类
     */
    protected static class ControlPoint extends PlaceMark implements Movable
    {
        /**
         * parent links the point back to its builder. index is -1 until the constructor sets the
         * point's position in the shape.
         */
        ShapeBuilder parent;
        int index = -1;

        public ControlPoint(Position pos, PlaceMarkAttributes attrs, ShapeBuilder shapeBuilder, int pointIndex)
        {
            this.position = pos;
            this.normalAttrs = attrs;
            this.labelText = "";
            this.parent = shapeBuilder;
            this.index = pointIndex;
            // Tags the mark as a control point under the "CUSTOM_MARK_KEY" key.
            setValue("CUSTOM_MARK_KEY", "ControlPoint");

            // The highlight attributes are a copy of the normal ones, made yellow and scaled to 6.
            this.highlightAttrs = new PlaceMarkAttributes();
            this.highlightAttrs.copy(normalAttrs);
            this.highlightAttrs.setShapeColor(Color.yellow);
            this.highlightAttrs.setScale(6d);

        }

        public ShapeBuilder getParent()
        {
            return this.parent;
        }

        @Override
        public Position getReferencePosition()
        {
            return this.position;
        }

        @Override
        public void move(Position delta)
        {
            // Assume model coordinates
            this.position = this.position.add(delta);
        }

        @Override
        public void moveTo(Position position)
        {
            // Assume model coordinates
            this.position = position;
        }
    }

    /**
     * Groups one shape's control points into a single renderable tagged with the shape id. The
     * ConcurrentLinkedQueue keeps insertion order and tolerates changes while rendering iterates
     * it.
     */
    public static class ControlPointSet implements Renderable{
        private String id = "";
        private Collection<Renderable> renderables = new ConcurrentLinkedQueue<Renderable>();

        @Override
        public void render(DrawContext context) {
            // Render any renderables on this set.
            for (Renderable renderable : renderables)
            {
                // Each exception is logged for its own item, so one failing point does not stop
                // the rest from rendering.
                try
                {
                    if (renderable != null)
                        renderable.render(context);
                }
                catch (Exception e)
                {
                    String msg = Logging.getMessage("generic.ExceptionWhileRenderingRenderable");
                    Logging.logger().log(Level.SEVERE, msg, e);
                }
            }
        }

        public void setVisible(boolean visible){
            // Set the visibility of every control point in this set.
            for (Renderable renderable : renderables)
            {
                if (renderable != null && renderable instanceof ControlPoint){
                    ((ControlPoint) renderable).setVisible(visible);
                }
            }
        }

        public ControlPoint getControlPoint(int i){
            // The position counts every entry, including nulls and non-ControlPoints. It returns
            // null when i is out of range or the entry there is not a ControlPoint.
            int index = 0;
            // Return the control point at position i, if any.
            for (Renderable renderable : renderables)
            {
                if (index == i && renderable != null && renderable instanceof ControlPoint){
                    return (ControlPoint)renderable;
                }
                index++;
            }
            return null;
        }

        public Iterable<Renderable> getRenderables()
        {
            // Callers get a read-only view and must use the add and remove methods to change the
            // set.
            return Collections.unmodifiableCollection(this.renderables);
        }

        public void addRenderables(Iterable<? extends Renderable> iterable)
        {
            // A null iterable throws an exception, while null elements inside it are skipped.
            if (iterable == null)
            {
                String msg = Logging.getMessage("nullValue.IterableIsNull");
                Logging.logger().severe(msg);
                throw new IllegalArgumentException(msg);
            }

            for (Renderable renderable : iterable)
            {
                if (renderable != null)
                    this.renderables.add(renderable);
            }
        }

        public void removeLastRenderables()
        {
            if(renderables != null && renderables.size() > 0){
                // The queue has no index access, so find the last element first.
                Renderable last = null;
                for (Renderable renderable : renderables)
                    last = renderable;
                if (last != null)
                    renderables.remove(last);
            }
        }


        public void addRenderable(Renderable renderable)
        {
            if (renderable == null)
            {
                String msg = Logging.getMessage("nullValue.RenderableIsNull");
                Logging.logger().severe(msg);
                throw new IllegalArgumentException(msg);
            }

            this.renderables.add(renderable);
        }

        public void removeAllRenderables(){
            if(renderables != null && renderables.size() > 0){
                renderables.clear();
            }
        }

        public int getSize(){
            // Returns 0 when the queue is empty.
            if(renderables != null && renderables.size() > 0){
                return renderables.size();
            }
            return 0;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
