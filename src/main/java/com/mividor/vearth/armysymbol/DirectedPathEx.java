package com.mividor.vearth.armysymbol;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.terrain.Terrain;
import gov.nasa.worldwind.util.Logging;
import com.jogamp.common.nio.Buffers;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * 带方向箭头的路径。
 * 
 * 箭头可画在每段路径上，或只画在路径末端。
 * 
 * 提供getPathInfo()接口返回路径描述信息。
 * 
 * 可设置最小和最大可见视点高度，视点高度不在这个范围时不绘制该路径。
 */

public class DirectedPathEx extends Path {
	
	// 默认箭头角度
	public static final Angle DEFAULT_ARROW_ANGLE = Angle.fromDegrees( 45D );
	
	/**
	 * Default arrow length in screen pixels.
	 */
	public static final double DEFAULT_MAX_SCREEN_SIZE = 20.0D;
	// 箭头的角度
	protected Angle arrowAngle = DirectedPathEx.DEFAULT_ARROW_ANGLE;
	// 箭头长度（屏幕像素），不随视点远近变化
	protected double maxScreenSize = DirectedPathEx.DEFAULT_MAX_SCREEN_SIZE;
	
	// 箭头的类型：1 在每段路径上画箭头，2 只在路径末端画箭头
	protected int arrowType = 1;
	
	// 为true时，即使线段短于箭头长度也绘制箭头
	protected boolean flag = false;
	
	// 最小和最大可见视点高度
	private double minVisibleDist = Double.MIN_VALUE;
	private double maxVisibleDist = Double.MAX_VALUE;

	// 回调函数名
	private String backFunName;

	// Key for the model-coordinate arrow vertices stored as a value on the path's data.
	protected static final String ARROWS_KEY = "DirectedPath.DirectionArrows";
    /**
     * Construct an empty path with no positions or attributes.
     */
	public DirectedPathEx() {
	}
    /**
     * Constructs a path with the specified {@code positions}.
     *
     * @param positions The path positions.
     */
    public DirectedPathEx(Iterable<? extends Position> positions)
    {
        super(positions);
    }

    /**
     * Constructs a path with the specified {@code positionList}.
     *
     * @param positionList The list of path positions.
     */
    public DirectedPathEx(Position.PositionList positionList)
    {
        super(positionList.list);
    }

    /**
     * Constructs a straight line path for two positions.
     *
     * @param posA The first position.
     * @param posB The second position.
     */
    public DirectedPathEx(Position posA, Position posB)
    {
        super(posA, posB);
    }
    
    
    
	public double getMaxScreenSize() {
		return maxScreenSize;
	}

	/**
	 * The length must be positive; zero or negative values are rejected.
	 */
	public void setMaxScreenSize(double maxScreenSize) {
		if( maxScreenSize <= 0D )
	    {
	        String message = Logging.getMessage( "generic.ArgumentOutOfRange", Double.valueOf( maxScreenSize ) );
	        Logging.logger().severe( message );
	        throw new IllegalArgumentException( message );
	     }
	    this.maxScreenSize = maxScreenSize;
	}

	public Angle getArrowAngle() {
		return this.arrowAngle;
	}

	public void setArrowAngle(Angle arrowAngle) {
		if( arrowAngle == null )
	    {
	        String message = Logging.getMessage( "nullValue.AngleIsNull", arrowAngle );
	        Logging.logger().severe( message );
	        throw new IllegalArgumentException( message );
	    }

	    // The angle must lie strictly between 0 and 90 degrees, which keeps tanHalfAngle between 0
	    // and 1. Each half of the base is then never wider than the arrow is long. For example, 45
	    // degrees gives tan 22.5 ≈ 0.414.
	    if( ( arrowAngle.compareTo( Angle.ZERO ) <= 0 ) || ( arrowAngle.compareTo( Angle.POS90 ) >= 0 ) )
	    {
	        String message = Logging.getMessage( "generic.ArgumentOutOfRange", arrowAngle );
	        Logging.logger().severe( message );
	        throw new IllegalArgumentException( message );
	    }

	    this.arrowAngle = arrowAngle;		
	}
	

