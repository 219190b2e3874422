/*
 * Viewshed analysis. A press fixes the observer at the picked point raised by height, moving the
 * cursor sizes a preview circle, and release removes the preview and starts a background thread.
 * That thread samples a 64 by 64 grid over the circle and tests each ground point for line of
 * sight with MathUtil.computeBlockPosition. The coloured AnalyticSurface is then added to the
 * layer on the Swing thread, after which the JavaScript callback is called.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.AnalyticSurface;
import com.mividor.vearth.util.MathUtil;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.render.SurfaceCircle;
import gov.nasa.worldwind.render.SurfaceShape;
import gov.nasa.worldwindx.examples.analytics.AnalyticSurfaceAttributes;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Viewshed analysis. Pressing sets the observer (height above the terrain), moving sets the radius,
 * and releasing colours the terrain inside the circle: c1 where the observer sees the ground, c2
 * where the terrain hides it.
 */
public class ViewFieldAnalyseBuilder extends AbstractShapeBuilder
{
	/** Grid points along each side of the analysed square. */
	private static final int GRID_SIZE = 64;

	/**
	 * Observer height, and opacity of the result surface; c1 marks visible ground, c2 hidden
	 * ground.
	 */
	private double height = 0d;
	private Position center = null;
	private double radius = 0d;
	private double opacity = 0.8d;
	private Color c1 = Color.green;
	private Color c2 = Color.red;

