/*
 * Runs a World Wind globe inside a Swing applet and links it to the hosting page's JavaScript.
 * init reads optional view parameters into the World Wind Configuration and loads a layer list
 * from an XML file resolved against the code base. It then builds the GL canvas and model, creates
 * the option helpers with this applet, and attaches the status bar, view controls and select
 * listeners. start, stop and callJavascript reach the page through JSObject, and stop also shuts
 * World Wind down. Every option getter returns null until init has reached initOption.
 */
package com.mividor.vearth.applet;

import com.mividor.vearth.applet.impl.AnnotationOption;
import com.mividor.vearth.applet.impl.BaseOption;
import com.mividor.vearth.applet.impl.CloudOption;
import com.mividor.vearth.applet.impl.CommonOption;
import com.mividor.vearth.applet.impl.ImitateAnalyseOption;
import com.mividor.vearth.applet.impl.LabelOption;
import com.mividor.vearth.applet.impl.LayerOption;
import com.mividor.vearth.applet.impl.LegendLayerOption;
import com.mividor.vearth.applet.impl.MarkOption;
import com.mividor.vearth.applet.impl.MaxOption;
import com.mividor.vearth.applet.impl.NavigateOption;
import com.mividor.vearth.applet.impl.SlopGraphOption;
import com.mividor.vearth.applet.impl.SurfaceImageOption;
import com.mividor.vearth.applet.impl.SurfaceShapeOption;
import com.mividor.vearth.applet.impl.TerrainOption;
import com.mividor.vearth.applet.impl.VectorGraphOption;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.layer.ScreenImgEx;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.PolicyUtil;
import com.mividor.vearth.util.StatusBarEx;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.util.Logging;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

public class EarthApplet extends JApplet
{
    private static final long serialVersionUID = 1L;

    /**
     * Globe canvas created in init. It is handed to CommonOption, the status bar and every select
     * listener, and stays null until init reaches the canvas construction.
     */
    protected WorldWindowGLCanvas ewd;

    private CommonOption commonOption = null;

    private BaseOption baseOption = null;

    private LayerOption layerOption = null;

    private SlopGraphOption slopGraphOption = null;

    private LegendLayerOption legendLayerOption = null;

    private TerrainOption terrainOption = null;

    private SurfaceImageOption surfaceImageOption = null;

    private LabelOption labelOption = null;

    private MarkOption markOption = null;

    private AnnotationOption annotationOption = null;

    private EarthApplet earthApplet;

    private NavigateOption navigateOption = null;

    private VectorGraphOption vectorGraphOption = null;

    private SurfaceShapeOption surfaceShapeOption = null;
    private MaxOption maxOption = null;

    private CloudOption cloudOption;
    private ImitateAnalyseOption imitateAnalyseOption = null;

    /**
     * Must run after ewd exists and has its model, because CommonOption takes the canvas when it
     * is built. init calls this right after setModel and before the view controls, which need
     * getLayerOption to be non-null.
     */
    protected void initOption()
    {
        commonOption = new CommonOption(this, ewd);
        baseOption = new BaseOption(this);
        layerOption = new LayerOption(this);
        slopGraphOption = new SlopGraphOption(this);
        legendLayerOption = new LegendLayerOption(this);
        terrainOption = new TerrainOption(this);
        surfaceImageOption = new SurfaceImageOption(this);
        labelOption = new LabelOption(this);
        annotationOption = new AnnotationOption(this);
        markOption = new MarkOption(this);
        navigateOption = new NavigateOption(this);
        surfaceShapeOption = new SurfaceShapeOption(this);
        maxOption = new MaxOption(this);
        imitateAnalyseOption = new ImitateAnalyseOption(this);
        cloudOption = new CloudOption(this);
        setVectorGraphOption(new VectorGraphOption(this));
        // Points earthApplet at this same instance, so getEarthApplet returns the applet itself.
        setEarthApplet(this);
    }