	/**
	 * Only delegates. Arrows are computed at draw time in doDrawOutline, not here.
	 */
	@Override
    protected void computePath(DrawContext dc, List<Position> positions, Path.PathData pathData)
    {
        super.computePath(dc, positions, pathData);
    }
	
	// 只在路径末端计算一个方向箭头
	protected void computeDirectionArrow(DrawContext dc, PathData pathData)
    {
        IntBuffer indices = pathData.getPolePositions();
        List<Position> points = pathData.getTessellatedPositions();
        FloatBuffer verts = (FloatBuffer) pathData.getValue(ARROWS_KEY);

        if (verts == null || verts.capacity() < 18)
            verts = Buffers.newDirectFloatBuffer(18);
        pathData.setValue(ARROWS_KEY, verts);

        verts.clear();

        Terrain terrain = dc.getTerrain();

        int vertNum = indices.get(indices.limit()-3) / 2; // Adjust for two floats per vertex.
        Vec4 a = computePoint(terrain, points.get(vertNum));
        vertNum = indices.get(indices.limit() - 1) / 2; // Adjust for two floats per vertex.
        Vec4 b = computePoint(terrain, points.get(vertNum));
        // Direction comes from the last tessellated segment ending at pole b, not from the a-to-b
        // chord, so the head follows the path's final bend. This needs vertNum to be at least 1.
        int vertNum2 = vertNum - 1;  // The vertex preceding the last one.
        Position c1 = points.get(vertNum2); // the one before the last
        Position c2 = points.get(vertNum2+ 1); // the last
        Vec4 c = computePoint(terrain, c1);
        Vec4 cc = computePoint(terrain, c2);
        
        computeArrowheadGeometry(dc, a, b, c, cc, verts,pathData);
        verts.flip();
    }
	
	/**
	 * Writes one arrow (3 vertices × xyz = 9 floats) per span between consecutive even-indexed
	 * pole entries. The buffer is sized for limit/2 arrows. For example, limit 6 gives capacity
	 * 27, while the loop fills at most 2 arrows.
	 */
	protected void computeDirectionArrows(DrawContext dc, PathData pathData)
    {
        IntBuffer indices = pathData.getPolePositions();
        int numArrows = indices.limit() / 2;
        List<Position> points = pathData.getTessellatedPositions();
        FloatBuffer verts = (FloatBuffer) pathData.getValue(ARROWS_KEY);

        if (verts == null || verts.capacity() < 9 * numArrows)
            verts = Buffers.newDirectFloatBuffer(9 * numArrows);
        pathData.setValue(ARROWS_KEY, verts);
        verts.clear();

        Terrain terrain = dc.getTerrain();

        int vertNum = indices.get(0) / 2; // Adjust for two floats per vertex.
        Vec4 a = computePoint(terrain, points.get(vertNum));
        for (int i = 2; i < indices.limit(); i += 2)
        {
            vertNum = indices.get(i) / 2; // Adjust for two floats per vertex.
            Vec4 b = computePoint(terrain, points.get(vertNum));
            int vertNum2 = vertNum - 1;  // The vertex preceding the last one.
            Position c1 = points.get(vertNum2); // the one before the last
            Position c2 = points.get(vertNum2+ 1); // the last
            Vec4 c = computePoint(terrain, c1);
            Vec4 cc = computePoint(terrain, c2);
            
            computeArrowheadGeometry(dc, a, b, c, cc, verts,pathData);
            // The next span starts at this pole, so each length test uses the distance from the
            // previous pole.
            a = b;
        }
        verts.flip();
    }
	
