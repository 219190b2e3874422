/*
 * Abstract base for a 3D model placed on the globe that can draw itself. It holds the model's
 * position, name, owning MaxLayer, version, loaded and visible flags, and type. Subclasses supply
 * the drawing, the visibility test, the file name, the loading step and the memory-cache key.
 * downloadModel asks the layer's service for this model's request URL and accepts only http or
 * https. It then queues an HTTP retrieval whose response goes to a MaxDownLoadProcessor bound to
 * this model. maxLayer must be set before downloadModel, getMaxLayer or any layer-based key is
 * used.
 */
package com.mividor.vearth.layer.model;

import com.mividor.vearth.layer.model.max.MaxLayer;
import com.mividor.vearth.layer.model.max.download.MaxDownLoadProcessor;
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

public abstract class AbstractModelInfo implements Renderable  {
	protected Position position = null;
	protected String modelName = null;
	protected MaxLayer maxLayer = null;
	protected String version = null;//模型版本
	protected boolean isModelLoaded = false;//模型是否已加载
	protected boolean modelVisible = true;//模型是否显示
	protected String modelType = null; //模型类型(dae,kmlGM等)
	/**
	 * Archive suffix that subclasses append to the model name; for example, DaeInfo turns "house"
	 * into "house.zip".
	 */
	protected final static String FORMAT_SUFFIX = "zip";
	@Override
	public abstract void render(DrawContext dc);

	public abstract boolean isVisible(DrawContext dc);

	public abstract String getFileFullName();

	public abstract boolean loadModel(String pathFileName);

	public abstract String getModelCacheKey();

	public  void downloadModel() throws UnsupportedEncodingException {
        URL url = null;

        // When the retrieval service is unavailable the method returns silently, and nothing is
        // queued or logged.
        if (!WorldWind.getRetrievalService().isAvailable())
            return;

		try
		{
			// A malformed URL is printed and the download is abandoned, so url is non-null from
			// here on.
			url = this.maxLayer.getMaxService().getMaxRequestURL(this);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return;
		}

        // Only HTTP(S) URLs can go to the HTTPRetriever built below, so any other scheme is logged
        // and dropped.
        if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol()))
        {
            Logging.logger().severe(Logging.getMessage("layers.PlaceNameLayer.UnknownRetrievalProtocol", url.toString()));
            return;
        }
        // The processor gets this model so the downloaded data can be tied back to it once
        // retrieval finishes.
        MaxDownLoadProcessor postProcessor = new MaxDownLoadProcessor(this);
        Retriever retriever = new HTTPRetriever(url, postProcessor);

        // Each of the three settings is applied only when the layer holds a positive integer under
        // that key; otherwise the retriever keeps its own default.
        Integer i = AVListImpl.getIntegerValue(this.getMaxLayer(), "gov.nasa.worldwind.avkey.URLConnectTimeout");
        if (i != null && i > 0)
            retriever.setConnectTimeout(i);

        i = AVListImpl.getIntegerValue(this.getMaxLayer(), "gov.nasa.worldwind.avkey.URLReadTimeout");
        if (i != null && i > 0)
            retriever.setReadTimeout(i);

        i = AVListImpl.getIntegerValue(this.getMaxLayer(), "gov.nasa.worldwind.avkey.RetrievalStaleRequestLimit");
        if (i != null && i > 0)
            retriever.setStaleRequestLimit(i);

        // Double.MAX_VALUE is passed as the priority argument of the retrieval request.
        WorldWind.getRetrievalService().runRetriever(retriever, Double.MAX_VALUE);

    }

	public static String getFormatSuffix() {
		return AbstractModelInfo.FORMAT_SUFFIX;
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
	public MaxLayer getMaxLayer() {
		return maxLayer;
	}
	public void setMaxLayer(MaxLayer maxLayer) {
		this.maxLayer = maxLayer;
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

}
