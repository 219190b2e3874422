/*
 * Sets up a browser-hosted 3D globe applet and a bar of test buttons for drawing and measuring
 * surface shapes. init copies any initial view values from the page parameters into the WorldWind
 * configuration, builds the layer list from an XML config found relative to the code base, then
 * creates the canvas and model and builds the option helpers that act on them. Order matters:
 * CommonOption is given the canvas, so the canvas must exist before initOption_2, and the view
 * controls layer is inserted through LayerOption, so that step must follow initOption_2. When
 * setup ends the page's appletStart function is called, and callJavascript sends later results
 * back to the page the same way.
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
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * Applet主类
 */
public class EarthApplet_NewVectorGraphTest extends EarthApplet
{
    
    /**
     * Globe canvas. It stays null until init creates it, and getEwd and CommonOption both return
     * this same instance.
     */
    protected WorldWindowGLCanvas ewd;
    protected RenderableLayer labelsLayer;
    
    /**
     * Every option helper stays null until initOption_2 runs inside init, so the getters below
     * return null if they are called before init or after init failed early.
     */
    private CommonOption commonOption = null;
    private BaseOption baseOption = null;
    private LayerOption layerOption = null;
    private SlopGraphOption slopGraphOption = null;
    private LegendLayerOption iconLayerOption = null;
    private TerrainOption terrainOption = null;
    private SurfaceImageOption surfaceImageOption = null;
    private LabelOption labelOption = null;
    private MarkOption markOption = null;
    private AnnotationOption annotationOption = null;
    private EarthApplet_NewVectorGraphTest earthApplet;
    private NavigateOption navigateOption = null;
    private SurfaceShapeOption surfaceShapeOption = null;
    

    /**
     * 初始化对象
     */
    private void initOption_2()
    {
        // CommonOption is the only helper that takes the canvas directly, so ewd must already be
        // assigned; init assigns it before calling this method.
        this.commonOption = new CommonOption(this, ewd);
        this.baseOption = new BaseOption(this);
        this.layerOption = new LayerOption(this);
        this.slopGraphOption = new SlopGraphOption(this);
        this.iconLayerOption = new LegendLayerOption(this);
        this.terrainOption = new TerrainOption(this);
        this.surfaceImageOption = new SurfaceImageOption(this);
        this.labelOption = new LabelOption(this);
        this.annotationOption = new AnnotationOption(this);
        this.markOption = new MarkOption(this);
        this.navigateOption = new NavigateOption(this);
        this.surfaceShapeOption = new SurfaceShapeOption(this);

        this.earthApplet = this;
    }
    
