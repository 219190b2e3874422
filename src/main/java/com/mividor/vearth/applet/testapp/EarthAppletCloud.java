/*
 * Builds the same globe, status bar and page notification as the other test applets, after first
 * calling two PolicyUtil methods. Its four test buttons add, switch, hide and remove a cloud layer
 * through getCloudOption().
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.util.PolicyUtil;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

public class EarthAppletCloud extends EarthApplet
{
	private static final long serialVersionUID = 1L;

	public EarthAppletCloud()
	{
		super();
	}

	@Override
	public void init()
	{
		// These run before any parameter, URL or canvas work, and because they sit outside the try
		// block their exceptions leave init unhandled instead of being printed.
		PolicyUtil.changePolicy();
		PolicyUtil.changeProperties();

		try
		{
			// Absent view parameters leave Configuration untouched; malformed numbers end init in
			// the outer catch.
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

			String WebConfigPath = this.getParameter("WebConfigPath");
			if (WebConfigPath == null)
			{
				WebConfigPath = "config/EarthConfig.xml";
			}

			// The parameter is appended as text to the code base; a malformed result throws
			// MalformedURLException into the outer catch.
			URL u = new URL(this.getCodeBase() + WebConfigPath);
			System.out.println("eirieur" + this.getCodeBase());
			LayerList Layers = LayerFactory.createLayersFromConfig(u, "tttt");

			ewd = new WorldWindowGLCanvas();

			getContentPane().add(ewd, BorderLayout.CENTER);

			Model Model = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			Model.setLayers(Layers);

			ewd.setModel(Model);
			
			// Called after the model is set, before the buttons that call getCloudOption().
			this.initOption();

			StatusBarEx sbx = new StatusBarEx();
			getContentPane().add(sbx, BorderLayout.PAGE_START);
			sbx.setEventSource(ewd);

			// 测试功能按钮栏
			TestBtnBar testBar = new TestBtnBar(4);
			getContentPane().add(testBar, BorderLayout.PAGE_END);
			// Button 0 adds the cloud with id "1" on layer "ttt". Buttons 1 to 3 name the same
			// layer, and button 3 the same id, so they act on what button 0 added.
			testBar.setBtnHandler(0, "添加云图", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getCloudOption().addCloudLayer("1", "ttt",19.5775, 109.8264, 20.4063, 110.6522, 1000.0,"image/clouds.png");
				}
			}
			);

			testBar.setBtnHandler(1, "云图切换", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getCloudOption().changeCloudTextureByTextureUrlName("image/clouds.png", "image/exit.png",
							"ttt");
				}
			}
			);

			testBar.setBtnHandler(2, "隐藏云图", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getCloudOption().setCloudLayerAction("ttt", false);
				}
			}
			);

			testBar.setBtnHandler(3, "删除", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getCloudOption().removeCloudFromLayer("1", "ttt");
				}
			}
			);

			// Reached only when every step above succeeded; an earlier exception skips the page
			// call.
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
			// Catches Throwable, so any failure is only printed and init returns with the applet
			// partly built.
			t1.printStackTrace();
		}
	}
}
