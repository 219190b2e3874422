/*
 * Loads one .dae file from an absolute path instead of going through the layer's download service.
 * The path also serves as the memory-cache key. render draws the cached controller or queues a
 * LocalDaeLoadTask. That task parses the file, places it at this model's position and altitude,
 * and caches the controller. A layer must still be set, because the queuing check asks the layer's
 * service whether the resource is absent.
 */
package com.mividor.vearth.layer.model.dae;

import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import com.mividor.vearth.layer.model.ModelLocation;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.Logging;

import java.io.File;

/**
 * 用于本地加载单个dae
 *
 */
public class LocalDaeInfo extends DaeInfo {
	/**
	 * The empty default makes the load task return without doing anything.
	 */
	private String path = "";
	/**
	 * Altitude passed into the ModelLocation built by the load task.
	 */
	private double ele = 0.0;

	/**
	 *
	 * @param path
	 *            单个dae文件绝对路径
	 * @param lat
	 * @param lon
	 * @param alt
	 * @param suffix
	 *            文件格式(.dae)
	 * @param modelName
	 *            模型键值(用于从缓存中不同的dae)
	 * @param type
	 */
	public LocalDaeInfo(String path, double lat, double lon, double alt,
			String suffix, String modelName, String type) {
		super(lat, lon, modelName, suffix, type);
		this.path = path;
		this.ele = alt;
	}

	@Override
	public void render(DrawContext dc) {
		ColladaController colladaController = getModelFromMemory();
		// 从内存中获取到dae
		if (colladaController != null) {
			colladaController.render(dc);
		}
		// 从硬盘获取dae
		else {
			loadLocalDae();
		}
	}

	/**
	 * 读取本地dae
	 */
	private void loadLocalDae() {
		// Same gating as DaeInfo, except that the cache key, which here is the path, is what gets
		// checked for absence.
		if (!WorldWind.getTaskService().isFull()
				&& !this.getMaxLayer().getMaxService()
						.isResourceAbsent(this.getModelCacheKey())) {
			LocalDaeLoadTask task = new LocalDaeLoadTask(this);
			WorldWind.getTaskService().addTask(task);
		}
	}

	@Override
	public String getModelCacheKey() {
		// Because the key is the path, two instances with the same path share one cached
		// controller, and modelName plays no part.
		return this.path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	private class LocalDaeLoadTask implements Runnable {
		private LocalDaeInfo daeInfo;

		// 当文件读取完毕之后,通过回调函数读取为colladaController并缓存到内存
		public LocalDaeLoadTask(LocalDaeInfo daeInfo) {
			this.daeInfo = daeInfo;
		}

		@Override
		public void run() {
			// A null or empty path loads nothing, so nothing is cached.
			if ((daeInfo.getPath() == null) || (daeInfo.getPath().equals(""))) {
				return;
			}
			ColladaController controller = null;
			try {
				ColladaRoot root = ColladaRoot.createAndParse(new File(daeInfo
						.getPath()));
				root.setAltitudeMode(2);
				root.setLocation(new ModelLocation(daeInfo.getPosition()
						.getLatitude().degrees, daeInfo.getPosition().getLongitude().degrees,
						daeInfo.ele, 0.0, 1.0, 1.0, 1.0));
				controller = new ColladaController(root);
				// getModelCacheKey here resolves to the enclosing instance, which is the same
				// object as daeInfo when the task comes from loadLocalDae.
				WorldWind.getMemoryCache("dae model")
				.add(getModelCacheKey(), controller);
			} catch (Exception ex) {
				// On failure nothing is cached, so the next render call queues another attempt.
				Logging.logger().severe(ex.getMessage());
			}

		}
	}

}
