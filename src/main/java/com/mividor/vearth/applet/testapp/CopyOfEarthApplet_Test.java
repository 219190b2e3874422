/*
 * Runs a test applet that builds a WorldWind globe from applet parameters and an XML layer config,
 * then adds a row of test buttons that drive the option wrappers. init first copies the optional
 * initial-view parameters into the global Configuration. It then creates the canvas and model, and
 * only after that calls initOption_2, because every wrapper is built around this applet and
 * CommonOption also takes the canvas. The getters hand out those wrappers, so they return null
 * until init has run that far. View controls, select listeners and a fixed vertical exaggeration
 * come next, and a final JSObject call tells the hosting page that startup has finished.
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.annotation.AnnotationAttributes;
import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.annotation.FrameAnnotation;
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
import com.mividor.vearth.applet.impl.TerrainOption;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.placemark.PlaceMark;
import com.mividor.vearth.placemark.PlaceMarkAttributes;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Offset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 *测试小程序
 *
 */
public class  CopyOfEarthApplet_Test extends EarthApplet
{
    

    /**
     * The globe canvas stays null until init creates it. It is passed to CommonOption and to the
     * select listeners, so it must exist before initOption_2 runs.
     */
    protected WorldWindowGLCanvas ewd; 
    
    protected RenderableLayer labelsLayer;
    
    /**
     * 通用操作包装类
     */
    private CommonOption commonOption = null;
    
    /**
     * 基础功能操作包装类
     */
    private BaseOption baseOption = null;
    
    /**
     * 图层操作包装类
     */
    private LayerOption layerOption = null;
    
    /**
     * 坡度图操作包装类
     */
    private SlopGraphOption slopGraphOption = null;
    
    /**
     * Legend layer wrapper, built in initOption_2 and returned by getIconLayerOption.
     */
    private LegendLayerOption iconLayerOption = null;
    
    /**
     * 地形渲染操作包装类
     */
    private TerrainOption terrainOption = null;
    
    /**
     * Surface image wrapper, built in initOption_2 like the others and null before it.
     */
    private SurfaceImageOption surfaceImageOption = null;
    
    /**
     * 标注操作包装类
     */
    private LabelOption labelOption = null;
    
    /**
     * 标记操作包装类
     */
    private MarkOption markOption = null;
    
    
    /**
     * Annotation wrapper that the bubble test buttons use to add and hide annotations by name and
     * layer name.
     */
    private AnnotationOption annotationOption = null;
    /**
     * Holds this applet so anonymous listeners can pass it on: inside an ActionListener body, this
     * refers to the listener, so the frame annotation test reads this field instead.
     */
    private CopyOfEarthApplet_Test earthApplet;
    /**
     * 地图导航操作包装类
     */
    private NavigateOption navigateOption = null;
    
    
    /**
     * Creates each wrapper around this applet. It must run after ewd is assigned, because
     * CommonOption receives the canvas reference when it is constructed and would otherwise keep
     * null.
     */
    private void initOption_2(){
        //////////////////////////////////////////////////////////////////////////////
        //初始化包装类对象
        commonOption = new CommonOption(this,ewd);
        baseOption = new BaseOption(this);
        layerOption = new LayerOption(this);
        slopGraphOption = new SlopGraphOption(this);
        iconLayerOption = new LegendLayerOption(this);
        terrainOption = new TerrainOption(this);
        surfaceImageOption = new SurfaceImageOption(this);
        labelOption = new LabelOption(this);
        annotationOption = new AnnotationOption(this);
        markOption = new MarkOption(this);
        navigateOption = new NavigateOption(this);
        earthApplet=this;
    }
    
