/*
 * Starts the globe applet. It copies optional camera parameters from the HTML page into the World
 * Wind Configuration and loads a layer list from an XML file under the code base. It then stores a
 * WorldWindowGLCanvas in the inherited ewd field, gives it a model built from those layers, and
 * calls initOption(). A status bar, three select listeners and a nine-button test bar are attached
 * to the canvas; the buttons call the parent applet's base, navigate and annotation operations.
 * Last, it tells the hosting page through JavaScript that loading finished.
 */
package com.mividor.vearth.applet;

import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaSelectListener;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

public class EarthAppletTest extends EarthApplet
{
	public void init()
	{
		// Any Throwable in setup is printed and init simply returns, leaving whatever components
		// were already added. This includes a NumberFormatException from a parameter or a
		// MalformedURLException from the config address.
		try
		{
			// 将HTML中传递的参数加入到Configuration中
			String iLatitude = this.getParameter("InitialLatitude");
			// Each camera parameter is optional, and an absent one leaves the Configuration value
			// unchanged. Non-numeric text makes Double.parseDouble throw, which skips all
			// remaining setup through the outer catch.
			if (iLatitude != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude",
						Double.parseDouble(iLatitude));
			}

			String iLongitude = this.getParameter("InitialLongitude");
			if (iLongitude != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude",
						Double.parseDouble(iLongitude));
			}

