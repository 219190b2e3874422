/*
 * Holds one context-menu entry as read from the config: display text, icon path, JavaScript
 * callback name and a separator flag. The three-argument constructor builds a regular entry and
 * takes the icon path first, then the text. The no-argument constructor keeps empty strings and a
 * null callback, and ContextMenuUtil uses it for separators.
 */
package com.mividor.vearth.contextmenu;

public class ContextMenuItemInfo {
	private String displayString = "";
	private String iconImgPath = "";
	private boolean isSeparatorLine = false;
	private String callbackFunc = null;
	
	public ContextMenuItemInfo(String iconImgPath,String displayString,String callbackFunc) {
		super();
		this.displayString = displayString;
		this.iconImgPath = iconImgPath;
		this.callbackFunc = callbackFunc;
	}
	
	public ContextMenuItemInfo() {
	}

	public String getDisplayString() {
		return displayString;
	}
	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}
	public String getIconImgPath() {
		return iconImgPath;
	}
	public void setIconImgPath(String iconImgPath) {
		this.iconImgPath = iconImgPath;
	}
	public boolean isSeparatorLine() {
		return isSeparatorLine;
	}
	public void setSeparatorLine(boolean isSeparatorLine) {
		this.isSeparatorLine = isSeparatorLine;
	}

	public String getCallbackFunc() {
		return callbackFunc;
	}

	public void setCallbackFunc(String callbackFunc) {
		this.callbackFunc = callbackFunc;
	}
}
