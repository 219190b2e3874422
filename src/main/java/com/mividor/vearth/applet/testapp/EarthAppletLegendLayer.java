/*
 * Applet start-up that applies optional camera parameters to the WorldWind Configuration and
 * builds a globe canvas from an XML layer config found under the code base. It adds a status bar
 * and selection listeners, then notifies the hosting page through JavaScript. Its button bar
 * exercises legends: two buttons add legends through the inherited legend option, one clears them,
 * and two hide or show them through the layer option. All five buttons use the same layer name
 * string, so they act together on every legend added under it.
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

public class EarthAppletLegendLayer extends EarthApplet {
	private static final long serialVersionUID = 1L;
	
	@Override
	public void init() {
        try {
        	// A missing parameter leaves the Configuration value as it was. A non-numeric one
        	// makes parseDouble throw, which ends init through the outer catch before the canvas
        	// exists.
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
        	// The path is appended to the code base as text. With the default path and a code base
        	// ending in "/app/", the file is read from "/app/config/EarthConfig.xml".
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
            btnBar.setBtnHandler(0, "添加图例", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new random UUID on each press means no two legends added by this button
					// share an id.
					String iconId = UUID.randomUUID().toString();
					double width = 1;
					double height = 0;
					double dpiWidth = 0;
					double dpiHeight = 1;
					double screenY = 0;
					double screenX = 0;
					boolean multi = false;
					String iconUrl = "F:\\水情图例1.png";
					String iconLayerName = "iconLayerName";
					
					// Both calls in this handler pass the same layer name. They differ only in id,
					// image path and dpiWidth (0 here, 200 in the second call).
					getLegendLayerOption().addLegend(iconId, iconLayerName, iconUrl, width, height, dpiWidth, dpiHeight, screenY, screenX,multi,"image/exit.png",0,0,2);
					
					// The id is drawn again before the second call; reusing the first one would
					// give both legends the same id.
					iconId = UUID.randomUUID().toString();
					width = 1;
					height = 0;
					dpiWidth = 200;
					dpiHeight = 1;
					screenY = 0;
					screenX = 0;
					multi = false;
					iconUrl = "F:\\雨情图例1.png";
					iconLayerName = "iconLayerName";
					
					getLegendLayerOption().addLegend(iconId, iconLayerName, iconUrl, width, height, dpiWidth, dpiHeight, screenY, screenX,multi,"image/exit.png",0,0,2);
				}
            });
            
            btnBar.setBtnHandler(1, "添加图例2", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Unlike the first button, the id here is fixed, so every press passes
					// "iconIdId" again, and multi is true rather than false.
					String iconId = "iconIdId";
					double width = 1;
					double height = 0;
					double dpiWidth = 200;
					double dpiHeight = 1;
					double screenY = 0;
					double screenX = 0;
					boolean multi = true;
					String iconUrl = "F:\\雨情图例1.png";
					String iconLayerName = "iconLayerName";
					
					getLegendLayerOption().addLegend(iconId, iconLayerName, iconUrl, width, height, dpiWidth, dpiHeight, screenY, screenX,multi,"image/exit.png",0,0,2);
				}
            });
            
            btnBar.setBtnHandler(2, "清除图例", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clearing goes by layer name, so legends from both add buttons are covered by
					// this one call.
					getLegendLayerOption().removerAllLegendLayer("iconLayerName");
				}
            });
            
            btnBar.setBtnHandler(3, "隐藏图例", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hiding and showing go through the layer option, not the legend option. The
					// name must match the iconLayerName passed to addLegend above.
					getLayerOption().setLayerAction("iconLayerName", false);
				}
            });
            
            btnBar.setBtnHandler(4, "显示图例", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					getLayerOption().setLayerAction("iconLayerName", true);
				}
            });
            
            try {
                JSObject window = JSObject.getWindow(this);
                Object[] args = null;
                // This call has its own catch, so a missing appletStart function or JavaScript
                // bridge is ignored and does not abort init.
                window.call("appletStart", args);
            } catch (Exception e) {
            }
            
        } catch (Throwable e) {
            // Any setup failure, Errors included, is only printed; parts already added to the
            // content pane remain.
            e.printStackTrace();
        }
    }
	
}
