/*
 * Applet entry point that builds a World Wind globe from page parameters and an XML layer
 * configuration, creates the feature helper objects the page script reaches through the getters,
 * and carries calls between Java and page JavaScript. init writes the view parameters into
 * Configuration before the canvas and model are created, and adds the local GeoTIFF elevations to
 * the globe before the model is attached to the canvas. initOption must follow canvas creation
 * because CommonOption receives the canvas, and the view-controls lookup needs layerOption. start
 * and stop tell the page through appletStart and appletStop.
 */
package com.mividor.vearth.applet;

import com.mividor.vearth.applet.impl.AnnotationOption;
import com.mividor.vearth.applet.impl.ArmySymbolOption;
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
import com.mividor.vearth.applet.impl.SpaceShapeOption;
import com.mividor.vearth.applet.impl.SpatialAnalyseOption;
import com.mividor.vearth.applet.impl.SurfaceImageOption;
import com.mividor.vearth.applet.impl.SurfaceShapeOption;
import com.mividor.vearth.applet.impl.TerrainOption;
import com.mividor.vearth.applet.impl.VectorGraphOption;
import com.mividor.vearth.layer.CommLayerInfo;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.layer.ScreenImgEx;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaSelectListener;
import com.mividor.vearth.placemark.PlaceMarkListener;
import com.mividor.vearth.util.ClickAndGoSelectListener;
import com.mividor.vearth.util.LayersConfigurationParser;
import com.mividor.vearth.util.PolicyUtil;
import com.mividor.vearth.util.StatusBarEx;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.data.ByteBufferRaster;
import gov.nasa.worldwind.data.GeotiffRasterReader;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.terrain.CompoundElevationModel;
import gov.nasa.worldwind.terrain.LocalElevationModel;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.WWIO;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/** 主类 */
public class EarthApplet extends JApplet {
	private static final long serialVersionUID = 1L;

	/***地球对象*/
	protected WorldWindowGLCanvas ewd;
	
	/***公共操作*/
	private CommonOption commonOption = null;
	/***基本操作*/
	private BaseOption baseOption = null;
	/***图层管理*/
	private LayerOption layerOption = null;
	/***坡度带*/
	private SlopGraphOption slopGraphOption = null;
	/***图例*/
	private LegendLayerOption legendLayerOption = null;
	/***地形*/
	private TerrainOption terrainOption = null;
	/***图像*/
	private SurfaceImageOption surfaceImageOption = null;
	/***标签*/
	private LabelOption labelOption = null;
	/***标绘*/
	private MarkOption markOption = null;
	/***注记*/
	private AnnotationOption annotationOption = null;
	
	/**
	 * Points to this applet after initOption, so helpers holding an EarthApplet can reach it
	 * through getEarthApplet.
	 */
	private EarthApplet earthApplet;
	/***漫游*/
	private NavigateOption navigateOption = null;
	/***矢量图形*/
	private VectorGraphOption vectorGraphOption = null;  //矢量图形划片
	/***贴地几何形体*/
	private SurfaceShapeOption surfaceShapeOption = null;
	/***动画*/
	private MaxOption maxOption = null;	
	/***仿真分析*/
	private CloudOption cloudOption ;
	/***三维模拟*/
	private ImitateAnalyseOption imitateAnalyseOption = null;
	/***空间分析*/
	private SpatialAnalyseOption spatialAnalyseOption = null;
	/***空间形体*/
	private SpaceShapeOption spaceShapeOption = null;
	/***军标*/
	private ArmySymbolOption armySymbolOption = null;

	/**
	 * 实例化各种功能支持类
	 */
	protected void initOption() {
		// Receives ewd directly, so this method is only correct after the canvas has been created
		// in init.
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
		spatialAnalyseOption = new SpatialAnalyseOption(this);
		cloudOption = new CloudOption(this);
		vectorGraphOption = new VectorGraphOption(this);
		spaceShapeOption = new SpaceShapeOption(this);
		armySymbolOption = new ArmySymbolOption(this);
		setEarthApplet(this);
		
	}

