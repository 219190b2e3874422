/*
 * Builds a WorldWind globe with a status bar and select listeners, and adds buttons that start,
 * draw and close a terrain profile. init copies optional view parameters into the WorldWind
 * Configuration. It then loads layers from an XML config under the code base, creates the canvas
 * and model, and wires three buttons through getTerrainOption. It ends by calling the page's
 * appletStart script. An error before that call is printed and stops the remaining setup.
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * 专门用于测试地形剖面功能
 *  
 */
public class EarthAppletTerrain extends EarthApplet
{

    public EarthAppletTerrain() 
    {
        
    }

    /**
     * Applets are Serializable through java.awt.Component, so a fixed version id is declared.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One try covers every step, so any exception skips all later setup, for example the buttons
     * when the config cannot be read.
     */
    public void init() {
        try {
        	
        	// Absent Initial* parameters keep WorldWind defaults; a non-numeric value makes
        	// parseDouble throw and aborts init.
        	String initialLatitude = getParameter("InitialLatitude");
        	if(initialLatitude!=null)
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(initialLatitude));
        	
        	String initialLongitude = getParameter("InitialLongitude");
        	if(initialLongitude!=null)
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(initialLongitude));
        	
        	String initialAltitude = getParameter("InitialAltitude");
        	if(initialAltitude!=null)
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(initialAltitude));
        	
        	String initialHeading = getParameter("InitialHeading");
        	if(initialHeading!=null)
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(initialHeading));
        	
        	String initialPitch = getParameter("InitialPitch");
        	if(initialPitch!=null)
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(initialPitch));
        	
        	// earth config文件路径
        	String webConfigPath = getParameter("WebConfigPath");
        	// Falls back to the default relative config path; the path is appended to the code
        	// base as text.
        	if(webConfigPath == null){
        		webConfigPath = "config/EarthConfig.xml";
        	}
        	
        	// Layers load before the canvas, so a failed read leaves the pane empty.
        	LayerList layerList = LayerFactory.createLayersFromConfig(new URL(getCodeBase()+webConfigPath),"tttt");

            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, BorderLayout.CENTER);

            // The model class comes from the ModelClassName key and receives the loaded layers
            // before being attached to ewd.
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            
            m.setLayers(layerList);
            
            // initOption follows only after ewd has its model and before the handlers that call
            // getTerrainOption are wired.
            ewd.setModel(m);
            
            //实例API
            initOption();
            
            StatusBarEx statusBar = new StatusBarEx();
            getContentPane().add(statusBar, BorderLayout.PAGE_START);
            statusBar.setEventSource(ewd);

            // Add place names click selector
            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
            
            // Add placeMark start-up listener
            ewd.addSelectListener(new PlaceMarkListener(this));
            
            // Handlers are set for slots 0, 1 and 4 only, so this class gives slots 2 and 3 none.
            TestBtnBar btnBar = new TestBtnBar(9);
            getContentPane().add(btnBar, BorderLayout.PAGE_END);
            
            //---- 初始化页面底部按钮----------------
            btnBar.setBtnHandler(0, "绘制剖面", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// startupTerrainProfile receives only strings, while drawTerrainProfile below
                	// also receives four fixed numbers: 30, 114, 42 and 108.
                	getTerrainOption().startupTerrainProfile("draw", "Small", "blue");
                }
    		});
            
            btnBar.setBtnHandler(1, "绘制剖面2", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	getTerrainOption().drawTerrainProfile("Small", 30, 114, 42, 108, "green");
                }
    		});
    		
    		btnBar.setBtnHandler(4, "关闭地形剖面", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// This is the only handler here that passes no arguments.
                	getTerrainOption().shutdownTerrainProfile();
                }
    		});
    		
    		try{
    			JSObject js = JSObject.getWindow(this); 
    			// Calls the page's appletStart function; any exception is ignored so the applet
    			// keeps running without page script.
    			js.call("appletStart", null);
    		}catch(Exception ex){
    		}
    		
        } catch (Throwable e) {
            // Errors are only printed, leaving the components added before the failure.
            e.printStackTrace();
        }
    }
}
