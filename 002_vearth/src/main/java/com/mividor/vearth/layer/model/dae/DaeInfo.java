/*
 * A COLLADA model whose parsed controller lives in World Wind's "dae model" memory cache under a
 * key of the form dataset_modelName. render draws the cached controller. On a cache miss it queues
 * a MaxRequestTask, unless the task service is full or the layer's service marks the cache path as
 * absent. loadModel parses a model folder into a controller and caches it, so later render calls
 * find it. Every one of these paths dereferences maxLayer.
 */
package com.mividor.vearth.layer.model.dae;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.dae.parse.DaeLoader;
import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import com.mividor.vearth.layer.model.max.MaxLayer;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.parse.xml.MaxLocationSaxHandler;
import com.mividor.vearth.layer.model.max.task.MaxRequestTask;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;

public class DaeInfo extends AbstractModelInfo {

	//事先设定maxLayer
	public DaeInfo(double lat, double lon, String modelName, String suffix,
			String type) {
		// This constructor leaves maxLayer null, so setMaxLayer must be called before render,
		// loadModel or getModelCacheKey.
		position = Position.fromDegrees(lat, lon);
		this.modelName = modelName;
		this.maxLayer = null;
		// The suffix argument is stored as the model version, not as a file extension.
		this.version = suffix;
		this.modelType = type;
	}

	public DaeInfo(double lat, double lon, String modelName, String suffix,
			String type, MaxLayer layer) {
		position = Position.fromDegrees(lat, lon);
		this.modelName = modelName;
		this.maxLayer = layer;
		this.version = suffix;
		this.modelType = type;
	}

	@Override
	public void render(DrawContext dc) {
		// On a miss nothing is drawn this frame; the model only appears on a later frame, once a
		// controller is in the cache.
		ColladaController colladaController = getModelFromMemory();
		// 从内存中获取到dae
		if (colladaController != null) {
			colladaController.render(dc);
		}
		// 从硬盘获取dae
		else {
			sendDaeRequest();
		}
	}

	public ColladaController getModelFromMemory() {
		return (ColladaController) WorldWind.getMemoryCache(
				"dae model").getObject(getModelCacheKey());
	}

	@Override
	public String getModelCacheKey() {
		// With dataset "city" and model name "house" the key is "city_house", so equal names in
		// different datasets stay apart.
		return this.maxLayer.getMaxService().getDataset() + "_"
				+ this.modelName;
	}

	private void sendDaeRequest() {
		// A request is queued only when the task service has room and the service does not mark
		// this model's cache path as absent.
		if (!WorldWind.getTaskService().isFull()
				&& !maxLayer.getMaxService().isResourceAbsent(
						maxLayer.getMaxService().getMaxChachePath(this))) {
			MaxRequestTask request = new MaxRequestTask(this);
			WorldWind.getTaskService().addTask(request);
		}
	}

	@Override
	public boolean loadModel(String pathFileName)
	{
		// Parsing and caching run under the layer's fileLock, so they never overlap with other
		// code holding that lock.
		synchronized (this.maxLayer.fileLock)
		{
			// A failed parse returns false and leaves the cache unchanged.
			ColladaController config = this.readModel(pathFileName);
			if (config == null)
			{
				return false;
			}
			else
			{
				WorldWind.getMemoryCache("dae model")
				.add(getModelCacheKey(), config);
				return true;
			}
		}
	}

	/**
	 * 根据path获取根节点
	 *
	 * @param folderPath
	 * @return
	 */
	private ColladaController readModel(String folderPath) {
		// 从文件夹中获取dae,并解析成ColladaRoot
		DaeLoader loader = new DaeLoader();
		// The loader returns null for a missing path, a non-directory, a folder without a .dae
		// file, or a parse error.
		ColladaRoot root = loader.getModeFromPath(folderPath);
		if (root == null) {
			return null;
		}

		//获取到的root不包含坐标信息
		root.setAltitudeMode(2);
		// The location read from the folder keeps its other values, but latitude and longitude are
		// forced to this model's position; for example, a file latitude of 30.1 with a position of
		// 30.2 becomes 30.2.
		ModelLocation ml = new MaxLocationSaxHandler().getModelLocation(folderPath);
		if ((ml.getLat() != this.getPosition().getLatitude().degrees)
				|| (ml.getLon() != this.getPosition().getLongitude().degrees)) {
			ml.setLat(this.getPosition().getLatitude().degrees);
			ml.setLon(this.getPosition().getLongitude().degrees);
		}
		root.setLocation(ml);
		ColladaController controller = new ColladaController(root);
		return controller;
	}

	@Override
	public String getFileFullName() {
		// For example, model name "house" gives "house.zip".
		return this.modelName + "." + AbstractModelInfo.getFormatSuffix();
	}

	@Override
	public  boolean isVisible(DrawContext dc)
	{
		// Only the anchor point is tested, so a model whose point lies just outside the visible
		// sector counts as not visible.
		return dc.getVisibleSector().contains(position);
	}
}
