/*
 * Parses a path string into positions and, on a Swing timer, moves the globe's orbit view and a
 * plane icon along them one segment at a time. Each tick places the view at the fraction
 * curposIndex / ceil(segment length / speed) of the current segment, on a rhumb line between its
 * two points, with the ground elevation averaged from nearby terrain samples. After the last
 * segment the timer tells the NavigateOption to stop this path and calls the JavaScript callback
 * if one was given. pauseNavigate and resumeNavigate work on the timer that startNavi creates.
 */
package com.mividor.vearth.util.navi;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.applet.impl.NavigateOption;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Timer;

public class NaviTrack extends Object implements Iterable<Position>
{  

	private EarthApplet earthApplet;
	private double offset = 0d;

    /**
     * Drawn from a static counter that all tracks share, so tracks take the eight colors in turn;
     * the ninth track created gets RED again.
     */
    private Color color = nextColor();

    private static int nextColor = 0;

    private ArrayList<Position> positions = new ArrayList<Position>();
    
    private Timer player;
    /**
     * Step count inside the current segment, starting at 1 rather than 0 and reset to 1 at each
     * new segment.
     */
    private int curposIndex = 1;
    /**
     * Index of the point where the current segment starts; the segment runs to the point after it.
     */
    private int curSegment = 0; 
	private BasicOrbitView view;
	
	 
	private double speed;
	
	private String iconURL;
	
	private String backFun;
	
	private String pathID; 
	
	public  NaviState navistate = NaviState.STOPPED;
	
	private NavigateOption optionObj;
	
	private String layerName;
	
	
    public NaviTrack(
    		NavigateOption option, String pathID, String layerName, 
    		EarthApplet earthApplet,
            String path, 
            double speed, double offset, double step, String iconURL,
            String backFun)
    {
    	this.optionObj = option;
    	this.pathID = pathID;
    	this.layerName = layerName;
    	this.earthApplet = earthApplet;
    	this.offset = offset;
    	// Metres moved per 1 ms timer tick: the callers pass km/h divided by 3600.
    	this.speed = step;
    	this.iconURL = iconURL;
    	this.backFun = backFun;
    	// Points are separated by "|", each written "lat,lon,ele" in degrees and metres.
    	for (String point : path.split("\\|")) {
    		String[] v = point.split(",");
    		positions.add(Position.fromDegrees(Double.parseDouble(v[0]), Double.parseDouble(v[1]),
    				Double.parseDouble(v[2])));
    	}
    	this.view = (BasicOrbitView) earthApplet.getEwd().getView();
    }
    
    public void startNavi()
    {	
    	// A second call while the timer exists does nothing; stopNavigate clears the timer so a
    	// later call can start again.
    	if (this.player!=null) return;
    	// The 1 ms delay fires actionPerformed on the Swing event thread, where all per-tick state
    	// is read and changed.
    	this.player = new Timer(1, new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            { 
            	if (curSegment<positions.size()-1) {
            		updateView();
            		curposIndex++;
                    // Example: a 1000 m segment with speed 2 gives posdis 500, so ticks show
                    // fractions 1/500 through 498/500 before the reset below. A zero-length
                    // segment gives 0 and is left after one tick.
                    int posdis = (int) Math.ceil(getSegmentLength(curSegment)/speed);
            		if (curposIndex >= posdis-1) {
            			curposIndex=1;
            			curSegment++;
            		} 	
            	} else {
            		// Reached once curSegment is the index of the last point.
            		optionObj.stopNavigate(pathID);
            		if (backFun!=null&&!"".equals(backFun)) {
            			earthApplet.callJavascript(backFun, pathID);
            		} 
            	} 
            }
 
        });

