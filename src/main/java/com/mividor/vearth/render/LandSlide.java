/*
 * Draws the slide area as a grid of textured quads and animates it through frame textures on a
 * timer. The bounding sector of the area is split into 50 by 50 cells, and a cell is kept when
 * ShapeUtils.isInPolygon accepts its centre. Each corner is raised by height along the surface
 * normal and placed relative to the sector centroid. Texture coordinates are the corner's fraction
 * across the sector, rotated about the middle by angle. Every frame rebuilds the cells and
 * buffers, then binds the texture for curIndex, which the timer moves from 1 to 8.
 */
package com.mividor.vearth.render;

import com.mividor.vearth.util.ShapeUtils;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.net.URL;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * Draws the slide area as a textured grid raised by height, stepping through frame textures 1 to
 * 8 on a timer.
 */
public class LandSlide implements Renderable {

	/**
	 * Held while TextureIO reads a frame file.
	 */
	private final Object fileLock = new Object();
	
	private WorldWindowGLCanvas wwc = null;

	/**
	 * 滑坡区域
	 */
	private List<LatLon> locations = null;

	/**
	 * Frame textures loaded so far, keyed by frame number, so a file that loaded once is not read
	 * again.
	 */
	Map<Integer, Texture> textures = new HashMap<Integer, Texture>();

	/**
	 * 目标的ID
	 */
	private String id;

	/**
	 * 滑坡区域的外包矩形
	 */
	private Sector sector = null;

	/**
	 * 抬升\降低的高度
	 */
	private double height = 0d;

	/**
	 * 顶点到中心的角度
	 */
	private Angle angle = Angle.fromDegrees(180);

	/**
	 * Current frame number; loadTexture binds the texture for it.
	 */
	int curIndex = 1;

	/**
	 * 间隔毫秒数
	 */
	private int interval = 200;

	private Timer timer = null;

	public LandSlide(List<LatLon> locations, LatLon center, LatLon viewPos, double height) {
		// Heights below 10 are raised to 10 here; setHeight applies no such minimum.
		this.height = height < 10 ? 10 : height;
		this.angle = Angle.fromDegrees(ShapeUtils.getAngel(center, viewPos));
		this.locations = locations;
		this.sector = Sector.boundingSector(locations);
	}

