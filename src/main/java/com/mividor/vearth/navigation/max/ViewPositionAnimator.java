/*
 * Moves a view along a track of positions, one segment at a time. The segment index comes from the
 * static PlaneAnimator.timeInterpolator. This animator's value places the view by great-circle
 * interpolation between that segment's two ends, and the position is written through the position
 * accessor.
 */
package com.mividor.vearth.navigation.max;

import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import com.mividor.vearth.navigation.max.planeNavi.PlaneAnimator;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.PropertyAccessor;

import java.util.List;

public class ViewPositionAnimator extends BasicAnimator
{
    protected List<Position> posList = null ;
    protected final PropertyAccessor.PositionAccessor propertyAccessor;
    private double zoom = 0.0 ; 

    public ViewPositionAnimator( List<Position> posList, double zoom, PropertyAccessor.PositionAccessor propertyAccessor)
    {
    	if (posList == null)
        {
            String msg = Logging.getMessage("nullValue.PositionIsNull");
            Logging.logger().severe(msg);
            throw new IllegalArgumentException(msg);
        }
        
    	if (propertyAccessor == null)
        {
            String msg = Logging.getMessage("nullValue.ViewPropertyAccessorIsNull");
            Logging.logger().severe(msg);
            throw new IllegalArgumentException(msg);
        }

        this.posList = posList ;
    	this.zoom = zoom ;
        this.propertyAccessor = propertyAccessor;
    }

    public PropertyAccessor.PositionAccessor getPropertyAccessor()
    {
        return this.propertyAccessor;
    }

    protected void setImpl(double value)
    {
        Position pos = nextPosition(value);
        if (pos == null)
            return;
        // A rejected position flags the last state invalid but does not stop the animator.
        if (!this.propertyAccessor.setPosition( pos ))
            this.flagLastStateInvalid();

        if (value >= 1)
            this.stop();
    }
    
    protected Position nextPosition(double value)
    {
    	int trackIndex = ((ScheduledInterpolatorEx)PlaneAnimator.timeInterpolator).getCurTrackIndex() ;
    	
    	// Past the last segment there is no end point, so null is returned, and setImpl then
    	// neither moves the view nor stops.
    	if(trackIndex >= posList.size()-1 )
    		return null ;
    	Position sPos = (Position) posList.get( trackIndex ) ;
    	Position ePos = (Position) posList.get( trackIndex+1 ) ;
        // A value of 0.5 gives the great-circle midpoint of the segment.
        Position nextPos = Position.interpolateGreatCircle(value, sPos, ePos) ;
        return nextPos ;
    }
    
    public void next() 
    {
        // This takes the next interpolant from this animator's own interpolator and applies it
        // through set, which hands it on to setImpl.
        this.set(this.interpolator.nextInterpolant());
    }
}