	public ViewFieldAnalyseBuilder(EarthApplet earthApplet)
	{
		super(earthApplet);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// A control-press is ignored and leaves the current center as it was.
		if (e.isControlDown())
			return;
		if (this.isClear)
			this.earthApplet.getSpatialAnalyseOption().clearViewAnalyseShape("field");

		// Reset first, so a press that picks no position leaves no center and moves do nothing.
		center = null;
		radius = 0d;
		Position curPt = ewd.getCurrentPosition();
		if (curPt == null)
			return;
		// The observer stands height metres above the picked point: an elevation of 120 with
		// height 10 gives 130.
		center = Position.fromDegrees(curPt.latitude.degrees, curPt.longitude.degrees, curPt.elevation + height);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Releasing the right button also stops a new analysis from starting; any release ends
		// this one.
		if (e.getButton() == MouseEvent.BUTTON3)
			isContinue = false;
		endDrawShape();
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getButton() == MouseEvent.BUTTON3)
			earthApplet.getSurfaceShapeOption().shutdownController();
	}

	@Override
	public void positionMoved(PositionEvent e)
	{
		if (center == null)
			return;
		Position curPt = ewd.getCurrentPosition();
		if (curPt == null)
			return;
		// Great-circle angle times globe radius gives metres: 0.0001 rad × 6,378,137 ≈ 638 m.
		radius = LatLon.greatCircleDistance(center, curPt).radians * ewd.getModel().getGlobe().getRadius();
		this.updateShape();
	}

	@Override
	public void updateShape()
	{
		// Nothing is drawn until a press has set a center and a move has given a radius.
		if (center == null || radius == 0d || shapeLayer == null)
			return;
		if (surfaceShape == null)
			this.getSurfaceShape();
		((SurfaceCircle) this.surfaceShape).setCenter(this.center);
		((SurfaceCircle) this.surfaceShape).setRadius(radius);
	}

	@Override
	protected SurfaceShape getSurfaceShape()
	{
		// Also adds the circle to the layer, so updateShape creates it only once.
		this.surfaceShape = new SurfaceCircle(center, radius);
		((SurfaceCircle) this.surfaceShape).setAttributes(this.getShapeAttributes());
		shapeLayer.addRenderable(this.surfaceShape);
		return (SurfaceShape) this.surfaceShape;
	}

	@Override
	public void endDrawShape()
	{
		this.isDraw = false;
		if (this.surfaceShape != null)
			shapeLayer.removeRenderable(this.surfaceShape);
		if (center != null && radius > 0)
		{
			// Copied into finals, so the thread works with the values at release even if a later
			// press resets the fields.
			final Position observer = center;
			final double r = radius;
			new Thread(new Runnable()
			{
				public void run()
				{
					final AnalyticSurface surface = computeViewField(observer, r);
					// The layer change, redraw and callback run on the Swing event thread, after
					// the grid is done.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							shapeLayer.addRenderable(surface);
							earthApplet.getEwd().redraw();
							earthApplet.callJavascript(callFun, "");
						}
					});
				}
			}).start();
		}

		// The controller shuts down at once, before the analysis finishes; a continuing analysis
		// is restarted with the same settings.
		earthApplet.getSurfaceShapeOption().shutdownController();
		if (this.isContinue())
		{
			this.earthApplet.getSpatialAnalyseOption().startViewFieldAnalyse(this.height, this.c1, this.c2,
					this.opacity, this.isClear, this.isContinue, this.callFun);
		}
	}

	/**
	 * Samples a square grid over the circle; each terrain point inside it is tested for a line of
	 * sight from the observer, points outside are transparent.
	 */
	private AnalyticSurface computeViewField(Position observer, double r)
	{
		Globe globe = ewd.getModel().getGlobe();
		// A bounding square around the circle; with r = 1000 the sample step is 2000 / 63 ≈ 31.7
		// m.
		Sector sector = Sector.boundingSector(globe, observer, r);
		double resolution = 2 * r / (GRID_SIZE - 1);
		Color none = new Color(0, 0, 0, 0);
		ArrayList<AnalyticSurface.GridPointAttributes> values = new ArrayList<AnalyticSurface.GridPointAttributes>();
		for (int y = 0; y < GRID_SIZE; y++)
		{
			// Rows run from the northern edge down (y = 0 is the max latitude, y = 63 the min),
			// columns from west to east.
			double lat = sector.getMaxLatitude().degrees - y * sector.getDeltaLatDegrees() / (GRID_SIZE - 1);
			for (int x = 0; x < GRID_SIZE; x++)
			{
				double lon = sector.getMinLongitude().degrees + x * sector.getDeltaLonDegrees() / (GRID_SIZE - 1);
				LatLon ll = LatLon.fromDegrees(lat, lon);
				Color color = none;
				// Grid points outside the circle keep the transparent colour.
				if (LatLon.greatCircleDistance(observer, ll).radians * globe.getRadius() <= r)
				{
					Position target = new Position(ll, globe.getElevation(ll.latitude, ll.longitude));
					// A null blocking point means nothing hides the target, so it gets c1.
					color = MathUtil.computeBlockPosition(observer, target, resolution, globe) == null ? c1 : c2;
				}
				values.add(AnalyticSurface.createGridPointAttributes(0d, color));
			}
		}

		AnalyticSurfaceAttributes attributes = new AnalyticSurfaceAttributes();
		attributes.setDrawShadow(false);
		attributes.setDrawOutline(false);
		attributes.setInteriorOpacity(opacity);

		AnalyticSurface surface = new AnalyticSurface();
		surface.setName(ViewFieldAnalyseBuilder.class.getName());
		surface.setId(getId());
		surface.setSurfaceAttributes(attributes);
		surface.setSector(sector);
		surface.setAltitudeMode(1);
		surface.setDimensions(GRID_SIZE, GRID_SIZE);
		surface.setValues(values);
		return surface;
	}

	@Override
	public void addPosition()
	{
	}

	@Override
	public void doSelected(SelectEvent event)
	{
	}

	@Override
	protected String getDisplayString(Position pos, int mode)
	{
		return null;
	}

	public void setHeight(double height)
	{
		this.height = height;
	}

	public void setOpacity(double opacity)
	{
		this.opacity = opacity;
	}

	public void setC1(Color c1)
	{
		this.c1 = c1;
	}

	public void setC2(Color c2)
	{
		this.c2 = c2;
	}
}
