/*
 * Builds the same WorldWind applet frame as the other test applets (optional start-view
 * parameters, layers from the XML config, canvas, status bar and select listeners), then wires
 * four buttons that add and remove shapes through the inherited getSpaceShapeOption(). Shapes are
 * addressed by a name plus a layer name, so each remove button passes exactly the pair its add
 * button used. After setup, init calls the page's JavaScript appletStart function.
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

public class SpaceShape_Applet extends EarthApplet
{
    private static final long serialVersionUID = 1L;

    @Override
    public void init()
    {
        try
        {           
			// 初始化页面参数
			String str = getParameter("InitialLatitude"); 
			// A missing parameter keeps the Configuration default. A non-numeric one throws into
			// the outer catch, which stops init before any canvas exists.
			if (str!=null) 
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(str));
			}
			str = getParameter("InitialLongitude"); 
			if (str!=null) 
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(str));
			}
			str = getParameter("InitialAltitude"); 
			if (str!=null) 
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(str));
			}
			str = getParameter("InitialHeading"); 
			if (str!=null) 
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(str));
			}
			str = getParameter("InitialPitch"); 
			if (str!=null) 
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(str));
			}  
            String urlStr = getParameter("WebConfigPath");
            if (urlStr==null)
            	urlStr = "config/EarthConfig.xml";
            // The path is joined by string concatenation onto the code base, so a WebConfigPath
            // value is read relative to the applet's directory.
            urlStr= this.getCodeBase()+urlStr;
            URL configurationURL = new URL(urlStr);

            // Create layers from configuration url
    		LayerList layerList = LayerFactory.createLayersFromConfig(configurationURL, "tttt");
            
            // Create Model,给model设置需要加载的图层列表
            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, BorderLayout.CENTER);
            Model model = (Model)WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            model.setLayers(layerList);
            ewd.setModel(model);
            
            //初始化缺省配置参数
    		this.initOption();
            
            // Add position-status bar
            StatusBarEx status = new StatusBarEx();
            getContentPane().add(status, BorderLayout.PAGE_START);
            status.setEventSource(ewd);  
            
            // Install click-n-go select listener to fly to select object
            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));            

            // Install a place mark listener to receive users' click-and-go action
      		ewd.addSelectListener(new PlaceMarkListener(this));
            
            //设置测试工具条按钮
            TestBtnBar btnBar = new TestBtnBar(9);
            getContentPane().add(btnBar, BorderLayout.PAGE_END);            
            // Slot 0 first flies to the same latitude and longitude the polygon is anchored at,
            // then switches MaxLayer on, and only then adds the polygon. Its position string reads
            // latitude,longitude,altitude, here 39.9159, 116.3909 and 50.
            btnBar.setBtnHandler(0, "添加光照区域", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//移动到合适的视角
    				getBaseOption().flyToLocation(39.9159, 116.3909, 100.0, 0.0, 0.0);  
    				
	    			//激活MaxLayer图层
	    			getLayerOption().setLayerAction("MaxLayer", true);

    				//添加一个光照区域
    				getSpaceShapeOption().addLightPolygon("lightPolygon", 
    						"39.9159,116.3909,50", 200.0, -30.0, 0.0, 20.0, 60.0, "#90BFEA", 0.8, "SpaceShapeLayer");
    				
    			}
    		});
            // Deletion is keyed by the lightPolygon name inside SpaceShapeLayer, the same pair
            // that slot 0 creates.
            btnBar.setBtnHandler(1, "删除光照区域", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//删除一个光照区域
    				getSpaceShapeOption().deleteLightPolygon("lightPolygon", "SpaceShapeLayer");
    			}
    		});  
            // The point list puts '|' between vertices and commas within each vertex, which gives
            // three vertices here. Unlike slot 0, this handler moves the view only after the line
            // has been added.
            btnBar.setBtnHandler(2, "添加线", new ActionListener() 
            {
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//添加一条线
    				getSpaceShapeOption().addPolyline("line", 
    						"30,111,500|30.2,111.3,550|30.4,111.5,500", "red", 3.0, 1.0, 0, 0.0, 2000000000.0, "linelayer");

    				//移动到合适的视角
    				getBaseOption().flyToLocation(30.0, 111.0, 100.0, 0.0, 0.0);    
    				
    			}
    		}); 
            // This uses the line / linelayer pair from slot 2, so a rename has to change both
            // slots together.
            btnBar.setBtnHandler(3, "删除线", new ActionListener() 
            {
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//删除线
    				getSpaceShapeOption().deletePolyline("line", "linelayer");
    			}
    		}); 

            try
            {
                // If the page or its appletStart function is unavailable, the exception is dropped
                // and the applet still finishes init.
                JSObject swindow = JSObject.getWindow(this);
                if(swindow != null)
                {
                    swindow.call("appletStart", null);
                }
            }
            catch(Exception e)
            {
            }          
        }
        catch (Throwable t)
        {
            // Any earlier failure, including a bad parameter or config URL, ends up here and is
            // only printed.
            t.printStackTrace();
        }
    }
}