    /**
     * Initialize the applet.
     */
    public void init()
    {
        // The policy and property changes run before any parameter is read or any World Wind
        // object is built.
        PolicyUtil.changePolicy();
        PolicyUtil.changeProperties();

        // All setup shares one try that catches Throwable. A failure such as a malformed numeric
        // parameter is only printed, and every later step is skipped; for example, InitialLatitude
        // "abc" means no canvas is ever added.
        try
        {
            // Each view parameter is optional: only a present value is parsed as a double and
            // stored under its configuration key. All of them are set before the canvas and model
            // are created below.
            String sLat = this.getParameter("InitialLatitude");
            if (sLat != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double
                    .parseDouble(sLat));

            String sLon = this.getParameter("InitialLongitude");
            if (sLon != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double
                    .parseDouble(sLon));

            String sAlt = this.getParameter("InitialAltitude");
            if (sAlt != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double
                    .parseDouble(sAlt));

            String sHeading = this.getParameter("InitialHeading");
            if (sHeading != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double
                    .parseDouble(sHeading));

            String sTilt = this.getParameter("InitialPitch");
            if (sTilt != null) Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double
                    .parseDouble(sTilt));

            //加载配置文件
            String paramWebConfigPath = this.getParameter("WebConfigPath");
            if (paramWebConfigPath == null)
            {
                paramWebConfigPath = "config/EarthConfig.xml";
            }
            // The URL is formed by plain string concatenation, so the path must be relative to the
            // code base; a code base ending in app/ gives .../app/config/EarthConfig.xml.
            URL configUrl = new URL(this.getCodeBase() + paramWebConfigPath);
            System.out.println("eirieur" + this.getCodeBase());
            LayerList layerlist = LayerFactory.createLayersFromConfig(configUrl, "tttt");

            //添加logo层
            String isHasLogo = this.getParameter("IsHasLogo");
            // The logo layer is added only when IsHasLogo equals "true" in any letter case. Any
            // other value or a missing parameter leaves it out. When added, it goes after every
            // layer from the config file.
            if (isHasLogo != null && isHasLogo.equalsIgnoreCase("true"))
            {
                RenderableLayer cdcl = new RenderableLayer();
                ScreenImgEx logo = new ScreenImgEx("logo");
                cdcl.addRenderable(logo);
                // The layer takes the name reported by the logo renderable.
                cdcl.setName(logo.getLayerName());
                layerlist.add(cdcl);
            }

            ewd = new WorldWindowGLCanvas();
            this.getContentPane().add(ewd, BorderLayout.CENTER);

            // The model class comes from World Wind's configuration key. The layers are set on the
            // model before it is attached to the canvas.
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            m.setLayers(layerlist);
            ewd.setModel(m);

            initOption();

            //初始化状态栏
            StatusBarEx statusBar = new StatusBarEx();
            // The status bar sits above the canvas (PAGE_START) and reports events from the
            // canvas.
            this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
            statusBar.setEventSource(ewd);

            //增加视图控制按钮
            ViewControlsLayer viewControlsLayer = new ViewControlsLayer();
            // Goes through LayerOption, so it depends on initOption having already run; the
            // controls are placed before the compass in the layer list.
            this.getLayerOption().insertBeforeCompass(viewControlsLayer);
            viewControlsLayer.setLayout("gov.nasa.worldwind.avkey.Linear");
            ewd.addSelectListener(new ViewControlsSelectListener(ewd, viewControlsLayer));

            // Three select listeners are registered on the canvas: view controls, click-and-go for
            // the world map layer, and placemarks handled with this applet.
            ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));

            ewd.addSelectListener(new PlaceMarkListener(this));

            String sHe = this.getParameter("VerticalExaggeration");
            // Exaggeration is applied only above 1. For example, "2.5" sets 2.5, while "1" or
            // "0.8" keeps the scene controller's default. A non-numeric value throws into the
            // outer catch.
            if (sHe != null && Double.parseDouble(sHe) > 1)
            {
                getCommonOption().getEW().getSceneController().setVerticalExaggeration(
                        Double.parseDouble(sHe));
            }

            // Tells the page the applet is up; any error, such as no appletStart function, is
            // ignored. Since the applet lifecycle calls start after init, the page can receive
            // appletStart twice.
            try
            {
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
     * The page is notified before WorldWind.shutDown, so appletStop runs while World Wind is still
     * active.
     */
    @Override
    public void stop()
    {
        try
        {
            JSObject window = JSObject.getWindow(this);
            window.call("appletStop", null);
        }
        catch (Exception e)
        {

        }

        WorldWind.shutDown();
    }

    @Override
    public void start()
    {

        try
        {
            JSObject window = JSObject.getWindow(this);
            window.call("appletStart", null);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Calls a named page function with a single string argument. A null or blank name returns
     * without calling. Other errors are logged as a warning naming the function; this includes a
     * null functionArg, because new String throws on it.
     */
    public void callJavascript(String functionName, String functionArg)
    {
        try
        {

            if (functionName == null || "".equals(functionName.trim()))
            {
                return;
            }

            Logging.logger().info("函数名:" + functionName + ";参数 :" + functionArg);

            // The argument is wrapped in a one-element array, the form JSObject.call expects for
            // arguments.
            Object[] sValue = new Object[1];
            sValue[0] = new String(functionArg);
            JSObject window = JSObject.getWindow(this);
            window.call(functionName, sValue);
        }
        catch (Exception e)
        {
            Logging.logger().log(Level.WARNING, "调用脚本函数：'" + functionName + "'出错");
        }
    }

    public CommonOption getCommonOption()
    {
        return commonOption;
    }

    public WorldWindowGLCanvas getEwd()
    {
        return ewd;
    }

    public LayerOption getLayerOption()
    {
        return layerOption;
    }

    public BaseOption getBaseOption()
    {
        return baseOption;
    }

    public SlopGraphOption getSlopGraphOption()
    {
        return slopGraphOption;
    }

    public LegendLayerOption getLegendLayerOption()
    {
        return this.legendLayerOption;
    }

    public TerrainOption getTerrainOption()
    {
        return terrainOption;
    }

    public SurfaceImageOption getSurfaceImageOption()
    {
        return surfaceImageOption;
    }

    public LabelOption getLabelOption()
    {
        return labelOption;
    }

    public MarkOption getMarkOption()
    {
        return markOption;
    }

    public NavigateOption getNavigateOption()
    {
        return navigateOption;
    }

    public AnnotationOption getAnnotationOption()
    {
        return annotationOption;
    }

    public SurfaceShapeOption getSurfaceShapeOption()
    {
        return surfaceShapeOption;
    }
    public MaxOption getMaxOption()
    {
        return maxOption;
    }


    /**
     * Replaces the instance created in initOption; callers that already hold the old one keep
     * using it.
     */
    public void setImitateAnalyseOption(ImitateAnalyseOption imitateAnalyseOption)
    {
        this.imitateAnalyseOption = imitateAnalyseOption;
    }

    public ImitateAnalyseOption getImitateAnalyseOption()
    {
        return imitateAnalyseOption;
    }

    /** 对云的操作 */
    public CloudOption getCloudOption()
    {
        return cloudOption;
    }

    /** 标绘功能 */
    public void setVectorGraphOption(VectorGraphOption vectorGraphOption)
    {
        this.vectorGraphOption = vectorGraphOption;
    }

    public VectorGraphOption getVectorGraphOption()
    {
        return vectorGraphOption;
    }

    public void setEarthApplet(EarthApplet earthApplet)
    {
        this.earthApplet = earthApplet;
    }

    public EarthApplet getEarthApplet()
    {
        return earthApplet;
    }
}
