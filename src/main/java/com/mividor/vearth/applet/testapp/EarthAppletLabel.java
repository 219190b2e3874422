/*
 * Builds the globe applet with a status bar, two select listeners and the page notification. Its
 * three test buttons add one text label, remove it by its text, and clear all labels through
 * getLabelOption().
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

public class EarthAppletLabel extends EarthApplet
{
	private static final long serialVersionUID = 1L;

	public EarthAppletLabel()
	{
		super();
	}

	@Override
	public void init()
	{
		try
		{
			// Omitted parameters return null and keep the default; a value that is not a number
			// throws NumberFormatException, and the outer catch then ends init before the canvas
			// exists.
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
			
			// Appended as text to the code base, so the path must be relative;
			// config/EarthConfig.xml is used when the parameter is absent.
			String WebConfigPath = this.getParameter("WebConfigPath");
			if(WebConfigPath == null)
			{
				WebConfigPath = "config/EarthConfig.xml";
			}

			LayerList Layers = LayerFactory.createLayersFromConfig(new URL(this.getCodeBase() + WebConfigPath), "tttt");
			
			ewd = new WorldWindowGLCanvas();

			getContentPane().add(ewd, BorderLayout.CENTER);			

			Model Model = (Model) WorldWind.createConfigurationComponent(
					"gov.nasa.worldwind.avkey.ModelClassName");
			Model.setLayers(Layers);
			ewd.setModel(Model);			
			// Runs after the model is set on the canvas and before the buttons that call
			// getLabelOption().
			this.initOption();
			StatusBarEx sbx = new StatusBarEx();
			getContentPane().add(sbx, BorderLayout.PAGE_START);
			sbx.setEventSource(ewd);
			ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
			ewd.addSelectListener(new PlaceMarkListener(this));

			// 测试功能按钮栏
			TestBtnBar testBar = new TestBtnBar(9);
			getContentPane().add(testBar, BorderLayout.PAGE_END);
			// The label text passed here is the same string button 1 gives to removeLabel, so the
			// two buttons pair up by that text; button 2 clears every label without an argument.
			testBar.setBtnHandler(0, "添加文字", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getLabelOption().addLabel("文字标注", 34.0, 114.0,1000.0,"宋体-BOLD-20","blue");
				}
			});
			testBar.setBtnHandler(1, "删除指定文字", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getLabelOption().removeLabel("文字标注");
				}
			});
			testBar.setBtnHandler(2, "清除文字", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getLabelOption().removeAllLabel();
				}
			});

			// Reached only when every earlier step succeeded, so the page is notified only for a
			// fully built applet.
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
			// Catches Throwable, so any failure is printed and init returns with the applet partly
			// built.
			t1.printStackTrace();
		}
	}
}
