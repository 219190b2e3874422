/*
 * Runs the globe applet for legend tests, keeping its own canvas field and its own instance of
 * every option object instead of calling initOption. init sets view parameters, loads layers from
 * the XML config and puts them into a model on a new canvas. It then calls initAllOptions, adds
 * the status bar and select listeners, and wires five buttons to legend and layer calls. The
 * getters return the objects created here, so each one returns null until initAllOptions has run.
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.applet.impl.AnnotationOption;
import com.mividor.vearth.applet.impl.BaseOption;
import com.mividor.vearth.applet.impl.CommonOption;
import com.mividor.vearth.applet.impl.LabelOption;
import com.mividor.vearth.applet.impl.LayerOption;
import com.mividor.vearth.applet.impl.LegendLayerOption;
import com.mividor.vearth.applet.impl.MarkOption;
import com.mividor.vearth.applet.impl.NavigateOption;
import com.mividor.vearth.applet.impl.SlopGraphOption;
import com.mividor.vearth.applet.impl.SurfaceImageOption;
import com.mividor.vearth.applet.impl.TerrainOption;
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
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

public class EarthAppletIconLayer extends EarthApplet
{
	/**
	 * Declared in this class, so inside it ewd names this field, and getEwd below returns it.
	 */
	protected WorldWindowGLCanvas ewd;
	protected RenderableLayer labelsLayer;
	private CommonOption commonOption = null;
	private BaseOption baseOption = null;
	private LayerOption layerOption = null;
	private SlopGraphOption slopGraphOption = null;
	private LegendLayerOption iconLayerOption = null;
	private TerrainOption terrainOption = null;
	private SurfaceImageOption surfaceImageOption = null;
	private LabelOption labelOption = null;
	private NavigateOption navigateOption;
	private MarkOption markOption = null;
	private AnnotationOption annotationOption = null;
	
	/**
	 * Every option receives this applet, and CommonOption also receives the canvas, so this must
	 * run after ewd is assigned in init or CommonOption would be given null.
	 */
	private void initAllOptions()
	{
		commonOption = new CommonOption(this,ewd);
		baseOption = new BaseOption(this);
		layerOption = new LayerOption(this);
		slopGraphOption = new SlopGraphOption(this);
		iconLayerOption = new LegendLayerOption(this);
		terrainOption = new TerrainOption(this);
		surfaceImageOption = new SurfaceImageOption(this);
		labelOption  = new LabelOption(this);
		annotationOption = new AnnotationOption(this);
		markOption = new MarkOption(this);
		navigateOption = new NavigateOption(this);
		markOption = new MarkOption(this);
		annotationOption = new AnnotationOption(this);
	}
	
	@Override
	public void init()
	{
		try
		{
			// getParameter returns null for an omitted parameter, leaving the default; a
			// non-numeric value throws NumberFormatException into the outer catch and nothing
			// after it is built.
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
			if(WebConfigPath == null)
			{
				WebConfigPath = "config/EarthConfig.xml";
			}

			// The config path is appended as text to the code base, so it must be relative;
			// config/EarthConfig.xml is used when the parameter is absent.
			LayerList Layers = LayerFactory.createLayersFromConfig(new URL(this.getCodeBase() + WebConfigPath), "tttt");
			
			ewd = new WorldWindowGLCanvas();

			getContentPane().add(ewd, BorderLayout.CENTER);			

			Model Model = (Model) WorldWind.createConfigurationComponent(
					"gov.nasa.worldwind.avkey.ModelClassName");
			Model.setLayers(Layers);
			ewd.setModel(Model);			
			// Called after setModel and before the listeners and buttons are added, so the option
			// objects exist before any select or button event can reach them.
			this.initAllOptions();
			StatusBarEx sbx = new StatusBarEx();
			getContentPane().add(sbx, BorderLayout.PAGE_START);
			sbx.setEventSource(ewd);
			ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
			ewd.addSelectListener(new PlaceMarkListener(this));
		
			// 测试功能按钮栏
			TestBtnBar testBar = new TestBtnBar(9);
			getContentPane().add(testBar, BorderLayout.PAGE_END);
			// Both legends go into layer "iconLayerName", with ids "iconId" and "iconIdId"; button
			// 2 removes by "iconIdId", the id added by button 1.
			testBar.setBtnHandler(0, "添加图例", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getIconLayerOption().addLegend("iconId","iconLayerName", "image/compass.png",1.0d,0.0d,0.0d,1.0d,0.0d,0.0d, true,"",0,0,2);
				}
			});
			testBar.setBtnHandler(1, "添加图例2", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getIconLayerOption().addLegend("iconIdId","iconLayerName", "image/compass.png",1.0d,0.0d,200.0d,1.0d,0.0d,0.0d, true,"image/exit.png",0,0,2);
				}
			});
			testBar.setBtnHandler(2, "清除图例", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getIconLayerOption().removeLegendLayerById("iconLayerName", "iconIdId");
				}
			});
			// Buttons 3 and 4 go through LayerOption with the layer name both legends share, not
			// with a legend id.
			testBar.setBtnHandler(3, "隐藏图例", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getLayerOption().setLayerAction("iconLayerName", false);
				}
			});
			testBar.setBtnHandler(4, "显示图例", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					getLayerOption().setLayerAction("iconLayerName", true);
				}
			});

			// Last step, so the page's appletStart is called only when init got this far without
			// an exception.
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
			t1.printStackTrace();
		}
	}
	
	/**
	 * Wraps message in a one-element Object[] and calls the named page function with it. Unlike
	 * init, it catches nothing, so a failure from getWindow or call reaches the caller. A null
	 * message throws NullPointerException from the String constructor.
	 */
	@Override
	public void callJavascript(String methodName, String message)
	{
		JSObject mywin = JSObject.getWindow(this);
		Object[] args = new Object[1];
		args[0] = new String(message);
		// 调用JS方法。 参数的类型为：Object[] ，可变参数。
		mywin.call(methodName, args);
		
	}

	/**
	 * Each getter returns the object created in initAllOptions, or null if init has not run or
	 * failed before that call.
	 */
	@Override
	public CommonOption getCommonOption() {
		return commonOption;
	}
	
	/**
	 * Returns the canvas field declared in this class.
	 */
	@Override
	public WorldWindowGLCanvas getEwd() {
		return ewd;
	}



	@Override
	public LayerOption getLayerOption() {
		return layerOption;
	}

	@Override
	public BaseOption getBaseOption()
	{
		return baseOption;
	}

	@Override
	public SlopGraphOption getSlopGraphOption()
	{
		return slopGraphOption;
	}

	public LegendLayerOption getIconLayerOption() {
		return iconLayerOption;
	}

	@Override
	public TerrainOption getTerrainOption() {
		return terrainOption;
	}

	@Override
	public SurfaceImageOption getSurfaceImageOption() {
		return surfaceImageOption;
	}

	@Override
	public LabelOption getLabelOption() {
		return labelOption;
	}

	@Override
	public NavigateOption getNavigateOption() {
		return navigateOption;
	}


	@Override
	public MarkOption getMarkOption() {
		return markOption;
	}

	@Override
	public AnnotationOption getAnnotationOption() {
		return annotationOption;
	}

}
