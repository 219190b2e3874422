/*
 * Builds a globe applet for slope analysis. Optional camera parameters go into the WorldWind
 * Configuration, an XML layer config under the code base fills the model, and a canvas held in
 * this class's own field displays it. initSlopOptions then creates one option object per feature
 * area, each given this applet, and the overridden getters return those fields to button handlers
 * and other callers. The button bar starts and stops slope analysis and draws and saves slope
 * graphs through the slope option. callJavascript forwards one string argument to a named page
 * function.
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
import com.mividor.vearth.applet.impl.SurfaceShapeOption;
import com.mividor.vearth.applet.impl.TerrainOption;
import com.mividor.vearth.applet.impl.VectorGraphOption;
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

public class EarthAppletSlop extends EarthApplet {
	
	/**
	 * Assigned in init and handed to CommonOption, so it must be set before initSlopOptions runs.
	 */
	protected WorldWindowGLCanvas ewd;
	
    protected RenderableLayer labelsLayer;

	/**
	 * Every option field stays null until initSlopOptions runs, and stays null if init fails
	 * earlier, so the getters below can return null.
	 */
	private CommonOption commonOption = null;
	private BaseOption baseOption = null;
	private LayerOption layerOption = null;
	private SlopGraphOption slopGraphOption = null;
	private LegendLayerOption iconLayerOption = null;
	private TerrainOption terrainOption = null;
	private SurfaceShapeOption surfaceShapeOption = null;
	private SurfaceImageOption surfaceImageOption = null;
	private LabelOption labelOption = null;
	private NavigateOption navigateOption;
	private MarkOption markOption = null;
	private AnnotationOption annotationOption = null;
	
	/**
     * 初始化参数设置组件
     */
    private void initSlopOptions(){
    	// CommonOption is the only option that also takes the canvas. This method must run after
    	// this.ewd is assigned, as init does, or CommonOption receives null.
    	this.commonOption = new CommonOption(this, this.ewd);
    	this.baseOption = new BaseOption(this);
    	this.layerOption = new LayerOption(this);
    	this.slopGraphOption = new SlopGraphOption(this);
    	this.iconLayerOption = new LegendLayerOption(this);
    	this.terrainOption = new TerrainOption(this);
    	// Surface shape and vector graph options are stored through setters instead of direct
    	// assignment. setVectorGraphOption is not declared in this class, so that value is kept by
    	// the superclass.
    	this.setSurfaceShapeOption(new SurfaceShapeOption(this));
    	this.setVectorGraphOption(new VectorGraphOption(this));
    	this.surfaceImageOption = new SurfaceImageOption(this);
    	this.labelOption = new LabelOption(this);
    	this.annotationOption = new AnnotationOption(this);
    	this.markOption = new MarkOption(this);
    	this.navigateOption = new NavigateOption(this);
    	this.markOption = new MarkOption(this);
    	this.annotationOption = new AnnotationOption(this);
    }
    
	@Override
	public void init() {
        try {
        	
        	// An absent parameter keeps the existing Configuration value. A non-numeric one throws
        	// from parseDouble, and the outer catch then stops init before the canvas is created.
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
        	// ending in "/app/", the file comes from "/app/config/EarthConfig.xml".
        	LayerList webInitLayers = LayerFactory.createLayersFromConfig(new URL(getCodeBase() + webconfigPath), mapId);
            
        	this.ewd = new WorldWindowGLCanvas();
            this.getContentPane().add(this.ewd, BorderLayout.CENTER);

            Model model = (Model)WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            model.setLayers(webInitLayers);
            // initSlopOptions runs right after this, so the canvas given to CommonOption already
            // carries the loaded layer list.
            this.ewd.setModel(model);

            /**
             * 初始化参数组件
             */
            initSlopOptions();
    
            StatusBarEx statusBar = new StatusBarEx();
            // "First" is the value of BorderLayout.PAGE_START, so the status bar sits above the
            // canvas and the button bar below it at PAGE_END.
            this.getContentPane().add(statusBar,"First");
            statusBar.setEventSource(this.ewd);

            this.ewd.addSelectListener(new ClickAndGoSelectListener(this.ewd, WorldMapLayer.class));
            this.ewd.addSelectListener(new PlaceMarkListener(this));
            
            TestBtnBar btnBar = new TestBtnBar(9);
            this.getContentPane().add(btnBar,BorderLayout.PAGE_END);
            btnBar.setBtnHandler(0, "绘制坡度", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each handler fetches the slope option through the getter at click time;
					// since the bar is built after initSlopOptions, the field is already set by
					// then.
					getSlopGraphOption().drawSlopeGraph();
				}
            });
            
            btnBar.setBtnHandler(1, "保存结果", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					getSlopGraphOption().saveLastSlopeGraph();
				}
            });
            
            btnBar.setBtnHandler(2, "点击获取地形信息", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Buttons 2 and 4 make the same call except for the first argument (0 here, 1
					// there) and the first color ("red" here, "green" there). Buttons 3 and 5 both
					// end either one with shutdownSlopAnalyse.
					getSlopGraphOption().startupSlopAnalyse(0,"circle",5,"red","blue",true,100,1,30);
				}
            });
            btnBar.setBtnHandler(3, "清除地形信息", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					getSlopGraphOption().shutdownSlopAnalyse();
				}
            });
            btnBar.setBtnHandler(4, "坡度分析", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					getSlopGraphOption().startupSlopAnalyse(1,"circle",5,"green","blue",true,100,1,30);
				}
            });
            btnBar.setBtnHandler(5, "取消坡度分析", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					getSlopGraphOption().shutdownSlopAnalyse();
				}
            });
            
            try {
                JSObject window = JSObject.getWindow(this);
                Object[] args = null;
                // This call has its own catch, so a page without appletStart, or no JavaScript
                // bridge, is ignored rather than ending init.
                window.call("appletStart", args);
            } catch (Exception e) {
            }
            
        } catch (Throwable e) {
            // Any setup failure, Errors included, is only printed; components already added remain
            // in the content pane.
            e.printStackTrace();
        }
    }
	
	/**
	 *
	 * @param functionName - javascript method name
	 * @param arg - parameter
	 */
	@Override
	public void callJavascript(String functionName, String arg){
		// Builds a one-element argument array holding a new String copy of arg. A null arg throws
		// NullPointerException here, before the page is reached.
		Object[] args = new Object[1];
		args[0] = new String(arg);
		// Nothing is caught here, unlike the start-up notification, so any exception from
		// getWindow or call reaches the caller.
		JSObject.getWindow(this).call(functionName, args);
	}

	@Override
	public CommonOption getCommonOption() {
		return commonOption;
	}

	@Override
	public WorldWindowGLCanvas getEwd() {
		return ewd;
	}
	
	@Override
	public LayerOption getLayerOption() {
		return this.layerOption;
	}

	@Override
	public BaseOption getBaseOption() {
		return baseOption;
	}
	
	@Override
	public SlopGraphOption getSlopGraphOption(){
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
		return this.navigateOption;
	}
	@Override
	public MarkOption getMarkOption() {
		return markOption;
	}
	@Override
	public AnnotationOption getAnnotationOption() {
		return annotationOption;
	}
	/**
	 * Called from initSlopOptions; replaces the value that getSurfaceShapeOption returns.
	 */
	public void setSurfaceShapeOption(SurfaceShapeOption surfaceShapeOption) {
		this.surfaceShapeOption = surfaceShapeOption;
	}
	@Override
	public SurfaceShapeOption getSurfaceShapeOption() {
		return surfaceShapeOption;
	}
}