	/**
	 * Does nothing while a timer exists. From curIndex 1, ticks move it to 2 through 8, redrawing
	 * each time, and the tick after 8 cancels the timer. A restart after stop continues from the
	 * current frame. getWwc must be set first, since each tick calls redraw on it.
	 */
	public void start() {
		if (timer != null)
			return;

		timer = new Timer("LandSlide");
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (curIndex > 7) {
					curIndex = 8;
					timer.cancel();
				} else {
					curIndex = curIndex + 1;
					getWwc().redraw();
				}

			}
		}, 0, this.getInterval());
	}

	public void stop(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * 划分子区域
	 * @return
	 */
	public List<Sector> getSectors() {
		List<Sector> sectors = new ArrayList<Sector>();
		// 50 cells per side, 2500 in all. For example, an area 0.5 degrees tall gives rows 0.01
		// degrees high.
		double effort = 50;
		// 计算出外包矩形
		Sector sector = Sector.boundingSector(this.locations);

		// Subdivide the sector.
		Angle dLat = sector.getDeltaLat().divide(effort);
		Angle dLon = sector.getDeltaLon().divide(effort);
		Angle minLatitude = sector.getMinLatitude();
		Angle minLongitude = sector.getMinLongitude();

		try {
			Angle p1 = minLatitude;
			Sector tempSector = null;
			for (int i = 0; i < effort; i++) {
				Angle p2 = p1.add(dLat);

				Angle t1 = minLongitude;
				for (int j = 0; j < effort; j++) {
					Angle t2 = t1.add(dLon);

					tempSector = new Sector(p1, p2, t1, t2);
					if (ShapeUtils.isInPolygon(tempSector.getCentroid(), this.locations)) {
						sectors.add(tempSector);
					}
					t1 = t2;
				}

				p1 = p2;

			}
		} catch (Exception e) {
			// If anything fails, the cells found so far are still returned.
			e.printStackTrace();
		}

		return sectors;
	}

	@Override
	public void render(DrawContext context) {

		// Centroid of the bounding sector at zero height; buildVerts subtracts this same point
		// from every corner.
		gov.nasa.worldwind.geom.Vec4 referenceCenter = context.getGlobe()
				.computePointFromPosition(sector.getCentroid().getLatitude(),
						sector.getCentroid().getLongitude(), 0);

		context.getView().pushReferenceCenter(context, referenceCenter);

		GL2 gl = context.getGL().getGL2();

		gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL2.GL_POLYGON_BIT | GL2.GL_CURRENT_BIT);

		gl.glEnable(GL.GL_BLEND);
		// This blend expects the texture's colors to be premultiplied by alpha.
		gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL.GL_TEXTURE_2D);

		try {
			DoubleBuffer vertextBuffer, texcoordBuffer;

			List<Sector> sectors = getSectors();

			vertextBuffer = buildVerts(context, sectors);

			texcoordBuffer = processTextureCoordinates(context, sectors);

			// Enable vertex and texture arrays
			gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);

			// Binds the frame's texture first, because the filter and wrap settings below apply to
			// the bound texture.
			loadTexture(context);

			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

			// Specify the raw data for the vertex array
			gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, vertextBuffer);
			gl.glTexCoordPointer(2, GL2.GL_DOUBLE, 0, texcoordBuffer);
			// Draw the quads

			gl.glDrawArrays(GL2.GL_QUADS, 0, sectors.size() * 4);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
			gl.glPopAttrib();
		}

		context.getView().popReferenceCenter(context);

		// The pushed attribute groups do not hold the texture enable flag, so it is switched off
		// explicitly.
		gl.glDisable(GL.GL_TEXTURE_2D);
	}

	/**
	 * Reuses a cached texture when there is one. Otherwise it finds "Land Side/<n>.dds" in the
	 * data file store and loads it with mipmaps. If loading fails, the URL is printed and nothing
	 * is cached or bound, so the next frame tries again.
	 */
	private void loadTexture(DrawContext dc) {
		Texture tex = this.textures.get(curIndex);
		if (tex != null) {
			tex.bind(dc.getGL());
			return;
		}

		String curFileName = "Land Side" + File.separatorChar + curIndex + ".dds";
		URL url = WorldWind.getDataFileStore().findFile(curFileName, false);

		synchronized (fileLock) {
			try {
				tex = TextureIO.newTexture(url, true, null);
			} catch (Exception e) {
				System.out.println("LandSet处：" + url);
			}
		}

		if (tex == null) {
			return;
		}
		this.textures.put(curIndex, tex);

		tex.bind(dc.getGL());
	}

	private DoubleBuffer buildVerts(DrawContext context, List<Sector> sectors) {

		Vec4[] cornerPoints = null;
		DoubleBuffer vertextBuffer = Buffers.newDirectDoubleBuffer(sectors.size() * 4 * 3); // Four vertices
		// The draw context's vertical exaggeration, passed to computeCornerPoints.
		double metersPerPixel = context.getVerticalExaggeration();
		gov.nasa.worldwind.geom.Vec4 referenceCenter = context.getGlobe()
				.computePointFromPosition(sector.getCentroid().getLatitude(),
						sector.getCentroid().getLongitude(), 0);
		for (Sector sec : sectors) {

			cornerPoints = sec.computeCornerPoints(context.getGlobe(),
					metersPerPixel);
			for(int i = 0;i<cornerPoints.length;i++){
				Vec4 normal = context.getGlobe().computeSurfaceNormalAtPoint(cornerPoints[i]);
				cornerPoints[i] = cornerPoints[i].add3(normal.multiply3(height)).subtract3(referenceCenter);
				// Corners are raised by height along the surface normal and made relative to the centroid.
				vertextBuffer.put(cornerPoints[i].x).put(cornerPoints[i].y)
				.put(cornerPoints[i].z);
			}
			
		}
		// Rewinds so GL reads from the first corner.
		vertextBuffer.rewind();
		return vertextBuffer;
	}

	/**
	 * Writes each cell corner's fraction across the bounding sector, in the same corner order as
	 * buildVerts, then rotates it with bufferXY. A cell starting a quarter of the way east gets x
	 * = 0.25 before rotation.
	 */
	private DoubleBuffer processTextureCoordinates(DrawContext context, List<Sector> sectors) {

		double deltaLat = 0, minLat = 0, maxLat = 0, deltaLon = 0, minLon = 0, maxLon = 0;

		DoubleBuffer texcoords = Buffers.newDirectDoubleBuffer(sectors.size() * 8);
		deltaLat = this.sector.getDeltaLatDegrees();
		deltaLon = this.sector.getDeltaLonDegrees();

		double startLat = this.sector.getMinLatitude().degrees;
		double startLon = this.sector.getMinLongitude().degrees;
		for (Sector sec : sectors) {

			minLat = sec.getMinLatitude().degrees;
			maxLat = sec.getMaxLatitude().degrees;
			minLon = sec.getMinLongitude().degrees;
			maxLon = sec.getMaxLongitude().degrees;

			bufferXY((minLon - startLon) / deltaLon, (minLat - startLat)
					/ deltaLat, texcoords, 0.5, 0.5);
			bufferXY((maxLon - startLon) / deltaLon, (minLat - startLat)
					/ deltaLat, texcoords, 0.5, 0.5);
			bufferXY((maxLon - startLon) / deltaLon, (maxLat - startLat)
					/ deltaLat, texcoords, 0.5, 0.5);
			bufferXY((minLon - startLon) / deltaLon, (maxLat - startLat)
					/ deltaLat, texcoords, 0.5, 0.5);

		}
		texcoords.rewind();

		return texcoords;
	}

	/**
	 * Rotates (x, y) about (st, tt) by angle and flips y. At angle 0 a point maps to (x, 1 − y);
	 * at 180 degrees, (0, 0) maps to (1, 0).
	 */
	private void bufferXY(double x, double y, DoubleBuffer texcoords,
			double st, double tt) {
		
		double tempX = (x - st) * angle.cos() + (y - tt) * angle.sin() + st;
		double tempY = (x - st) * angle.sin() - (y - tt) * angle.cos() + tt;
		
		texcoords.put(tempX);
		texcoords.put(tempY);
	}

	public WorldWindowGLCanvas getWwc() {
		return wwc;
	}

	public void setWwc(WorldWindowGLCanvas wwc) {
		this.wwc = wwc;
	}

	public List<LatLon> getLocations() {
		return locations;
	}

	public void setLocations(List<LatLon> locations) {
		this.locations = locations;
		// Keeps the bounding sector in step with the new area, since render and
		// processTextureCoordinates read it.
		this.sector = Sector.boundingSector(locations);
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
