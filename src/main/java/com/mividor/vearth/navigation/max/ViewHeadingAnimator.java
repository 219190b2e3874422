/*
 * Turns a view's heading along a track of positions. The current segment index comes from the
 * static PlaneAnimator.timeInterpolator, and this animator's value is the progress within that
 * segment. Each segment's heading is the great-circle azimuth from its start to its end. Within
 * the smoothing fraction at either end of a segment, that heading is blended with the neighbouring
 * segment's heading. The result is written through the angle accessor.
 */
package com.mividor.vearth.navigation.max;

import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import com.mividor.vearth.navigation.max.planeNavi.PlaneAnimator;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.PropertyAccessor;

import java.util.List;

public class ViewHeadingAnimator extends BasicAnimator
{
    /**
     * This is the fraction of a segment, in interpolant units, at each end over which the heading
     * is blended.
     */
    protected double smooth = 0.0 ;

    protected final PropertyAccessor.AngleAccessor propertyAccessor;
    protected List<Position> posList = null;
    
    public ViewHeadingAnimator( List<Position> posList, double smoothing, PropertyAccessor.AngleAccessor propertyAccessor)
    {
        if (propertyAccessor == null)
        {
            String msg = Logging.getMessage("nullValue.ViewPropertyAccessorIsNull");
            Logging.logger().severe(msg);
            throw new IllegalArgumentException(msg);
        }

        this.smooth = smoothing ;
        this.propertyAccessor = propertyAccessor;
        this.posList = posList;
    }

    public PropertyAccessor.AngleAccessor getPropertyAccessor()
    {
        return this.propertyAccessor;
    }

    protected void setImpl(double value)
    {
    	Angle angle = nextAngle(value) ;
    	
        if (angle == null)
            return;

        if (!this.propertyAccessor.setAngle(angle))
            this.flagLastStateInvalid();

        // A value of 1 or more ends this animator.
        if (value >= 1)
            this.stop();
    
    }

    private Angle nextAngle(double value)
    {
    	Angle nextAngle = getSmoothedHeading(smooth, value) ;
        return nextAngle ;
    }
    
    // Blends the current segment heading with the neighbouring one near the segment ends
    private Angle getSmoothedHeading(double smooth, double interpolate)
    {
    	// This works only after PlaneAnimator.timeInterpolator holds a ScheduledInterpolatorEx;
    	// otherwise the cast or the call fails.
    	int trackIndex = ((ScheduledInterpolatorEx)PlaneAnimator.timeInterpolator).getCurTrackIndex() ;
    	Angle curHeading = getHeading(trackIndex) ;
        
        if(interpolate <= smooth && trackIndex>0)
        {
        	Angle preHeading = getHeading( trackIndex-1 );
            // With smooth 0.2 and interpolate 0.1, the weight is 0.5*(1-0.5)=0.25 toward the
            // previous heading. At 0 the weight is 0.5, which meets the previous segment's end
            // blend so the heading has no jump.
            return Angle.mix( 0.5*( 1 - interpolate/smooth ), curHeading, preHeading ) ;
        }
        else if(interpolate >= (1-smooth) && !isLastPosition( trackIndex ) )
        {
        	Angle postHeading = getHeading( trackIndex+1 );
        	// With smooth 0.2 and interpolate 0.9, the weight is 0.25 toward the next heading, and
        	// it rises to 0.5 at 1.
        	return Angle.mix( 0.5*( 1 - (1-interpolate)/smooth ), curHeading, postHeading ) ;
        }
        else
        	return curHeading ;
    }
    
    /**
     * A node that has a following position uses the segment it starts. The last node reuses the
     * segment that ends at it, and a track with at most one position gives a heading of zero.
     */
    public Angle getHeading( int node ) 
    {
    	Position startPosition, endPosition ;
		if(node < 1 && isLastPosition( node ))
    		return Angle.ZERO ;
    	if(!isLastPosition( node ))
    	{
    		startPosition = (Position) posList.get( node ) ;
        	endPosition = (Position) posList.get( node+1 ) ;
    	}
    	else
    	{
    		startPosition = (Position) posList.get( node-1 ) ;
    		endPosition = (Position) posList.get( node ) ;
    	}
		
    	Angle heading = LatLon.greatCircleAzimuth( startPosition, endPosition ) ;
		return heading ;
    }
    
    private boolean isLastPosition(int node) 
    {
    	return node >= posList.size() -1 ;
	}
}
