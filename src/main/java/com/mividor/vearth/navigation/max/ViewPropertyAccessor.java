/*
 * Wraps a World Wind View in property accessors so the heading and position animators can read and
 * write it through PropertyAccessor calls. Each factory method returns a new accessor bound to the
 * given view, and the accessor keeps that view for its lifetime. Writes report failure as false,
 * which the animators turn into an invalid last state.
 */
package com.mividor.vearth.navigation.max;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.PropertyAccessor;
import gov.nasa.worldwind.view.orbit.OrbitView;

public class ViewPropertyAccessor
{
    //**************************************************************//
    //********************  View Helper Accessors  *****************//
    //**************************************************************//

    public static PropertyAccessor.AngleAccessor createViewHeadingAccessor(View view)
    {
        return new ViewHeadingAccessor(view);
    }
    
    public static PropertyAccessor.PositionAccessor createViewPositionAccessor(View view)
    {
        return new ViewPositionAccessor(view);
    }

    //
    //*************************** Helper classes ************************
    //
    public static class ViewHeadingAccessor implements PropertyAccessor.AngleAccessor
    {
        protected View view;

        /**
         * The constructor is package-private, so code outside this package gets accessors only
         * through the factory methods.
         */
        ViewHeadingAccessor(View view)
        {
            this.view = view;
        }

        public final Angle getAngle()
        {
        	// A null view is accepted at construction, so each read checks it and returns null
        	// instead.
        	if(this.view == null)
        		return null ;
        	else
        		return this.view.getHeading() ;
        }

        /**
         * Failures return false instead of throwing, so the animator can flag the last state
         * invalid and keep running.
         */
        public final boolean setAngle(Angle value)
        {
            if (this.view == null || value == null)
                return false;

            try
            {
            	view.setHeading( value );
            	return true;
            }
            catch (Exception e)
            {
            	return false;
            }
        }
    }
    
    public static class ViewPositionAccessor implements PropertyAccessor.PositionAccessor
    {
        protected View view;

        ViewPositionAccessor(View view)
        {
            this.view = view;
        }

        /**
         * This reads the eye position, while setPosition moves the orbit centre. A value read here
         * is not the value setPosition writes.
         */
        public Position getPosition() {
        	if(this.view == null)
        		return null ;
        	else
        		return this.view.getEyePosition() ;
        }

        public boolean setPosition(Position value)
        {
            if (this.view == null || value == null)
                return false;

            // The cast sits inside the try, so a view that is not an OrbitView raises
            // ClassCastException, which is caught and reported as false.
            try
            {
                ((OrbitView) view).setCenterPosition( value );
                return true;
            }
            catch (Exception e)
            {
            	return false;
            }
        }
    }

}
