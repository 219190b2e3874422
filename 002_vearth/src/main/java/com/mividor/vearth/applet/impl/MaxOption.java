/*
 * Bridges JavaScript calls from the applet page to 3D model handling: each public method resolves
 * a MaxLayer by name through getMaxLayer, acts on the model entries that layer holds, and reports
 * back by calling the named JavaScript callback with a JSON string or a status word. Adding a
 * model picks its type from the file name's ending, builds a LocalMaxInfo for 3ds or a
 * LocalDaeInfo for dae, links it to its layer and redraws. Position edits, renaming, visibility
 * and removal look models up by name in that layer. Transferring to a server hands the model and
 * its location to a ZipModelFileTask running on a new thread.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.dae.DaeInfo;
import com.mividor.vearth.layer.model.dae.LocalDaeInfo;
import com.mividor.vearth.layer.model.max.LocalMaxInfo;
import com.mividor.vearth.layer.model.max.MaxInfo;
import com.mividor.vearth.layer.model.max.MaxLayer;
import com.mividor.vearth.layer.model.max.MaxService;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.publish.task.ZipModelFileTask;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.util.Logging;

import java.awt.Rectangle;
import java.io.File;
import java.util.Collection;

public class MaxOption {
	/**
	 * Applet that supplies the window, the layer list and the JavaScript bridge that every method
	 * here goes through.
	 */
	private EarthApplet earthApplet = null;

	public MaxOption(EarthApplet earthApplet) {
		super();
		this.earthApplet = earthApplet;
	}

	/**
	 * Adds a model at the given coordinates. The callback receives a message when the path is
	 * empty, "exist" when the name is already in the layer, or the model's JSON on success. It
	 * receives nothing when the file ending is neither 3ds nor dae.
	 */
	public void addMax(String name, String path, String layerName,
			double latitude, double longitude, String callback) {
		if (path == null || path.equals("")) {
			earthApplet.callJavascript(callback, "模型路径不能为空");
			return;
		}

		// isCreate is true, so a missing layer of that name is created and inserted before the
		// compass; an empty layerName falls back to "MaxLayer".
		MaxLayer maxLayer = this.getMaxLayer(layerName, true, "");

		// 判断名字是否有重复，有重复的不添加
		boolean isExist = maxLayer.isMaxExist(name);
		if (isExist)// 如果该名字已经存了，则不再添加
		{
			earthApplet.callJavascript(callback, "exist");
			return;
		}

		double lat = latitude;
		double lon = longitude;
		// New models start 3 units up with no heading and a scale of 1 on each axis, and these
		// same values are reported back in the JSON.
		double ele = 3;

		double heading = 0;
		double x = 1;
		double y = 1;
		double z = 1;

		AbstractModelInfo maxInfo = null;
		String modelType = getModelTypeByPath(path);
		if (modelType == null) {// 未导入模型文件
			return;
		}

		if (modelType.equalsIgnoreCase("3ds")) {
			maxInfo = new LocalMaxInfo(path, lat, lon, ele, "0", name, "3ds");
		}

		if (modelType.equalsIgnoreCase("dae")) {
			maxInfo = new LocalDaeInfo(path, lat, lon, ele, "0", name, "dae");
		}

		// Links the info back to its layer and then registers it there; the redraw that follows
		// makes the new model appear.
		maxInfo.setMaxLayer(maxLayer);
		maxLayer.addMaxInfo(maxInfo);

		earthApplet.getEwd().redraw();
		String res = toJson(name, lat, lon, ele, heading, x, y, z);
		earthApplet.callJavascript(callback, res);
	}

	/**
	 * Works like the coordinate overload, but places the model at the ground point under the
	 * viewport centre.
	 */
	public void addMax(String name, String path, String layerName,
			String callback) {
		View view = earthApplet.getEwd().getView();
		Position pos = view.computePositionFromScreenPoint(
				view.getViewport().getCenterX(), view.getViewport()
						.getCenterY());
		// The centre ray can miss the globe, so the search walks down one pixel row at a time
		// toward the bottom edge until a row hits. For a viewport at the origin that is 600 pixels
		// high, rows 301 to 598 are tried.
		if (pos == null) {
			Rectangle rect = view.getViewport();
			double y = view.getViewport().getCenterY() + 1;
			while (pos == null && y < rect.height - 1) {
				pos = view.computePositionFromScreenPoint(view.getViewport()
						.getCenterX(), y++);

			}
		}
		// If no row hits the globe, the callback gets "fail" and nothing is added.
		if (pos == null) {
			earthApplet.callJavascript(callback, "fail");
			return;
		}
		MaxLayer maxLayer = this.getMaxLayer(layerName, true, "");
		//判断名字是否有重复，有重复的不添加
		boolean isExist = maxLayer.isMaxExist(name);
		if(isExist)//如果该名字已经存了，则不再添加
		{
			earthApplet.callJavascript(callback, "exist");
			return;
		}
		double lat = pos.getLatitude().degrees;
		double lon = pos.getLongitude().degrees;
		double ele = 3;

		double heading = 0;
		double x = 1;
		double y = 1;
		double z = 1;

		AbstractModelInfo maxInfo = null;

		String modelType = getModelTypeByPath(path);
		if (modelType == null) {// 未导入模型文件
			return;
		}

		if (modelType.equalsIgnoreCase("3ds")) {
			maxInfo = new LocalMaxInfo(path, lat, lon, ele, "0", name, "3ds");
		}

		if (modelType.equalsIgnoreCase("dae")) {
			maxInfo = new LocalDaeInfo(path, lat, lon, ele, "0", name, "dae");
		}

		maxInfo.setMaxLayer(maxLayer);
		maxLayer.addMaxInfo(maxInfo);

		earthApplet.getEwd().redraw();
		String res = toJson(name, lat, lon, ele, heading, x, y, z);
		earthApplet.callJavascript(callback, res);

	}

	/**
	 * Returns false when the layer does not exist, since it is never created here, or when the
	 * layer rejects the name; a redraw happens only on success.
	 */
	public boolean setMaxPostion(String name, double lat, double lon,
			double ele, double heading, double x, double y, double z,
			String layerName) {
		MaxLayer maxLayer = this.getMaxLayer(layerName, false, "");
		if (maxLayer == null) {
			return false;
		}
		boolean res = maxLayer
				.setMaxPosInfo(name, lat, lon, ele, heading, x, y, z);
		if (!res) {
			return false;
		}

		earthApplet.getEwd().redraw();
		return true;
	}

	/**
	 * Passes the layer's position string for the name straight to the callback, or an empty string
	 * when the layer is missing.
	 */
	public void getMaxPosInfo(String name, String layerName, String callback) {
		MaxLayer maxLayer = this.getMaxLayer(layerName, false, "");
		if (maxLayer != null) {
			String res = maxLayer.getMaxPosInfo(name);
			earthApplet.callJavascript(callback, res);
		} else {
			earthApplet.callJavascript(callback, "");
		}
	}

	/**
	 * Looks a layer up by name in the applet's layer list. When none exists and isCreate is true,
	 * it builds a MaxLayer backed by a MaxService with the given service URL, shown at every
	 * distance and over the whole sphere, and inserts it before the compass. A layer of that name
	 * that is not a MaxLayer yields null, and so does a missing one when isCreate is false.
	 */
	public MaxLayer getMaxLayer(String layerName, boolean isCreate,
			String serviceUrl) {
		if (layerName == null || "".equals(layerName.trim())) {
			layerName = "MaxLayer";
		}

		Layer layer = earthApplet.getLayerOption().getLayerByName(layerName);
		if (layer == null && isCreate) {
			MaxService maxService = new MaxService();
			maxService.setService(serviceUrl);
			maxService.setDataset(layerName);

			// Double.MIN_VALUE is the smallest positive double, so together with MAX_VALUE the
			// display range covers every practical eye distance.
			maxService.setMinDisplayDistance(Double.MIN_VALUE);
			maxService.setMaxDisplayDistance(Double.MAX_VALUE);
			maxService.setSector(Sector.FULL_SPHERE);

			layer = new MaxLayer(maxService);
			layer.setName(layerName);
			// The literal key is the string behind AVKey.DISPLAY_NAME, so the layer shows under
			// its own name.
			layer.setValue("gov.nasa.worldwind.avkey.DisplayName", layerName);
			this.earthApplet.getLayerOption().insertBeforeCompass(layer);
			return (MaxLayer) layer;

		} else if (layer instanceof MaxLayer) {
			return (MaxLayer) layer;
		} else {
			return null;
		}
	}

	/**
	 * Builds the object text by hand, with doubles in Java's default form. For example, name "a",
	 * lat 30 and lon 120 give
	 * {"name":"a","lon":120.0,"lat":30.0,"ele":3.0,"heading":0.0,"x":1.0,"y":1.0,"z":1.0}. Note
	 * that lon is written before lat.
	 */
	private String toJson(String name, double lat, double lon, double ele,
			double heading, double x, double y, double z) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"name\":\"").append(name).append("\",");
		sb.append("\"lon\":").append(lon).append(",");
		sb.append("\"lat\":").append(lat).append(",");
		sb.append("\"ele\":").append(ele).append(",");
		sb.append("\"heading\":").append(heading).append(",");
		sb.append("\"x\":").append(x).append(",");
		sb.append("\"y\":").append(y).append(",");
		sb.append("\"z\":").append(z);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 转发max模型给服务器
	 * 
	 * @param modelName
	 * @param layerName
	 * @param callback
	 */
	public void transferModelToServer(String modelName, String layerName,
			String callback) {
		// Any exception in the lookup, cast or location steps is logged and reported to the
		// callback as "failure".
		try {
			MaxLayer maxLayer = this.getMaxLayer(layerName, false, "");
			Collection<AbstractModelInfo> models = maxLayer.getMaxList();
			AbstractModelInfo mo = null;
			// The first model whose name matches exactly is chosen.
			for (AbstractModelInfo m : models) {
				if (m.getModelName().equals(modelName)) {
					mo = m;
					break;
				}
			}

			ModelLocation ml = null;
			// The location comes from the model's loaded in-memory form, and its shape differs by
			// type: a 3ds model exposes it directly, while a dae model exposes it through its
			// Collada root.
			if (mo.getModelType().equalsIgnoreCase("3ds")) {
				ml = ((MaxInfo) mo).getModelFromMemory().getLocation();
			}

			if (mo.getModelType().equalsIgnoreCase("dae")) {
				ml = ((DaeInfo) mo).getModelFromMemory().getColladaRoot()
						.getLocation();
			}

			// The callback is handed on to the task, so this method sends nothing itself when no
			// exception occurs.
			zip3dsModel(layerName, this.earthApplet, mo, ml, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Logging.logger().severe(e.getMessage());
			earthApplet.callJavascript(callback, "failure");
		}
	}

	/**
	 * 压缩模型文件
	 * 
	 * @param layerName
	 * @param applet
	 * @param mi
	 * @param ml
	 * @param callback
	 */
	private void zip3dsModel(String layerName, EarthApplet applet,
			AbstractModelInfo mi, ModelLocation ml, String callback) {
		// Resolves the layer again by name without creating it, then runs the task on a fresh
		// thread so the caller is not blocked while it works.
		MaxLayer maxLayer = this.getMaxLayer(layerName, false, "");
		ZipModelFileTask task = new ZipModelFileTask(maxLayer, applet, mi, ml,
				callback);
		new Thread(task).start();
	}

	public void setModelName(String oldName, String newName, String layerName,
			String callback) {
		MaxLayer maxLayer = this.getMaxLayer(layerName, false, "");
		if (maxLayer == null) {
			earthApplet.callJavascript(callback, "failure");
			return;
		}
		// Note the argument order: the new name comes first and the old name second. On success
		// the callback receives the old name, which tells the page which entry was renamed.
		boolean success = maxLayer.setMaxName(newName, oldName);
		if (success) {
			earthApplet.callJavascript(callback, oldName);
		} else {
			earthApplet.callJavascript(callback, "failure");

		}
	}

	/**
	 * Removes the first model with the given name from the layer's list and evicts its loaded form
	 * from the WorldWind memory cache for its type, using the model's cache key.
	 */
	public void removeModelFromLayer(String modelName, String layerName,
			String callback) {
		try {
			if (modelName.equals("") || modelName == null
					|| layerName.equals("") || layerName == null) {
				earthApplet.callJavascript(callback, "failure");
				return;
			}
			MaxLayer maxLayer = this.getMaxLayer(layerName, false, "");
			Collection<AbstractModelInfo> modelList = maxLayer.getMaxList();
			for (AbstractModelInfo maxInfo : modelList) {
				if (maxInfo.getModelName().equals(modelName)) {
					modelList.remove(maxInfo);

					if (maxInfo.getModelType().equalsIgnoreCase("3ds")) {
						WorldWind.getMemoryCache("3ds model").remove(
								maxInfo.getModelCacheKey());
					}

					if (maxInfo.getModelType().equalsIgnoreCase("dae")) {
						WorldWind.getMemoryCache("dae model").remove(
								maxInfo.getModelCacheKey());
					}

					earthApplet.getCommonOption().getEW().redrawNow();
					break;
				}
			}
			// The callback gets "success" even when no model matched the name.
			earthApplet.callJavascript(callback, "success");
		} catch (Exception e) {
			earthApplet.callJavascript(callback, "failure");
		}
	}

	/**
	 * Sets the first matching model's visibility and redraws at once; as with removal, a name that
	 * matches nothing still reports "success".
	 */
	public void setModelVisible(String modelName, String layerName,
			boolean visible, String callback) {
		try {
			if (modelName.equals("") || modelName == null
					|| layerName.equals("") || layerName == null) {
				earthApplet.callJavascript(callback, "failure");
				return;
			}
			MaxLayer maxLayer = this.getMaxLayer(layerName, false, "");
			Collection<AbstractModelInfo> modelList = maxLayer.getMaxList();
			for (AbstractModelInfo maxInfo : modelList) {
				if (maxInfo.getModelName().equals(modelName)) {
					maxInfo.setModelVisible(visible);
					earthApplet.getCommonOption().getEW().redrawNow();
					break;
				}
			}
			earthApplet.callJavascript(callback, "success");
		} catch (Exception e) {
			Logging.logger().severe("setModelVisible failure");
			earthApplet.callJavascript(callback, "failure");
		}
	}

	/**
	 * 根据截取到的模型路径获取模型类型 3ds/dae
	 * 
	 * @param path
	 * @return
	 */
	private String getModelTypeByPath(String path) {
		// Only the last path segment is examined, by its ending and without regard to case, so
		// "C:/m/House.DAE" gives "dae". Any other ending yields null, and both addMax overloads
		// then return without calling back.
		if (path == null || path.equals("")) {
			return null;
		} else {
			try {
				File modelFile = new File(path);
				String name = modelFile.getName();
				if (name.toLowerCase().endsWith("3ds")) {
					return "3ds";
				} else if (name.toLowerCase().endsWith("dae")) {
					return "dae";
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}
	}
}
