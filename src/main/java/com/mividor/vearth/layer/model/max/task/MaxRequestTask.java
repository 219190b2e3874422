/*
 * Loads one model's files. It first looks in the data file store for the already extracted folder.
 * Failing that, it unzips the cached archive into a folder named after the model beside it and
 * deletes the archive. With a folder, it asks the model info to load from it, clears the absent
 * mark and flags the model as loaded. A missing archive, an unzip error or a failed load all end
 * in a download request.
 */
package com.mividor.vearth.layer.model.max.task;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.util.publish.util.DecompressFile;
import gov.nasa.worldwind.util.Logging;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class MaxRequestTask implements Runnable {

    private AbstractModelInfo modelInfo;

    public MaxRequestTask(final AbstractModelInfo mi) {
	modelInfo = mi;
    }

    @Override
    public void run() {
	if (Thread.currentThread().isInterrupted()) {
	    Logging.logger().severe("线程中断");
	    return;
	}

	String baseDir = null;
	URL urlFolder = modelInfo
		.getModelLayer()
		.getDataFileStore()
		.findFile(
			modelInfo.getModelLayer().getModelService()
				.getModelFolderChachePath(modelInfo), false);
	// URL file paths encode spaces as %20; they are turned back into spaces so File can open the
	// path.
	baseDir = urlFolder == null ? null : urlFolder.getFile().replaceAll(
		"%20", " ");
	if (baseDir == null) {
	    // 未找到解压后的目录时查找压缩包并解压
	    String zipName = modelInfo.getModelLayer().getModelService()
		    .getModelChachePath(modelInfo);
	    URL url = modelInfo.getModelLayer().getDataFileStore()
		    .findFile(zipName, false);

	    if (url != null) {
		String file = url.getFile();
		try {
		    file = file.replaceAll("%20", " ");
		    // For example, an archive at /cache/models/house.zip for a model named house is
		    // extracted into /cache/models/house/.
		    String directory = new File(file).getParent()
			    + File.separator + modelInfo.getModelName() + File.separator;
		    new DecompressFile().unZip(file, directory);
		    new File(file).delete();// 删除文件！
		    baseDir = directory;
		} catch (Exception e) {
		    String msg = e.getMessage();
		    Logging.logger().severe(msg);
		}
	    }

	}
	// 如果找到模型文件则加载模型
	if (baseDir != null) {
	    // 删除压缩包
	    URL cachePath = modelInfo
		    .getModelLayer()
		    .getDataFileStore()
		    .findFile(
			    modelInfo.getModelLayer().getModelService()
				    .getModelChachePath(modelInfo), false);
	    // The archive is deleted whenever a folder is available, including when the folder already
	    // existed before this run.
	    if (cachePath != null) {
		new File(cachePath.getFile().replaceAll("%20", " ")).delete();
	    }

	    if (modelInfo.loadModel(baseDir)) {
		modelInfo
			.getModelLayer()
			.getModelService()
			.unmarkResourceAbsent(
				modelInfo.getModelLayer().getModelService()
					.getModelChachePath(modelInfo));
		modelInfo.setModelLoaded(true);
		return;
	    }
	}

	// Reached when no folder was found, unzipping failed, or loadModel returned false.
	try {
	    modelInfo.downloadModel();
	} catch (UnsupportedEncodingException e) {
	    Logging.logger().severe(e.getMessage());
	}
    }
}
