/*
 * Builds a WorldWind globe applet for slope work: init reads optional starting-view parameters
 * into the global Configuration, loads layers from an XML file beside the applet, and puts the
 * canvas in the center with a status bar above and a button bar below. Each button only forwards a
 * click to the slope-graph option object reached through the inherited getSlopGraphOption(). Once
 * setup is done, init calls the page's JavaScript appletStart function, so the page can tell when
 * the applet is ready.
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

public class SlopAnalyse_Applet extends EarthApplet
{
    private static final long serialVersionUID = 1L;

    @Override
    public void init()
    {
        try
        {           
			// 初始化页面参数
			String str = getParameter("InitialLatitude"); 
			// Each of the five view parameters is optional, and a missing one keeps the
			// Configuration default. A non-numeric one makes parseDouble throw, and the outer
			// catch prints it, so the rest of init is skipped and no canvas is built.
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
            // The path is joined as plain text onto the code base URL, so the default becomes
            // config/EarthConfig.xml under the applet's own directory. A malformed result makes
            // the URL constructor throw into the outer catch.
            urlStr= this.getCodeBase()+urlStr;
            URL configurationURL = new URL(urlStr);

            // Create layers from configuration url
    		LayerList layerList = LayerFactory.createLayersFromConfig(configurationURL, "tttt");
            
            // Create Model,给model设置需要加载的图层列表
            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, BorderLayout.CENTER);
            // The model class comes from the ModelClassName configuration key, and the cast needs
            // whatever class that key names to implement Model.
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
            // Only slots 0 to 5 of the bar built with 9 get handlers here, and each handler calls
            // getSlopGraphOption() again on every click.
            btnBar.setBtnHandler(0, "绘制坡度", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				getSlopGraphOption().drawSlopeGraph();
    			}
    		});
            btnBar.setBtnHandler(1, "保存结果", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				getSlopGraphOption().saveLastSlopeGraph();
    			}
    		});  
            btnBar.setBtnHandler(2, "点击获取地形信息", new ActionListener() 
            {
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				// Slots 2 and 4 start the same analysis and differ only in the first mode
    				// argument, the first color and the last flag. Either one is ended by the same
    				// shutdownSlopAnalyse call that slots 3 and 5 both use.
    				getSlopGraphOption().startupSlopAnalyse(0, "circle", 5, "red", "blue", 100.0, 1.0, 30.0, true, false);				
    			}
    		}); 
            btnBar.setBtnHandler(3, "清除地形信息", new ActionListener() 
            {
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				getSlopGraphOption().shutdownSlopAnalyse();			
    			}
    		});     
            btnBar.setBtnHandler(4, "坡度分析", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				getSlopGraphOption().startupSlopAnalyse(1, "circle", 5, "green", "blue", 100.0, 1.0, 30.0, true, true);				
    			}
    		});       
            btnBar.setBtnHandler(5, "取消坡度分析", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				getSlopGraphOption().shutdownSlopAnalyse();			
    			}
    		});

            try
            {
                // Any failure here, such as no browser page or no appletStart function on it, is
                // swallowed, so the applet stays usable outside a page.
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
            // Catching Throwable keeps an init failure from leaving the applet. Any canvas or bars
            // added before the failure stay on screen.
            t.printStackTrace();
        }
    }
}