    /**
     * 初始化事件
     */
    public void init()
    {
        // Any Throwable in setup is printed and swallowed. A failure part way through, such as a
        // bad number, skips every later step, so later helpers, listeners or buttons may be
        // missing while the applet keeps running.
        try
        {
            // 从页面获取初始视角参数
            String strLatitude = getParameter("InitialLatitude");
            // When a parameter is absent its configuration key is left alone and WorldWind's
            // default applies. All five view values are written before the canvas is created.
            if (strLatitude != null)
            {
                // A value that is not a number, such as "abc", throws NumberFormatException here,
                // and the outer catch then ends the whole setup.
                double latitude = Double.parseDouble(strLatitude);
                Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", latitude);
            }
            String strLongitude = getParameter("InitialLongitude");
            if (strLongitude != null)
            {
                double longitude = Double.parseDouble(strLongitude);
                Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", longitude);
            }
            String strAltitude = getParameter("InitialAltitude");
            if (strAltitude != null)
            {
                double altitude = Double.parseDouble(strAltitude);
                Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", altitude);
            }
            String strHeading = getParameter("InitialHeading");
            if (strHeading != null)
            {
                double heading = Double.parseDouble(strHeading);
                Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", heading);
            }
            String strPitch = getParameter("InitialPitch");
            if (strPitch != null)
            {
                double pitch = Double.parseDouble(strPitch);
                Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", pitch);
            }

            // 读取配置文件
            String configPath = getParameter("WebConfigPath");
            // The relative default applies only when the page gives no WebConfigPath.
            if (configPath == null)
            {
                configPath = "config/EarthConfig.xml";
            }
            String newSurfaceImageLayer = "tttt";
            // The URL is built by joining the code base and the path as plain strings, so the path
            // must be relative to the applet's directory, e.g. code base ".../app/" plus
            // "config/EarthConfig.xml".
            URL url = new URL(this.getCodeBase() + configPath);
            LayerList layerList = LayerFactory.createLayersFromConfig(url, newSurfaceImageLayer);

            // 创建三维窗口
            ewd = new WorldWindowGLCanvas();
            // The canvas takes the centre of the content pane, the status bar takes the top and
            // the test bar takes the bottom.
            getContentPane().add(ewd, java.awt.BorderLayout.CENTER);

            // 创建LayerModel
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");

            // 设置layerList
            m.setLayers(layerList);
            // The model and its layers must be set before initOption_2, because the helpers work
            // on the canvas's model.
            ewd.setModel(m);
            // 添加控件初始化逻辑
            initOption_2();

            // 添加状态栏
            StatusBarEx statusBar = new StatusBarEx();
            getContentPane().add(statusBar, java.awt.BorderLayout.PAGE_START);
            // The status bar follows events from the canvas to show its readouts.
            statusBar.setEventSource(ewd);

            // 添加球体缩放图标
            ViewControlsLayer viewControlsLayer = new ViewControlsLayer();
            // Only the pan and zoom style controls stay visible; the field-of-view and vertical
            // exaggeration controls are hidden.
            viewControlsLayer.setShowFovControls(false);
            viewControlsLayer.setShowVeControls(false);
            // Needs layerOption, so this line must run after initOption_2. It places the controls
            // before the compass in the layer order.
            this.getLayerOption().insertBeforeCompass(viewControlsLayer);
            viewControlsLayer.setLayout("gov.nasa.worldwind.avkey.Linear");
            // The listener turns picks on the controls layer into view movement; it is bound to
            // this canvas and this layer instance.
            ViewControlsSelectListener viewListener = new ViewControlsSelectListener(ewd, viewControlsLayer);
            ewd.addSelectListener(viewListener);

            // 添加底图图层选择事件
            ClickAndGoSelectListener ttt = new ClickAndGoSelectListener(ewd, WorldMapLayer.class);
            ewd.addSelectListener(ttt);

            // Placemark picks are passed to a listener that holds this applet, so it can reach the
            // option helpers.
            ewd.addSelectListener(new PlaceMarkListener(this));

            // 场景缩放
            String sceneScaleStr = getParameter("VerticalExaggeration");
            // The page parameter read above is replaced, so the value used is always "3". It
            // parses to 3, which passes the greater-than-1 check, so vertical exaggeration is set
            // to 3.
            sceneScaleStr = "3";
            if (sceneScaleStr != null)
            {
                double sceneScale = Double.parseDouble(sceneScaleStr);
                // A value of 1 or less leaves the scene controller's exaggeration unchanged.
                if (sceneScale > 1)
                    getCommonOption().getEW().getSceneController().setVerticalExaggeration(Double.parseDouble(sceneScaleStr));
            }
            
            // The bar holds eight buttons, and the handlers below fill indexes 0 to 7.
            TestBtnBar testBtnBar =new TestBtnBar(8);
            getContentPane().add(testBtnBar, java.awt.BorderLayout.PAGE_END);
            testBtnBar.setBtnHandler(0, "添加图形",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {   
                    String oriAltitude="1";
                     double radius=35;
                     double latitude=116;
                     double longitude=100000;
                     String color="red";
                     double lineWidth=0.5;
                     int edgeInterval=1;
                     String lineStyle="blue";
                    // The points string holds four comma-separated pairs split by "|". The line
                    // goes into layer "layerName1", and "backFunName" is passed as the callback
                    // name.
                    getSurfaceShapeOption().addLine(oriAltitude,  "30,114|30,115|31,116|35,110", lineStyle, 2, 1.0, 2, 0, 0, "layerName1", "backFunName");
                    // Starts drawing a line shape with id "shapeId" in layer "surfaceShapeTest",
                    // with "draw_back" as the callback name and "json" as the format.
                    getSurfaceShapeOption().drawSurfaceShapeFull("shapeId", "line", true, "yellow",1,true, "#0000ff", 1.0,0.3,0,true, "red", true, "black", true, true,"surfaceShapeTest", "draw_back", "json");
                }
            });
            testBtnBar.setBtnHandler(1, "连续绘制圆",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                { 
                    // Hides the shape "ol_shape_test" in layer "ol_shape_test_layer"; button 2
                    // shows it again with the same id and layer.
                    getSurfaceShapeOption().setSurfaceShapeVisible("ol_shape_test", "ol_shape_test_layer", false);
                }
            });
          testBtnBar.setBtnHandler(2, "绘制多边形矩形",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {   
                   // Starts drawing a polygon with id "2" in "layerName1", then makes
                   // "ol_shape_test" visible again.
                   getSurfaceShapeOption().drawSurfaceShapeFull("2", "polygon", true, "red",0.5, true, "yellow", 1.0,1.0,2,true, "green", true, "blue", false,true, "layerName1", "backFunName", "json");
                   getSurfaceShapeOption().setSurfaceShapeVisible("ol_shape_test", "ol_shape_test_layer", true);
                }
            });
          testBtnBar.setBtnHandler(3, "结束绘制",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {
                   // Deletes from "layerName1" before ending the current drawing.
                   getSurfaceShapeOption().deleteSurfaceShape("", "layerName1");
                   getSurfaceShapeOption().endDrawShape();
                }
            });
          testBtnBar.setBtnHandler(4, "绘制多边形0",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {   
                   // Same id, layer and type as button 2, but with several boolean options set to
                   // false and the integer option set to 0 instead of 2.
                   getSurfaceShapeOption().drawSurfaceShapeFull("2", "polygon", true, "red",0.5, true, "yellow", 1.0,1.0,0,false, "green", false, "blue", false,false, "layerName1", "backFunName", "json");
                }
            });
          testBtnBar.setBtnHandler(5, "手动绘制线",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {   
                   // Draws a line with the same options as button 2, but asks for "xml" instead of
                   // "json" as the last argument.
                   getSurfaceShapeOption().drawSurfaceShapeFull("2", "line", true, "red",0.5, true, "yellow", 1.0,1.0,2,true, "green", true, "blue", false,true, "layerName1", "backFunName", "xml"); 
                }
            });
          testBtnBar.setBtnHandler(6, "测距离",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {   
                   // Starts distance measurement, passing "red" as the colour.
                   getSurfaceShapeOption().scaleDistance("red", "");
                }
            });
          testBtnBar.setBtnHandler(7, "测面积",  new ActionListener()
            {   
                public void actionPerformed(ActionEvent e)
                {   
                   // Starts area measurement, passing "red" and "green" as its two colours.
                   getSurfaceShapeOption().scaleArea( "red","green", "");
                }
            });
            
            // 通知Js已加载完成
            try
            {
                // Calls the page's appletStart with no arguments. Any failure is ignored, so setup
                // counts as finished even when no page script is reachable.
                JSObject window = JSObject.getWindow(this);
                window.call("appletStart", null);
            }
            catch (Exception e)
            {
            }

        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    /**
     * 回调Js方法
     * @param action 行为
     * @param contnet 内容
     */
    public void callJavascript(String action, String contnet )
    {
        try
        {
            // Each call is echoed to standard output as "action:content" before it reaches the
            // page.
            System.out.println(action+":"+contnet);
            JSObject window = JSObject.getWindow(this);
            // The content is the only argument given to the page function named by action. A null
            // content throws here, and that exception is swallowed like any failure of the call
            // itself.
            Object[] args = new Object[]
            { new String(contnet) };
            window.call(action, args);
        }
        catch (Exception e)
        {
            
        }
    }
    
    @Override
    public CommonOption getCommonOption()
    {
        return commonOption;
    }

    @Override
    public WorldWindowGLCanvas getEwd()
    {
        return ewd;
    }

    @Override
    public LayerOption getLayerOption()
    {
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

    public LegendLayerOption getIconLayerOption()
    {
        return iconLayerOption;
    }

    @Override
    public TerrainOption getTerrainOption()
    {
        return terrainOption;
    }

    @Override
    public SurfaceImageOption getSurfaceImageOption()
    {
        return surfaceImageOption;
    }

    @Override
    public LabelOption getLabelOption()
    {
        return labelOption;
    }

    @Override
    public MarkOption getMarkOption()
    {
        return markOption;
    }

    @Override
    public NavigateOption getNavigateOption()
    {
        return navigateOption;
    }

    @Override
    public AnnotationOption getAnnotationOption()
    {
        return annotationOption;
    }

    @Override
    public SurfaceShapeOption getSurfaceShapeOption()
    {
        return surfaceShapeOption;
    }

    
}
