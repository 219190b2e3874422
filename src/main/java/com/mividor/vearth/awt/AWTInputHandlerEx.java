/*
 * Replaces WorldWind's mouse-press handling so that a press first refreshes picking at the press
 * point and then sends the event one of two ways. A press on a non-terrain object becomes a left
 * or right select event. A press on terrain or empty space goes to the view's input handler for
 * navigation, and a right press there also raises a select event with no picked objects.
 */
package com.mividor.vearth.awt;

import gov.nasa.worldwind.awt.AWTInputHandler;
import gov.nasa.worldwind.event.SelectEvent;

import java.awt.event.MouseEvent;

import javax.media.opengl.awt.GLJPanel;

/**
 * 地球鼠标键盘输入处理器
 */
public class AWTInputHandlerEx extends AWTInputHandler{

	/**
	 * Runs on every press; it keeps the saved pick list in objectsAtButtonPress current for later
	 * click and drag handling in the base class.
	 */
	@Override
    public void mousePressed(MouseEvent mouseEvent)
    {
        // Without a window or an event there is nothing to pick or forward, so the press is
        // ignored.
        if (this.wwd == null)
            return;

        if (mouseEvent == null)
            return;

        // Cancel hover highlighting due to mouse press events. 
        boolean mousePointChanged = !mouseEvent.getPoint().equals(this.mousePoint);
        // Stored before picking so that the pick point and any later comparisons use the press
        // location.
        this.mousePoint = mouseEvent.getPoint();
        // Hover and drag states from earlier motion are cleared, so a new press never continues a
        // previous drag.
        this.cancelHover();
        this.cancelDrag();

        // A press away from the last moved-to point picks again there, as WorldWind's handler does.
        if (mousePointChanged && this.wwd.getSceneController() != null)
            this.wwd.getSceneController().setPickPoint(this.mousePoint);
        // Redrawing at once runs the pick pass, so the object list read next matches the press
        // point rather than the previous frame.
        if (this.isForceRedrawOnMousePressed() || mousePointChanged)
        {
            wwd.redrawNow();
        }

        // Save current objects under the mouse in order to perform high-level selection events.
        this.objectsAtButtonPress = this.wwd.getObjectsAtCurrentPosition();

        // Plain press listeners are told before any select events, so they can consume the event
        // and stop the navigation branch below.
        this.callMousePressedListeners(mouseEvent);

        // Only a real object counts; when the top pick is terrain or absent, control falls through
        // to the navigation branch.
        if (this.objectsAtButtonPress != null
       		 && (this.objectsAtButtonPress.getTopPickedObject() != null)
       		 && (!this.objectsAtButtonPress.getTopPickedObject().isTerrain()))
        {
            // Priority of Select events is left first, then right.
            if (1 == mouseEvent.getButton())
                this.callSelectListeners(new SelectEvent(this.wwd, "gov.nasa.worldwind.SelectEvent.LeftPress", mouseEvent, this.objectsAtButtonPress));
            else if (3 == mouseEvent.getButton())
                this.callSelectListeners(new SelectEvent(this.wwd, "gov.nasa.worldwind.SelectEvent.RightPress", mouseEvent, this.objectsAtButtonPress));

            // Signals that the view was touched by this press; in this branch the view input
            // handler is not given the event, so pressing on an object does not start view
            // navigation.
            wwd.getView().firePropertyChange("gov.nasa.worldwind.avkey.ViewObject", null, this.wwd.getView());
        }
        else if (!mouseEvent.isConsumed())
        {
        	// Button 3 is the right button; a right press on terrain still gets a select event,
        	// with a null pick list, so listeners can open a menu at an empty spot.
        	if (3 == mouseEvent.getButton())
                this.callSelectListeners(new SelectEvent(this.wwd, "gov.nasa.worldwind.SelectEvent.RightPress", mouseEvent, null));
        	
            wwd.getView().firePropertyChange("gov.nasa.worldwind.avkey.ViewObject", null, this.wwd.getView());
            // Forwarding the press lets the view handler begin panning or rotating from this
            // point.
            wwd.getView().getViewInputHandler().mousePressed(mouseEvent);
        }

        // A left press gives keyboard focus to a GLJPanel window so that keys then go to the
        // globe.
        if (1 == mouseEvent.getButton() && this.wwd instanceof GLJPanel)
            ((GLJPanel) this.wwd).requestFocusInWindow();
    }
}
