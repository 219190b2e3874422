package com.mividor.vearth.layer.model.util.publish.task;

import com.mividor.vearth.layer.model.AbstractModelLayer;

import java.io.File;
import java.net.URLDecoder;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Waits until the model list is loaded, then requests the list again, passing the version read
 * from the cached copy.
 */
public class ModelListUpdateTask implements Runnable {

	private AbstractModelLayer modelLayer = null;

	public ModelListUpdateTask(AbstractModelLayer modelLayer) {
		this.modelLayer = modelLayer;
	}

	@Override
	public void run() {
		// Keeps looping until the list is loaded; it exits after one request attempt, and gives
		// up if the cached copy cannot be read.
		while (true) {
			if (modelLayer.isModelListLoaded()) {
				try {
					// URL.getFile keeps percent-encoding, so the path is decoded here; a literal
					// "+" is kept as is.
					String filePath = URLDecoder.decode(modelLayer.getDataFileStore()
							.findFile(
									modelLayer.getModelService()
											.getModelListCachePath(), false)
							.getFile().replaceAll("\\+", "%2B"), "UTF-8");
					SAXBuilder builder = new SAXBuilder();
					// 禁止解析外部实体
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document document = builder.build(new File(
							filePath));
					Element root = document.getRootElement();
					// If the root has no version attribute, this is null and the clause becomes
					// "&version=null".
					String version = root.getAttributeValue("version");
					modelLayer.getModelService().setOtherWhereClause("&version=" + version);
					modelLayer.downloadModelList();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
