/*
 * Shows a World Wind globe with a bar of test buttons that drive navigation calls. init copies
 * optional view parameters into the global Configuration and loads a layer list from an XML file
 * beside the applet. It puts those layers into a model on a new canvas, then calls initOption and
 * adds a status bar and two select listeners. Last, it wires each button to a getBaseOption() call
 * and notifies the hosting page.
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

public class EarthAppletBase extends EarthApplet
{
	private static final long serialVersionUID = 1L;

	public EarthAppletBase()
	{
		super();
	}

	@Override
	public void init()
	{
		try
		{
			// getParameter returns null when the page omits a parameter, so each of the five view
			// values is optional and the library default stays. A value such as "34.5" is stored
			// as the Double 34.5, while text such as "abc" throws NumberFormatException, which the
			// outer catch takes and which ends init.
			String Temp = this.getParameter("InitialLatitude");
			
			if (Temp != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(Temp));
			}

			Temp = this.getParameter("InitialLongitude");
			if (Temp != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(Temp));
			}

			Temp = this.getParameter("InitialAltitude");
			if (Temp != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(Temp));
			}

			Temp = this.getParameter("InitialHeading");
			if (Temp != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(Temp));
			}

			Temp = this.getParameter("InitialPitch");
			if (Temp != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(Temp));
			}
			
			// The path is appended as text to the code base, so it must be relative to the
			// applet's directory; without the parameter the bundled config/EarthConfig.xml is
			// read.
			String WebConfigPath = this.getParameter("WebConfigPath");
			if(WebConfigPath == null)
			{
				WebConfigPath = "config/EarthConfig.xml";
			}

			LayerList Layers = LayerFactory.createLayersFromConfig(new URL(this.getCodeBase() + WebConfigPath), "tttt");
			
			// The Configuration values above are set before the canvas is created, so they are
			// already in place while it is built.
			ewd = new WorldWindowGLCanvas();

			getContentPane().add(ewd, BorderLayout.CENTER);			

			// The model class is the one named under the ModelClassName configuration key; it then
			// receives the layer list loaded from the XML.
			Model Model = (Model) WorldWind.createConfigurationComponent(
					"gov.nasa.worldwind.avkey.ModelClassName");
			Model.setLayers(Layers);

			ewd.setModel(Model);			
			// Runs only after the model is set on the canvas; the button handlers below reach
			// their operations through getBaseOption().
			this.initOption();
			
			StatusBarEx sbx = new StatusBarEx();
			getContentPane().add(sbx, BorderLayout.PAGE_START);
			sbx.setEventSource(ewd);

			// Add a select listener to allow selection by point-and-click.
			ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
			ewd.addSelectListener(new PlaceMarkListener(this));

			// 测试功能按钮栏
			TestBtnBar testBar = new TestBtnBar(9);
			// Canvas in the centre, status bar at the top, test buttons at the bottom.
			getContentPane().add(testBar, BorderLayout.PAGE_END);
			testBar.setBtnHandler(0, "定位无倾斜", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getBaseOption().flyToLocation(34.0, 114.0);
				}
			}
			);
			
			testBar.setBtnHandler(1, "倾斜,旋转定位", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getBaseOption().flyToLocation(34.0, 114.0, 1000.0, 45.0, 45.0);
				}
			}
			);

			testBar.setBtnHandler(2, "旋转", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getBaseOption().ctrlHeading(false, 3000);
				}
			}
			);

			testBar.setBtnHandler(3, "旋转,翻转", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getBaseOption().setHeadingAndPitch(45.0, 45.0);
				}
			}
			);
			testBar.setBtnHandler(4, "点击", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getBaseOption().getPositionByClick("ttt", true);
				}
			}
			);
			testBar.setBtnHandler(5, "开始导航", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getBaseOption().navigate("30,114|31,114|32,116|33,119", 10000.0, 0.0, 0.0, 300L);
				}
			}
			);
			testBar.setBtnHandler(6, "停止导航", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getBaseOption().setHeadingAndPitch(45.0, 45.0);
				}
			}
			);
			// Sits last so the page's appletStart function is called only when every earlier step
			// succeeded; an earlier exception jumps past it, and its own failure is swallowed here
			// so it never reaches the outer catch.
			try
			{
				JSObject mywin = JSObject.getWindow(this);
				// 调用JS方法。 参数的类型为：Object[] ，可变参数。
				mywin.call("appletStart", null);
			}
			catch (Exception ex)
			{
				// 有些浏览器不支持LiveConnect，或者是由于安全策略限制，会抛出异常。
			}
		}
		catch (Throwable t1)
		{
			// Catching Throwable means even Errors end init with only a printed trace and a partly
			// built applet.
			t1.printStackTrace();
		}
	}
}
