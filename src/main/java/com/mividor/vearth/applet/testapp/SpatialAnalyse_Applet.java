/*
 * Builds the common WorldWind applet frame (start-view parameters, XML-configured layers, canvas,
 * status bar and select listeners), fixes vertical exaggeration at 1, and wires eight buttons to
 * the inherited getSpatialAnalyseOption(). The first button reads semicolon-separated point rows
 * from a local file and keeps those whose second field is at least 18. It writes the joined result
 * to another local file and passes it to a graded-color contour analysis, and the second button
 * clears that analysis. The remaining six buttons start or clear field, line and point visibility
 * analyses, and each clear call names its analysis type by key.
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import netscape.javascript.JSObject;

public class SpatialAnalyse_Applet extends EarthApplet
{
    private static final long serialVersionUID = 1L;

    @Override
    public void init()
    {
        try
        {           
			// 初始化页面参数
			String str = getParameter("InitialLatitude"); 
			// A missing parameter keeps the Configuration default. A non-numeric value throws to
			// the outer catch, which skips everything after it.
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
            // The path is joined as text onto the code base, so the default resolves inside the
            // applet's directory.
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
      		
    		//地形垂直夸张设为1
			getCommonOption().getEW().getSceneController().setVerticalExaggeration(1);
            
            //设置测试工具条按钮
            TestBtnBar btnBar = new TestBtnBar(9);
            getContentPane().add(btnBar, BorderLayout.PAGE_END);            
            btnBar.setBtnHandler(0, "分析", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				String path = "F:\\points.txt";
    		        InputStreamReader in = null;
    		        BufferedReader reader = null;
    		        StringBuffer sb = new StringBuffer();
    		        try {
    			File file = new File(path);
    			// If the file is absent, the builder stays empty, yet the output file is still
    			// written and contourAnalysis still runs with an empty point string.
    			if (file.isFile() && file.exists()) {
    			in = new InputStreamReader(new FileInputStream(file), "UTF-8");
    			reader = new BufferedReader(in);
    			String s = null;
    			String name;
    			String no;
    			String value;
    			java.text.DecimalFormat df = new java.text.DecimalFormat();
    			// Each line is "no;name;value", and the second field must parse as a double. A
    			// line with fewer than three fields, or a non-numeric second field, throws. The
    			// catch below then ends the read, and the contour call is skipped.
    			while ((s = reader.readLine()) != null) {
    				no = s.split(";")[0];
    				name = s.split(";")[1];
    				// Rows whose second field is below 18 are dropped: for example, a;12;p is
    				// skipped while a;20;p is kept.
    				if (Double.parseDouble(name)<18)
    					continue;
    				value = s.split(";")[2];
    				df.format(Math.pow(Math.random(), 5) * 800);
    				df.format(Math.pow(Math.random(), 5) * 250);
    				df.format(Math.pow(Math.random(), 5) * 300);
    				// Fields are reordered to second,first,third, so rows a;20;p and b;30;q build
    				// 20,a,p|30,b,q| before the trailing bar is removed below. Any fields past the
    				// third are ignored.
    				sb.append(name+","+no+","+value);
    				sb.append("|");
    			}
    			// The length check keeps deleteCharAt from throwing on an empty builder when no
    			// row passed the filter.
    			if (sb.length() > 0)
    				sb.deleteCharAt(sb.length() - 1);
    			}
    			// The output file gets the same string that is later passed to contourAnalysis.
    			// That call's color table lists bands separated by '|', each a value range and a
    			// hex color, with the last band given only a lower bound.
    			FileWriter fw = new FileWriter("F://test.js");
    			fw.write(sb.toString());
    			fw.flush();
    			fw.close();
    		        } catch (RuntimeException e1) {
    		        e1.printStackTrace();
    		        return;
    		        } catch (Exception e1) {
    		        e1.printStackTrace();
    		        } finally {
    		        // Each stream is closed in its own try, so a failure closing one still lets
    		        // the other be closed.
    		        if (in != null) {
    			try {
    				in.close();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    			in = null;
    			}
    			if (reader != null) {
    			try {
    				reader.close();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    			reader = null;
    			}
    		        }
    		 
    		        //添加分级设色分析
    				getSpatialAnalyseOption().contourAnalysis("rr",sb.toString(), "5,20;#76A4FF|20,60;#6700FF|60,150;#FF00FF|150,280;#83003F|280,350;#E70000|350;#FAB300",250,250,8000,1,true,200,100,30,250,"浙江省环境空气质量指数(PM2.5)","");
    						
    			}
    		});
            btnBar.setBtnHandler(1, "清除", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//清除分级设色分析
    				getSpatialAnalyseOption().clearContourAnalysis("");    				
    			}
    		});  
            // Slots 2 to 7 work in pairs: each start call has a matching clearViewAnalyseShape
            // call whose key (field, line or point) picks which analysis to remove.
            btnBar.setBtnHandler(2, "启用区域通视分析", new ActionListener() 
            {
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//添加区域通视分析
    				getSpatialAnalyseOption().startViewFieldAnalyse(5,"","", 1.0, false, true, "");						
    			}
    		}); 
            btnBar.setBtnHandler(3, "取消区域通视分析", new ActionListener() 
            {
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//删除区域通视分析
    				getSpatialAnalyseOption().clearViewAnalyseShape("field");						
    			}
    		});     
            btnBar.setBtnHandler(4, "启用线性通视分析", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//添加线性通视分析
    				getSpatialAnalyseOption().startViewLineAnalyse(5.0, "green", "red", "blue", 1, 100, 1.0, false, true, "");					
    			}
    		});       
            btnBar.setBtnHandler(5, "取消线性通视分析", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//删除线性通视分析
    				getSpatialAnalyseOption().clearViewAnalyseShape("line");						
    			}
    		});
            btnBar.setBtnHandler(6, "启用点通视分析", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//添加点通视分析
    				getSpatialAnalyseOption().startViewPointAnalyse(1.0, "", "", 1.0, 1.0, false, true);	
    			}
    		});
            btnBar.setBtnHandler(7, "取消点通视分析", new ActionListener() 
    		{
    			@Override
    			public void actionPerformed(ActionEvent e) 
    			{
    				//删除点通视分析
    				getSpatialAnalyseOption().clearViewAnalyseShape("point");	
    			}
    		});

            try
            {
                // Exceptions from the page bridge are dropped, so init still completes when no
                // page or appletStart function exists.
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
            // Any earlier failure is only printed, and whatever components were already added stay
            // in place.
            t.printStackTrace();
        }
    }
}