	/**
	 * headVec points from the end vertex back toward the previous one, against the direction of
	 * travel. The two base corners therefore sit arrowLength behind the tip at midPoint. crossVec
	 * is perpendicular to the segment within the surface tangent plane. A skipped arrow writes no
	 * floats.
	 */
	protected void computeArrowheadGeometry(DrawContext dc, Vec4 a, Vec4 b, Vec4 c1, Vec4 c2, FloatBuffer verts,PathData pathData)
    {
        // Compute the arrow head in model coordinates
        double dist = a.distanceTo3(b);
        Vec4 headVec = c1.subtract3(c2); // direction vector of the last segment.
        Vec4 surfaceNormal = dc.getGlobe().computeSurfaceNormalAtPoint(c2);

        Vec4 crossVec = surfaceNormal.cross3(headVec);
        Vec4 midPoint = ((c1.add3(c2)).divide3(2D));
        View view = dc.getView();
        // Model-space length is pixel size at the eye distance × maxScreenSize, so the arrow keeps
        // a constant size on screen. Example: 50 m per pixel × 20 gives 1000 m. At 45 degrees that
        // is about 414 m to each side, 828 m across the base.
        double arrowLength = view.computePixelSizeAtDistance(view.getEyePoint().distanceTo3(midPoint)) * this.maxScreenSize;
        double arrowWidth = arrowLength * this.getArrowAngle().tanHalfAngle();

        // 线段长度不大于箭头长度时不绘制箭头，除非设置了flag
        if (!this.flag && ( dist <= arrowLength ) )
        {
            return;
        }

        // Compute the arrowhead vectors in model coordinates.
        Vec4 arrowWidthVec = crossVec.normalize3().multiply3(arrowWidth);
        Vec4 arrowLengthVec = headVec.normalize3().multiply3(arrowLength);
        
        // Shifting back along the reversed direction moves the tip forward by half a length, which
        // centres the arrow on the segment midpoint. When flag forces an arrow on a short segment,
        // the tip stays at the midpoint instead.
        if( dist > arrowLength )
        {
            // Adjust arrow center to mid point of arrow in case the arrow line is cut off by arrow length.
        	midPoint =  midPoint.subtract3(arrowLengthVec.divide3(2D)); 
        }

        Vec4 arrowHeadRight = ( midPoint.add3(arrowLengthVec)).add3(arrowWidthVec);
        Vec4 arrowHeadLeft = ( midPoint.add3(arrowLengthVec)).add3(arrowWidthVec.multiply3(-1.0D));

        //Set arrow vertex coordinates by offsetting the model coordinates arrow to the reference point.
        Vec4 referencePoint = pathData.getReferencePoint();
        // Right side of the arrow head.
        verts.put((float) (arrowHeadRight.x - referencePoint.x));
        verts.put((float) (arrowHeadRight.y - referencePoint.y));
        verts.put((float) (arrowHeadRight.z - referencePoint.z));
        // left side of the arrow head.
        verts.put((float) (arrowHeadLeft.x - referencePoint.x));
        verts.put((float) (arrowHeadLeft.y - referencePoint.y));
        verts.put((float) (arrowHeadLeft.z - referencePoint.z));
        // The terminal point of arrow head
        verts.put((float) (midPoint.x - referencePoint.x));
        verts.put((float) (midPoint.y - referencePoint.y));
        verts.put((float) (midPoint.z - referencePoint.z));
        
    }
	
	@Override
    protected void doDrawOutline(DrawContext dc)
    {
		// Outside the [min, max] eye-elevation range both the arrows and the line are skipped.
		// Both bounds are inclusive.
		double visibleDist = dc.getView().getEyePosition().getElevation();
		if(visibleDist < this.getMinVisibleDist() || visibleDist > this.getMaxVisibleDist()) {
			return;
		}
		
		if (this.arrowType == 1) {
        	this.computeDirectionArrows(dc, this.getCurrentPathData());
            this.drawDirectionArrows(dc,this.getCurrentPathData());
        }else if(this.arrowType == 2 && this.getCurrentPathData().getPolePositions().limit() > 3) {
        	this.computeDirectionArrow(dc, this.getCurrentPathData());
        	drawDirectionArrows(dc, this.getCurrentPathData());
        }
		
        // Arrows are drawn before the line itself.
        super.doDrawOutline(dc);
    }
	