    public void init()  
    {
    	// One try spans the whole setup, so any Throwable skips every later step. For example,
    	// InitialLatitude=abc makes parseDouble throw before any canvas exists.
    	try{
    	
    		/////////////////////////////////////////////////////////////
    		//根据小程序的参数初始设置
    		//////////////////////////////////////////////////////////
    		
        	//初始化纬度的参数值
        	String strInitialLatitude = this.getParameter("InitialLatitude");
        	// Each view parameter is optional and only overrides the configuration when present.
        	// These keys are written before the canvas below is created, which is when WorldWind's
        	// view reads its initial position.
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
        	// The path is joined to the code base as plain text, so a code base ending in /app/
        	// plus the default gives /app/config/EarthConfig.xml.
        	LayerList layers = LayerFactory.createLayersFromConfig(new URL(getCodeBase()+ strWebConfigPath ),"tttt");
            ewd = new WorldWindowGLCanvas();
            getContentPane().add(ewd, BorderLayout.CENTER);
            // The model class comes from the WorldWind configuration key, and the config layers
            // replace its layer list before the model is attached to the canvas.
            Model m = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
            m.setLayers(layers);
            ewd.setModel((Model) m);
            
            
            ////////////////////////////////////////////////////////////////////////////
            //初始化包装类对象
            initOption_2();
            
            /////////////////////////////////////////////////////////////
            //顶部（状态栏）
            ////////////////////////////////////////////////////////////
            StatusBarEx sbar=new StatusBarEx();
            getContentPane().add(sbar, BorderLayout.PAGE_START); // Attach status bar to WW
            // The status bar listens to the canvas, so it needs ewd to exist first.
            sbar.setEventSource(ewd);
            
            
            ///////////////////////////////////////////////////////////////////////////////
            //视图控制导航条
            ///////////////////////////////////////////////////////////////////////////////
            ViewControlsLayer viewControle = new ViewControlsLayer();
            viewControle.setShowFovControls(false);//是否显示fov视角控制键
            viewControle.setShowVeControls(false);//是否显示ve竖直放大控制键
            this.getLayerOption().insertBeforeCompass(viewControle);//插入到指南针之前
            //设置布局并添加控制键的监听事件
            viewControle.setLayout("gov.nasa.worldwind.avkey.Linear");
            // The listener needs both the canvas and the layer: it reacts to picks on that layer's
            // controls and moves the canvas view.
            ViewControlsSelectListener vsl=new ViewControlsSelectListener(ewd, viewControle);
            ewd.addSelectListener(vsl);
            
            
            /////////////////////////////////////////////////////////////////////////////
            //启用类型点击事件监听
            /////////////////////////////////////////////////////////////////////////////////
           ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
            
    		
    		//加载标记选择事件
    		PlaceMarkListener placeMarkEvent = new PlaceMarkListener(this);
    		// Registered after the view-control and click-and-go listeners; each select event from
    		// the canvas goes to all of them.
    		ewd.addSelectListener(placeMarkEvent);
    		
    		//测试用：参数值被固定的垂直夸大系数覆盖
        	String verticalExaggeration = this.getParameter("VerticalExaggeration");
        	verticalExaggeration = "3";
        	// The null check only matters on the parameter path. With the fixed value, 3 > 1, so
        	// the scene exaggeration becomes 3; a value of 1 or below would leave the scene's own
        	// setting untouched.
        	if(verticalExaggeration != null && Double.parseDouble(verticalExaggeration) > 1d)
        	{
        		//有夸大参数
        		this.getCommonOption().getEW().getSceneController().setVerticalExaggeration(Double.parseDouble(verticalExaggeration));
        	}
    		
    		/**============================================
    		* 底部测试按钮组件
    		*==============================================*/

        	
        	TestBtnBar testBtnBar=new TestBtnBar(8);
        	// The bar is created with eight slots; handlers are bound below for indexes 0 through
        	// 6.
        	getContentPane().add(testBtnBar, BorderLayout.PAGE_END);
        	
        	testBtnBar.setBtnHandler(0, "添加框架汽泡", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Registers a tiled layer from a local tile server and then an image mark in
					// markLayerName; both are added again on every click.
					getLayerOption().addCustomLayer("http://localhost:8081/VEServer/", 4, "武汉瓦片", "whtile", 1, 0, 0, 20, 0, true, "dds", 1.0D, 256, 36.0, "114.048083239531,30.4539323507469,114.500706988372,30.9065560995871", "hdf.jsp");
					
					
					//添加汽泡
					getMarkOption().addImgMark("1", 114.0, 30.0, 0.0, true, 0.0, 0.0, "http://assets.example/img/label/wz/仓库.png", 1.0, 0.5, 0.0, true, "添加汽泡qw", "", "white", 1.0, 0.0, "gray", 0.6, "green", 1.0F, 0, 2, 1, 1, "backFun", "descrition", "markLayerName");
				}
			});
        	testBtnBar.setBtnHandler(1, "添加汽泡", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// Adds a frame annotation named qw in layerName1 and, below, an inner
					// annotation named qwe in layerName; the hide button addresses exactly these
					// name and layer pairs.
					getAnnotationOption().addFrameAnnotation("qw", "callBack", 30.0, 116.0, 300, 200, "", 1.0, 1, "", 1.0, 0, 50, 40, "layerName1");
					
					String imgUrl="http://s1.bdstatic.com/r/www/cache/global/img/baidusd.png";
					// Same call as in the first button except for the 100 km third coordinate
					// (100.0*1000) and false as the fifth argument.
					getMarkOption().addImgMark("1", 114.0, 30.0, 100.0*1000, false, 0.0, 0.0, imgUrl, 1.0, 0.5, 0.0, true, "添加汽泡qw", "", "white", 1.0, 0.0, "gray", 0.6, "green", 1.0F, 0, 2, 1, 1, "backFun", "descrition", "markLayerName");
					getAnnotationOption().addInnerAnnotation("qwe", "SAHARA DESERT\n\nThe Sahara is technically the world's second largest desert after Antarctica.\n\nAt over 9,000,000 square kilometres (3,500,000 sq mi), it covers most parts of northern Africa.<a href=\"javascript:alert(1)\">afffffffffffff你好</a> ", "", "white", 300, 0, true, 10, 10, 20, 10, 26, 32.0, 116.0, 100.0, "", 0.8D, imgUrl, "", 10, 10, 2.0D, 1D, (short)0, "", 0.9D, 50, 40, 20, "", 4, 4, 1D, "layerName");
				}
			});
        	testBtnBar.setBtnHandler(2, "添加汽泡2",
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {

						     // Uses the same name and layer as the second button's inner
						     // annotation, the pair the hide button addresses.
						     getAnnotationOption().addInnerAnnotation("qwe", "新华网北京12月24日电 中央农村工作会议12月23日至24日在北京举行。", "", "white", 300, 200, true, 30, 10, 20, 10, 26, 32.0, 118.0, 100.0, "#666666", 0.8D, "", "", 0, 0, 0D, 3D, (short)0, "blue", 0.7D, 0, 40, 20, "", 4, 4, 1D, "layerName");
	
							String bText="视,野,高,度,超,过,一,万,公,里,则,无,法,看,见,标,注";
							String bText2="视12,野12,高23,度12,超4,过d,一f,万a,公f,里gd,则f,无as,法fa,看fa,见fd,标b,注c";
							String aa;
							for (int i=0 ;i<200;i++ ){
								//随机拼接标签文字
								aa = "";
								// The bound is redrawn on every check, so the loop ends at the
								// first j not below a fresh Math.round(random*16). For example,
								// draws of 9, 7 and 1 stop after two pieces, which makes long
								// labels rare.
								for(int j = 0; j<Math.round(Math.random()*16);j++){
									// (int)(random*16) yields 0 to 15, so only the first sixteen
									// of the seventeen comma-separated pieces can be picked; split
									// runs again for every piece.
									aa += bText2.split(",")[(int)(Math.random()*16)];
								}
								// Adds 200 circle shape marks at random coordinates in the 100–110
								// and 30–40 degree ranges to markLayerName2; each click adds
								// another 200.
								getMarkOption().addShapeMark("q", 100+10*Math.random(), 30+10*Math.random(), 0.0, false, 0.0, 0.0, "circle", 5D, "red", 1F, "yellow", true, aa, "", "white", 2.2, -2.0, "gray", 0.6D, "green", 1F, 0, 3, 1, 1, "backFun", "description", "markLayerName2", true);
							}
						
					}

			});
        	testBtnBar.setBtnHandler(3, "隐藏汽泡",
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// Hides both annotations added by the second button, using the same
							// name and layer pairs.
							getAnnotationOption().setAnnotationVisible("qwe", "layerName", false);
							getAnnotationOption().setAnnotationVisible("qw", "layerName1", false);
						}
	
					});
        	testBtnBar.setBtnHandler(4, "删除汽泡", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Adds a custom place mark named testMark2 with a relative image path.
					getMarkOption().addCustomPlaceMark("testMark2", "shdfksddsfffffffffffffffffffff", "images/400x230-splash-nww.png",
							"", 30, 114, 0, 0, 20000000, "", "yellow", "32,32", true, "test", false, "", "", "red",  0.5D, 0,230, 1.0D, 0.2D, 10, 10);
				}
			});
        	testBtnBar.setBtnHandler(5, "汽泡测试", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// Builds the annotation directly instead of through AnnotationOption. Each
					// click makes a fresh layer holding one frame annotation, so repeated clicks
					// stack separate layers.
					AnnotationLayer layer = new AnnotationLayer();
					
					AnnotationAttributes annotationAttributes = new AnnotationAttributes();
					annotationAttributes.setCornerRadius(10);
					annotationAttributes.setInsets(new Insets(8, 8, 8, 8));
					annotationAttributes.setBackgroundColor(new Color(0f, 0f, 0f, .5f));
					annotationAttributes.setTextColor(Color.WHITE);
					annotationAttributes.setLeaderGapWidth(14);
					annotationAttributes.setDrawOffset(new Point(20, 40));
					
					annotationAttributes.setImageRepeat("gov.nasa.worldwind.avkey.RepeatNone");
					annotationAttributes.setCloseImageSource("image/exit.png");
					annotationAttributes.setSize(new Dimension(300, 200));
					FrameAnnotation annotation=new FrameAnnotation(earthApplet, "dsf");
					annotation.setText("SAHARA DESERT\n\nThe Sahara is technically the world's second largest desert after Antarctica.\n\nAt over 9,000,000 square kilometres (3,500,000 sq mi), it covers most parts of northern Africa.<a href=\"javascript:alert(1)\">afffffffffffff你好</a> ");
					// Position.fromDegrees takes latitude first, so this is 30°N, 114°E.
					annotation.setPosition(Position.fromDegrees(30.0, 114.0));
					annotation.setAttributes(annotationAttributes);
					// These calls go through getAttributes after setAttributes, and the insets set
					// here come after the 8-pixel insets set above.
					annotation.getAttributes().setImageOpacity(0.6);
					annotation.getAttributes().setImageScale(0.7);
					annotation.getAttributes().setImageOffset(new Point(1, 1));
					annotation.getAttributes().setInsets(new Insets(6, 28, 6, 26));
					layer.addAnnotation(annotation);
					// Inserting before the compass puts the new layer ahead of the compass layer
					// in the model's layer list.
					getLayerOption().insertBeforeCompass(layer);
				}
			});
        	
        	testBtnBar.setBtnHandler(6, "添加标注测试", new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// All 200 marks share one PlaceMarkAttributes object, so a later change to
					// defaultAttributes would show on every mark of this layer.
					RenderableLayer layer = new RenderableLayer();
					PlaceMarkAttributes defaultAttributes = new PlaceMarkAttributes();

		    		defaultAttributes.setImageAddress("http://s1.bdstatic.com/r/www/cache/global/img/baidusd.png");
		    		defaultAttributes.setScale(10.0D);
		    		defaultAttributes.setLineColor("#ff0000ff");
		    		defaultAttributes.setLabelFont(Font.decode("Dialog-PLAIN-12"));
		    		defaultAttributes.setBgMaterial(new Material(getCommonOption().parseColor("#4F5343", Color.red)));
		    		defaultAttributes.setOutlineMaterial(Material.WHITE);
		    		defaultAttributes.setOutlineWidth(0.5F);
		    		// Both offset components use Fraction units, so 1.1 and -1.1 are fractions of
		    		// the mark's size rather than pixels.
		    		defaultAttributes.setLabelOffset(new Offset(1.1D, -1.1D, "gov.nasa.worldwind.avkey.Fraction", "gov.nasa.worldwind.avkey.Fraction"));
		    		defaultAttributes.setLableInsets(new Insets(0,1,3,1));
		    		defaultAttributes.setBgOpacity(1.0D);
		    		defaultAttributes.setLabelMaterial(new Material(getCommonOption().parseColor("#9CFF00", Color.red)));
		    		defaultAttributes.setUseShapeAsDefaultImage(true);
		    		defaultAttributes.setMarkShape("circle");
		    		defaultAttributes.setShapeOutlineColor(Color.blue);
		    		defaultAttributes.setShapeColor(Color.yellow);
		    		defaultAttributes.setShapeOutLineWidth(1F);
					
					
					String bText="视,野,高,度,超,过,一,万,公,里,则,无,法,看,见,标,注";
					String bText2="视12,野12,高23,度12,超4,过d,一f,万a,公f,里gd,则f,无as,法fa,看fa,见fd,标b,注c";
					String aa;
					for (int i=0 ;i<200;i++ ){
						aa = "";
						for(int j = 0; j<Math.round(Math.random()*16);j++){
							aa += bText2.split(",")[(int)(Math.random()*16)];
						}
						PlaceMark placeMark = new PlaceMark();
		    			placeMark.setLabelText(aa+"↑");
		    			// Latitude comes first, so each mark lands between 30 and 40°N and between
		    			// 100 and 110°E.
		    			placeMark.setPosition(Position.fromDegrees(30+10*Math.random(), 100+10*Math.random()));
		    			placeMark.setNormalAttrs(defaultAttributes);
		    			placeMark.setShowLable(false);
		    			placeMark.setBackFun("tttttttt");
		    			
		    			layer.addRenderable(placeMark);
					}
					// The layer is inserted only once it is filled, one new layer per click.
					getLayerOption().insertBeforeCompass(layer);
				}
			});
        	
        	//js调用启动
    		try {
				// Calls the page's appletStart function last, after every button is bound; any
				// failure, for example when no browser page hosts the applet, is ignored.
				JSObject win = JSObject.getWindow(this);
				win.call("appletStart", null);
				}catch(Exception e2) {
				}
        	
    	
            
    	}catch(Throwable e){
    		// Printing is the only handling, so a failed init keeps whatever was already added,
    		// such as a canvas with no buttons.
    		e.printStackTrace();
    	}

    }
    
    @Override
	public void callJavascript(String methold, String msg){
    	    try {
    	      System.out.println(methold+":"+msg);
    	      //以消息为参数调用页面javascript方法
    	      Object[] args2 = { new String(msg) };
    	      JSObject.getWindow(this).call(methold, args2);
    	  
    	    }catch(Exception exception) {
    	 }
    	 }
    
	/**
	 * Each getter returns the field set in init or initOption_2, and returns null if init has not
	 * reached that step or failed before it.
	 */
	@Override
	public CommonOption getCommonOption() {
		return commonOption;
	}
	
	@Override
	public WorldWindowGLCanvas getEwd(){
    	return ewd;
    }
	
	@Override
    public LayerOption getLayerOption(){
    	return layerOption;
    }
    
    @Override
    public BaseOption getBaseOption(){
    	return baseOption;
    }
	
    @Override
    public SlopGraphOption getSlopGraphOption(){
    	return slopGraphOption;
    }
    
    public LegendLayerOption getIconLayerOption(){
    	return iconLayerOption;
    }
    
    @Override
    public TerrainOption getTerrainOption(){
    	return terrainOption;
    }
    
    @Override
	public SurfaceImageOption getSurfaceImageOption(){
		return surfaceImageOption;
	}
    
	@Override
	public LabelOption getLabelOption(){
    	return labelOption;
    }
	
	@Override
	public MarkOption getMarkOption(){
		return markOption;
	}
    
	@Override
	public NavigateOption getNavigateOption(){
		return navigateOption;
	}



	@Override
	public AnnotationOption getAnnotationOption() {
		return annotationOption;
	}

	
}
