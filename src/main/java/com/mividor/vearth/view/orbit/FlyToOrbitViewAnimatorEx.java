/*
 * Extends WorldWind's fly-to orbit animator so that a JavaScript function in the applet is called
 * once the animation stops. The factory builds center, zoom, heading and pitch animators, each on
 * its own scheduled interpolator of the same duration, and passes null for roll. The center
 * animator copies useMidZoom from the zoom animator; when it is set, horizontal movement happens
 * only between 20% and 80% of the time. Callers must set the applet and the callback name after
 * creation for the callback to fire.
 */
package com.mividor.vearth.view.orbit;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.animation.AngleAnimator;
import gov.nasa.worldwind.animation.AnimationSupport;
import gov.nasa.worldwind.animation.DoubleAnimator;
import gov.nasa.worldwind.animation.Interpolator;
import gov.nasa.worldwind.animation.PositionAnimator;
import gov.nasa.worldwind.animation.ScheduledInterpolator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.util.PropertyAccessor;
import gov.nasa.worldwind.view.ViewElevationAnimator;
import gov.nasa.worldwind.view.ViewPropertyAccessor;
import gov.nasa.worldwind.view.orbit.FlyToOrbitViewAnimator;
import gov.nasa.worldwind.view.orbit.OrbitView;
import gov.nasa.worldwind.view.orbit.OrbitViewPropertyAccessor;

public class FlyToOrbitViewAnimatorEx extends FlyToOrbitViewAnimator {
	
	private EarthApplet applet = null;
	private String callbackFuncName = null;

	public FlyToOrbitViewAnimatorEx(OrbitView view,
			Interpolator interpolator, int altitudeMode,
			PositionAnimator centerAnim, DoubleAnimator zoomAnim,
			AngleAnimator headingAnim, AngleAnimator pitchAnim, AngleAnimator rollAnim) {
		super(view, interpolator, altitudeMode, centerAnim, zoomAnim,
				headingAnim, pitchAnim, rollAnim);
		
	}
	
	public static FlyToOrbitViewAnimatorEx createFlyToOrbitViewAnimatorEx(OrbitView view,
            Position beginCenter, Position endCenter,
            Angle beginHeading, Angle endHeading,
            Angle beginPitch, Angle endPitch,
            double beginZoom, double endZoom,
            long timeToMove,
            int altitudeMode)
    {
        OnSurfacePositionAnimator centerAnim = new OnSurfacePositionAnimator(view.getGlobe(),
            new ScheduledInterpolator(timeToMove),
            beginCenter, endCenter, OrbitViewPropertyAccessor.createCenterPositionAccessor(view), altitudeMode);

        // Elevation is animated with altitude mode 0 here, whatever altitudeMode the center
        // animator gets.
        ViewElevationAnimator zoomAnim = new ViewElevationAnimator(view.getGlobe(),
            beginZoom, endZoom, beginCenter, endCenter, 0,
            OrbitViewPropertyAccessor.createZoomAccessor(view));

        // Must be copied after both animators exist, since the center animator reads it on every
        // step.
        centerAnim.useMidZoom = zoomAnim.getUseMidZoom();

        AngleAnimator headingAnim = new AngleAnimator(new ScheduledInterpolator(timeToMove),
            beginHeading, endHeading, ViewPropertyAccessor.createHeadingAccessor(view));

        AngleAnimator pitchAnim = new AngleAnimator(new ScheduledInterpolator(timeToMove),
            beginPitch, endPitch, ViewPropertyAccessor.createPitchAccessor(view));

        return new FlyToOrbitViewAnimatorEx(view, new ScheduledInterpolator(timeToMove), altitudeMode,
        		centerAnim, zoomAnim, headingAnim, pitchAnim, null);
    }
	
	public EarthApplet getApplet() {
		return applet;
	}

	public void setApplet(EarthApplet applet) {
		this.applet = applet;
	}

	public String getCallbackFuncName() {
		return callbackFuncName;
	}

	public void setCallbackFuncName(String callbackFuncName) {
		this.callbackFuncName = callbackFuncName;
	}
	
	@Override
    public void stop()
    {
		// The callback runs after the base stop, only when both the applet and the function name
		// are set, and it receives "finish" once: a finished animator is stopped again by every later
		// stopAnimations.
		super.stop();
		if(applet != null && callbackFuncName != null){
			applet.callJavascript(callbackFuncName,"finish") ; 
			callbackFuncName = null;
		}
        
    }
	
    /**
     * Moves the center along the animator's path while drawing its elevation from the begin
     * elevation toward a target set by the altitude mode.
     */
    protected static class OnSurfacePositionAnimator extends PositionAnimator
    {
        Globe globe;
        int altitudeMode;
        boolean useMidZoom = true;

        public OnSurfacePositionAnimator(Globe globe, Interpolator interpolator, Position begin, Position end,
            PropertyAccessor.PositionAccessor accessor, int altitudeMode)
        {
            super(interpolator, begin, end, accessor);

            this.globe = globe;
            this.altitudeMode = altitudeMode;
        }

        protected Position nextPosition(double d)
        {
            // With useMidZoom, d from 0.2 to 0.8 is mapped to 0..1 and eased, so d=0.5 gives 0.5;
            // below 0.2 it stays 0 and above 0.8 it is 1. Without it, the range starts at 0.
            double interpolant = AnimationSupport.basicInterpolant(d,
                this.useMidZoom ? 0.2 : 0.0, this.useMidZoom ? 0.8 : 0.8, 1);

            Position pos = super.nextPosition(interpolant);

            double elevation = 0;
            boolean elevSet = false;

            // Mode 1 ends on the terrain below the end position; mode 2 ends at that terrain
            // height plus the end altitude; any other mode keeps the elevation the base animator
            // produced.
            if (this.altitudeMode == 1)
            {
                elevation = this.globe.getElevation(this.getEnd().getLatitude(), this.getEnd().getLongitude());
                elevSet = true;
            }
            else if (this.altitudeMode == 2)
            {
                elevation = this.globe.getElevation(this.getEnd().getLatitude(), this.getEnd().getLongitude())
                    + this.getEnd().getAltitude();
                elevSet = true;
            }

            if (elevSet)
            {
                double e = this.getBegin().getElevation();
                // The same interpolant blends the elevation linearly, so at interpolant 0.5 it is
                // halfway between the begin elevation and the target.
                pos = new Position(pos, (1 - interpolant) * e + interpolant * elevation);
            }

            return pos;
        }
    }

}
