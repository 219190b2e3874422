package com.mividor.vearth.layer.model.max.task;

import com.mividor.vearth.layer.model.max.MaxLayer;

import java.io.File;
import java.net.URL;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 模型信息文档更新线程类
 * 
 */
public class MaxListUpdateTask implements Runnable {
    /**
     * 最上层layer
     */
    private MaxLayer maxLayer = null;

    /**
     * 构造方法
     * 
     * @param la
     *            最上层layer
     */
    public MaxListUpdateTask(final MaxLayer la) {
	this.maxLayer = la;
    }

    /**
     * 重写run方法
     */
    public void run() {
	// Waits until the list is loaded, then reads the cached list's version attribute and requests
	// a new list with that version; returns after one request, or after reporting a parsing failure.
	while (true) {
	    if (maxLayer.isModelListLoaded()) {
		URL url = maxLayer
			.getDataFileStore()
			.findFile(
				maxLayer.getModelService().getModelListCachePath(),
				false);
		// URL paths escape spaces as %20; only that escape is undone before opening the file.
		String rootListPath = url.getFile().replaceAll("%20", " ");
		SAXBuilder saxBuilder = new SAXBuilder();
		// 不解析外部实体
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		org.jdom.Document doc;
		try {
		    doc = saxBuilder
			    .build(new File(rootListPath));
		    Element root = doc.getRootElement();
		    String version = root.getAttributeValue("version");
		    maxLayer.getModelService().setOtherWhereClause(
			    "&version=" + version);
		    maxLayer.downloadModelList();
		    return;
		} catch (Exception e) {
		    e.printStackTrace();
		    return;
		}

	    }
	}
    }

}