	public void init() {
		// Set first, before any World Wind component is created in this method.
		System.setProperty("gov.nasa.worldwind.stereo.mode", "device");
		try {
			// 是否改变策略文件,以调用相关网络资源
			String changePolicyStr = getParameter("IsChangePolicy");
			// Only the value "true", in any case, runs the PolicyUtil changes; absent or other
			// values skip them.
			if (changePolicyStr != null && changePolicyStr.equalsIgnoreCase("true")) {
				PolicyUtil.changePolicy();
				PolicyUtil.changeProperties();
			}
			// 根据Applet的JS参数,重置默认配置值
			//纬度
			String latitudeStr = getParameter("InitialLatitude");
			// A non-numeric value throws NumberFormatException, which the outer catch only prints,
			// so the rest of init is skipped and no globe is created.
			if (latitudeStr != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double.parseDouble(latitudeStr));
			//经度
			String longitudeStr = getParameter("InitialLongitude");			
			if (longitudeStr != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double.parseDouble(longitudeStr));
			//初始高度
			String altitudeStr = getParameter("InitialAltitude");
			if (altitudeStr != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double.parseDouble(altitudeStr));
			//heading
			String headingStr = getParameter("InitialHeading");
			if (headingStr != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double.parseDouble(headingStr));
			//pitch
			String pitchStr = getParameter("InitialPitch");
			if (pitchStr != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double.parseDouble(pitchStr));

			// 配置文件路径，相对于Applet的代码库地址
			String canonicalUrl = getParameter("WebConfigPath");
			// Without the parameter the default path is used, resolved against the applet's code
			// base by string concatenation.
			if (canonicalUrl == null)
				canonicalUrl = "config/EarthConfig.xml";			
			URL configFileUrl = new URL(getCodeBase() + canonicalUrl);
			System.out.println("eirieur" + getCodeBase());
			
			//创建图层管理类
			LayerList layerList = LayerFactory.createLayersFromConfig(configFileUrl, "tttt");
			
			//添加logo层
			String isHasLogoStr = getParameter("IsHasLogo");
			// Only the value "true", in any case, appends the logo layer after the configured layers.
			if (isHasLogoStr != null && isHasLogoStr.equalsIgnoreCase("true")) {
				// The logo layer is appended last, after every configured layer.
				ScreenImgEx logo = new ScreenImgEx("logo");
				RenderableLayer logoLayer = new RenderableLayer();
				logoLayer.addRenderable(logo);
				logoLayer.setName(logo.getLayerName());
				layerList.add(logoLayer);
			}
			
			//创建地球对象
			ewd = new WorldWindowGLCanvas();
			this.getContentPane().add(ewd, BorderLayout.CENTER);
			
			//创建模型对象
			Model model = (Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			model.setLayers(layerList);
			// Elevations: the ElevationLayer entry of the configuration names a GeoTIFF under the code base.
			// Only a file on this machine is read: another code base (http) keeps the globe's own elevations.
			CommLayerInfo elevationInfo = LayersConfigurationParser.getInstance().getElevationLayerInfo();
			// Only a code base on this machine yields a file; for other code bases the address
			// maps to no file, the block below is skipped and the globe keeps its own elevations.
			File elevationFile = elevationInfo == null ? null : WWIO.getFileForLocalAddress(new URL(getCodeBase() + elevationInfo.getServiceUrl()));
			if (elevationFile != null) {
				// Only the first raster read from the file is used; a raster of another type fails
				// the cast and the outer catch ends init.
				ByteBufferRaster elevations = (ByteBufferRaster) new GeotiffRasterReader().read(elevationFile, null)[0];
				LocalElevationModel localElevationModel = new LocalElevationModel();
				localElevationModel.addElevations(elevations.getByteBuffer(), elevations.getSector(), elevations.getWidth(), elevations.getHeight(), elevations);
				((CompoundElevationModel) model.getGlobe().getElevationModel()).addElevationModel(localElevationModel);
			}
			// The model is attached only after the local elevations are added, so the canvas
			// starts with them.
			ewd.setModel(model);
			//初始化操作监听类
			initOption();
			
			//是否具有状态栏
			String hasStatusBarStr = getParameter("isHasStatusBar");
			// The bar is shown when the parameter is absent, empty or "true" in any case;
			// Boolean.parseBoolean returns false for any other text, such as "yes".
			if (hasStatusBarStr == null || hasStatusBarStr.equals("") || Boolean.parseBoolean(hasStatusBarStr)) {
				// 状态栏，用来显示操作信息
				StatusBarEx statusBar = new StatusBarEx();
				statusBar.setOpaque(true); //设置为不透明,以遮住控制栏
				//将应用到applet的contentPane的statusBar放置到上边用来全屏显示 
				this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
				statusBar.setEventSource(ewd);
			}

			// 查找地球上的方向盘					
			ViewControlsLayer viewControlsLayer = (ViewControlsLayer) this.layerOption.getLayerByName("ViewControlsLayer");
			// The lookup returns null when the configuration has no layer of that name, and no
			// controls listener is added.
			if (viewControlsLayer != null)
				// 地球方向盘具有的相关事件监听
				ewd.addSelectListener(new ViewControlsSelectListener(ewd, viewControlsLayer));
			
			// 世界地图图层的点击监听
			ewd.addSelectListener(new ClickAndGoSelectListener(ewd, WorldMapLayer.class));
			
			// 主要需要监听可拖动的地理标绘、可编辑的地理标绘
			ewd.addSelectListener(new PlaceMarkListener(this));
			
			//支持DAE模型的拖拽\编辑
			ewd.addSelectListener(new ColladaSelectListener(this));

			// 得到配置文件中的夸张度
			String strVerticalExaggeration = getParameter("VerticalExaggeration");
			if (strVerticalExaggeration != null) {
				// Only values above 1.0 are applied; "1" or "0.5" leave the scene controller's
				// current exaggeration.
				if (Double.parseDouble(strVerticalExaggeration) > 1.0)
					this.getCommonOption().getEW().getSceneController().setVerticalExaggeration(Double.parseDouble(strVerticalExaggeration));
			}
			
			//通知页面应用程序已经加载，方便页面深层次调用API
			try {
				// Fails when there is no page script; the error is ignored so init still ends
				// normally. Since the applet lifecycle calls start after init, the page may get
				// appletStart twice on load.
				JSObject win = JSObject.getWindow(this);
				win.call("appletStart", null);
			
			} catch (Exception e) {
				
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	public void stop() {
		try {
			// The page is told first, then World Wind is shut down even when that call fails.
			JSObject win = JSObject.getWindow(this);
			win.call("appletStop", null);
		}		
		catch (Exception e) {
			
		}
		WorldWind.shutDown();
	}

	public void start() {
		try {
			JSObject win = JSObject.getWindow(this);
			win.call("appletStart", null);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Null until initOption runs, as are the other helper getters below.
	 */
	public CommonOption getCommonOption() {
		return commonOption;
	}

	public WorldWindowGLCanvas getEwd() {
		return ewd;
	}

	public LayerOption getLayerOption() {			
		return layerOption;
	}

	public BaseOption getBaseOption() {
		return baseOption;
	}	
	
	public SlopGraphOption getSlopGraphOption() {
		return slopGraphOption;
	}

	public LegendLayerOption getLegendLayerOption() {
		return legendLayerOption;
	}

	public TerrainOption getTerrainOption() {
		return terrainOption;
	}

	public SurfaceImageOption getSurfaceImageOption() {
		return surfaceImageOption;
	}
	
	public LabelOption getLabelOption() {
		return labelOption;
	}
	
	public MarkOption getMarkOption(){
		return markOption;
	}
		
	public NavigateOption getNavigateOption() {
		return navigateOption;
	}
	
	public AnnotationOption getAnnotationOption(){
		return annotationOption;
	}

	public SurfaceShapeOption getSurfaceShapeOption() {
		return surfaceShapeOption;
	}
		
	public MaxOption getMaxOption() {
		return maxOption;
	}
	
	/** Javascript中调用功能类，添加SetImitateAnalyseOption*/
	public void setImitateAnalyseOption(ImitateAnalyseOption imitateAnalyseOption) {
		this.imitateAnalyseOption = imitateAnalyseOption;
	}
	
	public ImitateAnalyseOption getImitateAnalyseOption() {
		return imitateAnalyseOption;
	}
	
	public CloudOption getCloudOption(){
		return cloudOption;
	}
	
	public void setVectorGraphOption(VectorGraphOption vectorGraphOption) {
		this.vectorGraphOption = vectorGraphOption;
	}
	
	public VectorGraphOption getVectorGraphOption() {
		return vectorGraphOption;
	}

	/**
	 * 用于页面回调Applet的回调函数往往需要访问Applet，
	 * 在下面的类里边不便直接访问所以就传过来了
	 * 在需要的地方用EarthApplet.getEarthApplet访问到该参数
	 * @param earthApplet
	 */
	public void setEarthApplet(EarthApplet earthApplet) {
		// Called by initOption with this applet itself.
		this.earthApplet = earthApplet;
	}
	
	public EarthApplet getEarthApplet() {
		return earthApplet;
	}
	
	/**
	 * Javascript中调用功能类，添加SetSpatialAnalyseOption
	 * @param spatialAnalyseOption
	 */
	public void setSpatialAnalyseOption(SpatialAnalyseOption spatialAnalyseOption) {
		this.spatialAnalyseOption = spatialAnalyseOption;
	}
	
	/**
	 * 获取空间分析功能类
	 * @return
	 */
	public SpatialAnalyseOption getSpatialAnalyseOption() {
		return spatialAnalyseOption;
	}
	
	
	/**
	 * 获取空间形体操作类
	 * @return 空间形体操作类
	 */
	public SpaceShapeOption getSpaceShapeOption() {
		return spaceShapeOption;
	}
	
	public void setSpaceShapeOption(SpaceShapeOption spaceShapeOption){
		this.spaceShapeOption = spaceShapeOption;
	}
	
	/**
	 * 获取军标操作类
	 * @return 军标操作类
	 */
	public ArmySymbolOption getArmySymbolOption() {
		return armySymbolOption;
	}
	
	/**
	 * 使用Java脚本调用页面Js
	 * 
	 * @param functionName 脚本方法名称
	 * @param argument 方法参数
	 */
	public void callJavascript(String functionName, String argument) {
		try {
			// A null or blank name returns without calling anything.
			if (functionName == null || "".equals(functionName.trim())) 
				return;
			Logging.logger().info("函数名:" + functionName + ";参数 :" + argument);
			Object[] args = new Object[1];
			// A null argument makes the String constructor throw, which the catch logs as a
			// warning.
			args[0] = (Object) new String(argument);
			JSObject win = JSObject.getWindow(this);
			// The page function always receives exactly one string argument.
			win.call(functionName, args);
			
		} catch (Exception e) {
			// Any failure, including a page with no script window, is only logged; the caller is
			// not told.
			Logging.logger().log(Level.WARNING, "调用脚本函数：'" + functionName + "'出错");	
		}
	}
}
