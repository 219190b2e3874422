/*
 * Loads a layer's model list, preferring the cached copy: the cache path is looked up in the
 * layer's file store, and a found file that loads clears the absent mark and flags the list as
 * loaded. A missing file or a failed load leads to a download request.
 */
package com.mividor.vearth.layer.model.util.publish.task;

import com.mividor.vearth.layer.model.AbstractModelLayer;
import gov.nasa.worldwind.util.Logging;

import java.net.URL;

/**
 * 模型列表获取任务类
 * 
 */
public class ModelListRequestTask implements Runnable {
	/**
	 * 模型图层
	 */
	private AbstractModelLayer modelLayer;
	/**
	 * 无参数构造函数
	 */
	public ModelListRequestTask() {
	}
	/**
	 * 构造函数
	 * 
	 * @param modelLayer
	 */
	public ModelListRequestTask(AbstractModelLayer modelLayer) {
		this.modelLayer = modelLayer;
	}
	@Override
	public void run() {
		// An interrupted thread logs the interruption and exits before any cache lookup or
		// download.
		if (Thread.currentThread().isInterrupted()) {
			Logging.logger().severe("线程中断");
			return;
		}
		//查找缓存目录
		URL url = modelLayer.getDataFileStore()
				.findFile(
						modelLayer.getModelService().getModelListCachePath(),
						false);
		//获取缓存
		if (url != null) {
			//读取模型列表文件
			if (modelLayer.loadModelList(url)) {
				modelLayer
						.getModelService()
						.unmarkResourceAbsent(
								modelLayer.getModelService()
										.getModelListCachePath());
				modelLayer.setModelListLoaded(true);
				return;
			}
		}
		//请求列表
		modelLayer.downloadModelList();
	}
}
