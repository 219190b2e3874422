/*
 * Lets the user draw a latitude/longitude-aligned rectangle on a WorldWind globe by dragging with
 * the left button. While armed, a left press records the start position, and each drag records the
 * end position and resizes the SurfaceSector to the box bounding both. The release finishes the
 * shape, either disarming the builder or, in continuous mode, starting a new empty sector.
 * drawRect also derives a centre and a width and refreshes the text output. getPositionsStr
 * formats the sector bounds for both that text and getInfo.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.impl.VectorGraphOption;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfaceSector;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Locale;

public class RectBuilder extends AbstractSurfaceShapeBuilder {
    //-----------------------单例模式------------------------/
    private static RectBuilder rectBuilder = null;

    /**
     * Lazily creates one shared instance; the arguments of later calls are ignored and the first
     * builder is returned as is.
     */
    public static RectBuilder getInstance(WorldWindow ewd, RenderableLayer layer, SurfaceSector shape, Color interiorColor, Color borderColor) {
        if (rectBuilder == null) {
            rectBuilder = new RectBuilder(ewd, layer, shape, interiorColor, borderColor);
        }
        return rectBuilder;
    }

    public RectBuilder(WorldWindow ewd, RenderableLayer layer) {
        this(ewd, layer, null, null, null);
    }

    public RectBuilder(WorldWindow ewd, RenderableLayer layer, SurfaceSector shape) {
        this(ewd, layer, shape, null, null);
    }

    public RectBuilder(WorldWindow ewd, RenderableLayer layer, Color interiorColor, Color borderColor) {
        this(ewd, layer, null, interiorColor, borderColor);
    }

    public RectBuilder(WorldWindow ewd, RenderableLayer layer, SurfaceSector shape, Color interiorColor, Color borderColor) {
        super(ewd, layer, shape, interiorColor, borderColor);
    }

    /*---------------------------------------------成员-----------------------------------------*/
    /**
     * Rect center.
     */
    protected Position rectCenter;
    /**
     * Rect width.
     */
    protected double rectWidth = 0d;
    /**
     * Rect heading.
     */
    protected Angle rectHeading = Angle.ZERO;
    /**
     * 绘制的起始点
     */
    private Position startPosition;
    /**
     * 绘制的终止点
     */
    private Position endPosition;



    /*---------------------------------------------重写方法-----------------------------------------*/
    @Override
    protected void initShape(Renderable shape) {
        // A supplied sector is adopted unchanged. A new one gets the builder colours, the opacity
        // field, an outline width of 2 and an empty sector, so nothing is drawn until the first
        // drag.
        if (shape != null) {
            this.shape = (SurfaceSector) shape;
        } else {
            // Set up the shape to display in the viewer after drawing.
            BasicShapeAttributes attrs = new BasicShapeAttributes();
            this.shape = new SurfaceSector(attrs);
            ((SurfaceSector) this.shape).getAttributes().setInteriorMaterial(new Material(this.getInteriorColor()));
            ((SurfaceSector) this.shape).getAttributes().setOutlineMaterial(new Material(this.getBorderColor()));
            ((SurfaceSector) this.shape).getAttributes().setInteriorOpacity(opacity);
            ((SurfaceSector) this.shape).getAttributes().setOutlineWidth(2);

            ((SurfaceSector) this.shape).setSector(Sector.EMPTY_SECTOR);
        }
    }

    @Override
    protected void appendMouseListener() {
        EWD.getInputHandler().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Drawing starts only when the left button is down. If the cursor is off the
                // globe, the start position becomes null and drawRect does nothing until a new
                // press.
                if (armed && e.getButton() == MouseEvent.BUTTON1) {
                    // We've armed the capturer and the press is the left mouse button. If the left button is down,
                    // then start drawing the rect at the current position.

                    if (armed && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                        active = true;
                        setStartPosition();
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // A release with no drag in between still finishes the shape, even though drawRect
                // never set its sector.
                if (armed && e.getButton() == MouseEvent.BUTTON1) {
                    // If the left mouse button is being released, then finish the rect: either disarm the
                    // capturer, or start a new rect when drawing continuously. The event is consumed.
                    if (isSendInfo)
                        sendInfo();

                    // Single-shot mode clears active, disarms and hands the finished sector to the
                    // shared temporary list. Continuous mode swaps in a new empty sector on the
                    // layer, so the next press draws a separate rectangle.
                    if (!isContinuous) {
                        active = false;
                        setArmed(false);

                        VectorGraphOption.tempRenderableList.add(shape);

                        ((Component)EWD).setCursor(null);
                    } else {
                        BasicShapeAttributes attrs = new BasicShapeAttributes();
                        shape = new SurfaceSector(attrs);
                        ((SurfaceSector) shape).getAttributes().setInteriorMaterial(new Material(getInteriorColor()));
                        ((SurfaceSector) shape).getAttributes().setOutlineMaterial(new Material(getBorderColor()));
                        ((SurfaceSector) shape).getAttributes().setInteriorOpacity(opacity);
                        ((SurfaceSector) shape).getAttributes().setOutlineWidth(2);
                        ((SurfaceSector) shape).setSector(Sector.EMPTY_SECTOR);

                        LAYER.addRenderable(shape);
                    }

                    e.consume();

                    // clear runs after the swap. In continuous mode it empties the new sector and
                    // resets the positions; in single-shot mode it empties the sector just
                    // finished.
                    if (isClear)
                        clear();

                }
            }

            public void mouseClicked(MouseEvent e) {
                if (armed)
                    e.consume(); // Consume the event to prevent the navigator from interpreting it.
            }
        });

        // Handle mouse motion events while the capturer is armed.
        EWD.getInputHandler().addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Only drags that follow an armed left press (active) resize the rectangle, and
                // consuming them stops the view from panning.
                if (armed && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                    if (active) {
                        drawRect();
                        e.consume();
                    }
                }
            }
        });
    }

    /**
     * Reset the rect state and empty the drawn shape.
     */
    public void clear() {
        // Zero values are stored rather than null, and the empty sector hides the shape until the
        // next drag sets new bounds.
        rectCenter = Position.ZERO;
        rectWidth = 0d;
        rectHeading = Angle.ZERO;

        startPosition = Position.ZERO;
        endPosition = Position.ZERO;

        ((SurfaceSector) shape).setSector(Sector.EMPTY_SECTOR);

        EWD.redraw();
    }

    /**
     * Get information of drawn element.
     *
     * @return information of drawn element.
     */
    public String getInfo() {
        StringBuilder str = new StringBuilder();
        // Produces, for example, "shape=Rectangle&info=10.0000,11.0000,20.0000,21.5000" for
        // latitudes 10 to 11 and longitudes 20 to 21.5.
        str.append("shape=Rectangle" + "&" + "info=");
        str.append(getPositionsStr(new String[]{",", "|"}));
        return str.toString();
    }

    /*---------------------------------------------核心方法-----------------------------------------*/
    /**
     * Set the rect width continuously
     */
    protected void setRectWidth() {
        // The width is twice the distance from the rect center to the current cursor position.
        Position pos = EWD.getCurrentPosition();
        if (pos == null)
            return;

        // computeDistance takes the centre and the cursor as degree pairs. drawRect calls this
        // with the cursor on the dragged corner, so the width is twice the centre-to-corner
        // distance in computeDistance's units.
        double distance = computeDistance(rectCenter.getLatitude().getDegrees(), rectCenter.getLongitude().getDegrees(), pos.getLatitude().getDegrees(), pos.getLongitude().getDegrees());

        this.rectWidth = 2d * distance;
    }

    /**
     * draw the rectangle
     */
    protected void drawRect() {
        // The end position follows the cursor; off the globe it becomes null, and the rectangle is
        // left unchanged.
        setEndPosition();

        if (getStartPosition() != null && getEndPosition() != null) {
            // A drag with no movement keeps the previous sector instead of setting a zero-size
            // one.
            if (getStartPosition().equals(getEndPosition())) {
                return;
            }

            ShapeAttributes attrs = null;
            SurfaceSector sector = (SurfaceSector) shape;
            attrs = sector.getAttributes();
            // Attributes are re-read from the outline flag, colour and opacity fields on every
            // drag, so changes made during drawing take effect immediately.
            attrs.setDrawOutline(isDrawBorder);

            attrs.setInteriorMaterial(new Material(interiorColor));
            attrs.setOutlineMaterial(new Material(borderColor));
            attrs.setInteriorOpacity(opacity);
            sector.setAttributes(attrs);

            // boundingSector takes the minimum and maximum of both corners, so dragging in any
            // direction gives the same box. For example, start (11,21) and end (10,20) give
            // latitudes 10 to 11 and longitudes 20 to 21.
            sector.setSector(Sector.boundingSector(getStartPosition(), getEndPosition()));
            // The centre is the sector's centroid at elevation 0. It must be set before
            // setRectWidth, which measures from it.
            rectCenter = new Position(sector.getSector().getCentroid(), 0);
            setRectWidth();
            buildGraphInfoText();
            EWD.redraw();
        }
    }

    /**
     * Return the start position on the screen.
     *
     * @return start position on the screen
     */
    public Position getStartPosition() {
        return startPosition;
    }

    /**
     * Return the end position on the screen.
     *
     * @return end position on the screen
     */
    public Position getEndPosition() {
        return endPosition;
    }

    /**
     * Set the end position.
     */
    public void setEndPosition() {
        // With the cursor off the globe, the end position becomes null and drawRect's null check
        // skips the update.
        Position position = EWD.getCurrentPosition();
        if (position == null) {
            this.endPosition = null;
            return;
        }
        this.endPosition = position;
    }

    /**
     * Set the start position.
     */
    public void setStartPosition() {
        Position position = EWD.getCurrentPosition();
        if (position == null) {
            this.startPosition = null;
            return;
        }
        this.startPosition = position;
    }

    /*---------------------------------------------结果显示和文本导出-----------------------------------------*/
    /**
     * 重写方法，更新图形信息到文本框
     */
    @Override
    public void buildGraphInfoText() {
        if (getPosOutputCom() == null) return;
        // Before the first drag rectCenter is still null, and after a zero width no bounds are
        // meaningful; both cases show empty text.
        if (rectCenter == null || rectWidth == 0 || rectCenter == Position.ZERO && rectWidth == 0) { // 图形属性非法
            getPosOutputCom().setText("");
            return;
        }
        else {
            // The text holds the four bounds joined by commas, as getPositionsStr builds them.
            getPosOutputCom().setText(getPositionsStr(new String[]{",", "\n"}));
        }
    }

    private String getPositionsStr(String[] infoFormat) {
        // A null or wrong-length separator array falls back to a comma and a newline.
        if (infoFormat == null || infoFormat.length != 2){
            infoFormat = new String[]{",","\n"};
        }

        StringBuilder sb = new StringBuilder();
        // Values come in the order minimum latitude, maximum latitude, minimum longitude, maximum
        // longitude, each joined by the first separator. Locale.ROOT keeps the decimal point a
        // dot. trim removes the padding "%7.4f" adds to short values, so 1.5 gives "1.5000".
        sb.append(String.format(Locale.ROOT, "%7.4f", ((SurfaceSector)getShape()).getSector().getMinLatitude().getDegrees()).trim());
        sb.append(infoFormat[0]);
        sb.append(String.format(Locale.ROOT, "%7.4f", ((SurfaceSector)getShape()).getSector().getMaxLatitude().getDegrees()).trim());
        sb.append(infoFormat[0]);
        sb.append(String.format(Locale.ROOT, "%7.4f", ((SurfaceSector)getShape()).getSector().getMinLongitude().getDegrees()).trim());
        sb.append(infoFormat[0]);
        sb.append(String.format(Locale.ROOT, "%7.4f", ((SurfaceSector)getShape()).getSector().getMaxLongitude().getDegrees()).trim());

        return sb.toString();
    }

}
