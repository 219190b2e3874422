/*
 * Describes one 3DS model placed at a latitude and longitude, and ties it to the shared "3ds
 * model" memory cache. render draws the cached Model3D, or on a miss queues a ModelRequestTask.
 * loadModel is the completion path: it parses the file, places the model and stores it under
 * getModelCacheKey. getModelCacheKey, sendMaxRequest and loadModel all dereference modelLayer, so
 * an instance built with the first constructor needs a layer assigned before they run.
 */
package com.mividor.vearth.layer.model.max;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.parse.MaxLoader;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import com.mividor.vearth.layer.model.util.publish.task.ModelRequestTask;
import com.mividor.vearth.layer.model.util.xml.ModelLocationSaxHandler;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;

/**
 * @描述：模型数据的类,定义了模型的显示相关属性和功能
 */
public class MaxInfo extends AbstractModelInfo {
	
	/**
	 * 
	 * @param lat 模型的纬度
	 * @param lon 模型的经度
	 * @param name 模型的名字
	 * @param modelVersion 模型的版本号
	 * @param modelType 模型的所属类型
	 */
	public MaxInfo(double lat, double lon, String name, String modelVersion, String modelType){
		position = Position.fromDegrees(lat, lon);
		modelName = name;
		modelLayer = null;
		version = modelVersion;
		this.modelType = modelType;
	}
	
	public MaxInfo(double lat, double lon, String name, String modelVersion, String modelType, AbstractModelLayer modelLayer){
		position = Position.fromDegrees(lat, lon);
		modelName = name;
		this.modelLayer = modelLayer;
		version = modelVersion;
		this.modelType = modelType;
	}

	
	@Override
	public void render(DrawContext dc) {
		Model3D model = getModelFromMemory();
		if(model != null){
			model.render(dc);
		}else{
			sendMaxRequest();
		}
	}

	public Model3D getModelFromMemory() {
		// Returns null when the key is not cached; render treats that as "not loaded yet".
		return (Model3D) WorldWind.getMemoryCache("3ds model").getObject(getModelCacheKey());
	}

	@Override
	public String getModelCacheKey() {
		// For example, dataset "city" and model name "tower" give the key "city_tower".
		return modelLayer.getModelService().getDataset() + "_" + this.getModelName();
	}
	
	private void sendMaxRequest() {
		// Skipped when the task service is full or the service marks the model's cache path
		// absent. Because render calls this on every miss, the request is retried on later frames.
		if(WorldWind.getTaskService().isFull() ||
				modelLayer.getModelService().isResourceAbsent(modelLayer.getModelService().getModelChachePath(this)))
			return;
		ModelRequestTask modelTask = new ModelRequestTask(this);
		WorldWind.getTaskService().addTask(modelTask);
	}

	@Override
	public boolean loadModel(String filePath) {
		// Takes the same layer lock that MaxLayer.loadModelList holds, so model reads and list
		// reads on one layer do not run at once.
		synchronized (modelLayer.fileLock) {
			Model3D model = readModel(filePath);
			if(model == null || model.getObjects() == null)
				return false;
			model.setMaxInfo(this);
			//存入缓存
			WorldWind.getMemoryCache("3ds model").add(getModelCacheKey(), model);
			return true;
		}
	}
	
	private Model3D readModel(String filePath){
		Model3D model = new Model3D();
		// Turns URL-encoded spaces back into real spaces before the loader opens the path.
		model.setObjects(new MaxLoader().getModeFromPath(filePath.replaceAll("%20"," ")));
		// The location read from the same file supplies the placement values; only latitude and
		// longitude are replaced below.
		ModelLocation location = new ModelLocationSaxHandler().getModelLocation(filePath);
		// The doubles are compared exactly, so any difference at all triggers the override, and
		// the final latitude and longitude always equal this entry's position.
		if(location.getLat() != this.getPosition().getLatitude().degrees ||
				location.getLon() != this.getPosition().getLongitude().degrees){
			// keep the model at the position given by the model list
			location.setLat(this.getPosition().getLatitude().degrees);
			location.setLon(this.getPosition().getLongitude().degrees);
		}
		model.setLocation(location);
		return model;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("MaxInfo [");
		sb.append("name=");
		sb.append(getModelName());
		sb.append(", ");
		sb.append("position=");
		sb.append(this.position);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public boolean isVisible(DrawContext dc) {
		// Only the anchor position is tested, so a model whose anchor lies outside the visible
		// sector is skipped even if part of it would show.
		return dc.getVisibleSector().contains(this.position);
	}

	@Override
	public String getFileFullName() {
		// For example, the name "tower" yields "tower.zip".
		StringBuffer sb =new StringBuffer();
		sb.append(getModelName());
		sb.append(".");
		sb.append("zip");
		return sb.toString();
	}

}
