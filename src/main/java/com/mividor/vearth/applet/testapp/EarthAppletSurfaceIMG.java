/*
 * Builds a globe applet whose button bar adds and removes surface images. init reads optional view
 * parameters into the configuration and loads layers from a config file under the code base. It
 * then creates the canvas and model, builds the option objects, and wires the status bar, the
 * select listeners and six buttons. The add buttons store the returned string through setXmlInfo,
 * which the xml-based remove buttons read later, while the id-based remove uses a fixed id pair.
 * Finally the page's appletStart is called.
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
 * 贴图例子
 *
 */
public class EarthAppletSurfaceIMG extends EarthApplet {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the string returned by the most recent addSurfaceImage. It is null until an add button
	 * is clicked, and each add overwrites it, so the xml-based remove only reaches the latest
	 * image.
	 */
	private String xmlInfo;

	@Override
	public void init() {
		try {

			// Each Initial* parameter is optional and is stored before the canvas is made. A value
			// that is not a number throws NumberFormatException, which ends init at the outer
			// catch before anything is added to the window.
			String lat = this.getParameter("InitialLatitude");
			if (lat != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude",
						Double.parseDouble(lat));
			}
			String lon = this.getParameter("InitialLongitude");
			if (lon != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude",
						Double.parseDouble(lon));
			}
			String altitude = this.getParameter("InitialAltitude");
			if (altitude != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude",
						Double.parseDouble(altitude));
			}
			String heading = this.getParameter("InitialHeading");
			if (heading != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading",
						Double.parseDouble(heading));
			}
			String pitch = this.getParameter("InitialPitch");
			if (pitch != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch",
						Double.parseDouble(pitch));
			}

			// The path is appended to getCodeBase() as plain text, so it must be relative. The
			// default applies only when the parameter is absent.
			String webconfigPath = this.getParameter("WebConfigPath");
			if (webconfigPath == null) {
				webconfigPath = "config/EarthConfig.xml";
			}

			String mapId = "tttt";
			// Layers load before the canvas exists, so a bad URL or config file stops init with an
			// empty window.
			LayerList webInitLayers = LayerFactory.createLayersFromConfig(
					new URL(getCodeBase() + webconfigPath), mapId);

			ewd = new WorldWindowGLCanvas();
			getContentPane().add(ewd, BorderLayout.CENTER);

			// The model class comes from configuration, and the cast throws ClassCastException if
			// it is not a Model.
			Model model = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			model.setLayers(webInitLayers);
			ewd.setModel(model);

			/**
			 * 初始化参数组件
			 */
			initOption();

			StatusBarEx statusBar = new StatusBarEx();
			// "First" is the value of BorderLayout.PAGE_START, so the status bar sits above the
			// canvas.
			this.getContentPane().add(statusBar, "First");
			statusBar.setEventSource(ewd);

			ewd.addSelectListener(new ClickAndGoSelectListener(ewd,
					WorldMapLayer.class));
			ewd.addSelectListener(new PlaceMarkListener(this));

			TestBtnBar btnBar = new TestBtnBar(9);
			this.getContentPane().add(btnBar, BorderLayout.PAGE_END);
			btnBar.setBtnHandler(0, "地标贴图", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Corners are given as four comma pairs separated by "|". 2e9 is
					// 2,000,000,000.
					setXmlInfo(getSurfaceImageOption().addSurfaceImage(
							"image/clouds.png", "图片", 1.0,
							"30,114|30,118|32,118|32,114", 0.0, 2e9, 1110.0,
							110D, 1000D));
				}
			});

			btnBar.setBtnHandler(1, "删除图片", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clears all surface images without resetting xmlInfo, so a later xml-based
					// remove still passes the old string.
					getSurfaceImageOption().removeAllSurfaceImage();
				}
			});

			btnBar.setBtnHandler(2, "根据xml删除图片", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Passes null if no image has been added yet.
					getSurfaceImageOption().removeSurfaceImage(xmlInfo);
				}
			});
			
			btnBar.setBtnHandler(3, "地表贴图(id)", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The id "1" is what button 4 removes, and "tttt" there matches the mapId used
					// to load the layers.
					setXmlInfo(getSurfaceImageOption().addSurfaceImage(
							"1",	// 贴图id
							"",	// 贴图名字
							"image/clouds.png",
							"图片",
							1.0, 
							"30,114|30,118|32,118|32,114", 
							0.0, 
							2e9, 
							1110.0, 110D, 1000D));
				}
			});
			btnBar.setBtnHandler(4, "根据id删除图片", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Uses a fixed id and map pair and leaves xmlInfo untouched.
					getSurfaceImageOption().removeSurfaceImage("1","tttt");
				}
			});
			
			// Same action as button 2. It removes only the image from the latest add.
			btnBar.setBtnHandler(5, "根据xml删除图片", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					getSurfaceImageOption().removeSurfaceImage(xmlInfo);
				}
			});
			
			// Tells the page the applet is ready. Errors are ignored, so the applet still runs
			// without a page or script bridge.
			try {
				JSObject window = JSObject.getWindow(this);
				Object[] args = null;
				window.call("appletStart", args);
			} catch (Exception e) {
			}

		} catch (Throwable e) {
			// Any setup failure is only printed, and the window keeps whatever components were
			// already added.
			e.printStackTrace();
		}
	}

	/**
	 * xmlInfo is written only here. Both add buttons call it, so a null return also replaces the
	 * earlier value.
	 */
	private void setXmlInfo(String addSurfaceImage) {
		xmlInfo = addSurfaceImage;

	}

}
