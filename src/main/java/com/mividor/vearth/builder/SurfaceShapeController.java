package com.mividor.vearth.builder;

import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.PositionListener;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hands the window's mouse, position and select events to the shape builder being drawn. Select
 * events on a control point go to the builder that made the point, so a finished shape can still
 * be edited by dragging its control points.
 */
public class SurfaceShapeController extends MouseAdapter implements SelectListener, PositionListener {

	protected ShapeBuilder shapeBuilder = null;

	public ShapeBuilder getShapeBuilder() {
		return shapeBuilder;
	}

	public void setShapeBuilder(ShapeBuilder shapeBuilder) {
		this.shapeBuilder = shapeBuilder;
	}

	protected boolean isDrawing() {
		return shapeBuilder != null && shapeBuilder.isActive();
	}

	public void selected(SelectEvent event) {
		if (event.getTopObject() instanceof AbstractShapeBuilder.ControlPoint)
			((AbstractShapeBuilder.ControlPoint) event.getTopObject()).getParent().doSelected(event);
	}

	public void moved(PositionEvent event) {
		if (isDrawing())
			shapeBuilder.positionMoved(event);
	}

	public void mousePressed(MouseEvent e) {
		if (isDrawing())
			shapeBuilder.mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (isDrawing())
			shapeBuilder.mouseReleased(e);
	}

	public void mouseClicked(MouseEvent e) {
		// A click while drawing places or removes a point; it does not also move the view there.
		if (isDrawing()) {
			shapeBuilder.mouseClicked(e);
			e.consume();
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (isDrawing())
			shapeBuilder.mouseMoved(e);
	}

	public void mouseDragged(MouseEvent e) {
		// A left drag while drawing belongs to the shape (e.g. sizing a rectangle), not the view.
		if (isDrawing() && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)
			e.consume();
	}
}
