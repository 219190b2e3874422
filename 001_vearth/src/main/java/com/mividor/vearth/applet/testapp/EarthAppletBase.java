/*
 * Builds a WorldWind globe inside the applet and adds a bar of test buttons that move the camera.
 * init first copies optional view parameters into the WorldWind Configuration. It then loads
 * layers from an XML config under the code base and puts the canvas with its model in the centre
 * pane. A status bar goes above it and the button bar below, and two select listeners are
 * registered. Last, it calls the page's appletStart script. A failure before that call is printed
 * and ends init early.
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
 *  基础 vearth 程序 (调用 EarthApplet 实现),方便扩展  
 */
public class EarthAppletBase extends EarthApplet
{

    public EarthAppletBase() {
    }

    /**
     * Applets are Serializable through java.awt.Component, so a fixed version id is declared.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The steps run in order inside one try, so an exception at any step skips all later ones; for
     * example, a bad config URL leaves the applet without a canvas or buttons.
     */
    public void init() {
        try {
        	
        	// Each Initial* parameter is optional: null keeps the WorldWind default, but a
        	// non-numeric value such as "abc" makes parseDouble throw and aborts init. These
        	// writes come before any WorldWind component is created here.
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
        	// With no WebConfigPath the default relative path is used; either path is appended to
        	// the code base as text, so it is read relative to the applet's code base.
        	if(webConfigPath == null){
        		webConfigPath = "config/EarthConfig.xml";
        	}
        	
        	// Layers are read before the canvas exists, so an unreachable or malformed config
        	// stops init before anything is added to the pane.
        	LayerList layerList = LayerFactory.createLayersFromConfig(new URL(getCodeBase()+webConfigPath),"tttt");

            // ewd is inherited from EarthApplet; it is assigned here and then handed to the status
            // bar and both select listeners below.
            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, BorderLayout.CENTER);

            // The model class comes from the ModelClassName configuration key, and its layers are
            // replaced by the loaded list before the model is attached to the canvas.
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            
            m.setLayers(layerList);
            
            // initOption follows only after the canvas has its model, and before any button
            // handler that calls getBaseOption is wired.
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
            
            // Slots 0 to 5 get handlers below; each handler runs on the AWT event thread when its
            // button is pressed.
            TestBtnBar btnBar = new TestBtnBar(9);
            getContentPane().add(btnBar, BorderLayout.PAGE_END);
            
            //---- 初始化页面底部按钮----------------
            btnBar.setBtnHandler(0, "定位无倾斜", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	getBaseOption().flyToLocation(1, -104, 10000,"flyToCallBack");
                }
    		});
            
    		btnBar.setBtnHandler(1, "倾斜,旋转定位", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	getBaseOption().flyToLocation(34, 114,1000,45,45);	
                }
    		});
    		
    		btnBar.setBtnHandler(2, "旋转", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   getBaseOption().ctrlHeading(false, 3000);
                }
    		});
    		
    		btnBar.setBtnHandler(3, "旋转,翻转", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	getBaseOption().setHeadingAndPitch(45, 45);
                }
    		});
    		
    		btnBar.setBtnHandler(4, "点击", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getBaseOption().getPositionByClick("ttt", true);
                }
    		});
    		
    		btnBar.setBtnHandler(5, "范围定位", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// Unlike the other flyToLocation calls, this one passes four numbers with no
                	// callback name or further arguments.
                	getBaseOption().flyToLocation(30, 110,32, 114);
                }
    		});
    		
    		try{
    			// Tells the hosting page that setup finished by calling its appletStart function;
    			// any exception here, such as no page script, is ignored so the applet still runs.
    			JSObject js = JSObject.getWindow(this); 
    			js.call("appletStart", null);
    		}catch(Exception ex){
    		}
    		
        } catch (Throwable e) {
            // Errors are only printed; the applet keeps whatever components were added before the
            // failure.
            e.printStackTrace();
        }
    }
}
