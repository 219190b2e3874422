/*
 * Holds the position and names of a 3ds model served through a MaxLayer's service, and draws it
 * from the shared "3ds model" memory cache. render draws the cached model or, on a miss, queues a
 * MaxRequestTask. loadModel reads a model file and its location data under the layer's fileLock,
 * then caches the result under getModelCacheKey. The constructor's name argument is stored in
 * version.
 */
package com.mividor.vearth.layer.model.max;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.max.parse.MaxLoader;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.parse.xml.MaxLocationSaxHandler;
import com.mividor.vearth.layer.model.max.task.MaxRequestTask;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;

/**
 * 模型3ds信息类
 * <p>
 * 包含了模型名称，地理位置，模型渲染等基本信息
 *  
 */
public class MaxInfo extends AbstractModelInfo{

	/**
	 * 构造方法
	 * @param lat 纬度
	 * @param lon 经度
	 * @param modelName 模型名称 
	 */
	public MaxInfo(double lat, double lon, String modelName, String name, String modelType)
	{
		this.position = Position.fromDegrees(lat, lon);
		this.modelName = modelName;
		// maxLayer stays null here; getModelCacheKey and sendMaxRequest dereference it, so it must
		// be assigned before render or loadModel runs.
		this.maxLayer = null;
		this.version = name;
		this.modelType = modelType;
	}
	
	public MaxInfo(double lat, double lon, String modelName, String name, String modelType, MaxLayer maxLayer)
	{
		this.position = Position.fromDegrees(lat, lon);
		this.modelName = modelName;
		this.maxLayer = maxLayer;
		this.version = name;
		this.modelType = modelType;
	}
	
	/**
	 * 渲染函数，由渲染人调度，渲染函数中实际完成对模型的渲染
	 * @param dc DrawContext
	 */
	@Override
	public void render(DrawContext dc){
		Model3D model = getModelFromMemory();
		if (model != null)
		{
			model.render(dc);
		}
		else
			// 发送请求
			sendMaxRequest();
	}
	
	public Model3D getModelFromMemory() {
		MemoryCache cache = WorldWind.getMemoryCache("3ds model");
        Model3D model = (Model3D) cache.getObject(getModelCacheKey());
        return model;
    }

	@Override
	public String getModelCacheKey() {
		// For dataset "city" and model name "tower" the key is "city_tower". Renaming the model
		// therefore changes the key, and the already cached model is no longer found.
		return maxLayer.getMaxService().getDataset() + "_" + getModelName();
	}
	/**
	 * 发送3ds模型请求
	 */
	private void sendMaxRequest()
	{
		// The absence check uses the service's cache path for this model, not the memory-cache
		// key.
		if (!WorldWind.getTaskService().isFull() && !maxLayer.getMaxService().isResourceAbsent(maxLayer.getMaxService().getMaxChachePath(this)))
		{
			MaxRequestTask page = new MaxRequestTask(this);
			WorldWind.getTaskService().addTask(page);
		}
	}

	@Override
	public boolean loadModel(String path) {
		// The same lock guards MaxLayer.loadMaxList, so model reads and list reads never run at
		// the same time.
		synchronized (maxLayer.fileLock)
		{
			Model3D model = readModel(path);
			if(model == null || model.getObjects() == null){
				return false;
			}

			model.setMaxInfo(this);
			WorldWind.getMemoryCache("3ds model").add(this.getModelCacheKey(), model);
			return true;
		}
	}
	
	private Model3D readModel(String path)
	{
		Model3D model = new Model3D();
		// Only the geometry path has "%20" turned into spaces, for example "my%20tower" becomes
		// "my tower". The location parser below receives the path unchanged.
		model.setObjects(new MaxLoader().getModeFromPath(path.replaceAll("%20", " ")));

		MaxLocationSaxHandler parse = new MaxLocationSaxHandler();
		ModelLocation modelLocation = parse.getModelLocation(path);
		// Any latitude or longitude from the file is replaced by this instance's position.
		// Elevation, heading and scale keep the file's values.
		if (modelLocation.getLat() != this.getPosition().getLatitude().degrees
				|| modelLocation.getLon() != this.getPosition().getLongitude().degrees){
			modelLocation.setLat(this.getPosition().getLatitude().degrees);
			modelLocation.setLon(this.getPosition().getLongitude().degrees);
		}
		model.setLocation(modelLocation);
		return model;
	}

	@Override
	public String toString() {
		return "MaxInfo [name=" + this.getModelName() + ", position=" + this.position + "]";
	}

	@Override
	public boolean isVisible(DrawContext dc) {
		// Visibility depends only on whether the anchor point lies in the visible sector.
		if (dc.getVisibleSector().contains(this.position)){
			return true;
		}
		return false;
	}

	@Override
	public String getFileFullName() {
		return this.getModelName() + "." + "zip";
	}

	@Override
	public MaxLayer getMaxLayer() {
		return maxLayer;
	}
}
