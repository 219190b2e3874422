/*
 * Holds one COLLADA model placed at a latitude/longitude and loads it lazily. render draws the
 * ColladaController found in the shared "dae model" memory cache. On a cache miss it queues a
 * ModelRequestTask through the WorldWind task service. Once loadModel succeeds, the parsed
 * controller sits in both the field and the cache, so later render calls find it. The cache key is
 * built from the layer service's dataset, so modelLayer must be set before render or loadModel
 * runs.
 */
package com.mividor.vearth.layer.model.dae;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.dae.parse.DaeLoader;
import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import com.mividor.vearth.layer.model.util.publish.task.ModelRequestTask;
import com.mividor.vearth.layer.model.util.xml.ModelLocationSaxHandler;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;

public class DaeInfo extends AbstractModelInfo {
	/**
	 * Set only when a load succeeds and null until then; DaeLayer's picking registers this object
	 * as the pick target for this model.
	 */
	protected ColladaController controller = null;

	/**
	 * Leaves modelLayer null, so a layer has to be attached before any call that builds the cache
	 * key or sends a request.
	 */
	public DaeInfo(double lat, double lon, String modelName, String version, String modelType) {
		super();
			this.position = Position.fromDegrees(lat, lon);
			this.modelName = modelName;
			this.modelLayer = null;
			this.version=version;
			this.modelType = modelType;
	}
	public DaeInfo(double lat, double lon, String modelName, String version, String modelType,AbstractModelLayer modelLayer) {
		super();
			this.position = Position.fromDegrees(lat, lon);
			this.modelName = modelName;
			this.modelLayer = modelLayer;
			this.version=version;
			this.modelType = modelType;
	}

	@Override
	public void render(DrawContext dc) {
		// The cache is checked on every frame. A miss only queues a request, so the model shows up
		// on a later frame once the load has filled the cache.
		ColladaController ctrl = getModelFromMemory();
		if (ctrl != null) {
			ctrl.render(dc);
		} else {
			// 没能从内存里获取模型数据
			// 则发送模型下载请求
			sendDaeRequest();
		}
	}

	public ColladaController getModelFromMemory() {
		MemoryCache memoryCache = WorldWind
				.getMemoryCache("dae model");
		// The cast holds because this cache is filled only with ColladaController values, here and
		// in LocalDaeInfo.
		return (ColladaController) memoryCache.getObject(getModelCacheKey());
	}

	/**
	 * 返回内存缓存键值
	 * 
	 * @return 模型在内存中的键值
	 */
	@Override
	public String getModelCacheKey() {
		// For example, dataset "city" and model "tower" give the key "city_tower".
		return this.modelLayer.getModelService().getDataset() + "_"
				+ modelName;
	}

	/**
	 * 发送模型下载请求
	 * 
	 */
	private void sendDaeRequest() {
		// When the task queue is full nothing is queued and nothing is recorded, so the next
		// render tries again.
		if (!WorldWind.getTaskService().isFull()) {
			// A request is queued only if the model's cache path is not marked absent, so
			// per-frame retries stop for a resource already known to be missing.
			if (!modelLayer
					.getModelService()
					.isResourceAbsent(
							modelLayer.getModelService().getModelChachePath(
									this))) {
				System.out.println("资源缺失，另起线程下载");
				ModelRequestTask task = new ModelRequestTask(this);
				WorldWind.getTaskService().addTask(task);
			}
		}
	}

	@Override
	public boolean loadModel(String path) {
		// Holds the layer's fileLock, the same lock loadModelList takes, so parsing a model file
		// and parsing the model list never overlap.
		synchronized (this.modelLayer.fileLock) {
			ColladaController ctrl = this.readModel(path);
			if (ctrl == null) {
				return false;
			} else {
				this.controller = ctrl;
				MemoryCache memoryCache = WorldWind
						.getMemoryCache("dae model");
				memoryCache.add(getModelCacheKey(), ctrl);
				return true;
			}
		}
	}

	private ColladaController readModel(String path) {
		// 开始解析模型数据
		DaeLoader daeLoader = new DaeLoader();
		ColladaRoot colladaRoot = daeLoader.getModeFromPath(path);
		if (colladaRoot == null)
			return null;

		// 设置默认位置
		colladaRoot.setAltitudeMode(2);
		
		ModelLocationSaxHandler modelLocationSaxHandler = new ModelLocationSaxHandler();
		ModelLocation location = modelLocationSaxHandler
				.getModelLocation(path);
		// Either coordinate differing from this info's position replaces both, so the list
		// position always wins. Every other field read from the file is kept.
		if (location.getLat() != this.getPosition().getLatitude().degrees||
				location.getLon() != this.getPosition().getLongitude().degrees) {
			location.setLat(this.getPosition().getLatitude().degrees);
			location.setLon(this.getPosition().getLongitude().degrees);
		}
		colladaRoot.setLocation(location);

		colladaRoot.setModelName(modelName);
		
		ColladaController ctrl = new ColladaController(colladaRoot);

		return ctrl;
	}

	@Override
	public String getFileFullName() {
		// For example, model name "tower" gives "tower.zip".
		return modelName + "." + "zip";
	}

	@Override
	public boolean isVisible(DrawContext dc) {
		// Only the anchor position is tested against the visible sector, so a model whose anchor
		// lies off-screen is skipped even if part of its geometry would be visible.
		return dc.getVisibleSector().contains(position);
	}
	public ColladaController getController() {
		return this.controller;
	}
}
