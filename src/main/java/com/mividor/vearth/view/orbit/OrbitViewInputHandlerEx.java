/*
 * Adds pan-to view animations that report their completion to JavaScript. The short overload takes
 * the view's current center, heading, pitch and zoom as start values and passes them to the full
 * overload. The full overload builds a FlyToOrbitViewAnimatorEx, attaches the applet and callback
 * name, stores it under "ViewAnimPan" in gotoAnimControl and fires a view property change.
 */
package com.mividor.vearth.view.orbit;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.view.orbit.OrbitView;
import gov.nasa.worldwind.view.orbit.OrbitViewInputHandler;

public class OrbitViewInputHandlerEx extends OrbitViewInputHandler
{
    public OrbitViewInputHandlerEx()
    {
    }
    
    public void addPanToAnimator(
    		EarthApplet applet,
    		Position end,
              Angle heading,
              Angle pitch,
              double zoom,
              long timeToMove,
              boolean endCenterOnSurface,
              String callbackFuncName)
    {
        OrbitView view = (OrbitView) this.getView();
        
        this.addPanToAnimator(view.getCenterPosition(), end, view.getHeading(), heading, view.getPitch(), pitch,
            view.getZoom(),zoom,timeToMove,endCenterOnSurface,applet,callbackFuncName);
        
        this.getView().firePropertyChange("gov.nasa.worldwind.avkey.ViewObject", null, this.getView());
    }  
    
    public void addPanToAnimator(
    		Position begin,
            Position end,
            Angle beginHeading,
            Angle endHeading,
            Angle beginPitch,
            Angle endPitch,
            double beginZoom,
            double endZoom,
            long timeToMove,
            boolean endCenterOnSurface,
            EarthApplet applet,
            String callbackFuncName)
    {
        // Ending on the surface selects mode 1 (end at terrain elevation); otherwise mode 0 leaves
        // the base elevation path unchanged.
        int altitudeMode = endCenterOnSurface ? 1 : 0;
        FlyToOrbitViewAnimatorEx animator = FlyToOrbitViewAnimatorEx.createFlyToOrbitViewAnimatorEx(
            (OrbitView)this.getView(),
            begin, end,
            beginHeading, endHeading,
            beginPitch, endPitch,
            beginZoom, endZoom,
            timeToMove,
            altitudeMode);
        animator.setApplet(applet);
        animator.setCallbackFuncName(callbackFuncName);
        // Stored under a fixed key, so a new pan replaces any earlier entry under that key in the
        // map.
        this.gotoAnimControl.put("ViewAnimPan", animator);
        this.getView().firePropertyChange("gov.nasa.worldwind.avkey.ViewObject", null, this.getView());
    }

}
