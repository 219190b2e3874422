/*
 * Receives World Wind select events. On a right press it loads the menu entries configured for the
 * picked object's class from the XML config, then shows a ContextMenu at the mouse position.
 * Rollover events go to highlight, which returns without acting. The controller also lets the menu
 * and its item actions reach the applet.
 */
package com.mividor.vearth.contextmenu;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.util.Logging;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

public class ContextMenuController implements SelectListener {
	private EarthApplet applet = null;
	private URL configFilePath = null;

	public ContextMenuController(EarthApplet applet,URL configFilePath) {
		this.applet = applet;
		this.configFilePath = configFilePath;
	}

	/**
	 * 选中对象后的回调函数，鼠标悬停时高亮，右键按下时显示右键菜单
	 */
	@Override
	public void selected(SelectEvent event) {

		// Any exception, including a malformed icon URL or a bad event source, is caught and logged so it
		// does not escape the select callback.
		try {
			// The raw action strings are compared, and any other action, such as a left click, is
			// ignored.
			if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover")) {
				Object t = event.getTopObject();
				highlight(event,t);
			}else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.RightPress")){
				showContextMenu(event);
			}
		} catch (Exception e) {
			Logging.logger().log(Level.SEVERE, "Context menu handling failed", e);
			
		}
	}

	private void highlight(SelectEvent event,Object t){

		if (t==null){return;}
	}

	private void showContextMenu(SelectEvent event) throws MalformedURLException {
		Object topObject = event.getTopObject();
		String objectName = null;

		// With nothing picked, the lookup uses the type "default". Otherwise it uses the simple
		// class name: a picked object of class SurfacePolygon looks up type "SurfacePolygon",
		// which ContextMenuUtil matches case-insensitively.
		if (topObject==null){
			objectName = "default";
		}else{
			objectName = topObject.getClass().getSimpleName();
		}

		if (objectName==null){return;}
		
		ContextMenuInfo ctxMenuInfo = new ContextMenuInfo();
		ContextMenuUtil.readContextItemsFromConfig(ctxMenuInfo,this.configFilePath,objectName);

		// The event source is cast to Component to act as the popup's invoker. A non-Component
		// source throws ClassCastException, which selected catches. If no config type matches, the
		// menu has no items but is still shown.
		new ContextMenu((Component)event.getSource(),ctxMenuInfo,this).show(event.getMouseEvent());
	}

	public EarthApplet getApplet() {
		return applet;
	}

	public URL getConfigFilePath() {
		return configFilePath;
	}

}
