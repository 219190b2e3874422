/*
 * Sets up a 3D globe applet and adds a row of test buttons that load, locate, move and upload a
 * DAE model. `init` runs in a fixed order. It copies optional camera parameters into WorldWind's
 * `Configuration`, builds a `LayerList` from an XML file under the code base, and creates the
 * canvas and model. Then it calls `initOption`, which builds the option helpers, and finally adds
 * the status bar, vertical exaggeration, selection listener and button handlers. The helpers are
 * kept in fields and reached through getters. Each button handler works through them, keyed by a
 * shared model name and layer name.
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
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaSelectListener;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EarthAppletTestDae extends EarthApplet
{
	// 所有操作对象
	private CommonOption commonOption = null;// 常用操作
	/**
	 * Each option field below stays null until `initOption` runs, so any getter called before that
	 * returns null.
	 */
	private BaseOption baseOption = null;// 基本操作
	private LayerOption layerOption = null;// 图层操作
	private VectorGraphOption vectorGraphOption = null;// 二维矢量图形操作
	private SlopGraphOption slopGraphOption = null;// 坡度坡向分析图形操作
	private LegendLayerOption iconLayerOption = null;// 图例标注图层操作
	private TerrainOption terrainOption = null;// 地形图层操作
	private SurfaceImageOption surfaceImageOption = null;// 三维图片标注操作
	private LabelOption labelOption = null;// 标记标注操作
	private MarkOption markOption = null;// 气泡标注
	private AnnotationOption annotationOption = null;// 复杂标注操作
	private NavigateOption navigateOption = null;// 导航操作
	private SurfaceShapeOption surfaceShapeOption = null;// 二维面操作
	private MaxOption maxOption = null;// 三维模型操作
	private ColladaRoot root = null;
	
	/**
	 * Assigned in `init` before `initOption` is called. `CommonOption` receives this canvas in its
	 * constructor, so calling `initOption` earlier would hand it null.
	 */
	protected WorldWindowGLCanvas ewd; // 地球容器
	protected RenderableLayer labelsLayer;

	private EarthAppletTestDae earthApplet; // EarthApplet对象

	// //////////右键///////////
	JPopupMenu popupMenu1 = null;
	JMenuItem menuItem1 = null;
	JMenuItem menuItem2 = null;
	JMenuItem menuItem3 = null;
	
	/* (non-Javadoc)
	 * @see com.mividor.vearth.applet.EarthApplet#initOption()
	 */
	@Override
	public void initOption()
	{
		// 常用操作
		commonOption = new CommonOption(this, ewd);
		// 基本操作
		baseOption = new BaseOption(this);
		// 图层操作
		layerOption = new LayerOption(this);
		// 二维矢量图形
		vectorGraphOption = new VectorGraphOption(this);
		// 坡度坡向分析
		slopGraphOption = new SlopGraphOption(this);
		// 图例
		iconLayerOption = new LegendLayerOption(this);
		// 地形
		terrainOption = new TerrainOption(this);
		// 三维图片标注
		surfaceImageOption = new SurfaceImageOption(this);
		// 标记
		labelOption = new LabelOption(this);
		// 复杂标注
		annotationOption = new AnnotationOption(this);
		// 气泡标注操作
		markOption = new MarkOption(this);
		// 导航操作
		navigateOption = new NavigateOption(this);
		// 二维面操作
		surfaceShapeOption = new SurfaceShapeOption(this);
		// 三维模型操作
		maxOption = new MaxOption(this);
		// Stored after every option helper has been created.
		earthApplet = this;
	}

	/* (non-Javadoc)
	 * @see com.mividor.vearth.applet.EarthApplet#init()
	 */
	@Override
	public void init()
	{
		// All of `init` sits in one try that catches `Throwable` and only prints it, so the first
		// failure ends setup. For example, an `InitialLatitude` of "abc" makes `parseDouble` throw
		// `NumberFormatException`, and no layers, canvas or buttons are created.
		try
		{
			/*************************** 保存三维相机属性参数 *******************************/
			String temp = getParameter("InitialLatitude");
			// Each camera parameter is optional; when one is absent its `Configuration` key is
			// left untouched. They are all written before the canvas is constructed below.
			if (temp != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double
						.parseDouble(temp));

			temp = getParameter("InitialLongitude");
			if (temp != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double
						.parseDouble(temp));

			temp = getParameter("InitialAltitude");
			if (temp != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double
						.parseDouble(temp));

			temp = getParameter("InitialHeading");
			if (temp != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double
						.parseDouble(temp));

			temp = getParameter("InitialPitch");
			if (temp != null)
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double
						.parseDouble(temp));
			/*************************** 保存三维相机属性参数 *******************************/

			/*************************** 图层生成 *******************************/
			String configUrl = getParameter("WebConfigPath");
			// With no `WebConfigPath` parameter, the layer configuration falls back to a path
			// relative to the applet's code base.
			if (configUrl == null)
				configUrl = "config/EarthConfig.xml";

			// `getCodeBase()` is the directory URL of the applet. The parameter is appended to it
			// by string concatenation, so it must be a relative path.
			LayerList layerList = LayerFactory.createLayersFromConfig(new URL(
					getCodeBase() + configUrl), "tttt");
			/*************************** 图层生成 *******************************/

			/*************************** 地球生成 *******************************/
			ewd = new WorldWindowGLCanvas();
			this.getContentPane().add(ewd, BorderLayout.CENTER);
			// The `Model` class is chosen by name from WorldWind's configuration. Its layers are
			// then replaced by the list read from the config file before the model is attached to
			// the canvas.
			Model m = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			m.setLayers(layerList);
			this.ewd.setModel(m);
			/*************************** 地球生成 *******************************/

			// init all client options
			initOption();

			// 状态说明栏
			StatusBarEx statusBar = new StatusBarEx();
			// The status bar goes above the globe. `setEventSource` ties it to this canvas, so it
			// reports events from the globe.
			this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
			statusBar.setEventSource(ewd);

			/********************** 地形夸张 **********************/

			temp = getParameter("VerticalExaggeration");

			temp = "3";

			if (temp != null)
			{
				// Exaggeration is applied only for values above 1. With "3" the scene controller
				// scales terrain height by 3, while 1 or less leaves the default in place. This
				// goes through `getCommonOption`, so it must follow `initOption`.
				if (Double.parseDouble(temp) > 1)
					getCommonOption()
							.getEW()
							.getSceneController()
							.setVerticalExaggeration(
									Double.parseDouble(temp));
			}
						
			/***********************test btn*************************/
			TestBtnBar testBtnBar = new TestBtnBar(5);
			// The bar is built with 5 buttons, and `setBtnHandler` addresses them by index 0 to 4.
			this.getContentPane().add(testBtnBar,BorderLayout.PAGE_END);
			
			/********************collada 实现模型选中功能***************/
			ewd.addSelectListener(new ColladaSelectListener(this));
			
			/********************btnhandler**************/
			testBtnBar.setBtnHandler(0, "添加模型", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					System.out.println("开始加载模型");
					// 加载模型，首先加载模型文件
					List<String> modelFragmentsFileList = new ArrayList<String>(); 
					// 模型文件目录
					String houseModelFileUrl = "C:/Users/demo/Desktop/三维模型文件/华农模型/";
					String fragment1 = houseModelFileUrl + "模型5/models/model.dae"; 
					String fragment2 = houseModelFileUrl + "模型6/models/model.dae"; 
					String fragment3 = houseModelFileUrl + "模型7/models/model.dae";
					modelFragmentsFileList.add(fragment2);
				
					// The model is registered under a name in layer "DaeLayer" at latitude 30,
					// longitude 114. Buttons 2 and 3 pass the same name and layer, so all three
					// strings must stay in step.
					getMaxOption().addModel("珠碧江水库121212", "C:/Users/demo/Desktop/三维模型文件/华农模型/模型5/models/model.dae", "DaeLayer", 30, 114, "");
				}
			});
			
			testBtnBar.setBtnHandler(1,"定位模型位置",new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Flies to latitude 30, longitude 114, the position given to `addModel` by
					// button 0.
					getBaseOption().flyToLocation(30, 114, 1e3, 0, 0);
				}
			});
			
			testBtnBar.setBtnHandler(2,"调整模型的位置",new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Uses the model name and "DaeLayer" from button 0 together with the same
					// latitude 30 and longitude 114.
					getMaxOption().setModelPostion("珠碧江水库121212", 30, 114, 100, 0, 5, 5, 5, "DaeLayer");
				}
			});
			
			testBtnBar.setBtnHandler(3,"上传模型",new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Sends the model identified by the same name and layer used in buttons 0 and
					// 2.
					getMaxOption().transferModelToServer("珠碧江水库121212", "DaeLayer","");
				}
			});
			
			testBtnBar.setBtnHandler(4,"绘制多边形0",new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
				}
			});
			
		}

		catch (Throwable e)
		{
			// The error is only printed. The applet stays up with whatever was built before the
			// failure.
			e.printStackTrace();
		}
	}

	/**
	 * 获得 常用操作
	 * 
	 * @return 常用操作
	 */
	@Override
	public CommonOption getCommonOption()
	{
		// Also called inside `init` to reach the scene controller. There it is non-null only
		// because `initOption` has already run.
		return commonOption;
	}

	/**
	 * 获得 地球容器
	 * 
	 * @return 地球容器
	 */
	@Override
	public WorldWindowGLCanvas getEwd()
	{
		return ewd;
	}

	/**
	 * 获得 图层操作
	 * 
	 * @return 图层操作
	 */
	@Override
	public LayerOption getLayerOption()
	{
		return layerOption;
	}

	/**
	 * 获得 二维矢量图形操作
	 * 
	 * @return 二维矢量图形操作
	 */
	@Override
	public VectorGraphOption getVectorGraphOption()
	{
		return vectorGraphOption;
	}

	/**
	 * 获得 基本操作
	 * 
	 * @return 基本操作
	 */
	@Override
	public BaseOption getBaseOption()
	{
		return baseOption;
	}

	/**
	 * 获得坡向坡度分析操作
	 * 
	 * @return 坡向坡度分析操作
	 */
	@Override
	public SlopGraphOption getSlopGraphOption()
	{
		return slopGraphOption;
	}

	/**
	 * 获得 图例标注操作
	 * 
	 * @return 图例标注操作
	 */
	public LegendLayerOption getIconLayerOption()
	{
		return iconLayerOption;
	}

	/**
	 * 获得 地形操作
	 * 
	 * @return 地形操作
	 */
	@Override
	public TerrainOption getTerrainOption()
	{
		return terrainOption;
	}

	/**
	 * 获得 三维标注操作
	 * 
	 * @return 三维标注操作
	 */
	@Override
	public SurfaceImageOption getSurfaceImageOption()
	{
		return surfaceImageOption;
	}

	/**
	 * 获得 标记标注操作
	 * 
	 * @return 标记标注操作
	 */
	@Override
	public LabelOption getLabelOption()
	{
		return labelOption;
	}

	/**
	 * 获得 气泡标注操作
	 * 
	 * @return 气泡标注操作
	 */
	@Override
	public MarkOption getMarkOption()
	{
		return markOption;
	}

	/**
	 * 获得 导航操作
	 * 
	 * @return 导航操作
	 */
	@Override
	public NavigateOption getNavigateOption()
	{
		return navigateOption;
	}

	/**
	 * 获得 复杂标注操作
	 * 
	 * @return 复杂标注操作
	 */
	@Override
	public AnnotationOption getAnnotationOption()
	{
		return annotationOption;
	}

	/**
	 * 获得 二维面操作
	 * 
	 * @return 二维面操作
	 */
	@Override
	public SurfaceShapeOption getSurfaceShapeOption()
	{
		return surfaceShapeOption;
	}

	/**
	 * 获得 三维模型操作
	 * 
	 * @return 三维模型操作
	 */
	@Override
	public MaxOption getMaxOption()
	{
		return maxOption;
	}

	public void this_mousePressed(MouseEvent e)
	{
		// Modifier bits are read before anything else is done with the event.
		int modif = e.getModifiers();
		// Marks the event as consumed, so later listeners that check `isConsumed` can ignore it.
		e.consume();

		// ///////////监听右键//////////////
		if ((modif & InputEvent.BUTTON3_MASK) != 0)
		{
			// Only a press with the right-button bit set opens the menu. It is placed at the
			// event's x and y on the globe canvas.
			popupMenu1.show(ewd,e.getX(), e.getY());
			System.out.println("事件源" + e.getSource().toString());
		}

	}

	public void menuItem1_actionPerformed(ActionEvent e)
	{
	}
}
