/*
 * Animates eight texture frames over a ground polygon, lifted by a height along the surface
 * normal. The constructor stores the polygon, its bounding sector and a texture rotation, and
 * start() runs a timer that steps curIndex toward 8 and redraws the canvas, so setWwc must be
 * called first. Each render cuts the bounding sector into a 50 by 50 grid, keeps the cells inside
 * the polygon and draws them as quads relative to the sector centroid, with the current frame's
 * texture loaded once and cached.
 */
package com.mividor.vearth.render;

import com.mividor.vearth.util.MathUtil;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import com.sun.opengl.util.BufferUtil;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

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

/**
 * Draws an eight-frame texture animation over a polygon, raised above the ground by height. Frames
 * come from numbered DDS files and are advanced by a timer.
 */
public class LandSlide  implements Renderable {
	
	private final Object fileLock = new Object();
	private WorldWindowGLCanvas wwc = null;
	private List<LatLon> locations = null;
	/**
	 * A successful load is kept here by frame number, so only a frame whose last load failed is
	 * read from disk again.
	 */
	Map<Integer,Texture> textures = new HashMap<Integer, Texture>();  //纹理图片
	private String id;
	/**
	 * Also the reference center in render and the frame for texture coordinates, so buildVerts and
	 * processTextureCoordinates must see the same value.
	 */
	private Sector sector = null; //传入的多边形最大外接矩形
	private double height = 0;
	/**
	 * Rotation used by bufferXY; the constructor replaces this default.
	 */
	private Angle angle =  Angle.fromDegrees(180) ;
	/**
	 * Written on the timer thread and read by render through loadTexture.
	 */
	int curIndex = 1;
	private int interval = 200;
	private Timer timer = null;
	
	/**
	 * Heights below 10 are raised to 10, e.g. 3 becomes 10; setHeight stores its value as given.
	 */
	public LandSlide(List<LatLon> locations,LatLon pos1,LatLon pos2,double height){
		this.height = height<10?10:height;
		angle = Angle.fromDegrees(MathUtil.getAngel(pos1, pos2));
		this.locations = locations;
		sector = Sector.boundingSector(locations);
	}
	
