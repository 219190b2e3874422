/*
 * A DaeInfo for a model file already on disk. render draws the cached controller, and on a miss it
 * queues a LocalDaeLoadTask that parses the file directly and caches the result under the file
 * path. The position comes from the constructor's lat/lon plus ele, not from a location file.
 * Because the path is also the cache key, two infos with the same path share one controller.
 */
package com.mividor.vearth.layer.model.dae;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.Logging;

import java.io.File;

public class LocalDaeInfo extends DaeInfo {
	private String path = "";
	private double ele  = 0.0d;

	/**
	 * Takes version before modelName, unlike DaeInfo. It goes through the constructor without a
	 * layer, so a layer must be attached before render reaches loadLocalDae.
	 */
	public LocalDaeInfo(String path, double lat, double lon, double ele,String version, String modelName, String modelType) {
		super(lat, lon, modelName, version, modelType);

		this.path = path;
		this.ele  = ele;
	}

	@Override
	public void render(DrawContext dc) {
		ColladaController ctrl = getModelFromMemory();
		if (ctrl != null) {
			ctrl.render(dc);
		} else {
			// 没能从内存里获取模型数据
			// 则加载本地模型
			loadLocalDae();
		}
	}
	
	private void loadLocalDae() {
		if (!WorldWind.getTaskService().isFull()) {
			// The absent check uses the file path, which is this class's cache key, rather than a
			// service cache path.
			if (!getModelLayer().getModelService().isResourceAbsent(this.getModelCacheKey())) {
				LocalDaeLoadTask task = new LocalDaeLoadTask(this);
				WorldWind.getTaskService().addTask(task);
			}
		}
	}
	
	@Override
	public String getModelCacheKey() {
		return path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Changing the path also changes the cache key, so a controller cached under the old path is
	 * no longer found and the next render loads the new file.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	
	/**
	 * Runs on a task-service thread without taking the layer's fileLock, unlike DaeInfo.loadModel.
	 */
	private class LocalDaeLoadTask implements Runnable {
		private LocalDaeInfo daeInfo;
		
		public LocalDaeLoadTask(LocalDaeInfo daeInfo) {
			this.daeInfo = daeInfo;
		}

		@Override
		public void run() {
			// With no path nothing is cached, so every later render queues this task again.
			if (daeInfo.getPath() == null || daeInfo.getPath().equals("")) {
				return;
			} else {
				try {
					// open the collada file
					ColladaRoot root = ColladaRoot.createAndParse(new File(daeInfo.getPath()));
					
					// prepare the data for rendering
					root.setAltitudeMode(2);
					// Latitude and longitude come from this info and the height from ele. The
					// remaining arguments are passed as fixed values.
					root.setLocation(new ModelLocation(daeInfo.getPosition().getLatitude().degrees, 
								daeInfo.getPosition().getLongitude().degrees, daeInfo.ele, 0.0d, 1f,1f,1f));
					
					ColladaController ctrl = new ColladaController(root);
					
					LocalDaeInfo.this.controller = ctrl;
					MemoryCache memoryCache = WorldWind
							.getMemoryCache("dae model");
					memoryCache.add(getModelCacheKey(), ctrl);
				} catch (Exception e) {
					// On failure only the message is logged and nothing is cached, so the next
					// render queues another attempt.
					Logging.logger().severe(e.getMessage());
				}
			}
		}
	}
}
