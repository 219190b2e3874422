/*
 * Starts a 3D globe applet and adds test buttons for a 3DS model, distance and area measurement,
 * and a context menu. `init` copies optional camera parameters into WorldWind's `Configuration`,
 * loads layers from an XML file under the code base, and creates the canvas and model. It then
 * calls the inherited `initOption` and adds the status bar and vertical exaggeration. Two select
 * listeners are registered on the canvas: a `ContextMenuController` built from a second XML file,
 * and a `ColladaSelectListener`. The last step calls the page's JavaScript `appletStart`, so the
 * page hears from the applet only after every earlier step has succeeded.
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.contextmenu.ContextMenuController;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaSelectListener;
import com.mividor.vearth.util.StatusBarEx;
import com.mividor.vearth.util.TestBtnBar;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.LayerList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import netscape.javascript.JSObject;

/**
 * EarthApplet 客户端JApplet类
 * 
 * <br>
 * <b>功能：</b> 客户端JApplet类，用于发起客户端的请求，请求地球显示在此JApplet中
 * <br>
 * <b>用法：</b> 初始化地球，初始化数据，响应用户发起的操作请求
 * 
 * 
 */
public class EarthApplet_3dMaxTest extends EarthApplet
{

	/**
	 * Fixes the serialization version of this class; applets are `Serializable` through
	 * `Component`.
	 */
	private static final long serialVersionUID = 1L;

	// //////////右键///////////
	JPopupMenu popupMenu1 = null;
	JMenuItem menuItem1 = null;
	JMenuItem menuItem2 = null;
	JMenuItem menuItem3 = null;
	
	

	/* (non-Javadoc)
	 * @see com.mividor.vearth.applet.EarthApplet#init()
	 */
	@Override
	public void init()
	{
		// One try around all of `init` catches `Throwable` and only prints it. A bad numeric
		// parameter or malformed URL stops setup at that point, and `appletStart` is then never
		// called.
		try
		{
			/*************************** 保存三维相机属性参数 *******************************/
			String temp = getParameter("InitialLatitude");
			// Camera keys are set only when their parameter is present, and before the canvas is
			// constructed below.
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
			if (configUrl == null)
				configUrl = "config/EarthConfig.xml";

			// The config path is appended to the code base URL by string concatenation, so it must
			// be relative. The fallback is `config/EarthConfig.xml`.
			LayerList layerList = LayerFactory.createLayersFromConfig(new URL(
					getCodeBase() + configUrl), "tttt");
			/*************************** 图层生成 *******************************/

			/*************************** 地球生成 *******************************/
			ewd = new WorldWindowGLCanvas();
			// Assigns the inherited `ewd`. `initOption` runs afterwards, so the option helpers are
			// created with the canvas already in place.
			this.getContentPane().add(ewd, BorderLayout.CENTER);
			Model m = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			m.setLayers(layerList);
			this.ewd.setModel(m);
			/*************************** 地球生成 *******************************/

			// init all client options
			initOption();

			// 状态说明栏
			StatusBarEx statusBar = new StatusBarEx();
			this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
			statusBar.setEventSource(ewd);

			/********************** 地形夸张 **********************/

			temp = getParameter("VerticalExaggeration");

			temp = "3";

			if (temp != null)
			{
				// Only values above 1 are applied. With "3" the scene's vertical exaggeration
				// becomes 3.
				if (Double.parseDouble(temp) > 1)
					getCommonOption()
							.getEW()
							.getSceneController()
							.setVerticalExaggeration(
									Double.parseDouble(temp));
			}
						
			/***********************test btn*************************/
			TestBtnBar testBtnBar = new TestBtnBar(8);
			// Eight buttons, indices 0 to 7, each wired below by index.
			this.getContentPane().add(testBtnBar,BorderLayout.PAGE_END);
			
			/**************** 右键菜单加图标 ***************/
			temp = getParameter("ContextConfigPath");
			if (temp == null)
				temp = "config/ContextMenuConfig.xml";
			// Built the same way as the layer config URL, from the `ContextConfigPath` parameter
			// or a default relative path.
			URL contextConfigUrl = new URL(getCodeBase() + temp);
			
			ContextMenuController contextMenuController = new ContextMenuController(EarthApplet_3dMaxTest.this,contextConfigUrl);
			// Both this controller and the Collada listener are added to the same canvas, so each
			// select event reaches both.
			EarthApplet_3dMaxTest.this.ewd.addSelectListener(contextMenuController);
			
			/********************collada 实现模型选中功能***************/
			ewd.addSelectListener(new ColladaSelectListener(this));
			
			/********************btnhandler**************/
			testBtnBar.setBtnHandler(0, "添加模型", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					String daeFileUrl = "C:/Users/demo/Desktop/3dsplane/plane6/Raytheon A36 Bonanza.3ds"; 
					// Registers the model under a name in layer "MaxLayer". Buttons 2 and 3 look
					// it up with the same name and layer.
					getMaxOption().addModel("珠碧江水库1","F:/数据存档/三防模型/白沙县水库41/中型/珠碧江水库/珠碧江水库.3ds", "MaxLayer", 30.4080, 114.1715, "");
				}
			});
			
			testBtnBar.setBtnHandler(1, "更改模型位置", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					getBaseOption().flyToLocation(30.4080, 114.1715);
				}
			});
			
			testBtnBar.setBtnHandler(2, "调整大小", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Moves the named model to new coordinates, then flies the camera to those
					// same coordinates so the moved model is in view.
					getMaxOption().setModelPostion("珠碧江水库1", 40.009993372683, -105.272774533734, 0, 0, 6, 6, 6, "MaxLayer");
					getBaseOption().flyToLocation(40.009993372683, -105.272774533734);
				}
			});
			
			testBtnBar.setBtnHandler(3, "上传模型", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Uses the same name and layer as buttons 0 and 2.
					getMaxOption().transferModelToServer("珠碧江水库1","MaxLayer","");
				}
			});
			
			testBtnBar.setBtnHandler(4, "绘制多边形0", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
				}
			});
			
			testBtnBar.setBtnHandler(5, "手动绘制线", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
				}
			});
			
			testBtnBar.setBtnHandler(6, "测距离", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					getSurfaceShapeOption().scaleDistance("red","");
				}
			});
			
			testBtnBar.setBtnHandler(7, "测面积", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					getSurfaceShapeOption().scaleArea("red", "green","");
				}
			});
			
			// Runs last so the page is told only after all setup is done. Any exception, such as
			// no JavaScript bridge in the host, is swallowed so it cannot reach the outer catch.
			try
			{
				// 通知JS插件appletStart函数，通知插件Applet被初始化完成
				JSObject.getWindow(this).call("appletStart", null);
			}
			catch (Exception e)
			{
			}
			
		}

		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public void this_mousePressed(MouseEvent e)
	{
		// Modifier bits are read before the event is consumed.
		int modif = e.getModifiers();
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
