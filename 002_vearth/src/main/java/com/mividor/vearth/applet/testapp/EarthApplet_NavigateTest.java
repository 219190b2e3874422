/*
 * Test applet that builds the same configured globe as the other test applets and drives route
 * navigation from a four-button bar. init applies the optional initial view parameters, loads
 * layers from a code-base-relative configuration file, attaches the model to the canvas, runs
 * initOption, and then registers the status bar and the world map and placemark pick listeners.
 * The start and stop buttons share the identifier "tttt", which is also the value passed when
 * loading the layers. Pause and resume take no identifier.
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

public class EarthApplet_NavigateTest extends EarthApplet
{
	private static final long serialVersionUID = 1L;

	public void init()
	{
		try
		{
			String strVal = null;
			// 初始化的纬度
			strVal = getParameter("InitialLatitude");
			// Parameters that are absent keep the engine's configured defaults; a non-numeric one
			// throws, and the outer catch prints it and abandons the remaining setup.
			if (strVal != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double
						.parseDouble(strVal));
			// 初始化的经度
			strVal = getParameter("InitialLongitude");
			if (strVal != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double
						.parseDouble(strVal));
			// 初始化的高度
			strVal = getParameter("InitialAltitude");
			if (strVal != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double
						.parseDouble(strVal));
			// 初始化的航向
			strVal = getParameter("InitialHeading");
			if (strVal != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double
						.parseDouble(strVal));
			// 初始化的倾角
			strVal = getParameter("InitialPitch");
			if (strVal != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double
						.parseDouble(strVal));

			// 加载引擎配置文件路径
			strVal = getParameter("WebConfigPath");
			if (strVal == null)
				strVal = "config/EarthConfig.xml";
			// The relative path is string-appended to the code base URL, so it resolves beneath
			// the applet's code base.
			URL factoryConfigurationURL = new URL(getCodeBase() + strVal);
			LayerList layers = LayerFactory.createLayersFromConfig(
					factoryConfigurationURL, "tttt");

			ewd = new WorldWindowGLCanvas();
			this.getContentPane().add(ewd, BorderLayout.CENTER);

			// 按配置的类名创建场景模型
			Model scene = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			// Layers are set on the model before it reaches the canvas, so the first frame drawn
			// already contains them.
			scene.setLayers(layers);
			ewd.setModel(scene);

			// 初始化工具
			initOption();
			// 状态条组件
			StatusBarEx statusBar = new StatusBarEx();
			this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
			statusBar.setEventSource(ewd);

			// 添加世界地图图层的拾取监听
			ewd.addSelectListener(new ClickAndGoSelectListener(ewd,
					WorldMapLayer.class));
			// 标签选择弹出框
			ewd.addSelectListener(new PlaceMarkListener(this));// 拾取监听器

			// 按钮测试条
			final TestBtnBar testBar = new TestBtnBar(4);
			this.getContentPane().add(testBar, BorderLayout.PAGE_END);
			testBar.setBtnHandler(0, "开始导航", new ActionListener()
			{
				// Route points are separated by "|", each with three comma-separated numbers,
				// giving four points here; the id "tttt" is the one the stop button passes.
				public void actionPerformed(ActionEvent e)
				{
					// 航线导航
					EarthApplet_NavigateTest.this.getNavigateOption()
							.startNavigate(
									"1",
									"tttt",
									"30,114,1000|31,115,1000|32,117,1000|30,119,1000",
									"", 1000000.000, 0d, 1700000.000,
									"dashedLine", "red", 2.0, true,
									"backfun");
				}
			});

			testBar.setBtnHandler(1, "停止导航", new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Stops the route started under id "tttt"; a different id here would not match
					// the route the start button created.
					EarthApplet_NavigateTest.this.getNavigateOption()
							.stopNavigate("tttt");
				}
			});
			testBar.setBtnHandler(2, "暂停导航", new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					EarthApplet_NavigateTest.this.getNavigateOption()
							.pauseNavigate();
				}
			});
			testBar.setBtnHandler(3, "恢复导航", new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					EarthApplet_NavigateTest.this.getNavigateOption()
							.resumeNavigate();
				}
			});

			// Notifies the page that setup is complete; exceptions, for example when no browser
			// window is reachable, are ignored.
			try
			{
				JSObject win = JSObject.getWindow(this);
				win.call("appletStart", null);
			} catch (Exception e)
			{

			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
