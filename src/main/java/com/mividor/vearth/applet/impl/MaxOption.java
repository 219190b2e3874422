/*
 * Bridges JavaScript calls from the earth applet to 3D model layers: adding .3ds or .dae models at
 * given coordinates or at the view centre, then moving, renaming, hiding, removing or packaging
 * them, plus drawing labelled lines in a separate information layer. Public methods resolve a
 * layer through getModelLayer, find a model by exact name in its model list (first match wins),
 * act on it, redraw the globe and report back by calling a named JavaScript callback with JSON or
 * a status word. Model layers are looked up on the map by name each time; only the information
 * layer is held in a field.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.ModelService;
import com.mividor.vearth.layer.model.dae.DaeInfo;
import com.mividor.vearth.layer.model.dae.DaeLayer;
import com.mividor.vearth.layer.model.dae.LocalDaeInfo;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import com.mividor.vearth.layer.model.max.LocalMaxInfo;
import com.mividor.vearth.layer.model.max.MaxInfo;
import com.mividor.vearth.layer.model.max.MaxLayer;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import com.mividor.vearth.layer.model.util.publish.task.ZipModelFileTask;
import com.mividor.vearth.render.MaxInfoRender;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * 模型服务
 * 
 */
public class MaxOption {
	/**
	 * Source of the globe window, the layer registry, colour parsing and the JavaScript bridge
	 * used by every public method.
	 */
	private EarthApplet earthApplet = null;
	/**
	 * Created on first use by getMaxInformationLayer and reused afterwards, so addMaxInfo and
	 * removeMaxInfo work on the same layer.
	 */
	private RenderableLayer maxInformationLayer = null;	//max的提示信息图层

