/*
 * Test applet that builds the configured globe with view controls and pick listeners, plus a
 * single button that triggers a desktop screen capture. init first changes policy and system
 * properties through PolicyUtil, outside the try block, and then follows the shared sequence: view
 * parameters, layer configuration, canvas and model, initOption. The view controls layer is
 * inserted through the layer option and bound to its own select listener. The optional
 * VerticalExaggeration parameter is honoured here only when it exceeds 1.
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.PolicyUtil;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import com.mividor.vearth.util.capture.DesktopCapture;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * 截图测试
 */
public class EarthApplet_Capture extends EarthApplet {
	private static final long serialVersionUID = 1L;

	public void init() {
		// These two calls sit outside the try, so an exception from them propagates out of init
		// instead of being printed.
		PolicyUtil.changePolicy();
		PolicyUtil.changeProperties();
		try {
			String strVal = null;
			strVal = getParameter("InitialLatitude");
			// A view key is written only when the page supplies it; an unparsable number throws
			// and skips the rest of init.
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialLongitude");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialAltitude");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialHeading");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialPitch");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double
						.parseDouble(strVal));
			}

			strVal = getParameter("WebConfigPath");
			if (strVal == null)
				strVal = "config/EarthConfig.xml";
			// The path is appended to the code base as text, so "config/EarthConfig.xml" resolves
			// under the applet's directory.
			URL factoryConfigurationURL = new URL(getCodeBase() + strVal);
			LayerList layers = LayerFactory.createLayersFromConfig(
					factoryConfigurationURL, "tttt");

			ewd = new WorldWindowGLCanvas();
			this.getContentPane().add(ewd, BorderLayout.CENTER);
			Model scene = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			scene.setLayers(layers);
			ewd.setModel(scene);

			// Must run after the model is attached; getLayerOption and getCommonOption below
			// depend on it.
			initOption();

			StatusBarEx statusBar = new StatusBarEx();
			this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
			statusBar.setEventSource(ewd);// 状态条跟踪鼠标
			// 视图切换控制器
			ViewControlsLayer vspLayer = new ViewControlsLayer();
			// Placed relative to the compass layer in the model's list, which the layer option
			// manages.
			getLayerOption().insertBeforeCompass(vspLayer);
			vspLayer.setLayout("gov.nasa.worldwind.avkey.Linear");
			// The listener is given this exact layer instance, so its clicks drive the canvas
			// view.
			ewd.addSelectListener(new ViewControlsSelectListener(ewd, vspLayer));
			ewd.addSelectListener(new ClickAndGoSelectListener(ewd,
					WorldMapLayer.class));
			// 标签选择弹出框
			ewd.addSelectListener(new PlaceMarkListener(this));// 拾取监听器

			// 设置高程夸张度
			strVal = getParameter("VerticalExaggeration");
			// Only values greater than 1 are applied: "2.5" sets 2.5, while "1" or "0.8" leave the
			// default; a non-numeric value throws and skips the button bar.
			if (strVal != null && Double.parseDouble(strVal) > 1) {
				getCommonOption().getEW().getSceneController()
						.setVerticalExaggeration(Double.parseDouble(strVal));
			}

			TestBtnBar testBar = new TestBtnBar(1);
			this.getContentPane().add(testBar, BorderLayout.PAGE_END);
			testBar.setBtnHandler(0, "截图测试", new ActionListener() {
				// A new capture object is created on each click, so no capture state carries over
				// between presses.
				public void actionPerformed(ActionEvent e) {
					// 创建一个 DesktopCapture 对象
					DesktopCapture cap = new DesktopCapture();
					// 调用capture()方法截图
					cap.capture();
				}
			});
			// Signals the page that loading has finished; a missing JavaScript bridge is silently
			// ignored.
			try {
				JSObject win = JSObject.getWindow(this);
				win.call("appletStart", null);
			} catch (Exception e) {

			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

}
