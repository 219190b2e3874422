/*
 * Reacts to WorldWind select events for COLLADA content. Rollover events drive highlighting
 * through one remembered Highlightable, so this listener keeps at most one object lit.
 * Right-clicks on a ColladaRoot send the model's name, location and mouse pick point as a JSON
 * string to the page's JavaScript through the applet. The left-click and rollover branches that
 * test for ColladaController take no action.
 */
package com.mividor.vearth.layer.model.dae.parse.collada.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.render.Highlightable;

import java.awt.Point;

/** Handles select events from the SelectEvent generator */
public class ColladaSelectListener implements SelectListener{

	private EarthApplet earthApplet =null; 
    private ColladaRoot root=null;
    /**
     * The object this listener last switched on, or null when none is lit; highlight uses it to
     * switch that object off again.
     */
    protected Highlightable lastHighlightObject;
    
    /**
     * Compared against each event's action; setting it to null turns off the highlighting step in
     * selected.
     */
    protected Object highlightEventType = "gov.nasa.worldwind.SelectEvent.Rollover";
    
    public ColladaSelectListener(EarthApplet earthApplet) {
    	this.earthApplet =earthApplet;
    }
    
    public void selected(SelectEvent event)
    {
        // Highlighting runs before the action branches below, so a rollover updates the highlight
        // and then also enters the rollover branch.
        if (this.highlightEventType != null && event.getEventAction().equals(this.highlightEventType))
        {
            this.highlight(event.getTopObject());
        }
        
        if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.LeftClick"))
        {        	
        	try {
        		if (event.getTopObject() instanceof ColladaController)
        		{
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        }
        else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover"))
        {
        	if (event.getTopObject() instanceof ColladaController)
        	{
    		}
        }
        else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.RightClick"))
        {
        	
            this.showModelInfo(event);
        }
    }
    
    /**
     * Moving from object A onto empty space (o is null) switches A off and leaves nothing
     * remembered. Moving back onto the same object returns early without toggling it.
     */
    protected void highlight(Object o)
    {
        // Manage highlighting of selected object.
        if (this.lastHighlightObject == o)
            return; // Same thing selected

        // Turn off highlight if on.
        if (this.lastHighlightObject != null)
        {
            this.lastHighlightObject.setHighlighted(false);
            this.lastHighlightObject = null;
        }

        // Turn on highlight if object selected.
        if (o instanceof Highlightable)
        {
            this.lastHighlightObject = (Highlightable) o;
            this.lastHighlightObject.setHighlighted(true);
        }
    }
    
    /**
     * Only picks on a model's ColladaRoot (WorldWind's picked object for a COLLADA shape) are
     * reported, so the root's location must be non-null. The JSON goes to the page function
     * modelPickedCallback.
     */
    protected void showModelInfo(SelectEvent event) {
    	Object topObject = event.getTopObject();
    	if (topObject == null) return;
    	
    	if (topObject instanceof ColladaRoot) {
    		ModelLocation modelLocation = ((ColladaRoot) topObject).getLocation();

            String jsonStr = toJson(((ColladaRoot) topObject).getModelName(), modelLocation, event.getPickPoint());            
            System.out.println("模型的信息是"+jsonStr);
            earthApplet.callJavascript("modelPickedCallback", jsonStr);
        }
    }
    
    /**
     * Builds a flat JSON object by hand. Numbers use Java's default formatting, so the pick
     * point's double coordinates appear as, for example, 120.0. A null name appends the text null
     * inside the quotes, giving "name":"null". Backslashes are escaped before quotes so that the
     * backslashes added for quotes are not doubled again.
     */
    private String toJson(String name, ModelLocation modelLocation, Point pickPoint) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("{\"name\":\"");
    	// escape the name so it cannot break out of the JSON string
    	sb.append(name == null ? null : name.replace("\\", "\\\\").replace("\"", "\\\""));
    	sb.append("\",\"lat\":");
    	sb.append(modelLocation.getLat());
    	sb.append(",\"lon\":");
    	sb.append(modelLocation.getLon());
    	sb.append(",\"heading\":");
    	sb.append(modelLocation.getHeading());
    	sb.append(",\"ele\":");
    	sb.append(modelLocation.getEle());
    	sb.append(",\"pitch\":");
    	sb.append(modelLocation.getPitch());
    	sb.append(",\"x\":");
    	sb.append(modelLocation.getX());
    	sb.append(",\"y\":");
    	sb.append(modelLocation.getY());
    	sb.append(",\"z\":");
    	sb.append(modelLocation.getZ());
    	sb.append(",\"mouseX\":");
    	sb.append(pickPoint.getX());
    	sb.append(",\"mouseY\":");
    	sb.append(pickPoint.getY());
    	sb.append("}");
    	return sb.toString();
    }

}
