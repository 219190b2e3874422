/*
 * Sets up a globe applet for testing 3D model handling: it applies the same page view parameters,
 * layer config, canvas, model, status bar and exaggeration steps as the other test applets, and
 * also builds VectorGraphOption and MaxOption helpers. A right-click context menu controller is
 * loaded from an XML file relative to the code base and registered as a select listener on the
 * canvas. Eight test buttons add, query and upload a model through MaxOption, fly the view, and
 * start distance and area measurement, and two of them do nothing. The page is told through
 * appletStart when setup ends, and callJavascript sends later results back.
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
import com.mividor.vearth.applet.impl.MaxOption;
import com.mividor.vearth.applet.impl.NavigateOption;
import com.mividor.vearth.applet.impl.SlopGraphOption;
import com.mividor.vearth.applet.impl.SurfaceImageOption;
import com.mividor.vearth.applet.impl.SurfaceShapeOption;
import com.mividor.vearth.applet.impl.TerrainOption;
import com.mividor.vearth.applet.impl.VectorGraphOption;
import com.mividor.vearth.contextmenu.ContextMenuController;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import netscape.javascript.JSObject;

/**
 * Applet主类
 */
public class EarthApplet_TestDae extends EarthApplet
{
    
    /**
     * Globe canvas. It stays null until init creates it, and CommonOption, the context menu
     * controller and the mouse handler use it.
     */
    protected WorldWindowGLCanvas ewd;
    protected RenderableLayer labelsLayer;
    
    /**
     * Every helper stays null until initOption_2 runs inside init, so the getters return null
     * before that or after an early failure.
     */
    private CommonOption commonOption = null;
    private BaseOption baseOption = null;
    private LayerOption layerOption = null;
    private VectorGraphOption vectorGraphOption = null;
    private SlopGraphOption slopGraphOption = null;
    private LegendLayerOption iconLayerOption = null;
    private TerrainOption terrainOption = null;
    private SurfaceImageOption surfaceImageOption = null;
    private LabelOption labelOption = null;
    private MarkOption markOption = null;
    private AnnotationOption annotationOption = null;
    private EarthApplet_TestDae earthApplet;
    private NavigateOption navigateOption = null;
    private SurfaceShapeOption surfaceShapeOption = null;
    private MaxOption maxOption = null;
    

    /**
     * 初始化对象
     */
    private void initOption_2()
    {
        // CommonOption takes the canvas, so ewd must already be set; init creates it before this
        // method runs.
        this.commonOption = new CommonOption(this, ewd);
        this.baseOption = new BaseOption(this);
        this.layerOption = new LayerOption(this);
        this.vectorGraphOption = new VectorGraphOption(this);
        this.slopGraphOption = new SlopGraphOption(this);
        this.iconLayerOption = new LegendLayerOption(this);
        this.terrainOption = new TerrainOption(this);
        this.surfaceImageOption = new SurfaceImageOption(this);
        this.labelOption = new LabelOption(this);
        this.annotationOption = new AnnotationOption(this);
        this.markOption = new MarkOption(this);
        this.navigateOption = new NavigateOption(this);
        this.surfaceShapeOption = new SurfaceShapeOption(this);
        this.maxOption = new MaxOption(this);


        this.earthApplet = this;
    }
    
