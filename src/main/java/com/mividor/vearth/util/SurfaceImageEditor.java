/*
 * Lets the user move and reshape a SurfaceImage on a WorldWind globe by dragging either the image
 * or the markers drawn at its corners. Arming adds a marker layer with one sphere marker per
 * corner and registers the editor as a select listener, and disarming removes both. Select events
 * then drive a small state machine: a left press records the cursor position, each drag event
 * either moves the whole image or shifts one corner by the cursor's change in latitude and
 * longitude, and drag end clears the state. After every move or resize the markers are rebuilt so
 * they follow the corners.
 */
package com.mividor.vearth.util;

import gov.nasa.worldwind.Movable;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.DragSelectEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Intersection;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.MarkerLayer;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.SurfaceImage;
import gov.nasa.worldwind.render.markers.BasicMarker;
import gov.nasa.worldwind.render.markers.BasicMarkerAttributes;
import gov.nasa.worldwind.render.markers.Marker;
import gov.nasa.worldwind.render.markers.MarkerAttributes;
import gov.nasa.worldwind.terrain.SectorGeometryList;
import gov.nasa.worldwind.util.Logging;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

public class SurfaceImageEditor implements SelectListener {
	/**
	 * Values for activeOperation: the first drag event picks MOVING or SIZING, and that choice
	 * holds until DragEnd, so the cursor slipping off the image or a marker mid-drag does not
	 * switch modes.
	 */
	protected static final int NONE = 0;
	protected static final int MOVING = 1;
	protected static final int SIZING = 2;

	protected final WorldWindow wwd;
	protected SurfaceImage shape;
	protected MarkerLayer controlPointLayer;
	/**
	 * Changed only through setArmed, which acts on transitions, so enable and disable each run
	 * once per change.
	 */
	protected boolean armed;
	/**
	 * Set by LeftPress and cleared by DragEnd; while false, Drag events are ignored.
	 */
	protected boolean active;
	protected int activeOperation = NONE;
	/**
	 * Cursor position at the press or at the last resize step, which resizeShape subtracts from to
	 * get each corner delta; it is reset to null on DragEnd.
	 */
	protected Position previousPosition = null;

	public SurfaceImageEditor(WorldWindow wwd, SurfaceImage shape) {
		if (wwd == null) {
			String message = Logging.getMessage("nullValue.WorldWindow");
			Logging.logger().log(java.util.logging.Level.FINE, message);
			throw new IllegalArgumentException(message);
		}

		if (shape == null) {
			String message = Logging.getMessage("nullValue.Shape");
			Logging.logger().log(java.util.logging.Level.FINE, message);
			throw new IllegalArgumentException(message);
		}

		this.wwd = wwd;
		this.shape = shape;

		// Created once and reused: enable and disable only add it to and remove it from the
		// model's layers.
		this.controlPointLayer = new MarkerLayer();
	}

	public WorldWindow getWwd() {
		return wwd;
	}

	public SurfaceImage getSurfaceImage() {
		return shape;
	}

	public boolean isArmed() {
		return armed;
	}

	public void setArmed(boolean armed) {
		// Arming an armed editor or disarming an unarmed one does nothing, so the select listener
		// is not registered twice.
		if (!this.armed && armed) {
			this.enable();
		} else if (this.armed && !armed)// 取消
		{
			this.disable();
		}

		this.armed = armed;
	}

	protected void enable() {
		LayerList layers = wwd.getModel().getLayers();
		if (!layers.contains(this.controlPointLayer))
			layers.add(this.controlPointLayer);

		if (!this.controlPointLayer.isEnabled())
			this.controlPointLayer.setEnabled(true);

		// Builds the markers from the current corners so they appear as soon as the editor is
		// armed.
		this.updateAffordances();

		this.wwd.addSelectListener(this);
	}

	protected void disable() {
		this.wwd.getModel().getLayers().remove(this.controlPointLayer);

		this.wwd.removeSelectListener(this);
	}