	public void start(){
		// While a timer exists, repeat calls do nothing; stop() clears it so start() can create a
		// new one.
		if(timer!=null) return;
		timer = new Timer("LandSlide");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first tick runs at once, so with 200 ms the index reaches 8 on the seventh
				// tick, 1.2 s after start, and the eighth tick cancels instead of advancing.
				if(curIndex>7){
					curIndex=8;
					timer.cancel();
					return;
				}
				curIndex++;
				getWwc().redraw();
			}
		}, 0,getInterval());
	}
	
	public void stop(){
		if(timer!=null){
			timer.cancel();
			timer= null;
		}
	}
	
	public List<Sector> getSectors(){
		List<Sector> sectors = new ArrayList<Sector>();
		// Divisions per axis: a sector 1 degree tall gives cells 0.02 degrees tall, up to 2500
		// cells.
		double a = 50;
		Sector tmp =  Sector.boundingSector(locations);
		Angle deltaLat =tmp.getDeltaLat().divide(a);
		Angle deltaLon = tmp.getDeltaLon().divide(a);
		Angle latMin = tmp.getMinLatitude();
		Angle lonMin = tmp.getMinLongitude();
		try{
			Angle minLat = latMin;
			Sector pd = null;
			for (int i=0;i<a;i++){
				Angle maxLat = minLat.add(deltaLat);
				Angle minLon = lonMin;
				for(int j=0;j<a;j++){
					Angle maxLon = minLon.add(deltaLon);
					Sector sector = new Sector(minLat, maxLat, minLon, maxLon);
					// Cells are kept or dropped whole by their centroid, so the drawn outline is
					// stepped along the polygon edge.
					if(MathUtil.isInPolygon(sector.getCentroid(), locations)){
						sectors.add(sector);
					}
					minLon = maxLon;
				}
			 minLat = maxLat;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return sectors;
	}
	
	@Override
	public void render(DrawContext dc) {
		Vec4 pos = dc.getGlobe().computePointFromPosition(
				sector.getCentroid().getLatitude(), sector.getCentroid().getLongitude(), 0);
		dc.getView().pushReferenceCenter(dc, pos);
		
		GL gl = dc.getGL();
	    gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL.GL_POLYGON_BIT | GL.GL_CURRENT_BIT);
	    gl.glEnable(GL.GL_BLEND);
	    // Source color is added unscaled and the destination is kept by one minus source alpha,
	    // the blend for premultiplied alpha.
	    gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glEnable(GL.GL_TEXTURE_2D);
	    
		try{
			// The grid and both buffers are rebuilt on every frame from the current locations.
			List<Sector> sectorList = getSectors();
			DoubleBuffer verts = buildVerts(dc,sectorList);
			DoubleBuffer texCoords = processTextureCoordinates(dc, sectorList);
			
			gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
			// Binding comes before the filter and wrap settings below, which apply to whatever
			// texture is bound.
			loadTexture(dc);
			// 设置纹理过滤和重复属性
	        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
	        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
	        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
	        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			
			gl.glVertexPointer(3, GL.GL_DOUBLE, 0, verts);
			gl.glTexCoordPointer(2, GL.GL_DOUBLE, 0, texCoords);
			
			// Four vertices per cell, matching the four corners each buffer holds per sector.
			gl.glDrawArrays(GL.GL_QUADS, 0,sectorList.size()*4);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			 gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
			 gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
			 gl.glPopAttrib();
		}
		dc.getView().popReferenceCenter(dc);
		// Texture enabling is outside the attribute bits pushed above, so popAttrib does not undo
		// it.
		gl.glDisable(GL.GL_TEXTURE_2D); 
	}

	/**
	 *  加载纹理文件
	 * @param dc
	 */
	private void loadTexture(DrawContext dc){
		Texture texture = textures.get(curIndex);
		if(texture !=null){
			texture.bind();
			return;
		}
		
		// Load the texture resources.
		String fileName = "Land Side" + File.separatorChar + curIndex + ".dds";
		URL url = WorldWind.getDataFileStore().findFile(fileName, false);
		synchronized (this.fileLock){
			try {
				texture = TextureIO.newTexture(url, true, null);
			} catch (Exception e) {
				System.out.println("LandSet处："+url);
			}
		}
		// A failed load caches nothing, so the next render retries the same file.
		if(texture == null){
			return;
		}
		textures.put(curIndex, texture);
		texture.bind();
	}
	
	/**
	 * 加载顶点缓冲器
	 * @param dc
	 * @param sectors
	 * @return
	 */
	private DoubleBuffer buildVerts(DrawContext dc,List<Sector> sectors) {
		DoubleBuffer dest = null;
	        dest = BufferUtil.newDoubleBuffer(sectors.size()*4*3);
	        double ve = dc.getVerticalExaggeration();
	        Vec4 pos = dc.getGlobe().computePointFromPosition(sector.getCentroid().getLatitude(),
					sector.getCentroid().getLongitude(), 0);
			for (Sector sec : sectors){
				Vec4[] vecs =	sec.computeCornerPoints(dc.getGlobe(), ve);
				for(int i=0;i<vecs.length;i++){
					Vec4 normal = dc.getGlobe().computeSurfaceNormalAtPoint(vecs[i]);
					// Subtracting pos makes the point relative to the reference center pushed in
					// render.
					vecs[i] = vecs[i].add3(normal.multiply3(height)).subtract3(pos);
					// Height is added along the local surface normal, so the grid stays above the terrain.
					dest.put(vecs[i].x).put(vecs[i].y).put(vecs[i].z);
				}
			}
	        dest.rewind();
		return dest;
	}
	
	 private DoubleBuffer processTextureCoordinates(DrawContext dc,List<Sector> sectorList) {
	        DoubleBuffer buffer = null;
	            buffer = BufferUtil.newDoubleBuffer(sectorList.size()*8);

	        // A cell at longitudes 102 to 102.2 in a sector spanning 100 to 110 gets 0.2 and 0.22.
	        double deltaLat = this.sector.getDeltaLatDegrees();
	        double deltaLon = this.sector.getDeltaLonDegrees();
	        double latMin = this.sector.getMinLatitude().degrees;
	        double lonMin = this.sector.getMinLongitude().degrees;
	        for(Sector sector : sectorList){
	        	double u0 = (sector.getMinLatitude().degrees- latMin) / deltaLat;
	        	double v0 = (sector.getMaxLatitude().degrees - latMin) / deltaLat;
	        	double u1 = (sector.getMinLongitude().degrees - lonMin) / deltaLon;
	        	double v1 = (sector.getMaxLongitude().degrees - lonMin) / deltaLon;
	        	// Corners go min lon/min lat, max lon/min lat, max lon/max lat, min lon/max lat,
	        	// one pair per vertex buildVerts writes for the same cell.
	        	bufferXY(u1, u0, buffer , 0.5,0.5);
	        	 bufferXY(v1, u0, buffer , 0.5,0.5);
	        	 bufferXY(v1, v0, buffer , 0.5,0.5);
	        	 bufferXY(u1, v0, buffer , 0.5,0.5);
	        }

	        buffer.rewind();

	        return buffer;
	    }
	    
	    private void bufferXY(double x, double y, DoubleBuffer result,double centerx,double centery){
		    	 // Rotates about (0.5, 0.5) with a mirror: at 180 degrees sin is 0 and cos is -1,
		    	 // so (x, y) becomes (1 - x, y); at 90 it becomes (y, x); at 0 it becomes (x, 1 -
		    	 // y).
		    	 double x1 =(y - centery) * this.angle.sin() + (x - centerx) * this.angle.cos() + centerx;
			     double y1 = (x - centerx) * this.angle.sin() - (y - centery) * this.angle.cos() + centery;
			    result.put(x1).put(y1);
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
			// Keeps the cached sector in step with the new locations for render and the texture
			// mapping.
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
