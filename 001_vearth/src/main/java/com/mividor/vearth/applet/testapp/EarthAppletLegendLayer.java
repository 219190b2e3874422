/*
 * Builds the same WorldWind globe, status bar and select listeners as a camera test applet, but
 * its buttons exercise legends. init copies optional view parameters into the WorldWind
 * Configuration and loads layers from an XML config under the code base. It then builds the canvas
 * and model and wires five buttons. Two add legends into one named layer, one removes them all,
 * and two hide or show that layer. The hide and show buttons go through the layer option, not the
 * legend option, and reach the legends only through the shared layer name "iconLayerName".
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
import java.util.UUID;

import netscape.javascript.JSObject;

/**
 * 专门用于测试图例图层功能
 *  
 */
public class EarthAppletLegendLayer extends EarthApplet
{

    public EarthAppletLegendLayer() 
    {
        
    }

    /**
     * Applets are Serializable through java.awt.Component, so a fixed version id is declared.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All steps share one try, so an exception at any step skips the rest; a missing config file,
     * for example, leaves no canvas or buttons.
     */
    public void init() {
        try {
        	
        	// A missing Initial* parameter keeps the WorldWind default; a non-numeric one makes
        	// parseDouble throw and aborts init before any WorldWind component is built.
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
        	// The default relative path is used when WebConfigPath is absent; either way the path
        	// is appended to the code base as text.
        	if(webConfigPath == null){
        		webConfigPath = "config/EarthConfig.xml";
        	}
        	
        	// Layers load before the canvas is created, so a failed read adds nothing to the pane.
        	LayerList layerList = LayerFactory.createLayersFromConfig(new URL(getCodeBase()+webConfigPath),"tttt");

            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, BorderLayout.CENTER);

            // The model class is taken from the ModelClassName configuration key and given the
            // loaded layers before it is attached to ewd.
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            
            m.setLayers(layerList);
            
            // initOption follows only after ewd has its model and before the handlers that use
            // getLegendLayerOption and getLayerOption are wired.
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
            
            // Slots 0 to 4 get handlers; each runs on the AWT event thread when pressed.
            TestBtnBar btnBar = new TestBtnBar(9);
            getContentPane().add(btnBar, BorderLayout.PAGE_END);
            
            //---- 初始化页面底部按钮----------------
            btnBar.setBtnHandler(0, "添加图例", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// A new random id is made on every press, so each click passes addLegend a
                	// different id.
                	String uuid = UUID.randomUUID().toString();
                	getLegendLayerOption().addLegend(uuid, "iconLayerName", "http://legend.example:8086/VEDemo/img/demo/PM2.5_L.png", 1, 0.0, 0.0, 1, 0.0, 0.0, false, "image/exit.png", 0, 0, 2);
                }
    		});
            
            btnBar.setBtnHandler(1, "添加图例2", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// This button always passes the fixed id "iconIdId" and a local file path as
                	// the image, so repeated presses send the same id, unlike button 0.
                	getLegendLayerOption().addLegend("iconIdId", "iconLayerName", "F:\\雨情图例1.png", 0.5, 0.0, 200.0, 1, 0.0, 0.0, true, "image/exit.png", 0, 0, 2);
                }
    		});
    		
    		btnBar.setBtnHandler(2, "清除图例", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// Removal is by layer name, and both add buttons pass "iconLayerName", so this
                	// targets legends from either button.
                	getLegendLayerOption().removerAllLegendLayer("iconLayerName");
                }
    		});
    		
    		btnBar.setBtnHandler(3, "隐藏图例", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// Hide and show switch the layer through the general layer option by the same
                	// name rather than by removing legends.
                	getLayerOption().setLayerAction("iconLayerName", false);
                }
    		});
    		
    		btnBar.setBtnHandler(4, "显示图例", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	getLayerOption().setLayerAction("iconLayerName", true);
                }
    		});
    		
    		try{
    			// Notifies the hosting page through its appletStart function; exceptions are
    			// swallowed so a page without that script still gets a working applet.
    			JSObject js = JSObject.getWindow(this); 
    			js.call("appletStart", null);
    		}catch(Exception ex){
    		}
    		
        } catch (Throwable e) {
            // Failures are only printed; components added before the error stay in place.
            e.printStackTrace();
        }
    }
}