			String iAltitude = this.getParameter("InitialAltitude");
			if (iAltitude != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude",
						Double.parseDouble(iAltitude));
			}

			String iHeading = this.getParameter("InitialHeading");
			if (iHeading != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading",
						Double.parseDouble(iHeading));
			}

			String iPitch = this.getParameter("InitialPitch");
			if (iPitch != null)
			{
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch",
						Double.parseDouble(iPitch));
			}

			// 从指定路径读取.xml配置文件
			String contextPath = this.getParameter("WebConfigPath");

			// Without a WebConfigPath parameter the layer configuration is read from this default
			// path relative to the code base.
			if (contextPath == null)
				contextPath = "config/EarthConfig.xml";

			// The path is appended to the code base's text by plain concatenation, so it is
			// treated as relative to the code base directory.
			String eurl = this.getCodeBase() + contextPath;

			// The string argument is passed as it stands.
			LayerList layers = LayerFactory.createLayersFromConfig(new URL(eurl),"tttt");
			
			ewd = new WorldWindowGLCanvas();
			// 添加到Applet的(北中西东中)
			this.getContentPane().add(ewd, java.awt.BorderLayout.CENTER);
			
			// 创建三维地球模型
			Model m = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			// The model class comes from the ModelClassName configuration key, and its layers are
			// replaced by the list loaded from the XML file.
			m.setLayers(layers);
			ewd.setModel(m);

			// Runs only after the canvas exists and has its model.
			initOption();		

			// 添加状态栏
			StatusBarEx statusPanel = new StatusBarEx();
			this.getContentPane().add(statusPanel, java.awt.BorderLayout.PAGE_START);
			// The status bar reads its position and event data from the same canvas it is shown
			// above.
			statusPanel.setEventSource(ewd);
			
			//添加选择监听事件
			ClickAndGoSelectListener csl=new ClickAndGoSelectListener(ewd , WorldMapLayer.class);
			// Handles click selections coming from the WorldMapLayer type.
			ewd.addSelectListener(csl);
			
			
			// Each listener gets this applet so it can reach the applet's option objects when
			// something is picked.
			ewd.addSelectListener(new PlaceMarkListener(this));		
			ewd.addSelectListener(new ColladaSelectListener(this));
			
			
			// Nine buttons are created, and indexes 0 to 8 are each given a label and handler
			// below.
			TestBtnBar testBtnBar=new TestBtnBar(9);
			this.getContentPane().add(testBtnBar, java.awt.BorderLayout.PAGE_END);
			
			// 添加测试功能
			testBtnBar.setBtnHandler(0, "定位", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Flies the view to a fixed latitude and longitude.
					getBaseOption().flyToLocation(37.81047589,120);
				}
			});
			testBtnBar.setBtnHandler(1, "清除标注", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String id = "testMark2";
					String description = "<a href=\"javascript:call\">标注</a>";//标注内容
					String title = "";
					String culture = "image/mark.png";
					double lat = 30;
					double lon = 114;
					double altitude=0;
					double heading=0;
					double distance=20000000;
					
					String bg = "";//标注背景图片
					String fill = "yellow";//标注背景色
					String size = "32,32";// 点图片大小
					
					
					int priority = 1;
					String name = "test";
					int status = 0;
					String cameraStr = "";
					
					String borderColor = "yellow";
					String textColor="red";
					
					double borderWidth = 0.5;
					int spareX = 0;
					
					int width = 230;//标注内容框宽度
					double opacity = 1.0;
					double bdOpacity = 0.2;
					
					int drawOffsetY = 10;//标注内容框指示线长度
					int leadgapwidth = 60;//标注内容框指示线和标注内容框的间隔宽度
					
					String annotationText = "范德萨发 范德萨发\n\nThe 范德萨发 is 范德萨发 the world's second largest desert after Antarctica.\n\nAt over 9,000,000 square kilometres (3,500,000 sq mi), it covers most parts of northern Africa.<a href=\"javascript:alert(1)\">afffffffffffffd范德萨发</a> ";
					
					
					//临时轨迹
					String routeStr ="";
			        String strcoorArr="109.078365,18.62884,1000|109.076421,18.629709,1000|109.074358,18.631029,1000|109.073506,18.631728,1000|109.073141,18.632735,1000|109.073082,18.633524,1000|109.073651,18.634115,1000";
			        // Each "|"-separated triple in strcoorArr is longitude, latitude, altitude.
			        // The loop swaps the first two fields and appends a "|" after each point.
			        for(int i = 0; i < strcoorArr.split("\\|").length; i++)
			        {
			        	// For example "109.078365,18.62884,1000" becomes
			        	// "18.62884,109.078365,1000|".
			        	routeStr += strcoorArr.split("\\|")[i].split(",")[1] + "," 
								+ strcoorArr.split("\\|")[i].split(",")[0] + "," 
								+ strcoorArr.split("\\|")[i].split(",")[2] + "|";
			        	
			        }
			        
			        // The substring drops the trailing "|" left by the loop before the route
			        // string is passed to startNavigate with the remaining literal options.
			        getNavigateOption().startNavigate("pathid1", "layer", routeStr.substring(0,routeStr.length()-1), "", -1, 45, 21600, "dashedLine", "yellow", 2, true, "");
					
				}
			});

			testBtnBar.setBtnHandler(2, "保存图片", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Stops the navigation registered under the name "layerName".
					getNavigateOption().stopNavigate("layerName");
				}
			});

			testBtnBar.setBtnHandler(3, "上一步", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Pause and resume (next button) act on the current navigation without any
					// identifier.
					getNavigateOption().pauseNavigate();
				}
			});
			testBtnBar.setBtnHandler(4, "下一步", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					getNavigateOption().resumeNavigate();
				}
			});
			// 添加气泡
			testBtnBar.setBtnHandler(5, "添加汽泡2", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					double latitude = 30;  
					double longitude = 114;  
					String bg = "";//标注背景图片
					double bgOpacity=0.8;
					double bgHeading=0;
					
					String fill = "";//标注背景色
					double fillOpacity=0.8;
					double bdOpacity=0.2;
					
					double borderWidth=60;
					int bgOffsetX=30;//图片位置
					int bgOffsetY=0;
					
					String url = "http://www.baidu.com";// 标签内容
					
					int width=400;//标注内容框宽度
					int height=300;//标注内容框长度
					
					// Passes the values above in the order addBrowserAnnotation declares its
					// parameters.
					getAnnotationOption().addBrowserAnnotation("name2",  url,  latitude,  longitude,  width,  height,  bg,  bgOpacity,  bgHeading,  fill,  fillOpacity, bdOpacity,  borderWidth,  bgOffsetX,  bgOffsetY, "");
				}
			});
			
			testBtnBar.setBtnHandler(6, "删除汽泡1", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
				}
			});
			
			testBtnBar.setBtnHandler(7, "删除汽泡2", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
				}
			});
			
			testBtnBar.setBtnHandler(8, "删除所有汽泡", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
				}
			});
			
			

			// 加载时调用
			try
			{
				// Calls the page's appletStart function with no arguments. If the function or the
				// JavaScript bridge is missing, the exception is swallowed so init still
				// completes.
				JSObject.getWindow(this).call("appletStart", null);
			}
			catch (Exception e)
			{
				// 未定义
			}

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
