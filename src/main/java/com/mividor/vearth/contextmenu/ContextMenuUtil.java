/*
 * Fills a ContextMenuInfo with items parsed from an XML config. Each child of the root carries a
 * type attribute. The first child whose type matches the requested object type, ignoring case,
 * supplies its own children as menu entries in document order. A child with isSep="true" becomes a
 * separator; any other reads its icon, title and action child texts. Failures are printed, and
 * items added before the failure stay in the list.
 */
package com.mividor.vearth.contextmenu;

import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ContextMenuUtil {
	public static void readContextItemsFromConfig(ContextMenuInfo ctxMenuInfo, URL configXmlFile,String objectType){		
		try{
			//避免未知异常；
			if (configXmlFile==null){return;}
			
			SAXBuilder sax = new SAXBuilder();
			// 禁止解析外部实体
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sax.build(configXmlFile);
			Element root = doc.getRootElement();
			
			for ( Object ele : root.getChildren()){
				String type =  ((Element)ele).getAttributeValue("type");
				if (! type.toLowerCase().equals(objectType.toLowerCase())){
					continue;
				}
				for (Object menu : ((Element)ele).getChildren()){
					if (((Element)menu).getAttributeValue("isSep").equals("true")){
						ContextMenuItemInfo mi = new ContextMenuItemInfo();
						mi.setSeparatorLine(true);
						
						ctxMenuInfo.getMenuItems().add(mi);
						
					}else{
						String icon = ((Element)menu).getChildText("icon");
						String title = ((Element)menu).getChildText("title");
						String action = ((Element)menu).getChildText("action");
						
						// getChildText returns null when a child element is missing, so that field
						// of the entry ends up null.
						ctxMenuInfo.getMenuItems().add(new ContextMenuItemInfo(icon,title,action));
					}
				}
				// 只使用第一个匹配的类型
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
