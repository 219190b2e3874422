package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/** A user's mouse on the globe: events dispatched on the canvas at the screen points over lat/lon. */
final class GlobeMouse
{
    private final WorldWindowGLCanvas ewd;

    GlobeMouse(EarthApplet applet) throws Exception
    {
        this.ewd = applet.getEwd();
        frame();
    }

    /** The screen point over a surface location. */
    Point at(double lat, double lon)
    {
        View view = ewd.getView();
        Vec4 s = view.project(ewd.getModel().getGlobe().computePointFromPosition(Position.fromDegrees(lat, lon, 0)));
        return new Point((int) Math.round(s.x), (int) Math.round(view.getViewport().height - s.y - 1));
    }

    /** The renderables of the named layer, empty when there is no such layer. */
    List<Renderable> layer(String name)
    {
        List<Renderable> list = new ArrayList<Renderable>();
        Layer l = ewd.getModel().getLayers().getLayerByName(name);
        if (l != null)
            ((RenderableLayer) l).getRenderables().forEach(list::add);
        return list;
    }

    /** Draws a frame (so the picked position follows the mouse) and lets the queued events run. */
    void frame() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> ewd.redrawNow());
        SwingUtilities.invokeAndWait(() -> { });
    }

    private void send(int id, Point p, int button, int mods, int count)
    {
        ewd.dispatchEvent(new MouseEvent(ewd, id, System.currentTimeMillis(), mods, p.x, p.y, count, false, button));
    }

    /** Stops the view where it is (a click on the bare globe glides the view there). */
    void settle() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> ewd.getView().stopMovement());
    }

    /** The mouse comes to rest over lat/lon. */
    void move(double lat, double lon) throws Exception
    {
        settle();
        Point p = at(lat, lon);
        SwingUtilities.invokeAndWait(() -> send(MouseEvent.MOUSE_MOVED, p, MouseEvent.NOBUTTON, 0, 0));
        frame();
        SwingUtilities.invokeAndWait(() -> send(MouseEvent.MOUSE_MOVED, p, MouseEvent.NOBUTTON, 0, 0));
        frame();
    }

    private void click(Point p, int button, int mods, int count)
    {
        int down = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        send(MouseEvent.MOUSE_PRESSED, p, button, mods | down, count);
        send(MouseEvent.MOUSE_RELEASED, p, button, mods, count);
        send(MouseEvent.MOUSE_CLICKED, p, button, mods, count);
    }

    void click(double lat, double lon) throws Exception
    {
        move(lat, lon);
        Point p = at(lat, lon);
        SwingUtilities.invokeAndWait(() -> click(p, MouseEvent.BUTTON1, 0, 1));
        frame();
    }

    void ctrlClick(double lat, double lon) throws Exception
    {
        move(lat, lon);
        Point p = at(lat, lon);
        SwingUtilities.invokeAndWait(() -> click(p, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK, 1));
        frame();
    }

    void rightClick(double lat, double lon) throws Exception
    {
        move(lat, lon);
        Point p = at(lat, lon);
        SwingUtilities.invokeAndWait(() -> click(p, MouseEvent.BUTTON3, 0, 1));
        frame();
    }

    void doubleClick(double lat, double lon) throws Exception
    {
        move(lat, lon);
        Point p = at(lat, lon);
        SwingUtilities.invokeAndWait(() -> {
            click(p, MouseEvent.BUTTON1, 0, 1);
            click(p, MouseEvent.BUTTON1, 0, 2);
        });
        frame();
    }

    /** Left button down over one place, dragged to another and let go there. */
    void drag(double lat0, double lon0, double lat1, double lon1) throws Exception
    {
        move(lat0, lon0);
        Point p0 = at(lat0, lon0), p1 = at(lat1, lon1);
        SwingUtilities.invokeAndWait(() -> send(MouseEvent.MOUSE_PRESSED, p0, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1));
        frame();
        for (int i = 0; i < 2; i++)
        {
            SwingUtilities.invokeAndWait(() -> send(MouseEvent.MOUSE_DRAGGED, p1, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK, 0));
            frame();
        }
        SwingUtilities.invokeAndWait(() -> send(MouseEvent.MOUSE_RELEASED, p1, MouseEvent.BUTTON1, 0, 1));
        frame();
    }
}
