/*
 * Swing action for one context-menu item: when fired, it asks the controller's applet to call the
 * item's configured JavaScript callback with an empty-string argument.
 */
package com.mividor.vearth.contextmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ContextMenuItemAction extends AbstractAction{
	private ContextMenuItemInfo itemInfo = null;
	private ContextMenuController listener = null;
	
	public ContextMenuItemAction(ContextMenuItemInfo itemInfo,ContextMenuController listener) {
		super();
		
		this.itemInfo = itemInfo;
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.itemInfo!=null){
			listener.getApplet().callJavascript(this.itemInfo.getCallbackFunc(), "");
		}
	}
}