	/**
	 * 服务插件
	 * 
	 * @param earthApplet
	 */
	public MaxOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;

	}
	/**
	 * Lazily creates the information layer and inserts it before the compass exactly once; later
	 * calls see the cached field and return it without inserting again.
	 */
	private RenderableLayer getMaxInformationLayer(){
		if(maxInformationLayer == null){
			maxInformationLayer = new RenderableLayer();
			maxInformationLayer.setName("Max Information Layer");
			earthApplet.getLayerOption().insertBeforeCompass(maxInformationLayer);
		}
		return maxInformationLayer;
	}
	/**
	 * 添加模型
	 * 
	 * @param modelName
	 *            模型名称
	 * @param dataSource
	 *            模型路径
	 * @param layerName
	 *            图层名
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param callback
	 *            回调函数名
	 */
	public void addModel(String modelName, String dataSource, String layerName, double lat, double lon, String callback) {
		// An empty path is rejected before any layer is created, so a bad call leaves the map
		// unchanged.
		if(dataSource==null || dataSource.equals("")){
			earthApplet.callJavascript(callback,"模型路径不能为空");
			return;
		}
		/*
		 *  1.获取图层，如果图层不存在则创建并添加
		 */
		AbstractModelLayer modelLayer = getModelLayer(layerName, true, "");
		if (modelLayer == null) {
			earthApplet.callJavascript(callback, "fail");
			return;
		}

		/*
		 * 2.判断模型是否存在，如果存在则返回
		 */
		if (isModelExist(modelName, modelLayer)) {
			earthApplet.callJavascript(callback, "exist");
			return;
		}
		/**
		 * 3.默认信息
		 */
		double longitude = lon;
		double latitude = lat;
		// New models start 3 units up, facing heading 0 with unit scale on x, y and z; these same
		// values are echoed in the JSON reply.
		double ele = 3.0;
		double heading = 0.0;
		double x = 1.0;
		double y = 1.0;
		double z = 1.0;
		String version = "0";
		AbstractModelInfo modelInfo = null;
		/*
		 * 3.将新模型添加到图层
		 */
		String modelType = getModelTypeByPath(dataSource);
		if(modelType == null){
			earthApplet.callJavascript(callback, "fail");
			return;
		}
		if(modelType.equalsIgnoreCase("3ds")){
			modelInfo = new LocalMaxInfo(dataSource, latitude, longitude, ele, version,modelName,"3ds");
		}
		if(modelType.equalsIgnoreCase("dae")){
			modelInfo = new LocalDaeInfo(dataSource, latitude, longitude, ele, version,modelName,"dae");
		}
		
		// The info is linked to its layer before being added, so the layer can render it on the
		// next redraw.
		modelInfo.setModelLayer(modelLayer);
		modelLayer.addModelInfo(modelInfo);
		earthApplet.getEwd().redraw();
		// Replies with unquoted numbers, for example
		// {"name":"a","lon":116.3,"lat":39.9,"ele":3.0,"heading":0.0,"x":1.0,"y":1.0,"z":1.0}.
		earthApplet.callJavascript(callback, toJson(modelName, latitude, longitude, ele, heading, x, y, z));

	}

	/**
	 * 添加模型
	 * 
	 * @param modelName
	 *            模型名称
	 * @param dataSource
	 *            模型路径
	 * @param layerName
	 *            图层名
	 * @param callback
	 *            回调函数名
	 */
	public void addModel(String modelName, String dataSource, String layerName, String callback) {
		View view = earthApplet.getEwd().getView();

		// Places the model at the ground point under the viewport centre; this is null when the
		// centre looks past the globe, for example into the sky.
		Position position = view.computePositionFromScreenPoint(view.getViewport().getCenterX(), view.getViewport().getCenterY());

		if (position == null) {
			// 视口中心不在地球上时，向下逐行查找地球上的点
			Rectangle viewPort = view.getViewport();
			// Scans downward one pixel per step from just below the centre; with a viewport 600
			// high and centre 300 it tries rows 301 to 598 and stops at the first row that hits
			// the globe.
			double screenY = view.getViewport().getCenterY() + 1.0;
			int height = viewPort.height;
			while (position == null && screenY < height - 1) {
				position = view.computePositionFromScreenPoint(view.getViewport().getCenterX(), screenY);
				screenY += 1.0;
			}
		}
		// Still null means no row below the centre touched the globe, so there is nowhere to place
		// the model.
		if (position == null) {
			earthApplet.callJavascript(callback, "fail");
			return;
		}

		/*
		 * 1.获取图层，如果图层不存在则创建并添加
		 */
		AbstractModelLayer modelLayer = getModelLayer(layerName, true, "");
		if (modelLayer == null) {
			earthApplet.callJavascript(callback, "fail");
			return;
		}

		/*
		 * 2.判断模型是否存在，如果存在则返回
		 */
		if (isModelExist(modelName, modelLayer)) {
			earthApplet.callJavascript(callback, "exist");
			return;
		}
		/**
		 * 3.默认信息
		 */
		double longitude = position.getLongitude().degrees;
		double latitude = position.getLatitude().degrees;
		double ele = 3.0;
		double heading = 0.0;
		double x = 1.0;
		double y = 1.0;
		double z = 1.0;
		String version = "0";
		AbstractModelInfo modelInfo = null;
		/*
		 * 3.将新模型添加到图层
		 */
		String modelType = getModelTypeByPath(dataSource);
		if(modelType == null){
			earthApplet.callJavascript(callback, "fail");
			return;
		}
		if(modelType.equalsIgnoreCase("3ds")){
			modelInfo = new LocalMaxInfo(dataSource, latitude, longitude, ele, version,modelName,"3ds");
		}
		if(modelType.equalsIgnoreCase("dae")){
			modelInfo = new LocalDaeInfo(dataSource, latitude, longitude, ele, version,modelName,"dae");
		}
		
		modelInfo.setModelLayer(modelLayer);
		modelLayer.addModelInfo(modelInfo);
		earthApplet.getEwd().redraw();
		earthApplet.callJavascript(callback, toJson(modelName, latitude, longitude, ele, heading, x, y, z));

	}

	/**
	 * 设置模型位置信息
	 * 
	 * @param modelName
	 *            模型名称
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param ele
	 *            高度
	 * @param heading
	 *            航向角
	 * @param x
	 *            x轴值
	 * @param y
	 *            y轴值
	 * @param z
	 *            z轴值
	 * @param layerName
	 *            图层名
	 */
	public boolean setModelPostion(String modelName, double lat, double lon, double ele, double heading, double x, double y, double z, String layerName) {

		/*
		 * 1.获得图层
		 */
		AbstractModelLayer modelLayer = getModelLayer(layerName, false, "");

		/*
		 * 2.设置位置信息
		 */
		if (modelLayer != null && setModelPosInfo(modelName, lat, lon, ele, heading, x, y, z, modelLayer)) {
			// Redraws only when the layer exists and the named model is loaded in memory;
			// otherwise false is returned with nothing changed.
			earthApplet.getEwd().redraw();
			return true;
		}
		return false;
	}

	/**
	 * 获得模型位置信息
	 * 
	 * @param modelName
	 *            模型名称
	 * @param layerName
	 *            图层名称
	 * @param callback
	 *            回调函数名
	 */
	public void getModelPosInfo(String modelName, String layerName, String callback) {

		/*
		 * 1.获得图层
		 */
		AbstractModelLayer modelLayer = getModelLayer(layerName, false, "");

		// An unknown or non-model layer is answered with an empty string rather than an error
		// word, the same reply as for a missing model.
		if (modelLayer != null) {
			/*
			 * 2.获得模型位置信息
			 */
			earthApplet.callJavascript(callback, getModelPosInfo(modelName, modelLayer));
		} else {
			earthApplet.callJavascript(callback, "");
		}
	}

	/**
	 * 获得模型图层
	 * 
	 * @param layerName
	 *            图层名
	 * @param useServer
	 *            图层不存在时是否创建
	 * @param baseUrl
	 *            服务地址
	 * @return 图层
	 */
	public AbstractModelLayer getModelLayer(String layerName, boolean useServer, String baseUrl) {

		// A null or blank name falls back to the default layer "MaxLayer".
		if (layerName == null || "".equals(layerName.trim())) {
			layerName = "MaxLayer";
		}

		Layer layer = earthApplet.getLayerOption().getLayerByName(layerName);

		// Creation happens only when the name is unused and the caller allows it; with useServer
		// false a missing layer falls into the else branch, fails both instanceof tests and
		// returns null.
		if (layer == null && useServer == true) {
			/*
			 * a.图层不存在，则创建图层 b.将图层添加到地图上
			 */
			ModelService modelService = new ModelService();
			modelService.setService(baseUrl);
			modelService.setDataset(layerName);
			// Double.MIN_VALUE is the smallest positive double, so together with MAX_VALUE and the
			// full-sphere sector the layer is shown at any distance and anywhere.
			modelService.setMinDisplayDistance(Double.MIN_VALUE);
			modelService.setMaxDisplayDistance(Double.MAX_VALUE);
			modelService.setSector(Sector.FULL_SPHERE);
			AbstractModelLayer modelLayer = null;
			// The comparison ignores case, so "DAELAYER" also builds a DaeLayer; the new layer
			// always keeps the caller's spelling as its name.
			if(layerName.toLowerCase().equals("maxlayer")){
				modelLayer = new MaxLayer(modelService);
			}
			if(layerName.toLowerCase().equals("daelayer")){
				modelLayer = new DaeLayer(modelService);
			}
			if (modelLayer == null) {
				return null;
			}
			modelLayer.setName(layerName);
			// The display name key is set to the layer name so layer lists show the same text that
			// lookups use.
			modelLayer.setValue("gov.nasa.worldwind.avkey.DisplayName", layerName);
			earthApplet.getLayerOption().insertBeforeCompass(modelLayer);
			return modelLayer;
		} else {
			// An existing layer of any other type is not a model layer and gives null.
			if (layer instanceof MaxLayer)
				return (MaxLayer) layer;
			if(layer instanceof DaeLayer)
				return (DaeLayer) layer;
		}
		return null;
	}

	/**
	 * 判断模型是否存在
	 * 
	 * @param modelName
	 *            模型名称
	 * @param modelLayer
	 *            图层
	 * @return 如果存在，返回true，否则，返回false
	 */
	private boolean isModelExist(String modelName, AbstractModelLayer modelLayer) {
		AbstractModelInfo modelInfo = null;
		// Linear scan with exact, case-sensitive name comparison; an empty list gives false.
		for (Iterator iterator = modelLayer.modelList.iterator(); iterator.hasNext();) {
			modelInfo = (AbstractModelInfo) iterator.next();
			if (modelName.equals(modelInfo.getModelName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置模型信息
	 * 
	 * @param modelName
	 *            模型名称
	 * @param lon
	 *            经度
	 * @param lat
	 *            纬度
	 * @param ele
	 *            高度
	 * @param heading
	 *            航向角
	 * @param x
	 *            x值
	 * @param y
	 *            y值
	 * @param z
	 *            z值
	 * @param modelLayer
	 *            图层
	 */
	private boolean setModelPosInfo(String modelName, double lat, double lon, double ele, double heading, double x, double y, double z, AbstractModelLayer modelLayer) {
		// Null or empty names are refused before the scan, so they can never match a model.
		if (modelName == null || "".equals(modelName)) {
			return false;
		}

		/*
		 * a.查询模型是否存在
		 */
		AbstractModelInfo info = null;
		for (Iterator iterator = modelLayer.modelList.iterator(); iterator.hasNext();) {
			info = (AbstractModelInfo) iterator.next();
			if (modelName.equals(info.getModelName())) {
				/*
				 * b.如果模型存在，则更新位置信息
				 */
				Object model = null;
				// Position updates reach only a model already loaded into memory; a type with no
				// branch here still falls through to return true without changing anything.
				if(info.getModelType().equalsIgnoreCase("3ds")){
					model = ((MaxInfo)info).getModelFromMemory();
					if (model == null) {
						return false;
					}
					// The info keeps latitude and longitude only, while the elevation, heading and
					// scale go into the model's ModelLocation that the renderer reads.
					info.setPosition(Position.fromDegrees(lat, lon));
					ModelLocation location = ((Model3D) model).getLocation();
					location.setX(x);
					location.setY(y);
					location.setZ(z);
					location.setLon(lon);
					location.setLat(lat);
					location.setEle(ele);
					location.setHeading(heading);
					((Model3D) model).setLocation(location);
					
				}
				if(info.getModelType().equalsIgnoreCase("dae")){
					model = ((DaeInfo)info).getModelFromMemory();
					if (model == null) {
						return false;
					}
					// The Collada path stores the same fields on the root element of the
					// controller instead of on the model itself.
					info.setPosition(Position.fromDegrees(lat, lon));
					ModelLocation location = ((ColladaController) model).getColladaRoot().getLocation();
					location.setX(x);
					location.setY(y);
					location.setZ(z);
					location.setLon(lon);
					location.setLat(lat);
					location.setEle(ele);
					location.setHeading(heading);
					((ColladaController) model).getColladaRoot().setLocation(location);
				}
				// Stops at the first model with this name, so any later duplicates are left
				// untouched.
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得模型信息
	 * 
	 * @param modelName
	 *            模型名称
	 * @param modelLayer
	 *            图层
	 * @return 位置信息的字符串
	 */
	private String getModelPosInfo(String modelName, AbstractModelLayer modelLayer) {

		/*
		 * a.查询模型是否存在
		 */
		AbstractModelInfo info = null;
		for (Iterator iterator = modelLayer.modelList.iterator(); iterator.hasNext();) {
			info = (AbstractModelInfo) iterator.next();
			if (modelName.equals(info.getModelName())) {
				/*
				 * b.如果模型存在，则获取位置信息
				 */
				Object model = null;
				ModelLocation location = null;
				// A model that is not loaded leaves location null, which gives an empty reply
				// instead of stale values.
				if(info.getModelType().equalsIgnoreCase("3ds")){
					model = ((MaxInfo)info).getModelFromMemory();
					if (model != null) {
						location = ((Model3D) model).getLocation();
					}
				}
				if(info.getModelType().equalsIgnoreCase("dae")){
					model = ((DaeInfo)info).getModelFromMemory();
					if (model != null) {
						location = ((ColladaController) model).getColladaRoot().getLocation();
					}
				}
				if (location != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("{");
					sb.append("\"");
					sb.append("name");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					// Backslashes are escaped before quotes; for a name a"b the quote becomes \"
					// and is not escaped again, which would happen in the reverse order.
					sb.append(info.getModelName().replace("\\", "\\\\").replace("\"", "\\\""));
					sb.append("\"");

					sb.append(",");
					sb.append("\"");
					sb.append("heading");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					// Unlike toJson, every number here is wrapped in quotes, so callers receive
					// strings such as "heading":"90.0".
					sb.append(location.getHeading());
					sb.append("\"");

					sb.append(",");
					sb.append("\"");
					sb.append("lat");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					sb.append(location.getLat());
					sb.append("\"");

					sb.append(",");
					sb.append("\"");
					sb.append("lon");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					sb.append(location.getLon());
					sb.append("\"");

					sb.append(",");
					sb.append("\"");
					sb.append("ele");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					sb.append(location.getEle());
					sb.append("\"");

					sb.append(",");
					sb.append("\"");
					sb.append("x");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					sb.append(location.getX());
					sb.append("\"");

					sb.append(",");
					sb.append("\"");
					sb.append("y");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					sb.append(location.getY());
					sb.append("\"");

					sb.append(",");
					sb.append("\"");
					sb.append("z");
					sb.append("\"");
					sb.append(":");
					sb.append("\"");
					sb.append(location.getZ());
					sb.append("\"");
					sb.append("}");
					return sb.toString();
				} else {
					return "";
				}
			}
		}
		return "";
	}

	/**
	 * 设置模型名称
	 * 
	 * @param modelName
	 *            模型名称
	 * @param newModelName
	 *            要修改的模型名称
	 * @param modelLayer
	 *            图层
	 * @return 如果修改成功，返回true，否则，返回false
	 */
	private boolean setModelName(String modelName, String newModelName, AbstractModelLayer modelLayer){
		// Renames only the first model with the old name; a null or empty old name returns false
		// without scanning.
		if (modelName == null || "".equals(modelName)) {
			return false;
		} 

		/*
		 * a.查询模型是否存在
		 */
		AbstractModelInfo info = null;
		for (Iterator iterator = modelLayer.modelList.iterator(); iterator.hasNext();) {
			info = (AbstractModelInfo) iterator.next();
			if (modelName.equals(info.getModelName())) {
				/*
				 * b.如果模型存在，则设置新的模型名称
				 */
				info.setModelName(newModelName);
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the JSON reply for addModel by hand; only the name is escaped because the other
	 * fields are doubles printed by StringBuilder.
	 */
	private String toJson(String modelName, double lat, double lon, double ele, double heading, double x, double y, double z) {

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"");
		sb.append("name");
		sb.append("\"");
		sb.append(":");
		sb.append("\"");
		sb.append(modelName.replace("\\", "\\\\").replace("\"", "\\\""));
		sb.append("\"");

		sb.append(",");
		sb.append("\"");
		sb.append("lon");
		sb.append("\"");
		sb.append(":");
		sb.append(lon);

		sb.append(",");
		sb.append("\"");
		sb.append("lat");
		sb.append("\"");
		sb.append(":");
		sb.append(lat);

		sb.append(",");
		sb.append("\"");
		sb.append("ele");
		sb.append("\"");
		sb.append(":");
		sb.append(ele);

		sb.append(",");
		sb.append("\"");
		sb.append("heading");
		sb.append("\"");
		sb.append(":");
		sb.append(heading);

		sb.append(",");
		sb.append("\"");
		sb.append("x");
		sb.append("\"");
		sb.append(":");
		sb.append(x);

		sb.append(",");
		sb.append("\"");
		sb.append("y");
		sb.append("\"");
		sb.append(":");
		sb.append(y);

		sb.append(",");
		sb.append("\"");
		sb.append("z");
		sb.append("\"");
		sb.append(":");
		sb.append(z);

		sb.append("}");
		return sb.toString();
	}
	/**
	 * The url argument also serves as the JavaScript function name in the failure reply below.
	 */
	public void transferModelToServer(String modelName,String layerName,String url){
		try {
			 // Any failure on the way, such as a missing layer, no model with this name or a model
			 // not in memory, ends in the catch block, which logs it and replies "failure".
			 AbstractModelLayer modelLayer = getModelLayer(layerName,false,"");
			 AbstractModelInfo info = null;
			 Collection<AbstractModelInfo> modelInfos=null;
			 modelInfos=modelLayer.getModelList();
			for(AbstractModelInfo modelinfo : modelInfos){
	            if (modelinfo.getModelName().equals(modelName)){
	            	info=modelinfo;
	            	break;
	            }
	        }
			ModelLocation location = null;
			if(info.getModelType().equalsIgnoreCase("3ds")){
				Model3D model =  ((MaxInfo)info).getModelFromMemory();
				location = model.getLocation();
			}
			if(info.getModelType().equalsIgnoreCase("dae")){
				ColladaController model =((DaeInfo)info).getModelFromMemory();
				location = model.getColladaRoot().getLocation();
			}
			// Packaging runs on a background thread, so this method returns before the archive is
			// built.
			zip3dsModel(layerName,earthApplet,info,location, url);
		} catch (Exception e) {
			e.printStackTrace();
			Logging.logger().severe(e.getMessage());
			earthApplet.callJavascript(url, "failure");
		}
	}
	
	// 打包/发布模型
	private void zip3dsModel(String layerName ,EarthApplet ew ,AbstractModelInfo maxInfo,ModelLocation location , String url){
        // Looks the layer up again by name instead of taking it from the caller.
        AbstractModelLayer modelLayer = getModelLayer(layerName,false,"");
        ZipModelFileTask task = new ZipModelFileTask(modelLayer , ew , maxInfo , location , url);
        // A plain thread is started per call, with no pooling and no join.
        Thread task_thread = new Thread(task);
        task_thread.start();
       
    }
	
	/**
	 * The new name comes first here while the private overload takes the old name first; on
	 * success the callback receives the new name.
	 */
	public void setModelName(String newModelName,String modelName,String layerName,String callback){
		AbstractModelLayer modelLayer = getModelLayer(layerName, false, "");
		if(modelLayer != null && setModelName(modelName,  newModelName, modelLayer )){
			earthApplet.callJavascript(callback, newModelName);
		}
		else{
			earthApplet.callJavascript(callback, "failure");
		}
		
	}

	public void removeModelFromLayer(String modelName,String layerName,String callback){
		try {
    		// Empty names take the "failure" reply without touching any layer.
    		if(!modelName.equals("")&&modelName!=null&&!layerName.equals("")&&layerName!=null){
    			AbstractModelLayer modelLayer = getModelLayer(layerName, false, "");
			 // A missing layer makes modelLayer null, and the resulting exception is caught and
			 // reported as "failure".
			 Collection<AbstractModelInfo> modelInfos = modelLayer.getModelList();
			 for(AbstractModelInfo modelinfo : modelInfos){
                if (modelinfo.getModelName().equals(modelName)){
                	// Breaking right after this removal means the for-each iterator is never
                	// advanced over the changed collection.
                	modelInfos.remove(modelinfo);
                	if(modelinfo.getModelType().equalsIgnoreCase("3ds")){
                		// Evicts the loaded model from the WorldWind memory cache under its key so
                		// a later model with the same key is loaded again rather than reused.
                		WorldWind.getMemoryCache("3ds model").remove(modelinfo.getModelCacheKey());
                	}
                	if(modelinfo.getModelType().equalsIgnoreCase("dae")){
                		WorldWind.getMemoryCache("dae model").remove(modelinfo.getModelCacheKey());
                	}
                	earthApplet.getCommonOption().getEW().redrawNow();
                	break;
                }
			 }
			 // "success" is sent whether or not a model with this name was found.
			 earthApplet.callJavascript(callback, "success");
    		}else{
    			earthApplet.callJavascript(callback, "failure");
    		}
		} catch (Exception e) {
			earthApplet.callJavascript(callback, "failure");
		}
	}
	
	public void setModelVisible(String modelName,String layerName,boolean visible,String callback){
		try {
    		if(!modelName.equals("")&&modelName!=null&&!layerName.equals("")&&layerName!=null){
    			AbstractModelLayer modelLayer = getModelLayer(layerName, false, "");
			 Collection<AbstractModelInfo> modelInfos = modelLayer.getModelList();
			 for(AbstractModelInfo modelinfo : modelInfos){
                if (modelinfo.getModelName().equals(modelName)){
                	// Only the first model with this name is changed; redrawNow repaints at once
                	// instead of scheduling a repaint.
                	modelinfo.setModelVisible(visible);
                	earthApplet.getCommonOption().getEW().redrawNow();
                	break;
                }
			 }
			 // As in removal, a name that matches no model still gets "success".
			 earthApplet.callJavascript(callback, "success");
    		}else{
    			earthApplet.callJavascript(callback, "failure");
    		}
		} catch (Exception e) {
			Logging.logger().severe("setModelVisible failure");
			earthApplet.callJavascript(callback, "failure");
		}
	}
	
	private String getModelTypeByPath(String path){
		if(path!=null&&!path.equals("")){
			try {
				File file = new File(path);
				String fileName = file.getName();
				// Matches on the lower-cased file name ending, so "tower.3DS" gives "3ds" and a
				// name ending in "dae" without a dot also counts.
				if(fileName.toLowerCase().endsWith("3ds")){
					return "3ds";
				}else if(fileName.toLowerCase().endsWith("dae")){
					return "dae";
				}else{
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}else{
			return null;
		}
	}
	
	public void addMaxInfo(String id, String startPoint,String endPoint,int type,String label,double arrowAngle,String lineColor,int lineWidth
			,String labelColor,boolean labelHasBackGound,String labelBackGroundColor){
		// Primitive arguments are boxed into the array and can never be null; label and the colour
		// strings are not checked.
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id,startPoint,endPoint,type,arrowAngle,lineWidth,labelHasBackGound});

		// Points are "lat,lon,height" strings in degrees, for example "39.9,116.4,50"; fewer than
		// three parts or a non-number throws out of this method.
		String start[] = startPoint.split(",");
		double startLatitude = Double.parseDouble(start[0]);
		double startLongitude = Double.parseDouble(start[1]);
		double startHeight = Double.parseDouble(start[2]);
		
		String end[] = endPoint.split(",");
		double endLatitude = Double.parseDouble(end[0]);
		double endLongitude = Double.parseDouble(end[1]);
		double endHeight = Double.parseDouble(end[2]);
		
		Position start_position = Position.fromDegrees(startLatitude, startLongitude,startHeight);
		Position end_position = Position.fromDegrees(endLatitude, endLongitude,endHeight);
		
		// The arrow angle is taken in degrees and the globe from the current view.
		MaxInfoRender render = new MaxInfoRender(start_position,end_position,label,type, Angle.fromDegrees(arrowAngle), earthApplet.getEwd().getView().getGlobe());

		// Unparseable colours fall back to red for the line, yellow for the label and black for
		// the label background.
		Color lc = earthApplet.getCommonOption().parseColor(lineColor, Color.RED);
		Color labelC = earthApplet.getCommonOption().parseColor(labelColor, Color.YELLOW);

		render.setId(id);
		render.setLineWidth(lineWidth);
		render.setLineColor(lc);
		render.setLabelColor(labelC);
		render.setLabelHasBackGround(labelHasBackGound);
		// The background colour is parsed only when a background is requested, so
		// labelBackGroundColor is ignored otherwise.
		if(labelHasBackGound){
			render.setLabelBackGroundColor(earthApplet.getCommonOption().parseColor(labelBackGroundColor, Color.black));
		}
		// Calling this creates and inserts the information layer the first time any line is added.
		this.getMaxInformationLayer().addRenderable(render);
		this.earthApplet.getCommonOption().getEW().redraw();
	}
	
	/**
	 * 删除指定id的MaxInfo
	 * @param id
	 */
	public void removeMaxInfo(String id){
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id});
		
		RenderableLayer layer = getMaxInformationLayer();
		if(layer!=null){
			// Only MaxInfoRender items are compared; the first one with an equal id is removed and
			// the method returns at once, so a duplicate id stays until the next call.
			for(Renderable r : layer.getRenderables()){
				if(r instanceof MaxInfoRender){
					MaxInfoRender render = (MaxInfoRender)r;
					if(render.getId().equals(id)){
						layer.removeRenderable(render);
						earthApplet.getCommonOption().getEW().redraw();
		    			return;
					}
				}
			}
		}
	}
}
