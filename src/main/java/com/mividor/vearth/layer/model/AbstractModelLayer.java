/*
 * Base layer holding the model entries of one dataset together with its ModelService, a
 * list-loaded flag and a lock object for file access. Subclasses supply requesting, downloading,
 * reading and updating of the model list.
 */
package com.mividor.vearth.layer.model;

import gov.nasa.worldwind.layers.AbstractLayer;

import java.net.URL;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("unused")
public abstract class AbstractModelLayer extends AbstractLayer {

	/** 模型元数据列表 */
	public Collection<AbstractModelInfo> modelList = new ConcurrentLinkedQueue<AbstractModelInfo>();
	/** 文件操作访问互斥锁 */
	public final Object fileLock = new Object();
	/** 模型服务地址和参数 */
	public ModelService modelService = null;
	public boolean isModelListLoaded = false;

	/**
	 * 向服务发送列表获取请求
	 */
	public abstract void sendModelListRequest();

	/**
	 * 加载模型列表到List<ModelInfo>
	 * 
	 * @param readUrl
	 * @return
	 */
	public abstract boolean loadModelList(URL readUrl);

	/**
	 * 读取模型列表xml
	 * 
	 * @param url
	 * @return
	 */
	public abstract Collection<AbstractModelInfo> readModelList(URL url);

	/**
	 * 通过http请求模型列表
	 */
	public abstract void downloadModelList();

	/**
	 * 更新模型列表（和本地对比，下载新的列表）
	 */
	public abstract void updateModelList();

	/**
	 * Entries are appended with no duplicate check; if setModelList has set the list to null, the
	 * entry is dropped without notice. The default queue allows adds while another thread
	 * iterates, without a ConcurrentModificationException.
	 */
	public void addModelInfo(AbstractModelInfo info) {
		if (this.modelList != null) {
			this.modelList.add(info);
		}
	}

	public Collection<AbstractModelInfo> getModelList() {
		return modelList;
	}

	public void setModelList(Collection<AbstractModelInfo> modelList) {
		this.modelList = modelList;
	}

	public ModelService getModelService() {
		return modelService;
	}

	public void setModelService(ModelService modelService) {
		this.modelService = modelService;
	}

	public boolean isModelListLoaded() {
		return isModelListLoaded;
	}

	public void setModelListLoaded(boolean isModelListLoaded) {
		this.isModelListLoaded = isModelListLoaded;
	}

	/**
	 * Returns the same final object every time, so callers that synchronize on it run their file
	 * work one at a time.
	 */
	public Object getFileLock() {
		return fileLock;
	}

};
