/*
 * Draws one sight line between two points. The first left click of a session sets start at the
 * cursor, raised by height. Each mouse move sets end and replaces the previous line with a new
 * two-point path. That path is coloured c1 when computeBlockPosition returns null and c2
 * otherwise. A later left click, once end exists, calls endDrawShape, which may start a new
 * analysis with the same settings.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.util.MathUtil;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.ShapeAttributes;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class ViewPointAnalyseBuilder extends AbstractShapeBuilder
{
	private Position start = null;
	private Position end = null;
	private double height = 0d;
	private double lineWidth = 2d;
	private double opacity = 0.8d;
	private Color c1 = Color.green;
	private Color c2 = Color.red;
	/**
	 * The line added most recently in this session, so the next move can remove it from the
	 * spatial-analysis layer.
	 */
	private Path currentPath = null;

	public ViewPointAnalyseBuilder(EarthApplet earthApplet)
	{
		super(earthApplet);
	}


	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			if(e.isControlDown())
				return;

			// Only a click with neither point set starts a session; clicks after that go to the
			// finishing check below.
			if (this.start == null && this.end == null)
			{
				if(this.isClear){
					this.earthApplet.getSpatialAnalyseOption().clearViewAnalyseShape("point");
				}

				start = null;
				end = null;
				currentPath = null;

				Position curPt = ewd.getCurrentPosition();
				if (curPt == null)
					return;

				// The observer point is lifted by height above the clicked elevation.
				this.start = new Position(curPt.latitude, curPt.longitude, curPt.elevation + this.height);
			}

			// end is set only by mouseMoved, so finishing needs at least one move after the first
			// click.
			if(start != null && end != null){
				this.endDrawShape();
			}
		}

		if (e.getButton() == MouseEvent.BUTTON3)
		{
			earthApplet.getSurfaceShapeOption().shutdownController();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		if (start == null)
			return;

		Position curPt = ewd.getCurrentPosition();
		if (curPt == null)
			return;

		// Unlike start, end uses the cursor elevation with no height offset.
		this.end = curPt;
		this.updateShape();
	}

	@Override
	public void updateShape()
	{
		if(this.start == null || this.end == null)
			return;
		// Every move removes this session's previous line before adding the new one. Lines from
		// earlier sessions are left as they are.
		if(this.currentPath != null){
			this.earthApplet.getSpatialAnalyseOption().getSpatialAnalyseLayer().removeRenderable(this.currentPath);
		}

		this.addViewAnalyseShape();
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
	public void endDrawShape()
	{
		// Shuts the controller down before any restart; start, end and currentPath are left as
		// they are.
		isDraw = false;
		earthApplet.getSurfaceShapeOption().shutdownController();

		if(this.isContinue()){
			this.earthApplet.getSpatialAnalyseOption().startViewPointAnalyse(
					this.height,this.c1,this.c2,this.lineWidth,this.opacity, this.isClear, this.isContinue);
		}
	}

	private void addViewAnalyseShape()
	{
		RenderableLayer Spatial = this.earthApplet.getSpatialAnalyseOption().getSpatialAnalyseLayer();
		View curView = this.earthApplet.getEwd().getView();
		Globe globe = curView.getGlobe();

		// 计算视域分析精度所相当的分辨率
		double resolution = curView.computePixelSizeAtDistance(curView.getCurrentEyePosition().elevation);

		List<Position> positionList = new ArrayList<Position>();
		positionList.add(start);
		positionList.add(end);

		Position currPos = MathUtil.computeBlockPosition(start, end, resolution, globe);

		Path path = new Path(positionList);
		path.setFollowTerrain(followTerrain);
		// Absolute mode draws the endpoints at their own elevations, so start keeps its height
		// offset.
		path.setAltitudeMode(WorldWind.ABSOLUTE);
		ShapeAttributes pathAttributes = new BasicShapeAttributes();
		pathAttributes.setOutlineWidth(lineWidth);
		pathAttributes.setOutlineOpacity(opacity);

		if(currPos==null){
			pathAttributes.setOutlineMaterial(new Material(c1));
		}else{
			pathAttributes.setOutlineMaterial(new Material(c2));
		}

		path.setAttributes(pathAttributes);
		path.setValue("SHAPE_TYPE_KEY",ViewPointAnalyseBuilder.class.getName());
		Spatial.addRenderable(path);
		// Recorded so that the next updateShape can remove this path.
		this.currentPath = path;
	}

	public Color getC1()
	{
		return c1;
	}

	public void setC1(Color c1)
	{
		this.c1 = c1;
	}

	public Color getC2()
	{
		return c2;
	}

	public void setC2(Color c2)
	{
		this.c2 = c2;
	}

	/**
	 * Read on the first click of a session, so a change applies from the next start point.
	 */
	public void setHeight(double height)
	{
		this.height = height;
	}

	public double getHeight()
	{
		return height;
	}

	public double getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(double lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public double getOpacity()
	{
		return opacity;
	}

	public void setOpacity(double opacity)
	{
		this.opacity = opacity;
	}

	@Override
	protected String getDisplayString(Position pos, int mode)
	{
		return null;
	}
}