	protected void drawDirectionArrows(DrawContext dc, PathData pathData)
    {
        GL2 gl = dc.getGL().getGL2();

        boolean attribsPushed = false;
        try
        {
        	if (this.isSurfacePath())
            {
                // Surface paths draw arrows with a projection offset and with depth writes
                // disabled. The finally block undoes both, even if drawing throws.
                dc.pushProjectionOffest(0.99);
                gl.glDepthMask(false);
                attribsPushed = true;
            }

            FloatBuffer vb = (FloatBuffer) pathData.getValue(ARROWS_KEY);
            gl.glVertexPointer(3, GL.GL_FLOAT, 0, vb.rewind());
            // Every 3 floats form one vertex and every 3 vertices form one triangle.
            gl.glDrawArrays(GL.GL_TRIANGLES, 0, vb.limit() / 3);
        }
        finally
        {
            // Pop the modified attributes if they were pushed.
            if (attribsPushed)
            {
            	dc.popProjectionOffest();
                gl.glDepthMask(true); // restore the depth buffer writing
            }
        }
    }


	/**
	 * 
	 * 返回当前路径的描述信息（JSON），包含id、shape和positions。
	 *
	 */
	
	 public String getPathInfo() {
		 	// Builds a JSON object in which lat and lon are emitted as quoted strings. With no
		 	// positions the array is empty.
		 	StringBuilder builder = new StringBuilder();
		 	builder.append("{\"id\":\"");
	    	builder.append(this.getValue("SHAPE_ID_KEY"));
	    	builder.append("\",\"shape\":\"");
	    	builder.append("Path");
	    	builder.append("\",\"positions\":[");
	    	for(Iterator<? extends LatLon> it = this.positions.iterator(); it.hasNext();) {
	    		LatLon tmp = it.next();
	    		builder.append("{");
	    		builder.append("\"lat\":\"").append(tmp.getLatitude().getDegrees());
	    		builder.append("\",\"lon\":\"").append(tmp.getLongitude().getDegrees());
	    		if(it.hasNext()) {
	    			builder.append("\"},");
	    		} else {
	    			builder.append("\"}");
	    		}
	    	}
	    	builder.append("]");
	    	builder.append("}");
	    	return builder.toString();
	 }

	public void setMinVisibleDist(double minVisibleDist) {
		this.minVisibleDist = minVisibleDist;
	}
	public double getMinVisibleDist() {
		return this.minVisibleDist;
	}
	public void setMaxVisibleDist(double maxVisibleDist) {
		this.maxVisibleDist = maxVisibleDist;
	}
	public double getMaxVisibleDist() {
		return this.maxVisibleDist;
	}
	
	public void setBackFunName(String backFunName) {
		this.backFunName = backFunName;
	}
	public String getBackFunName() {
		return this.backFunName;
	}
	
	

	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public int getArrowType() {
		return arrowType;
	}
	public void setArrowType(int arrowType) {
		this.arrowType = arrowType;
	}
	// 中间线段是否画箭头：是则每段画箭头（类型1），否则只在末端画（类型2）
	public void setMidLinehasHead(boolean midLinehasHead) {
		this.arrowType = midLinehasHead ? 1 : 2;
	}


	/**
     * Example implementation of the {@link Path.PositionColors} interface. This picks the color of a
     * path position from the color array according to the position's ordinal along the path.
     */
    public static class ExamplePositionColors implements Path.PositionColors
    {
        protected Color[] colors;
        protected int pathLength;

        public ExamplePositionColors(Color[] colors, int pathLength)
        {
            this.colors = colors;
            this.pathLength = pathLength;
        }

        public Color getColor(Position position, int ordinal)
        {
            // ordinal must be below pathLength or the index runs past the array. Example: 4
            // colors, pathLength 10, ordinal 7 gives 28 / 10 = 2.
            int i = (int) ( ( ordinal * this.colors.length ) / this.pathLength );
            return this.colors[i];
        }
    }
}
