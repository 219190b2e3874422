/*
 * Base for one model entry of a model layer: it carries position, name, version, and load and
 * visibility flags, and leaves rendering, visibility tests, file naming, loading and cache keys to
 * subclasses. downloadModel builds the request URL from the owning layer's ModelService and hands
 * an HTTP retriever, with a ModelDownLoadProcessor for this entry, to World Wind's retrieval
 * service, using the layer's timeout settings. The model layer and its service must therefore be
 * set before a download is started.
 */
package com.mividor.vearth.layer.model;

import com.mividor.vearth.layer.model.util.download.ModelDownLoadProcessor;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.retrieve.HTTPRetriever;
import gov.nasa.worldwind.retrieve.Retriever;
import gov.nasa.worldwind.util.Logging;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * @desc 模型父类
 */
public abstract class AbstractModelInfo implements Renderable {

	/**
	 * Archive extension shared through getFormatSuffix.
	 */
	protected static final String FORMAT_SUFFIX = "zip";
	protected Position position = null;
	/** 模型名称或编号，服务地址请求的一部分 */
	protected String modelName = null;
	/** 模型数据（包括元数据和模型实体） */
	protected AbstractModelLayer modelLayer = null;
	/** 模型元数据版本号 */
	protected String version = null;
	/**
	 * 模型实体对象是否已加载，true表示模型!=null
	 */
	protected boolean isModelLoaded = false;
	/** 模型数据是否可见 */
	protected boolean modelVisible = true;
	/** 模型类型 */
	protected String modelType = null;

	@Override
	public abstract void render(DrawContext dc);

	/** 判断当前模型是否可见，并且有效 */
	public abstract boolean isVisible(DrawContext dc);

	/** 得到全名（带后缀扩展名） */
	public abstract String getFileFullName();

	public abstract boolean loadModel(String path);

	public abstract String getModelCacheKey();

	/**
	 * 从服务器上下载模型数据
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public void downloadModel() throws UnsupportedEncodingException {
		// With no retrieval service available the call returns without doing anything.
		if (!WorldWind.getRetrievalService().isAvailable())
			return;

		URL url = null;
		try {
			// A malformed URL is printed and ends the call; an UnsupportedEncodingException from
			// encoding the file name is thrown on to the caller.
			url = this.modelLayer.getModelService().getModelRequestURL(this);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return;
		}

		// Only http and https are fetched; any other protocol is logged as severe and the request
		// is dropped.
		if (!"http".equalsIgnoreCase(url.getProtocol())
				&& !"https".equalsIgnoreCase(url.getProtocol())) {
			String message = Logging.getMessage(
					"layers.PlaceNameLayer.UnknownRetrievalProtocol",
					url.toString());
			Logging.logger().severe(message);
			return;
		}

		ModelDownLoadProcessor dmProcessor = new ModelDownLoadProcessor(this);
		Retriever retriever = new HTTPRetriever(url, dmProcessor);

		// Each setting is read from the layer's attributes and applied only when present and
		// positive, so 0 or a missing key leaves the retriever's default in place.
		Integer connectTimeout = AVListImpl.getIntegerValue(modelLayer,
				"gov.nasa.worldwind.avkey.URLConnectTimeout");
		if (null != connectTimeout && connectTimeout > 0)
			retriever.setConnectTimeout(connectTimeout);

		Integer readTimeout = AVListImpl.getIntegerValue(modelLayer,
				"gov.nasa.worldwind.avkey.URLReadTimeout");
		if (null != readTimeout && readTimeout > 0)
			retriever.setReadTimeout(readTimeout);

		Integer staleRequestLimit = AVListImpl.getIntegerValue(modelLayer,
				"gov.nasa.worldwind.avkey.RetrievalStaleRequestLimit");
		if (null != staleRequestLimit && staleRequestLimit > 0)
			retriever.setStaleRequestLimit(staleRequestLimit);

		WorldWind.getRetrievalService().runRetriever(retriever, Double.MAX_VALUE);
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public AbstractModelLayer getModelLayer() {
		return modelLayer;
	}

	public void setModelLayer(AbstractModelLayer modelLayer) {
		this.modelLayer = modelLayer;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isModelLoaded() {
		return isModelLoaded;
	}

	public void setModelLoaded(boolean isModelLoaded) {
		this.isModelLoaded = isModelLoaded;
	}

	public boolean isModelVisible() {
		return modelVisible;
	}

	public void setModelVisible(boolean modelVisible) {
		this.modelVisible = modelVisible;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public static String getFormatSuffix() {
		return FORMAT_SUFFIX;
	}

};