        player.start();
        navistate=NaviState.MOVING;
        
    }

	private void updateView() {
		// Cancels any running view animation, such as a fly-to, so it does not move the view
		// against this tick's placement.
		view.stopAnimations(); 
		// The view is fetched again on every tick instead of relying on the one cached in the
		// constructor.
		view = (BasicOrbitView) this.earthApplet.getEwd().getView(); 
		view.setFieldOfView(getControlFOV());
		if (getPositionAlongSegment() != null) {
			Position groundPosition = getSmoothedGroundPositionAlongSegment();
			if (groundPosition == null) {
				// Falls back to the terrain elevation at the single interpolated point when
				// smoothing returns null, for example with no globe.
				groundPosition = getGroundPositionAlongSegment();
			} 
			updatePlaneView(groundPosition, iconURL);
			// Keeps the current pitch but caps it at 60 degrees.
			Angle pitche = Angle.fromDegrees(Math.min(60, view.getPitch().degrees));
			view.setCenterPosition(groundPosition);
			view.setZoom(view.getZoom());
			view.setPitch(pitche);
			view.setHeading(getHeading());
		} 
		this.earthApplet.getEwd().redraw();
	}
	
	 
	private void updatePlaneView(final Position pos, String iconURL) {
		// The icon is created in planeLayer on the first tick, with image/plane.png when no icon
		// URL was given; later ticks only move it.
		if (earthApplet.getMarkOption().getPlaceMark("planeLayer", "PLANE_ICON") == null) {
			earthApplet.getMarkOption().addImgMark("PLANE_ICON", pos.getLongitude().degrees, pos.getLatitude().degrees, 0d, false, 0d, 1E10, 
					((iconURL==null || "".equals(iconURL))?"image/plane.png":iconURL), 
					1d, -0.5d, 0d, false, "", "", "", 0d, 0d, "", 0d, 
					"", 0f, 
					0, 0, 0, 0, "", "", 
					"planeLayer");
		} else {
			earthApplet.getMarkOption().getPlaceMark("planeLayer", "PLANE_ICON").setPosition(pos);
			
		}
	}

 
	/**
	 * Blends the current segment's heading with a neighbour's near the segment ends. Example:
	 * percent 0.2 and offsetR 0.1 give weight 0.5*(1-0.5)=0.25 toward the previous heading; at
	 * offsetR 0 the weight is 0.5, halfway between the two.
	 */
	private Angle getSmoothedHeading(double percent) {
		int sarIndex = curSegment;
		Angle azimuth = getHeading(sarIndex);
		int dis = (int) Math.ceil(getSegmentLength(curSegment) / speed);
		double offsetR = (double)curposIndex / dis;
		if (offsetR <= percent && sarIndex > 0) {
			Angle a2 = getHeading(sarIndex-1);
			azimuth = Angle.mix(0.5*(1-offsetR/percent), azimuth, a2);
		} else if (offsetR >= (1-percent) && !isLastPosition(sarIndex)) {
			Angle a2 = getHeading(sarIndex + 1);
			azimuth = Angle.mix(0.5*(1-(1-offsetR)/percent), azimuth, a2);
		}
		return azimuth;
	}
 
    public Angle getHeading() {
    	return getHeading(curSegment);
    }

	public Angle getHeading(int segment) {
		// A track of a single point has no direction, so heading zero is returned.
		if (segment < 1&&isLastPosition(segment)) {
			return Angle.ZERO;
		}
		Position	ps1;
		Position	ps2;
		if (!isLastPosition(segment)) {
			ps1 = (Position) positions.get(segment);
			ps2 = (Position) positions.get(segment+1);
		}  else {
			ps1 = (Position) positions.get(segment-1);
			ps2 = (Position) positions.get(segment); 
		}
		return LatLon.greatCircleAzimuth(ps1, ps2);
	}

    private Position getSmoothedGroundPositionAlongSegment() 
    {
    	if (positions == null || positions.size() == 0) { 
			return null;
		}
    	Position gpos = (Position) positions.get(curSegment);
		// When curSegment is the last point, both ends are the same point.
		Position gpos2 = (Position) positions.get(curSegment+1==positions.size()?curSegment:(curSegment+1));
		
		if (gpos == null || gpos2 == null) { 
			return null;
		}
        Globe globe = this.earthApplet.getEwd().getModel().getGlobe();
		if (globe == null) { 
			return null;
		}
		int sarIndex = curSegment;
		int dis = (int) Math.ceil(getSegmentLength(curSegment)/speed);
		double offsetR = (double)curposIndex / dis;
		
		if(isLastPosition(sarIndex)) offsetR = 0.0;
		// weighted average of the terrain elevation at sample points before and after the current point
		double md = 0.01;
		int count = 15;
		double elevation = 0;
		double w = 0;
		// Weights fall from 15 at the current point to 1 at the farthest samples; with every
		// sample present they total 15 + 2*(14+13+...+1) = 225.
		for (int i = 0; i < count; i++) {
			double pos = offsetR-(i*md);
			Position p1 = null;
			if (pos >= 0) {
				p1 = interpolateTrackPosition(pos, gpos, gpos2);
			} else if (pos < 0 && sarIndex > 0){
				pos++;
				p1 = interpolateTrackPosition(pos, positions.get(sarIndex-1), gpos);
			}
			if (p1 != null) {
				elevation += (count-i)*globe.getElevation(p1.getLatitude(), p1.getLongitude());
         		w += (count-i);
			}
			if (i == 0) continue;
			p1 = null;
			pos = offsetR+(i*md);
			if (pos <= 1) {
				p1 = interpolateTrackPosition(pos, gpos, gpos2);
			} else if (pos > 1 && !isLastPosition(sarIndex+1)){
				pos--;
				p1 = interpolateTrackPosition(pos, gpos2, positions.get(sarIndex+2));
			}
			if (p1 != null) {
         		elevation += (count-i)*globe.getElevation(p1.getLatitude(), p1.getLongitude());
         		w += (count-i);
         	}  
		}
		// The i=0 sample always lies in the current segment, so w is at least 15 and never zero.
		elevation /= w;
        LatLon aa = interpolateTrackPosition(offsetR,gpos,gpos2);
        return new Position(aa, elevation);
         
    }
    
    private Position getGroundPositionAlongSegment()
    {
    	if (this.earthApplet == null) { 
			return null;
		} 
		Position pos = getPositionAlongSegment();
		if (pos == null) { 
			return null;
		} 
       return getGroundPosition(pos); 
    }
    
    private Position getGroundPosition(LatLon latlon) {
    	Globe globe = this.earthApplet.getEwd().getModel().getGlobe(); 
    	double el = globe.getElevation(latlon.getLatitude(), latlon.getLongitude());
        return new Position(latlon, el);
    }
     
    /**
     * True for the index of the final point or any index beyond it.
     */
    private boolean isLastPosition(int segment) {
    	return segment >= (this.positions.size() - 1);
    }

 
	private Angle getControlFOV() {
		return Angle.fromDegrees(45);
	
	}
	
    public Position getPositionAlongSegment() {
    	int dis = (int) Math.ceil(getSegmentLength(curSegment)/speed);
    	double offsetR = (double)curposIndex / dis;
    	return getPositionAlongSegment(offsetR);
	}
  
    private Position getPositionAlongSegment(double offset) {
    	Position pos = 
    					(Position) positions.get(curSegment);
    	if (pos == null) { 
			return null;
		}
    	
    	Position pos2 = 
    					(Position) positions.get(curSegment+1==positions.size()?curSegment:(curSegment+1));
    					
    	if (pos2 == null) { 
			return pos;
		} 
    	 return interpolateTrackPosition(offset, pos, pos2); 
	}
    
    private Position interpolateTrackPosition(double offset, Position pos, Position pos2) {
   		if (pos == null || pos2 == null) {
   			return null;
   		}
   		Position latlon = Position.interpolateRhumb(offset, pos, pos2); 
   		return latlon;
    }
 
    /**
     * Straight-line Cartesian distance between the two points, including their elevations, not the
     * distance over the surface; segment+1 must be a valid index.
     */
    public double getSegmentLength(int segment) {
    	return earthApplet.getEwd().getModel().getGlobe().computePointFromPosition(positions.get(segment)).distanceTo3(
    			earthApplet.getEwd().getModel().getGlobe().computePointFromPosition(positions.get(segment+1)));
	}
    
 
   public void pauseNavigate()
   {
	   try {
           // If startNavi never ran, player is null, the exception is printed and navistate stays
           // as it was.
           player.stop();
           navistate=NaviState.PAUSING;
       } catch (Exception ex)
       {
           ex.printStackTrace();
       }
   }
  
	 
	public void resumeNavigate()
   {
       try {
           earthApplet.getLayerOption().setLayerAction("CrossLayer",false) ;
           player.start();
           navistate=NaviState.MOVING;
       } catch (Exception ex) {
           ex.printStackTrace();
       }
   }
   public void stopNavigate()
   {
	   try {
		   earthApplet.getMarkOption().removeCustomPlaceMarkByID("PLANE_ICON", "planeLayer");

		   player.stop();
		   navistate=NaviState.STOPPED;
		   // Clearing the timer lets startNavi create a new one; curSegment and curposIndex are
		   // kept, so a restart goes on from the same place.
		   player = null;
	   } catch (Exception e) {
	   }
   }
   
 
    
    private static Color[] colors = new Color[] {
        Color.RED, Color.GREEN, Color.BLUE,
        Color.MAGENTA, Color.CYAN, Color.ORANGE, Color.PINK, Color.YELLOW
    };

    private static Color nextColor()
    {
        // The counter grows on every track and wraps with the modulo, so the index stays within
        // the eight colors.
        return colors[nextColor++ % colors.length];
    }

    public Color getColor()
    {
        return color;
    }
    
    public double getOffset()
    {
        return offset;
    }
    
    public String getPathID()
    {
        return pathID;
    }

    public String getPathLayer()
    {
        return layerName;
    }
    
    public NaviState getNavistate() {
		return navistate;
	}
    
    public static enum NaviState {
    	STOPPED,
    	MOVING,
    	PAUSING;
    }
     
 
	@Override
	public Iterator<Position> iterator() {
		return new Iterator<Position>() {
            // Wraps the list's iterator so callers can read the points but any call to remove
            // throws.
            private Iterator<Position> iter = positions.iterator();

            public boolean hasNext()
            {
                return iter.hasNext();
            }

            public Position next()
            {
                return iter.next();
            }

            public void remove()
            {
                throw new UnsupportedOperationException("Remove operation not supported for SARTrack iterator");
            }
        };		 
	} 
    
    
    
}