	@Override
	public void selected(SelectEvent event) {
		if (event == null) {
			String msg = Logging.getMessage("nullValue.EventIsNull");
			Logging.logger().log(java.util.logging.Level.FINE, msg);
			throw new IllegalArgumentException(msg);
		}

		if (event.getTopObject() != null) {
			// Apart from DragEnd, anything other than the image or one of its
			// control points is ignored and the cursor is reset, in case it had
			// been changed before.
			if (event.getTopObject() != this.shape
					&& event.getTopPickedObject().getParentLayer() != this.controlPointLayer
					&& !event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.DragEnd")) {
				((Component) this.wwd).setCursor(null);
				return;
			}
		}

		// DragEnd is reached even when another object is on top, because the filter above lets it
		// through; a drag released off the image still resets the state.
		if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.DragEnd")) {
			this.active = false;
			this.activeOperation = NONE;
			this.previousPosition = null;
		} else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover")) {
			// Cursors can only be set when the window is an AWT Component.
			if (!(this.wwd instanceof Component))
				return;

			if (event.getTopObject() == null
					|| event.getTopPickedObject().isTerrain()) {
				((Component) this.wwd).setCursor(null);
				return;
			}
			// A null cursor restores the default; the image gets a hand and a corner marker a
			// crosshair.
			Cursor cursor = null;
			if (event.getTopObject() instanceof SurfaceImage)
				cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			else if (event.getTopObject() instanceof Marker)
				cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
			((Component) this.wwd).setCursor(cursor);
		} else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.LeftPress")) {
			this.active = true;
			// The position under the cursor at the press is the base for the first resize delta.
			this.previousPosition = this.wwd.getCurrentPosition();
		} else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Drag")) {
			if (!this.active)
				return;

			DragSelectEvent dragEvent = (DragSelectEvent) event;
			Object obj = dragEvent.getTopObject();
			if (obj == null)
				return;

			// Once MOVING is chosen, this branch wins for the rest of the drag whatever is on top,
			// but dragWholeShape still returns early unless the top object is Movable.
			if ((obj == this.shape && activeOperation != SIZING) || activeOperation == MOVING) {
				this.activeOperation = MOVING;
				this.dragWholeShape(dragEvent, obj);
				this.updateAffordances(); // cause affordances to track the
											// corners
				event.consume();
			} else if (dragEvent.getTopPickedObject().getParentLayer() == this.controlPointLayer
					|| activeOperation == SIZING) {
				// Entered when a marker from this editor's layer is on top, and kept by the SIZING
				// check until DragEnd.
				this.activeOperation = SIZING;
				this.resizeShape(obj);
				this.updateAffordances(); // cause affordances to track the
											// corners
				event.consume();
			}
		}
	}

	/**
	 * Projects the shape's reference position, taken at surface elevation, to the screen, shifts
	 * it by the mouse's pixel movement, casts a ray back through that point and moves the shape to
	 * where the ray meets the globe at that elevation.
	 */
	protected void dragWholeShape(DragSelectEvent event, Object topObject) {
		if (!(topObject instanceof Movable))
			return;

		Movable shape = (Movable) topObject;
		View view = this.wwd.getView();
		Globe globe = this.wwd.getModel().getGlobe();
		final Position shapeRefPos = shape.getReferencePosition();
		if (shapeRefPos == null)
			return;

		double z = computeSurfaceElevation(this.wwd, shapeRefPos);
		Position pos = new Position(shapeRefPos, z);
		Vec4 p0 = view.project(globe.computePointFromPosition(pos));
		// Pixel movement between this drag event and the previous one.
		int dx = event.getPickPoint().x - event.getPreviousPickPoint().x;
		int dy = event.getPickPoint().y - event.getPreviousPickPoint().y;
		// The projection's y grows upward while AWT's grows downward, so y is flipped before
		// adding dy: with height 600, p0.y 200 and dy 5 the ray goes through y = 600 - 200 + 5 - 1
		// = 404.
		Intersection[] inters = globe.intersect(
				view.computeRayFromScreenPoint(
						(p0.x + dx),
						event.getMouseEvent().getComponent().getSize().height
								- p0.y + dy - 1), pos.getElevation());
		// The first intersection is used; if the ray misses the globe the shape stays put.
		if (inters != null) {
			shape.moveTo(globe.computePositionFromPoint(inters[0]
					.getIntersectionPoint()));
		}
	}

	protected void resizeShape(Object topObject) {
		if (!(topObject instanceof ControlPointMarker))
			return;

		// The terrain point under the cursor gives the corner's new geographic position; with no
		// terrain there, the step is skipped.
		PickedObject terrainObject = this.wwd.getObjectsAtCurrentPosition()
				.getTerrainObject();
		if (terrainObject == null)
			return;

		Position p = terrainObject.getPosition();

		// Move the dragged corner by the change in cursor position.
		Angle deltaLat = p.getLatitude().subtract(this.previousPosition.getLatitude());
		Angle deltaLon = p.getLongitude().subtract(this.previousPosition.getLongitude());
		LatLon delta = new LatLon(deltaLat, deltaLon);
		// Storing the new position makes each step incremental: if the last latitude was 30.0° and
		// the cursor is now at 30.2°, the corner moves 0.2° and the next event measures from
		// 30.2°.
		this.previousPosition = p;

		List<LatLon> corners = new ArrayList<LatLon>(this.shape.getCorners());
		ControlPointMarker marker = (ControlPointMarker) topObject;
		// The marker's index matches the corner's position in the list, as assigned in
		// updateAffordances.
		corners.set(marker.getIndex(), corners.get(marker.getIndex()).add(delta));
		this.shape.setCorners(corners);
	}

	protected void updateAffordances() {
		// Create or update the resize affordances for each of the shape's
		// corner locations.
		List<LatLon> corners = this.shape.getCorners();
		// Marker size comes from how far apart the corners are: an average angular distance of
		// 0.001 rad on a 6,400,000 m globe gives radius 6,400 m, so the maximum marker size is
		// about 213 m.
		Angle ad = LatLon.getAverageDistance(corners);
		double radius = ad.radians * this.wwd.getModel().getGlobe().getRadius();
		BasicMarkerAttributes attrs = new BasicMarkerAttributes(
				Material.BLUE, "gov.nasa.worldwind.render.markers.Sphere",
				0.7, 10, 0.1, radius / 30);
		ArrayList<LatLon> positions = new ArrayList<LatLon>(8);
		for (LatLon ll : corners) {
			positions.add(ll);
		}

		List<Marker> markers = new ArrayList<Marker>(positions.size());
		for (int i = 0; i < positions.size(); i++) {
			// Each marker stores its corner index i, which resizeShape uses to pick the corner to
			// move.
			markers.add(new ControlPointMarker(new Position(positions.get(i),
					0), attrs, i));
		}

		// Markers are pinned to elevation 0 and are not spread apart, so each one sits exactly on
		// its corner's latitude and longitude.
		this.controlPointLayer.setOverrideMarkerElevation(true);
		this.controlPointLayer.setElevation(0);
		this.controlPointLayer.setKeepSeparated(false);
		this.controlPointLayer.setMarkers(markers);
	}

	protected double computeSurfaceElevation(WorldWindow wwd, LatLon latlon) {
		// Prefer the elevation of the currently rendered terrain and fall
		// back to the globe's elevation model.
		SectorGeometryList sgl = wwd.getSceneController().getTerrain();
		if (sgl != null) {
			// Returns null where no rendered sector covers the location, which leads to the
			// elevation-model fallback.
			Vec4 p = sgl.getSurfacePoint(latlon.getLatitude(), latlon.getLongitude(), 0);
			if (p != null)
				return wwd.getModel().getGlobe().computePositionFromPoint(p).getElevation();
		}

		return wwd.getModel().getGlobe().getElevation(latlon.getLatitude(), latlon.getLongitude());
	}

	/**
	 * A corner marker that remembers which entry of the image's corner list it controls.
	 */
	protected static class ControlPointMarker extends BasicMarker {
		private int index;

		public ControlPointMarker(Position position,
				MarkerAttributes attributes, int index) {
			super(position, attributes);
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
