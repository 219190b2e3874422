/*
 * Test applet that builds a World Wind globe from page parameters and a layer configuration file,
 * then wires an eight-slot button bar to 3D model, fly-to and measurement calls on the inherited
 * option objects. init runs strictly in order: view keys are written to Configuration, layers are
 * loaded, the canvas gets its model, initOption runs, and only then are the status bar, vertical
 * exaggeration, context menu and button handlers attached. Any failure in that chain is printed
 * and stops the rest of the setup. this_mousePressed shows popupMenu1 on the shared canvas for
 * right clicks.
 */
package com.mividor.vearth.applet.testapp;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.contextmenu.ContextMenuController;
import com.mividor.vearth.layer.LayerFactory;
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

//******************************************************************************
public class EarthApplet_3dMaxTest extends EarthApplet {
	private static final long serialVersionUID = 1L;
	/**
	 * Popup shown by this_mousePressed at the cursor position on the canvas.
	 */
	JPopupMenu popupMenu1 = null;
	JMenuItem menuItem1 = null;
	JMenuItem menuItem2 = null;
	JMenuItem menuItem3 = null;

	public void init() {
		try {

			String strVal = null;
			// Each view parameter is applied only when the page supplies it; a non-numeric value
			// makes parseDouble throw, the outer catch prints it, and the canvas and everything
			// after it are never created.
			strVal = getParameter("InitialLatitude");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialLongitude");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialAltitude");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialHeading");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialHeading", Double
						.parseDouble(strVal));
			}
			strVal = getParameter("InitialPitch");
			if (strVal != null) {
				Configuration.setValue("gov.nasa.worldwind.avkey.InitialPitch", Double
						.parseDouble(strVal));
			}

			strVal = getParameter("WebConfigPath");
			if (strVal == null)
				strVal = "config/EarthConfig.xml";
			// The path is appended to the code base as plain text, so a relative path such as
			// "config/EarthConfig.xml" resolves under the applet's code base; a malformed result
			// throws MalformedURLException into the outer catch.
			URL factoryConfigurationURL = new URL(getCodeBase() + strVal);
			LayerList layers = LayerFactory.createLayersFromConfig(
					factoryConfigurationURL, "tttt");

			// ewd is inherited and assigned here before any component that uses it: the status
			// bar, the context menu listener and the popup all take it as their event source or
			// owner.
			ewd = new WorldWindowGLCanvas();
			this.getContentPane().add(ewd, BorderLayout.CENTER);
			Model scene = (Model) WorldWind
					.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName");
			scene.setLayers(layers);
			ewd.setModel(scene);

			// Runs after the canvas has its model; the getters used below and in every button
			// handler are only called after this point.
			initOption();

			StatusBarEx statusBar = new StatusBarEx();
			this.getContentPane().add(statusBar, BorderLayout.PAGE_START);
			statusBar.setEventSource(ewd);

			// 设置高程夸张度，此处固定为 3
			strVal = getParameter("VerticalExaggeration");
			strVal = "3";
			// With the value set to "3", the check passes because 3.0 > 1; a value of 1 or less
			// would leave the scene controller's exaggeration unchanged.
			if (strVal != null && Double.parseDouble(strVal) > 1) {
				getCommonOption().getEW().getSceneController()
						.setVerticalExaggeration(Double.parseDouble(strVal));
			}
			TestBtnBar testBar = new TestBtnBar(8);

			this.getContentPane().add(testBar, BorderLayout.PAGE_END);

			// 读取右键菜单配置文件
			strVal = getParameter("ContextConfigPath");
			if (strVal == null)
				strVal = "config/ContextMenuConfig.xml";
			URL faconfig = new URL(getCodeBase() + strVal);
			// Menu entries come from a second configuration file, resolved against the code base
			// the same way as the layer file; the controller reacts through the canvas's select
			// events.
			ContextMenuController contextCon = new ContextMenuController(this,
					faconfig);
			ewd.addSelectListener(contextCon);

			// 添加模型 指定路径
			testBar.setBtnHandler(0, "添加模型", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String maxurl = "F:\\3D_Model\\2010828143025765\\Max\\2010071618434259314.max";// 讲武路盾构井模型
					String max_3DS = "C:/Users/Administrator.DBOE5RHITRJMYQJ/Desktop/te/test3.3DS";// 木箱
					String plane = "C:/Users/Administrator.DBOE5RHITRJMYQJ/Desktop/plane.3DS";// 无坐标平面
					// Adds the model under the name "珠碧江水库" in layer "MaxLayer"; the upload button
					// refers to it by this same name and layer, so the model has to be added
					// first.
					EarthApplet_3dMaxTest.this
							.getMaxOption()
							.addMax(
									"珠碧江水库",
									"F:/数据存档/三防模型/白沙县水库41/中型/珠碧江水库/珠碧江水库.3ds",
									"MaxLayer", "");
				}
			});
			// 更改模型位置 flyToLocation
			testBar.setBtnHandler(1, "更改模型位置", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EarthApplet_3dMaxTest.this.getBaseOption().flyToLocation(
							37.89362388305237, 119.99999999999997);
				}
			});
			// 获取模型信息
			testBar.setBtnHandler(2, "获取模型信息", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EarthApplet_3dMaxTest.this.getMaxOption().getMaxPosInfo(
							"st", "", "");
				}
			});
			// 上传模型
			testBar.setBtnHandler(3, "上传模型", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EarthApplet_3dMaxTest.this.getMaxOption()
							.transferModelToServer("珠碧江水库", "MaxLayer", "");
				}
			});
			// 绘制多边形
			testBar.setBtnHandler(4, "绘制多边形0", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
			// 绘制器
			testBar.setBtnHandler(5, "手动绘制线", new ActionListener() {
				public void actionPerformed(ActionEvent e) {

				}
			});
			// 测量
			testBar.setBtnHandler(6, "测距离", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EarthApplet_3dMaxTest.this.getSurfaceShapeOption()
							.scaleDistance("red", "");
				}
			});
			// 面测量
			testBar.setBtnHandler(7, "测面积", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EarthApplet_3dMaxTest.this.getSurfaceShapeOption()
							.scaleArea("red", "green", "");
				}
			});
			// Tells the hosting page that setup has finished; if no page or JavaScript bridge is
			// available the exception is ignored and the applet still runs.
			try {
				JSObject win = JSObject.getWindow(this);
				win.call("appletStart", null);
			} catch (Exception e) {

			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void this_mousePressed(MouseEvent e) {
		int modifiers = e.getModifiers();
		// The event is consumed before the button test, so left and middle presses are marked
		// consumed as well.
		e.consume();
		if ((modifiers & InputEvent.BUTTON3_MASK) != 0) // 右键按下
		{
			popupMenu1.show(ewd, e.getX(), e.getY());
			System.out.println("事件源" + e.getSource().toString());
		}
	}

	public void menuItem1_actionPerformed(ActionEvent e) {
	}

}
