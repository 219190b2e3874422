/*
 * Extends the orbit view with a pan-to call that carries an applet and a JavaScript callback name,
 * and forwards them with the target position, heading, pitch, zoom and duration to the view's
 * input handler.
 */
package com.mividor.vearth.view.orbit;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

public class BasicOrbitViewEx extends BasicOrbitView
{
    /**
     * Does nothing beyond the implicit call to the base constructor.
     */
    public BasicOrbitViewEx()
    {

    }
    
    /**
     * Delegates to the input handler, which must be an OrbitViewInputHandlerEx or the cast throws
     * ClassCastException.
     */
    public void addPanToAnimator(EarthApplet applet,
    		Position pos,
              Angle heading,
              Angle pitch,
              double zoom,
              long timeToMove,
              boolean endCenterOnSurface,
              String callbackFuncName)
    {
        ((OrbitViewInputHandlerEx)this.viewInputHandler).addPanToAnimator(
        		applet, pos, heading, pitch, zoom, timeToMove, endCenterOnSurface, callbackFuncName);
    }  
    
}
