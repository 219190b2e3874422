/*
 * Applet start-up that writes optional camera parameters from the page into the shared WorldWind
 * Configuration. It then loads a layer list from an XML config under the applet's code base and
 * shows it in a GL globe canvas with a status bar and selection listeners. A bottom button bar
 * drives the inherited layer option object. One button adds a custom tiled layer, one removes it
 * and one prints its state, all keyed by the same layer name. When setup ends, the hosting page is
 * notified through the JavaScript bridge.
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

public class EarthAppletLayer extends EarthApplet {
	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
        try {
        	// Each camera parameter is optional, and a missing one leaves the Configuration value
        	// untouched. A non-numeric one makes parseDouble throw, and the outer catch only
        	// prints it, so init stops before any canvas is built.
        	String lat = this.getParameter("InitialLatitude");
        	if (lat != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(lat));
            }
        	String lon = this.getParameter("InitialLongitude");
        	if (lon != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(lon));
            }
        	String altitude = this.getParameter("InitialAltitude");
        	if (altitude != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(altitude));
            }
        	String heading = this.getParameter("InitialHeading");
        	if (heading != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(heading));
            }
        	String pitch = this.getParameter("InitialPitch");
        	if (pitch != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(pitch));
            }
        	
            
        	String webconfigPath = this.getParameter("WebConfigPath");
        	if(webconfigPath == null){
        		webconfigPath = "config/EarthConfig.xml";
        	}
            
        	String mapId = "tttt";
        	// The path is joined to the code base as plain text. With the default path and a code
        	// base ending in "/app/", the config is read from "/app/config/EarthConfig.xml". A bad
        	// URL or a failed load ends init through the outer catch.
        	LayerList webInitLayers = LayerFactory.createLayersFromConfig(new URL(getCodeBase() + webconfigPath), mapId);
            
        	ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd,BorderLayout.CENTER);

            Model model = (Model)WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            model.setLayers(webInitLayers);
            ewd.setModel(model);

            /**
             * 初始化参数组件
             */
            initOption();
    
            StatusBarEx statusBar = new StatusBarEx();
            this.getContentPane().add(statusBar,"First");
            statusBar.setEventSource(ewd);

            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
            ewd.addSelectListener(new PlaceMarkListener(this));
            
            TestBtnBar btnBar = new TestBtnBar(9);
            this.getContentPane().add(btnBar,BorderLayout.PAGE_END);
            btnBar.setBtnHandler(0, "添加图层", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// The fourth argument is the layer name that the remove and state buttons look
					// up, so these three strings must stay equal.
					getLayerOption().addCustomLayer("http://localhost:8080/VEServer", 11, "天地图矢量", "EarthTDTYX_256", 1, 0, 0, 20, 1024, true, "dds", 1, 256, 90, "-180,-90,180,90", "GetEarthTDT256.jsp");
				}
            });
            
            btnBar.setBtnHandler(1, "删除图层", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					getLayerOption().removeLayerByName("EarthTDTYX_256");
				}
            });
            
            btnBar.setBtnHandler(2, "获取图层状态", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// The state is only printed to standard output; nothing in the applet shows
					// it.
					System.out.println(getLayerOption().getLayerStateByLayerName("EarthTDTYX_256"));
				}
            });
            
            try {
                JSObject window = JSObject.getWindow(this);
                Object[] args = null;
                // This call has its own catch, so a page without an appletStart function, or no
                // JavaScript bridge at all, does not reach the outer catch; the failure is
                // dropped.
                window.call("appletStart", args);
            } catch (Exception e) {
            }
            
        } catch (Throwable e) {
            // Any failure during setup, Errors included, is only printed, and components already
            // added stay in the content pane.
            e.printStackTrace();
        }
    }
	
}
