/*
 * Test applet that sets up a configured globe and exposes four terrain profile variants plus a
 * shutdown button. init reads optional view parameters into Configuration, loads layers from a
 * configuration file under the code base, gives the canvas its model, calls initOption, and only
 * then adds the status bar, pick listeners and button bar. Every button handler goes through
 * getTerrainOption, which is available only after initOption has run. If any step fails, the error
 * is printed and the later steps are skipped. At the end the page is told through JavaScript that
 * the applet has started.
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

//******************************************************************************
public class EarthAppletTerrain extends EarthApplet
//******************************************************************************
{
    private static final long serialVersionUID = 1L;

    public void init()
    {
        try
        {
        	//从页面参数中读取初始视点，参数为数字时需要转换。
        	String strVal = null;
        	strVal = getParameter("InitialLatitude");//纬度。
        	if (strVal != null) {
        		// Double.parseDouble accepts forms like "34.5" or "1e3"; anything else throws and
        		// ends init through the outer catch.
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(strVal));
        	}
        	strVal = getParameter("InitialLongitude");//经度。
        	if (strVal != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(strVal));
        	}
        	strVal = getParameter("InitialAltitude");//视点高度。
        	if (strVal != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(strVal));
        	}
        	strVal = getParameter("InitialHeading");//航向。
        	if (strVal != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(strVal));
        	}
        	strVal = getParameter("InitialPitch");//倾角。
        	if (strVal != null) {
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(strVal));
        	}

        	//引擎配置文件路径，相对于Applet的代码根目录。
        	strVal = getParameter("WebConfigPath");
        	//页面未传入时使用缺省值。
        	if (strVal == null)
        		strVal = "config/EarthConfig.xml";
        	// A malformed code base plus path throws MalformedURLException, which skips creating
        	// the canvas.
        	URL factoryConfigurationURL = new URL(getCodeBase() + strVal);
        	// "tttt" is passed through to the layer factory unchanged; the other test applets pass
        	// the same value.
        	LayerList layers = LayerFactory.createLayersFromConfig(factoryConfigurationURL, "tttt");
        	//创建绘制窗口。
        	ewd = new WorldWindowGLCanvas();
        	// The canvas fills the centre of the content pane; the status bar goes above it and
        	// the button bar below.
        	this.getContentPane().add(ewd, BorderLayout.CENTER);
        	//按配置的类名创建场景模型。
        	Model scene = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
        	//图层设置进场景，再将场景交给绘制窗口。
        	scene.setLayers(layers);
        	ewd.setModel(scene);

        	//初始化常用选项。
        	initOption();
        	//状态栏。
            StatusBarEx statusBar = new StatusBarEx();
            this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
            // The status bar tracks events from the canvas, so it must be created after ewd
            // exists.
            statusBar.setEventSource(ewd);

            //世界地图图层的点击拾取。
            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
            //标签拾取。
            ewd.addSelectListener(new PlaceMarkListener(this));

            //地形剖面调试按钮条。
            TestBtnBar testBar = new TestBtnBar(9);
        	// The bar is built with nine slots, but only slots 0 to 4 receive handlers here.
        	this.getContentPane().add(testBar, BorderLayout.PAGE_END);
        	testBar.setBtnHandler(0, "绘制剖面1", new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			// The no-argument overload, with every setting left to the terrain option
        			// object.
        			EarthAppletTerrain.this.getTerrainOption().drawTerrainProfile();
        		}
        	});
        	testBar.setBtnHandler(1, "绘制剖面2", new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			//跟随鼠标的地形剖面。
        			EarthAppletTerrain.this.getTerrainOption().drawTerrainProfile("cursor", "Small", 1.0);
        		}
        	});
        	testBar.setBtnHandler(2, "绘制剖面3", new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			// Passes a size name and two coordinate pairs, 34.0,114.0 and 36.0,119.0,
        			// which fix the profile's endpoints instead of following the mouse.
        			EarthAppletTerrain.this.getTerrainOption().drawTerrainProfile("Medium", 34.0, 114.0, 36.0, 119.0);
        		}
        	});
        	testBar.setBtnHandler(3, "绘制剖面4", new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			// Same endpoints and size as button 2, with a leading 1 and a 2.0 factor added
        			// in the longer overload.
        			EarthAppletTerrain.this.getTerrainOption().drawTerrainProfile(1, "Medium", 2.0, 34.0, 114.0, 36.0, 119.0);
                }
        	});
        	testBar.setBtnHandler(4, "关闭地形剖面", new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			// Works on the same terrain option object that buttons 0 to 3 draw with.
        			EarthAppletTerrain.this.getTerrainOption().shutdownTerrainProfile();
        		}
        	});
        	//通知页面Applet已启动。
        	try {
        		JSObject win = JSObject.getWindow(this);
        		win.call("appletStart", null);
        	} catch (Exception e) {
        	}
        } catch (Throwable t) {
            // Catches Throwable, so linkage errors from the native OpenGL canvas are printed as
            // well, instead of escaping init.
            t.printStackTrace();
        }
    }
}
