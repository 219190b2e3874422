/*
 * Lets the user draw a filled polygon on a WorldWind globe with the mouse and reports its
 * vertices. While the inherited armed flag is set, each left press appends the cursor's geographic
 * location to positions. Once two vertices exist, mouse movement keeps a trailing vertex on the
 * cursor. A double left click or a right-button release finishes the shape, which either disarms
 * the builder or, in continuous mode, starts a fresh polygon on the layer. Every change goes
 * through addPosition, removePosition or replacePosition. Each of them hands the shape the vertex
 * list closed by startPos, then refreshes the text output and redraws.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.impl.VectorGraphOption;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceSector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Date;

public class PolygonBuilder extends AbstractSurfaceShapeBuilder {
    //-----------------------单例模式------------------------/
    private static PolygonBuilder polygonBuilder = null;

    /**
     * Lazily creates one shared instance; the arguments of later calls are ignored and the first
     * builder is returned as is.
     */
    public static PolygonBuilder getInstance(WorldWindow ewd, RenderableLayer layer, SurfacePolygon shape, Color interiorColor, Color borderColor) {
        if (polygonBuilder == null) {
            polygonBuilder = new PolygonBuilder(ewd, layer, shape, interiorColor, borderColor);
        }
        return polygonBuilder;
    }

    public PolygonBuilder(WorldWindow ewd, RenderableLayer layer) {
        this(ewd, layer, null, null, null);
    }

    public PolygonBuilder(WorldWindow ewd, RenderableLayer layer, Color interiorColor, Color borderColor) {
        this(ewd, layer, null, interiorColor, borderColor);
    }

    public PolygonBuilder(WorldWindow ewd, RenderableLayer layer, SurfacePolygon shape, Color interiorColor, Color borderColor) {
        super(ewd, layer, shape, interiorColor, borderColor);
    }

    /*---------------------------------------------成员-----------------------------------------*/

    /**
     * Indicates the position list used to Draw Polygon, the coord sequence is (latitude, longitude).
     */
    protected ArrayList<LatLon> positions = new ArrayList<LatLon>();
    /**
     * Indicates the start position used to Draw Polygon.
     */
    protected LatLon startPos = null;
    
    
    /*---------------------------------------------重写方法-----------------------------------------*/
    @Override
    protected void initShape(Renderable shape) {
        // An existing shape is adopted with its own attributes. Otherwise a new polygon gets the
        // builder's colours and a fixed interior opacity of 0.5, which addPosition later replaces
        // with the opacity field.
        if (shape != null) {
            this.shape = (SurfacePolygon) shape;
        } else {
            // Set up the shape to display in the viewer after drawing.
            BasicShapeAttributes attrs = new BasicShapeAttributes();
            this.shape = new SurfacePolygon(attrs);
            ((SurfacePolygon) this.shape).getAttributes().setInteriorMaterial(new Material(interiorColor));
            ((SurfacePolygon) this.shape).getAttributes().setOutlineMaterial(new Material(borderColor));
            ((SurfacePolygon) this.shape).getAttributes().setInteriorOpacity(0.5);
        }
    }

    /**
     * Get the Polygon position list.
     *
     * @return Polygon position list.
     */
    public ArrayList<LatLon> getPositions() {
        // Returns the live list, so callers see later edits and can change the vertices; it never
        // holds the closing startPos.
        return positions;
    }

    /**
     * Remove all positions from the drawn shape.
     */
    @Override
    public void clear() {
        // Removing one vertex at a time reuses removePosition, so the shape and text are refreshed
        // after each step. With one vertex left, the last call hands the shape a one-element list
        // holding startPos, and startPos itself is kept until the next first vertex overwrites it.
        while (positions.size() > 0) {
            removePosition();
        }
    }

    /**
     * Get information of drawn element.
     *
     * @return information of drawn element.
     */
    @Override
    public String getInfo() {
        StringBuilder str = new StringBuilder();
        str.append("shape=Polygon");
        str.append("&positions=");
        // Coordinates are written in degrees, latitude before longitude, with a pipe after each
        // pair.
        for (LatLon position : positions) {
            str.append(position.getLatitude().getDegrees());
            str.append(",");
            str.append(position.getLongitude().getDegrees());
            str.append("|");
        }
        // Drops the trailing "|". Two vertices give "shape=Polygon&positions=10.0,20.0|11.0,21.0".
        return positions.isEmpty() ? str.toString() : str.substring(0, str.length() - 1);
    }

    @Override
    protected void appendMouseListener() {
        // Listen to mouse click events.
        EWD.getInputHandler().addMouseListener(new MouseAdapter() {
            // The last press time and point are kept per listener so isDoubleClick can compare
            // each left press with the one before it.
            long oldTime = 0;
            Point oldPos = null;


            @Override
            public void mousePressed(MouseEvent e) {
                // Only armed left presses are handled here; the right button finishes drawing on
                // release instead.
                if (!armed || e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                // isDoubleClick runs on every armed left press, control presses included, and
                // records it for the next comparison. The first press of a double click has
                // already added a vertex, so the finished polygon ends at the double-click spot.
                if (isDoubleClick(e)) { // 双击时完成绘制
                    // The finished shape is captured here because the continuous branch below
                    // replaces shape with a new polygon.
                    SurfacePolygon sector = (SurfacePolygon) shape;
                    if (isSendInfo)
                        sendInfo();

                    // Single-shot mode disarms the builder and hands the finished polygon to the
                    // shared temporary list. Continuous mode starts an empty vertex list and a new
                    // polygon on the layer, so the next press begins another shape.
                    if (!isContinuous) {
                        setArmed(false);
                        VectorGraphOption.tempRenderableList.add(shape);

                        ((Component)EWD).setCursor(null);
                    } else {
                        positions = new ArrayList<LatLon>();
                        BasicShapeAttributes attrs = new BasicShapeAttributes();
                        shape = new SurfacePolygon(attrs);
                        ((SurfacePolygon) shape).getAttributes().setInteriorMaterial(new Material(interiorColor));
                        ((SurfacePolygon) shape).getAttributes().setOutlineMaterial(new Material(borderColor));
                        ((SurfacePolygon) shape).getAttributes().setInteriorOpacity(0.5);
                        LAYER.addRenderable(shape);
                    }

                    e.consume();

                    // With isClear set, the finished polygon is hidden rather than removed from
                    // the layer.
                    if (isClear) {
                        sector.setVisible(false);
                    }
                    return;
                }

                if (armed) {
                    // Control presses add nothing here; mouseClicked removes the last vertex for
                    // them instead. Setting active lets mouseDragged consume drags so the globe
                    // does not pan while the button is held.
                    if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) { // 按住左键
                        if (!e.isControlDown()) {
                            active = true;
                            addPosition();
                        }
                    }
                }
            }

            private boolean isDoubleClick(MouseEvent e) { // 判断是否双击
                // A press counts as a double click when it comes under 330 ms after the previous
                // one and lies within 1 pixel of it on both axes. For example, presses at (100,50)
                // and (101,50) 200 ms apart qualify, while (102,50) does not.
                int threshold = 1;  // 误差范围
                int maxTime = 330;

                Point pos = e.getPoint();
                long currentTime = new Date().getTime();

                boolean doubleClick = (((currentTime - oldTime) < maxTime)
                        && (oldPos != null)
                        && (Math.abs(pos.x - oldPos.x) <= threshold)
                        && (Math.abs(pos.y - oldPos.y) <= threshold));

                oldTime = currentTime;
                oldPos = pos;

                return doubleClick;
            }

            public void mouseReleased(MouseEvent e) {
                // Read before the right-button branch swaps in a new shape, so the visibility
                // calls below act on the polygon being finished.
                SurfacePolygon sector = (SurfacePolygon) shape;

                if (armed && e.getButton() == MouseEvent.BUTTON1) {
                    active = false;
                    e.consume();
                } else if (armed && e.getButton() == MouseEvent.BUTTON3) { // 右键完成绘制
                    // A right-button release ends the polygon the same way as a double click,
                    // without adding a vertex.
                    if (isSendInfo)
                        sendInfo();

                    if (!isContinuous) {
                        setArmed(false);
                        VectorGraphOption.tempRenderableList.add(shape);

                        ((Component)EWD).setCursor(null);
                    }else {
                        positions = new ArrayList<LatLon>();
                        BasicShapeAttributes attrs = new BasicShapeAttributes();
                        shape = new SurfacePolygon(attrs);
                        ((SurfacePolygon) shape).getAttributes().setInteriorMaterial(new Material(interiorColor));
                        ((SurfacePolygon) shape).getAttributes().setOutlineMaterial(new Material(borderColor));
                        ((SurfacePolygon) shape).getAttributes().setInteriorOpacity(0.5);
                        LAYER.addRenderable(shape);
                    }

                    e.consume();

                    if (isClear) {
                        sector.setVisible(false);
                    }
                }

                // With isClear set, every other button release while still armed makes the current
                // polygon visible.
                if (isClear && armed && e.getButton() != MouseEvent.BUTTON3)
                    sector.setVisible(true);
            }

            public void mouseClicked(MouseEvent mouseEvent) {
                // Consume this event so that it doesn't trigger something else.
                // A control-click while armed removes the last control point.
                if (armed && mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.isControlDown()) {
                    removePosition();
                }
                if (armed)
                    mouseEvent.consume();
            }
        });

        // Listen for mouse motion while the constructor is armed.
        EWD.getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Left-button drags after an armed press are consumed so they do not pan the view;
                // only mouseMoved moves the trailing vertex.
                if (armed && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0 && active) {
                    e.consume();
                }
            }

            public void mouseMoved(MouseEvent mouseEvent) {
                // If we're armed and the start position has been selected, then
                // let the last position track the cursor.
                if (armed) {
                    // Tracking starts only after two presses. At exactly two vertices, the first
                    // move appends a third, which replacePosition then keeps on the cursor. A
                    // later press appends the cursor position again, freezing the tracked vertex
                    // and creating a new one to track: [A,B,P] becomes [A,B,P,P], and the next
                    // move turns it into [A,B,P,Q].
                    if (positions.size() < 2) { // 绘制起点未确定也无须反应
                        return; // wait for user to select the initial position
                    }

                    if (positions.size() == 2) { // 确定起点后添加终点
                        addPosition();
                    }

                    replacePosition();

                    // Consume the event so that it doesn't trigger navigation.
                    mouseEvent.consume();
                }
            }
        });
    }


    /*---------------------------------------------核心方法-----------------------------------------*/
    /**
     * Add a position to the constructed Polygon
     */
    private void addPosition() {
        // With the cursor off the globe there is no position, and the press adds nothing.
        if (EWD.getCurrentPosition() == null)
            return;

        Position pos = EWD.getCurrentPosition();

        LatLon latlon = new LatLon(pos.getLatitude(), pos.getLongitude());

        positions.add(latlon);
        // The first vertex becomes startPos, which every update appends as the closing point of
        // the ring.
        if (positions.size() == 1)
            startPos = latlon;
        // The closing copy is added only for the setLocations call below and removed after it, so
        // positions holds each vertex once. For vertices A and B the shape receives [A,B,A].
        positions.add(startPos);
        // Update the Polygon's position then redraw.

        SurfacePolygon sector = (SurfacePolygon) shape;
        ShapeAttributes attrs = sector.getAttributes();
        // Attributes are refreshed from the current colour and opacity fields on each added
        // vertex, so changes made between presses take effect on the next one.
        attrs.setInteriorMaterial(new Material(interiorColor));
        attrs.setOutlineMaterial(new Material(borderColor));
        attrs.setInteriorOpacity(opacity);
        sector.setAttributes(attrs);

        sector.setLocations(positions);

        positions.remove(positions.size() - 1);

        buildGraphInfoText();
        EWD.redraw();
    }

    /**
     * Remove the last added position from the shape.
     */
    private void removePosition() {
        if (positions.size() == 0)
            return;

        // Drops the newest vertex, then hands the shape the remaining ones closed by startPos, as
        // addPosition does.
        positions.remove(positions.size() - 1);
        positions.add(startPos);

        // Update the Polygon's position then redraw.
        ((SurfacePolygon) shape).setLocations(positions);

        positions.remove(positions.size() - 1);
        buildGraphInfoText();
        EWD.redraw();
    }

    /**
     * Cause the last added position to track the current cursor position.
     */
    private void replacePosition() {
        if (EWD.getCurrentPosition() == null)
            return;

        Position pos = EWD.getCurrentPosition();

        LatLon latlon = new LatLon(pos.getLatitude(), pos.getLongitude());
        // Callers reach this only with at least two vertices, so index points at the trailing
        // vertex that follows the cursor.
        int index = positions.size() - 1;

        if (index < 0) {
            index = 0;
        }
        positions.set(index, latlon);
        // As in addPosition, startPos closes the ring only for the setLocations call.
        positions.add(startPos);

        // Update the Polygon's position then redraw.
        ((SurfacePolygon) shape).setLocations(positions);

        positions.remove(positions.size() - 1);

        buildGraphInfoText();
        EWD.redraw();
    }
    
    /*---------------------------------------------结果显示和文本导出-----------------------------------------*/
    /**
     * 重写方法，更新图形信息到文本框
     */
    @Override
    public void buildGraphInfoText() {
        if (getPosOutputCom() == null) return;
        StringBuilder sbInfoBuilder = new StringBuilder();

        // Reads the shape's own locations, which include the closing startPos, so the first vertex
        // is listed again as the last line.
        if (!((SurfacePolygon) shape).getLocations().iterator().hasNext()) {
            getPosOutputCom().setText("");
            return;
        }

        // 迭代形状的经纬度位置
        for (LatLon pos : ((SurfacePolygon) shape).getLocations()) {
            // Each line holds latitude then longitude in degrees, formatted in the default locale
            // to four decimals and padded to seven characters. For example, 1.5 becomes " 1.5000"
            // and 10.0 becomes "10.0000".
            sbInfoBuilder.append(String.format("%7.4f", pos.getLatitude().getDegrees()));
            sbInfoBuilder.append(",");
            sbInfoBuilder.append(String.format("%7.4f", pos.getLongitude().getDegrees()));
            sbInfoBuilder.append("\n");
        }

        // The loop ran at least once, so a newline exists; cutting at the last one drops only the
        // trailing line break.
        sbInfoBuilder = new StringBuilder(sbInfoBuilder.substring(0, sbInfoBuilder.lastIndexOf("\n")));

        getPosOutputCom().setText(sbInfoBuilder.toString());
    }
}
