/*
 * Loads the list of models: finds the cached list file in the layer's data file store and asks the
 * layer to parse it. On success it clears the list's absent mark and flags the list as loaded.
 * When there is no cached file, or loading it fails, it asks the layer to download the list
 * instead.
 */
package com.mividor.vearth.layer.model.max.task;

import com.mividor.vearth.layer.model.max.MaxLayer;
import gov.nasa.worldwind.util.Logging;

import java.net.URL;

/**
 * 下载所有模型名称及相关信息的xml文档线程类
 * 
 */
public class MaxListRequestTask implements Runnable {
    /**
     * 最上层layer
     */
    private MaxLayer maxLayer;

    /**
     * 获取所有模型信息的空参构造方法
     */
    public MaxListRequestTask() {
    }

    /**
     * 下载所有模型名称及相关信息的xml文档线程类构造方法
     * 
     * @param maxLayer
     *            最上层layer
     */
    public MaxListRequestTask(final MaxLayer maxLayer) {
	this.maxLayer = maxLayer;
    }

    /**
     * 重写run方法
     */
    public void run() {
	if (Thread.currentThread().isInterrupted()) {
	    Logging.logger().severe("线程中断");
	    return;
	}
	URL url = this.maxLayer
		.getDataFileStore()
		.findFile(maxLayer.getModelService().getModelListCachePath(), false);
	if (url != null) {
	    if (this.maxLayer.loadModelList(url)) {
		this.maxLayer.getModelService()
			.unmarkResourceAbsent(maxLayer.getModelService()
				.getModelListCachePath());
		this.maxLayer.setModelListLoaded(true);
		return;
	    }
	}
	// Reached when no cached list exists or loadModelList returned false.
	this.maxLayer.downloadModelList();

    }

}
