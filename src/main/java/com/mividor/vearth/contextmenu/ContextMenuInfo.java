package com.mividor.vearth.contextmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one context menu, filled by ContextMenuUtil from the config; an empty title
 * means the menu has no title row.
 */
public class ContextMenuInfo {
	private String menuTitle = "";
	private List<ContextMenuItemInfo> menuItems = new ArrayList<>();

	public String getMenuTitle() {
		return menuTitle;
	}

	public List<ContextMenuItemInfo> getMenuItems() {
		return menuItems;
	}
}
