/*
 * Starts a test applet that builds a WorldWind globe with optional initial-view parameters, an XML
 * layer config under the code base, a status bar and click listeners. It then adds buttons that
 * exercise annotation calls. It declares no wrapper fields of its own: the canvas field,
 * initOption and the getters the buttons use come from EarthApplet. Startup ends by calling the
 * page's appletStart function.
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

public class  EarthAppletAnnotation extends EarthApplet
{
    private static final long serialVersionUID = 1L;

    

    public void init()  
    {
    	// Any Throwable, such as a bad numeric parameter or an unreachable config URL, aborts the
    	// rest of setup and is only printed.
    	try{
    	
    		/////////////////////////////////////////////////////////////
    		//根据小程序的参数初始设置
    		//////////////////////////////////////////////////////////
    		
        	//初始化纬度的参数值
        	String strInitialLatitude = this.getParameter("InitialLatitude");
        	if(strInitialLatitude != null){
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(strInitialLatitude));
        	}
        	
        	//初始化经度参数值
        	String strInitialLongitude = this.getParameter("InitialLongitude");
        	if(strInitialLongitude != null){
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(strInitialLongitude));
        	}
     
        	
        	//初始化高度参数值
        	String strInitialAltitude = this.getParameter("InitialAltitude");
        	if(strInitialAltitude != null){
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(strInitialAltitude));
        	}
        	
        	//初始化横方向摆头 
        	String strInitialheading = this.getParameter("InitialHeading");
        	if(strInitialheading != null){
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(strInitialheading));
        	}
        	
        	//初始化纵方向俯仰角
        	String strInitialYawing = this.getParameter("InitialPitch");
        	if(strInitialYawing != null){
        		Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(strInitialYawing));
        	}
    		
        	
        	
        	
        	//////////////////////////////////////////////////////////////////////////////////////
        	//显示窗体初始化显示
        	//////////////////////////////////////////////////////////////////////////////////////
    		
        	//初始化图层
        	String strWebConfigPath = this.getParameter("WebConfigPath");
        	if(strWebConfigPath == null){
        		strWebConfigPath = "config/EarthConfig.xml";
        	}
        	// The code base and relative path are joined as text, so the default becomes the code
        	// base followed by config/EarthConfig.xml.
        	LayerList layers = LayerFactory.createLayersFromConfig(new URL(getCodeBase()+ strWebConfigPath ),"tttt");
            // ewd is the canvas field inherited from EarthApplet; it must be set before initOption
            // runs and before the status bar and listeners attach to it.
            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, BorderLayout.CENTER);
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            m.setLayers(layers);
            ewd.setModel((Model) m);
            
            
            ////////////////////////////////////////////////////////////////////////////
            //初始化包装类对象
            initOption();
            
            /////////////////////////////////////////////////////////////
            //顶部（状态栏）
            ////////////////////////////////////////////////////////////
            StatusBarEx sbar=new StatusBarEx();
            getContentPane().add(sbar, BorderLayout.PAGE_START); // Attach status bar to WW
            sbar.setEventSource(ewd);
            
            
            /////////////////////////////////////////////////////////////////////////////
            //启用类型点击事件监听
            /////////////////////////////////////////////////////////////////////////////////
           ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
            
    		
    		//加载标记选择事件
    		PlaceMarkListener placeMarkEvent = new PlaceMarkListener(this);
    		ewd.addSelectListener(placeMarkEvent);
    		
    		
    		
        	// Nine slots are created, but only indexes 0 to 3 receive handlers below.
        	TestBtnBar testBtnBar=new TestBtnBar(9);
        	getContentPane().add(testBtnBar, BorderLayout.PAGE_END);
        	
        	testBtnBar.setBtnHandler(0, "添加气泡", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Adds a custom annotation under the name that the hide and delete buttons
					// use, with br markup inside its text.
					getAnnotationOption().addCustomAnnotation("发达发的萨芬", "发动机啊撒范德ffdasf<br/>afaf萨减肥的萨菲建安费", 34, 114, 0.8D, "white", "blue", 40, 40, 1D);
				}
			});
        	testBtnBar.setBtnHandler(1, "添加浏览器气泡", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Adds an annotation that shows a web page in a 400 by 300 area; its name,
					// name2, is not used by the other buttons.
					getAnnotationOption().addBrowserAnnotation("name2", "http://www.baidu.com", 30, 114, 400, 300, "", 0.8D, 0, "", 0.8D, 0.2D, 60D, 30, 0, "");
				}
			});
        	testBtnBar.setBtnHandler(2, "隐藏气泡", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hide and delete both address the first button's name in a layer called
					// annotationLayer, so they depend on addCustomAnnotation placing it there.
					getAnnotationOption().setAnnotationVisible("发达发的萨芬", "annotationLayer", false);
				}
			});
        	testBtnBar.setBtnHandler(3, "删除气泡", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					getAnnotationOption().deleteAnnotation("发达发的萨芬", "annotationLayer");
				}
			});
			 try {
		            // Notifies the page once the buttons are bound; errors are ignored, so the
		            // applet still runs without a scripting host.
		            JSObject win = JSObject.getWindow(this);
		            win.call("appletStart", null);
		        } catch (Exception e) {
		        }
    	
            
    	}catch(Throwable e){
    		e.printStackTrace();
    	}

    }
    
}
