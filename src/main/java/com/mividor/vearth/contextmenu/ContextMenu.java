/*
 * Builds a Swing popup menu from a ContextMenuInfo. The constructor turns the optional title and
 * each ContextMenuItemInfo into JMenuItems, and show lays them out at the mouse position over the
 * source component. Separator entries are stored as JMenuItems whose text and icon are both null,
 * and show recognizes that pair to add a popup separator instead. Other items get an icon loaded
 * from a URL and an action that goes through the controller.
 */
package com.mividor.vearth.contextmenu;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ContextMenu {
	public static final String CONTEXT_MENU_INFO = "ContextMenuInfo";
	
	private ContextMenuInfo ctxMenuInfo = null;
	private Component	sourceComponent = null;
	
	private JMenuItem	menuTitleItem = null;
	private ArrayList<JMenuItem> menuItems = new ArrayList<>();
	private ContextMenuController listener = null;

	public ContextMenu(Component sourceComponent, ContextMenuInfo ctxMenuInfo,ContextMenuController listener) throws MalformedURLException {
		this.sourceComponent = sourceComponent;
		this.ctxMenuInfo = ctxMenuInfo;
		this.listener = listener;
		
		makeMenuTitle();
		makeMenuItems();
	}

	private void makeMenuTitle() {
		// An empty title leaves menuTitleItem null, so show adds neither the title nor the
		// separator under it.
		if (!this.ctxMenuInfo.getMenuTitle().equals("")) {
			this.menuTitleItem = new JMenuItem(this.ctxMenuInfo.getMenuTitle());
		}
	}

	private void makeMenuItems() throws MalformedURLException {
		for (ContextMenuItemInfo item : this.ctxMenuInfo.getMenuItems()){
			JMenuItem menuItem = new JMenuItem();

			if (item.isSeparatorLine()){
				// 文本和图标都为空的菜单项表示分隔线
				menuItem.setText(null);
				menuItem.setIcon(null);
			}else {
				menuItem.setText(item.getDisplayString());
				String href = item.getIconImgPath();
				// Icon paths that do not start with "http" count as relative and get the applet's
				// code base as a prefix, e.g. "img/a.png" becomes the code base followed by
				// "img/a.png".
				if (!(href.startsWith("http") || href.startsWith("https"))) {
					href = this.listener.getApplet().getCodeBase() + href;
				}
				// A path that does not form a valid URL throws MalformedURLException out of the
				// constructor, so no menu is built.
				menuItem.setIcon(new ImageIcon(new URL(href)));
				menuItem.addActionListener(new ContextMenuItemAction(item, listener));
			}	
			
			// 将item添加进去
			this.menuItems.add(menuItem);
		}
	}
	
	public void show(MouseEvent e){
		JPopupMenu popMenu = new JPopupMenu();
		if (this.menuTitleItem!=null){
			popMenu.add(this.menuTitleItem);
			popMenu.addSeparator();
		}
		
		for (JMenuItem item: this.menuItems){
			// This null-text, null-icon pair is the separator marker set in makeMenuItems.
			if (item.getText()==null && item.getIcon()==null){
				popMenu.addSeparator();
			}else {
				popMenu.add(item);
			}			
		}
		popMenu.show(sourceComponent, e.getX(), e.getY());
	}
}
