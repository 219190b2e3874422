/*
 * Makes one model ready to show by trying three sources in turn: an extracted folder already in
 * the cache, then a cached zip extracted into a folder named after the model, and finally a
 * download. Cache paths come from the layer's model service and are resolved through the layer's
 * data file store. A successful load clears the absent mark on the model's zip path and sets the
 * model's loaded flag.
 */
package com.mividor.vearth.layer.model.util.publish.task;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.util.publish.util.DecompressFile;
import gov.nasa.worldwind.util.Logging;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * 模型下载请求类
 * 
 * 
 */
public class ModelRequestTask implements Runnable {
	/**
	 * 模型信息类
	 */
	private AbstractModelInfo modelInfo;

	/**
	 * 构造函数
	 * 
	 * @param modelInfo
	 */
	public ModelRequestTask(AbstractModelInfo modelInfo) {
		this.modelInfo = modelInfo;
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			Logging.logger().severe("线程中断");
			return;
		}
		synchronized (this) {
			URL url = null;
			String folderPath = null;

			// 判断缓存是否存在已解压的文件夹
			url = modelInfo
					.getModelLayer()
					.getDataFileStore()
					.findFile(
							modelInfo.getModelLayer().getModelService()
									.getModelFolderChachePath(modelInfo), false);

			// 获得缓存文件路径
			folderPath = (url == null) ? null : url.getFile().replaceAll("%20",
					" ");
			// 缓存不存在则判断压缩文件
			if (folderPath == null) {
				String zipPath = modelInfo.getModelLayer().getModelService()
						.getModelChachePath(modelInfo);
				// 获得下载路径
				url = modelInfo.getModelLayer().getDataFileStore()
						.findFile(zipPath, false);

				if (url != null) {
					// 解压模型
					try {
						// URL.getFile keeps percent escapes, and only %20 is turned back into a
						// space here, so other escaped characters stay encoded in the path.
						zipPath = url.getFile().replaceAll("%20", " ");
						// The target is a folder beside the zip named after the model. It ends
						// with a separator because DecompressFile joins it to entry names by plain
						// concatenation: for /cache/m/a.zip and model a it is /cache/m/a/.
						String path = new File(zipPath).getParent()
								+ File.separator + modelInfo.getModelName()
								+ File.separator;
						DecompressFile decompressFile = new DecompressFile();
						decompressFile.unZip(zipPath, path);
						System.out.println("开始解压模型文件");
						// Reached only when extraction succeeded; a failed unZip throws and keeps
						// the zip.
						new File(zipPath).delete();
						folderPath = path;
					} catch (Exception e) {
						Logging.logger().severe(e.getMessage());
					}
				}
			}

			// 加载模型
			if (folderPath != null) {
				// After an extraction above, the zip has just been deleted; when the folder came
				// straight from the cache, a zip still lying beside it is deleted here.
				url = modelInfo
						.getModelLayer()
						.getDataFileStore()
						.findFile(
								modelInfo.getModelLayer().getModelService()
										.getModelChachePath(modelInfo), false);
				// 缓存存在则删除缓存
				if (url != null) {
					File file = new File(url.getFile().replaceAll("%20", " "));
					file.delete();
				}
				// 进行模型加载
				if (modelInfo.loadModel(folderPath)) {
					modelInfo
							.getModelLayer()
							.getModelService()
							.unmarkResourceAbsent(
									modelInfo.getModelLayer()
											.getModelService()
											.getModelChachePath(modelInfo));
					modelInfo.setModelLoaded(true);
					return;
				}
			}

			// 下载模型
			try {
				// Reached when no folder was found or extracted, or when loading failed, so a
				// failed load falls back to a fresh download.
				modelInfo.downloadModel();
			} catch (UnsupportedEncodingException e) {
				Logging.logger().severe(e.getMessage());
			}
		}

	}
}
