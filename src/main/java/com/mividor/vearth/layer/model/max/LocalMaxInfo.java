/*
 * Model entry whose 3DS data is read from a local file path instead of being downloaded by the
 * model service. render draws the model cached under that path in the "3ds model" memory cache. On
 * a cache miss it queues a background task that parses the file, places the model at this entry's
 * latitude, longitude and elevation, and adds it to that cache for later frames. No task is queued
 * while the task service is full or the service reports the key absent.
 */
package com.mividor.vearth.layer.model.max;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.parse.MaxLoader;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.render.DrawContext;

/**
 * @描述： 加载本地模型
 */
public class LocalMaxInfo extends MaxInfo {
	
	private String path = "";
	private double ele = 0;
	
	public LocalMaxInfo(String path, double lat, double lon, double ele, String version, String name,
			String modelType) {
		super(lat, lon, name, version, modelType);
		this.path = path;
		this.ele = ele;
	}

	@Override
	public void render(DrawContext dc) {
		Model3D model = getModelFromMemory();
		if(model != null){
			model.render(dc);
		}else{
			LoadMax();
		}
	}
	
	/**
	 * Called on every render miss, so a load is requested again each frame until the model reaches
	 * the cache.
	 */
	private void LoadMax() {
		if(WorldWind.getTaskService().isFull() ||
				modelLayer.getModelService().isResourceAbsent(this.getModelCacheKey())){
			
		}else{
			LocalMaxLoadTask loadTask = new LocalMaxLoadTask(this);
			WorldWind.getTaskService().addTask(loadTask);
			System.out.println("1");
		}
	}
	
	private class LocalMaxLoadTask implements Runnable {

		private LocalMaxInfo maxInfo;
		
		public LocalMaxLoadTask(LocalMaxInfo info){
			this.maxInfo = info;
		}
		
		@Override
		public void run() {
			Model3D model = new Model3D();
			model.setObjects(new MaxLoader().getModeFromPath(maxInfo.getPath()));
			// The location is set before the null check below. A file that yields no objects is
			// never cached, so the next render miss queues another load.
			model.setLocation(new ModelLocation(position.getLatitude().degrees,
					position.getLongitude().degrees, ele, 0, 1, 1, 1));
			if(model.getObjects() == null)
				return;
			model.setMaxInfo(maxInfo);
			//存入缓存
			WorldWind.getMemoryCache("3ds model").add(getModelCacheKey(), model);
		}
	}

	@Override
	public String getModelCacheKey() {
		// The file path itself is the cache key, so two entries with the same path share one
		// cached model.
		return path;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
}