    /**
     * 初始化事件
     */
    public void init()
    {
        // Any Throwable here is printed and swallowed, so a bad parameter or config URL skips
        // every later step while the applet keeps running.
        try
        {
            // 从页面获取初始视角参数
            String strLatitude = getParameter("InitialLatitude");
            if (strLatitude != null)
            {
                // A non-numeric parameter throws here and ends the rest of setup through the outer
                // catch.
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
            if (configPath == null)
            {
                configPath = "config/EarthConfig.xml";
            }
            String newSurfaceImageLayer = "tttt";
            // The code base and the relative path are joined as strings, so WebConfigPath must be
            // relative to the applet's directory.
            URL url = new URL(this.getCodeBase() + configPath);
            LayerList layerList = LayerFactory.createLayersFromConfig(url, newSurfaceImageLayer);

            // 创建三维窗口
            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, java.awt.BorderLayout.CENTER);

            // 创建LayerModel
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");

            // 设置layerList
            m.setLayers(layerList);
            // The model has to be on the canvas before initOption_2 builds helpers that use it.
            ewd.setModel(m);
            // 添加控件初始化逻辑
            initOption_2();

            // 添加状态栏
            StatusBarEx statusBar = new StatusBarEx();
            getContentPane().add(statusBar, java.awt.BorderLayout.PAGE_START);
            statusBar.setEventSource(ewd);

            // 场景缩放
            String sceneScaleStr = getParameter("VerticalExaggeration");
            // The page value is replaced with "3", so the check passes (3 > 1) and exaggeration is
            // set to 3.
            sceneScaleStr = "3";
            if (sceneScaleStr != null)
            {
                double sceneScale = Double.parseDouble(sceneScaleStr);
                if (sceneScale > 1)
                    getCommonOption().getEW().getSceneController().setVerticalExaggeration(Double.parseDouble(sceneScaleStr));
            }
  
            // Eight buttons at indexes 0 to 7. The bar is added before the context menu setup, so
            // a failure there still leaves it on screen.
            TestBtnBar testBtnBar =new TestBtnBar(8);
            getContentPane().add(testBtnBar, java.awt.BorderLayout.PAGE_END);
            
          //初始化右键菜单
            String ContextConfigPath = getParameter("ContextConfigPath");
            if (ContextConfigPath == null)
            {
            	// Used only when the page gives no ContextConfigPath; it is resolved against the
            	// code base like the layer config.
            	ContextConfigPath = "config/ContextMenuConfig.xml";
            }
            URL urlContent = new URL(this.getCodeBase() + ContextConfigPath);
            // The controller is built from this applet and the menu config URL, and it acts on
            // picks as a select listener of the canvas.
            ContextMenuController controller = new ContextMenuController(this,urlContent);
            this.ewd.addSelectListener(controller);
            
            testBtnBar.setBtnHandler(0, "添加模型",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                { 
                    // Loads a model file from a fixed local path under the id "AT_TPark" into
                    // layer "MaxLayer", with an empty callback argument.
                    getMaxOption().addModel("AT_TPark","C:/Users/Administrator.WORKSTATION/Desktop/AT_TPark/AT_TPark.dae", "MaxLayer","");
                }
            });
	        testBtnBar.setBtnHandler(1, "更改模型位置",  new ActionListener()
	        { 
	            public void actionPerformed(ActionEvent e)
	            {   
	                // Moves the view to the given coordinate pair through BaseOption.
	                getBaseOption().flyToLocation(37.89449130370529, 120.00000000000001);
	            }
	        });
	        testBtnBar.setBtnHandler(2, "获取模型信息",  new ActionListener()
	        {  
	            public void actionPerformed(ActionEvent e)
	            { 
	                // Asks MaxOption for position information using the id "st" and two empty
	                // arguments.
	                getMaxOption().getModelPosInfo("st","","");
	            }
	        });
	        testBtnBar.setBtnHandler(3, "上传模型",  new ActionListener()
	        {  
	            public void actionPerformed(ActionEvent e)
	            { 
	                // Uses the same id and layer name that button 0 passes to addModel.
	                getMaxOption().transferModelToServer("AT_TPark","MaxLayer","");
	            }
	        });
          testBtnBar.setBtnHandler(4, "绘制多边形0",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {   
                }
            });
          testBtnBar.setBtnHandler(5, "手动绘制线",  new ActionListener()
            { 
                public void actionPerformed(ActionEvent e)
                {   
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
                   // Starts area measurement, passing "red" and "green" as its colours.
                   getSurfaceShapeOption().scaleArea( "red","green", "");
                }
            });
            
            // 通知Js已加载完成
            try
            {
                // A failure to reach the page is ignored, so setup still counts as finished when
                // no script is available.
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
            // Each call is echoed to standard output as "action:content" before the page is
            // called.
            System.out.println(action+":"+contnet);
            JSObject window = JSObject.getWindow(this);
            // Content is the only argument passed to the page function named by action. A null
            // content throws here and the exception is swallowed.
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
    public VectorGraphOption getVectorGraphOption()
    {
        return vectorGraphOption;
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

	@Override
	public MaxOption getMaxOption() {
		return maxOption;
	}
	 /**
	  * Popup menu and items used by this_mousePressed; all four start null.
	  */
	 JPopupMenu popupMenu1 = null;
     JMenuItem menuItem1 = null;
     JMenuItem menuItem2 = null;
     JMenuItem menuItem3 = null;
     

     public void this_mousePressed(MouseEvent e) {
         // The event's modifier bits are read once and tested against the third mouse button mask.
         int mod = e.getModifiers();
         // 通知事件不往下层控件传递
         e.consume();
         if( ( mod & InputEvent.BUTTON3_MASK ) != 0 )
         {
             // The menu opens on the canvas at the press point, using coordinates taken from the
             // event.
             this.popupMenu1.show(this.ewd, e.getX(), e.getY());
             System.out.println("事件源" + e.getSource().toString());
         }
     }
     

     public void menuItem1_actionPerformed(ActionEvent e) {

     }



     
}
