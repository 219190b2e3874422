/*
 * Builds the World Wind test applet for drawing and measuring surface shapes. It first copies the
 * optional Initial* page parameters into the global Configuration. It then loads a layer list from
 * an XML config under the code base and puts a WorldWindowGLCanvas in the centre, a status bar
 * above it and a 13-button test bar below it. Each button calls the shape helper returned by
 * getSurfaceShapeOption() with fixed arguments. When setup ends, the page's JavaScript is told the
 * applet is ready.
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

public class SurfaceShape_Applet extends EarthApplet {
	private static final long serialVersionUID=1L;

    /**
     * Any exception thrown during setup lands in the outer Throwable catch, which prints the trace
     * and stops. The applet can then be left partly built, for example with no canvas at all.
     */
    public void init() {
        try {
        	String  appletParam;
        	// The view parameters go into Configuration before the canvas is created, so they are
        	// already set when the canvas builds its view. A parameter that does not parse as a
        	// double throws NumberFormatException, and nothing after that point is built.
        	if (null != (appletParam = this.getParameter("InitialLatitude")))
        	{
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(appletParam));
        	}
        	if (null != (appletParam = this.getParameter("InitialLongitude")))
        	{
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude",Double.parseDouble(appletParam));
        	}
        	if (null != (appletParam = this.getParameter("InitialAltitude")))
        	{
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude",Double.parseDouble(appletParam));
        	}
        	if (null != (appletParam = this.getParameter("InitialHeading")))
        	{
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading",Double.parseDouble(appletParam));
        	}
        	if (null != (appletParam = this.getParameter("InitialPitch")))
        	{
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch",Double.parseDouble(appletParam));
        	}
        	
        	// Without the WebConfigPath parameter, the default relative path
        	// config/EarthConfig.xml is used.
        	String loadLayers = this.getParameter("WebConfigPath");
    		if(loadLayers == null) {
    			loadLayers = "config/EarthConfig.xml"; 
    		}

    		// The config path is joined to the code base text, so it is read relative to the code
    		// base.
    		LayerList layerList = LayerFactory.createLayersFromConfig(new URL(getCodeBase() + loadLayers), "tttt");
    		
    		this.ewd =new WorldWindowGLCanvas();
    		this.getContentPane().add(this.ewd,BorderLayout.CENTER);
    		// The Model class is chosen by the ModelClassName configuration key, and its layers
    		// are replaced with the list loaded from the config.
    		Model model= (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
    		model.setLayers(layerList);
    		this.ewd.setModel(model);

    		// 增加选项面板
    		this.initOption();
    		
    		// 设置状态栏
    		StatusBarEx statusBar = new  StatusBarEx();
    		// The status bar goes to PAGE_START, the top edge. setEventSource ties its readouts to
    		// the canvas.
    		this.getContentPane().add( statusBar, BorderLayout.PAGE_START);
    		statusBar.setEventSource(this.ewd);
    		
    		// Both select listeners get every select event from the canvas, in the order they were
    		// added.
    		this.ewd.addSelectListener(new ClickAndGoSelectListener(this.ewd, WorldMapLayer.class));	
    		this.ewd.addSelectListener(new PlaceMarkListener(this));
    		
    		// 增加测试按钮栏
    		TestBtnBar btnbar = new TestBtnBar(13);
    		// The handlers below use indices 0 through 12, which is thirteen slots and matches the
    		// constructor argument.
    		this.getContentPane().add(btnbar,BorderLayout.PAGE_END);
    		btnbar.setBtnHandler(0, "测距", new  ActionListener(){
    			// 测量表面距离
				public void actionPerformed(ActionEvent e) {
					// getSurfaceShapeOption() is not declared here, so it comes from EarthApplet.
					// It is fetched again on every click.
					getSurfaceShapeOption().scaleDistance("blue", "red");
				}
            });
    		
    		btnbar.setBtnHandler(1, "测面积", new  ActionListener(){
    			// 测量表面面积
				public void actionPerformed(ActionEvent e) {
					getSurfaceShapeOption().scaleArea("blue", "red", "yellow");
				}
            });
    		
    		btnbar.setBtnHandler(2, "测体积", new  ActionListener(){
    			// 测量体积
				public void actionPerformed(ActionEvent e) {
					getSurfaceShapeOption().scaleVolume("blue", "red", "yellow", 0);
				}
            });
    		
    		btnbar.setBtnHandler(3, "绘图", new  ActionListener(){
    			// 绘制表面图形
				public void actionPerformed(ActionEvent e) {
					getSurfaceShapeOption().drawSurfaceShape("circle", "", "", true, 2, 1, true, true, "getBound_back");
				}
            });
    		
    		btnbar.setBtnHandler(4, "添加地表图形", new ActionListener() {
    			int i = 0;
    			String xml = "";
    			public void actionPerformed(ActionEvent e) {
    				// The positions string holds four comma-separated number pairs, joined by "|".
    				getSurfaceShapeOption().addPolygon("ddd", "34,114|35,115|34,113|30,125", "red", 1.0, true, 
    						"yellow", 1.0, 1.0, 0, 0.0, 100000000000.0,"fff", "gggg");
    			}
    		});
    		
    		btnbar.setBtnHandler(5, "绘制燕尾军标", new  ActionListener(){
    			// 绘制燕尾军标
				public void actionPerformed(ActionEvent e) {
					getSurfaceShapeOption().drawSimpleSwallow("simpleSwallow", "red", "yellow", 
							true, 1, 1, 0.15, 0.4, 0.75, 0.1,0.1, 0.5, true, false,true, "layer", "", "json");
				}
            });
    		
    		btnbar.setBtnHandler(6, "绘制路线", new  ActionListener() {
    			// 绘制路径
				public void actionPerformed(ActionEvent e) {
					String shpId = "path1";
					String lineColor = "red";
					double lineWeight = 2;
					double lineAlpha = 1;
					double arrowAngle = 30;
					double maxArrowLen = 25;
					int lineType = 0;
					boolean  crv = false;
					String strXtr = "";
					boolean extrude = true;
					boolean  bottomEnable = false;
					String layName = "layer";
					String backName = "";
					String postDataType = "json";
					
					// The locals are not passed in the order they are declared: crv comes before
					// lineType, extrude before strXtr, and a literal true sits between
					// bottomEnable and layName. Any edit must follow the callee's parameter order.
					getSurfaceShapeOption().drawDirectedPathShape(shpId, lineColor, lineWeight, lineAlpha, arrowAngle, maxArrowLen, 
							crv, lineType, extrude , strXtr, bottomEnable, true, layName, backName, postDataType);
				}
            });
    		
    		btnbar.setBtnHandler(7, "添加路线", new  ActionListener(){
    			// 添加路线
				public void actionPerformed(ActionEvent e) {
					// This two-point path string uses the same "a,b|c,d" format as the polygon in
					// handler 4.
					getSurfaceShapeOption().addDirectedPath("layer", "30,110|10,114", "red", 1, 1, 10, 25, false, 0, 100000000, "fff", "");
				}
            });
    		
    		btnbar.setBtnHandler(8, "停止绘画", new  ActionListener(){
    			// 停止绘制
				public void actionPerformed(ActionEvent e) {
					getSurfaceShapeOption().endDrawShape();
				}
            });
    		
    		btnbar.setBtnHandler(9, "清除图形", new  ActionListener(){
    			// 清除图层中的图形
				public void actionPerformed(ActionEvent e) {
					// "layer" is the layer name most handlers here draw into, so this button
					// clears their shapes.
					getSurfaceShapeOption().deleteSurfaceShape("", "layer");
				}
            });
    		
    		btnbar.setBtnHandler(10, "绘制曲线", new  ActionListener(){
    			// 绘制曲线
				public void actionPerformed(ActionEvent e) {
					getSurfaceShapeOption().drawCurveLineShape("curveLine", "yellow", 
							1, 1, true, 20, 30, 1, false, true, "layer", "", "json");
				}
            });
    		
    		btnbar.setBtnHandler(11, "绘制双燕尾", new  ActionListener(){
    			// 绘制双燕尾
				public void actionPerformed(ActionEvent e) {
					getSurfaceShapeOption().drawDoubleSwallow("doubleSwallow", "red", "yellow", 
							true, 1, 1, 0.15, 0.8, 0.7, 0.4,false, true, "layer", "", "json");
				}
            });
    		
    		btnbar.setBtnHandler(12, "绘制直箭头", new  ActionListener(){
    			// 绘制直箭头
				public void actionPerformed(ActionEvent e) {
					// The straight arrow reuses drawSimpleSwallow. Only its id and numeric shape
					// arguments differ from handler 5.
					getSurfaceShapeOption().drawSimpleSwallow("straightArrow", "red", "yellow", 
							true, 1, 1, 0.1, 1.3, 1,0.7, 0.07, 0, false, false,true, "layer", "", "json");
				}
            });
    		
    		try
    		{
    			// The page function appletStart is called only after the whole UI has been added.
    			// Without a JavaScript bridge, the call throws and the empty catch ignores it.
    			JSObject.getWindow(this).call("appletStart",null);
    		}
    		// Catch exception in case we're running in context that does not have a Javascript engine available
    		catch (Exception e)
    		{
    			
    		}
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        
    }

}
