/*
 * Layer that owns the DaeInfo models listed by a model service and that renders, picks and fetches
 * them. The constructor schedules a list update from the file store and a list request. It also
 * creates the shared "dae model" memory cache that DaeInfo and LocalDaeInfo read and write.
 * doRender draws each visible model and keeps requesting the list while it is not loaded.
 * downloadModelList fetches the list over HTTP(S) into a ModelListDownLoadProcessor, while
 * loadModelList parses a local list file with a SAX handler under fileLock and appends the result.
 * doPick repeats the render pass in unique pick colours and maps each colour to a DaeInfo's
 * controller.
 */
package com.mividor.vearth.layer.model.dae;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.ModelService;
import com.mividor.vearth.layer.model.util.download.ModelListDownLoadProcessor;
import com.mividor.vearth.layer.model.util.publish.task.ModelListRequestTask;
import com.mividor.vearth.layer.model.util.publish.task.ModelListUpdateTask;
import com.mividor.vearth.layer.model.util.xml.XMLModelListSAXHandler;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.cache.BasicMemoryCache;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.pick.PickSupport;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.retrieve.HTTPRetriever;
import gov.nasa.worldwind.retrieve.Retriever;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DaeLayer extends AbstractModelLayer {
	/**
	 * 如果被设置则为要渲染的模型列表 否则渲染内部的模型列表
	 */
	protected Iterable<AbstractModelInfo> renderablesOverride;

	/**
	 * Reused for every pick pass; its list is cleared at the start of each pass.
	 */
	protected PickSupport pickSupport = new PickSupport();

	public DaeLayer(ModelService modelService) {
		this.modelService = modelService;

		// With a null service no requests are made, and doRender and doPick return without
		// drawing.
		if (this.modelService != null) {
			this.updateModelList();
			this.sendModelListRequest();
		}

		// 如果还没有该内存缓存则创建，未配置大小时默认为50
		if (!WorldWind.getMemoryCacheSet().containsCache("dae model")) {
			long size = Configuration.getLongValue(
					"gov.nasa.worldwind.avkey.DaeModelLayerCacheSize", 50L);
			// The low-water mark is 85% of capacity. With the default of 50 the cache trims down
			// to 42, since (long) 42.5 is 42.
			MemoryCache cache = new BasicMemoryCache((long) (.85 * size), size);
			cache.setName("DaeLayer Models");
			cache.addCacheListener(new MemoryCache.CacheListener() {
				// Nothing is done when an entry is evicted; the controller is simply dropped and
				// reloaded on a later render.
				public void entryRemoved(Object key, Object clientObject) {
				}

				public void removalException(Throwable exception, Object key,
						Object clientObject) {
					String message = Logging.getMessage(
							"BasicMemoryCache.ExceptionFromRemovalListener",
							exception.getMessage());
					Logging.logger().log(Level.INFO, message);
				}
			});
			WorldWind.getMemoryCacheSet().addCache("dae model", cache);
		}
	}

	@Override
	public void doRender(DrawContext dc) {
		if (this.modelService == null) {
			return;
		}

		// 不满足条件的则直接返回
		if (!this.modelService.isVisible(dc)) {
			return;
		}

		// 如果模型列表没有加载则发送请求
		if (!isModelListLoaded()) {
			this.sendModelListRequest();
		}

		// 渲染可能存在的所有模型
		for (AbstractModelInfo mi : modelList) {
			// Both the sector test and the model's own visibility flag must pass.
			if (mi.isVisible(dc) && mi.isModelVisible()) {
				mi.render(dc);
			}
		}
	}

	/**
	 * 发送模型列表列表下载请求
	 * 
	 */
	@Override
	public void sendModelListRequest() {
		// 如果任务队列满的话则不进行新请求的发送
		if (!WorldWind.getTaskService().isFull()) {
			// 如果资源被标记为缺失 则不发送请求
			if (getModelService().isResourceAbsent(
					getModelService().getModelListCachePath())) {
				// A list path already marked absent is never requested again from here.
				return;
			}
			// 创建模型列表下载任务
			ModelListRequestTask request = new ModelListRequestTask(this);
			// 加入到线程池中
			WorldWind.getTaskService().addTask(request);
		}
	}

	@Override
	public boolean loadModelList(URL url) {
		// 只能一个线程访问此块代码
		synchronized (this.fileLock) {
			Collection<AbstractModelInfo> modelList = readModelList(url);
			if (modelList == null) {
				return false;
			} else {
				// Entries are appended to the existing list, not substituted for it, so loading
				// the same list twice adds its models a second time.
				this.modelList.addAll(modelList);
				return true;
			}
		}
	}

	@Override
	public Collection<AbstractModelInfo> readModelList(URL url) {
		InputStream stream = null;
		try {
			String s = url.getFile();
			// Only "%20" is decoded, so "/data/my%20list.xml" becomes "/data/my list.xml"; any
			// other percent escape stays encoded and the file may not be found.
			String newFile = s.replaceAll("%20", " ");
			FileInputStream fis = new FileInputStream(newFile);

			stream = new BufferedInputStream(fis);

			XMLModelListSAXHandler handler = new XMLModelListSAXHandler(this);

			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// 不解析外部实体
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxFactory.newSAXParser();

			saxParser.parse(stream, handler);
			// The handler's collected list is returned as-is and becomes the caller's batch to
			// append.
			Collection<AbstractModelInfo> modelList = handler.getMaxList();

			return modelList;
		} catch (Exception e) {
			e.printStackTrace();
			Logging.logger()
					.log(Level.FINE,
							Logging.getMessage(
									"layers.PlaceNameLayer.ExceptionAttemptingToReadFile",
									url.toString()), e);
			// Returning null tells loadModelList to report failure without touching the list.
			return null;
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException ignore) {
				Logging.logger()
						.log(Level.FINE,
								Logging.getMessage(
										"layers.PlaceNameLayer.ExceptionAttemptingToReadFile",
										url.toString()), ignore);
			}
		}
	}

	@Override
	public void downloadModelList() {
		// 如果下载服务不可用 则不执行请求
		if (!WorldWind.getRetrievalService().isAvailable())
			return;

		URL modelListReqeustURL = null;
		try {
			modelListReqeustURL = modelService.getModelListReqeustURL();
			// A host already known to be unavailable is skipped without attempting a connection.
			if (WorldWind.getNetworkStatus().isHostUnavailable(
					modelListReqeustURL))
				return;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}

		// Only http and https are handled; any other scheme is logged as severe and no retrieval
		// is queued.
		if (!"http".equalsIgnoreCase(modelListReqeustURL.getProtocol())
				&& !"https".equalsIgnoreCase(modelListReqeustURL.getProtocol())) {
			String message = Logging.getMessage(
					"layers.PlaceNameLayer.UnknownRetrievalProtocol",
					modelListReqeustURL.toString());
			Logging.logger().severe(message);
			return;
		}

		// 创建下载处理器
		final ModelListDownLoadProcessor modelListDownLoadProcessor = new ModelListDownLoadProcessor(
				this);

		// 创建下载工具类
		Retriever retriever = new HTTPRetriever(modelListReqeustURL,
				modelListDownLoadProcessor);

		// Timeouts and the stale limit come from this layer's attribute list. A missing or
		// non-positive value leaves the retriever's own default in place.
		Integer connectTimeout = AVListImpl.getIntegerValue(this,
				"gov.nasa.worldwind.avkey.URLConnectTimeout");
		if (connectTimeout != null && connectTimeout > 0)
			retriever.setConnectTimeout(connectTimeout);
		Integer readTimeout = AVListImpl.getIntegerValue(this,
				"gov.nasa.worldwind.avkey.URLReadTimeout");
		if (readTimeout != null && readTimeout > 0)
			retriever.setReadTimeout(readTimeout);
		Integer staleRequestLimit = AVListImpl.getIntegerValue(this,
				"gov.nasa.worldwind.avkey.RetrievalStaleRequestLimit");
		if (staleRequestLimit != null && staleRequestLimit > 0)
			retriever.setStaleRequestLimit(staleRequestLimit);

		// 加入下载请求
		double priority = Double.MAX_VALUE;
		WorldWind.getRetrievalService().runRetriever(retriever, priority);
	}

	/**
	 * 使用线程 更新模型列表
	 * 
	 */
	@Override
	public void updateModelList() {
		// 如果文件不存在或者 下载队列为满状态 则不开启线程
		if (getDataFileStore().findFile(
				getModelService().getModelListCachePath(), false) != null) {
			// The update task is skipped when the queue is full; the constructor is the only
			// caller shown, so it is not retried from here.
			if (!WorldWind.getTaskService().isFull()) {
				// 否则创建一个ModelListUpdateTask实例
				ModelListUpdateTask task = new ModelListUpdateTask(this);
				// 发送到线程池中
				WorldWind.getTaskService().addTask(task);
			}
		}
	}

	@Override
	protected void doPick(DrawContext dc, Point pickPoint) {
		// Picks against renderablesOverride when it is set, otherwise against a read-only view of
		// modelList.
		this.doPick(dc, getActiveRenderables(), pickPoint);
	}

	// 拾取
	protected void doPick(DrawContext dc,
			Iterable<? extends AbstractModelInfo> renderables, Point pickPoint) {
		// 首先清除拾取列表再开始拾取操作
		this.pickSupport.clearPickList();
		this.pickSupport.beginPicking(dc);

		try {
			for (AbstractModelInfo modelInfo : renderables) {
				if (modelInfo == null)
					continue;

				// Each model gets a distinct colour, set as the current GL colour before it draws,
				// so the pixels it covers identify it.
				Color pickColor = dc.getUniquePickColor();
				dc.getGL().getGL2().glColor3ub((byte) pickColor.getRed(),
						(byte) pickColor.getGreen(),
						(byte) pickColor.getBlue());
				try {
					// 不满足条件的则直接返回
					if (this.modelService == null || !this.modelService.isVisible(dc)) {
						// Returning here still runs the finally block, but resolvePick is skipped,
						// so nothing is picked in that pass.
						return;
					}
					if (modelInfo.isVisible(dc)) {
						if (modelInfo.isModelVisible()) {
							modelInfo.render(dc);
						}
					}
				} catch (Exception e) {
					// Probably an exception in the renderable. Log the
					// exception and continue picking.
					String message = Logging
							.getMessage("generic.ExceptionWhilePickingRenderable");
					Logging.logger().severe(message);
					Logging.logger().log(Level.FINER,
							message, e);
					// A model that threw while drawing is not registered as pickable.
					continue;
				}

				// Only DaeInfo models are registered, and the pick object is their controller,
				// which is null until a load has set it.
				if (modelInfo instanceof DaeInfo) {
					this.pickSupport.addPickableObject(pickColor.getRGB(),
							((DaeInfo)modelInfo).getController());
				}
			}

			// 解析所有的选择物
			this.pickSupport.resolvePick(dc, pickPoint, this);
		} finally {
			this.pickSupport.endPicking(dc);
		}
	}

	private Iterable<AbstractModelInfo> getActiveRenderables() {
		if (renderablesOverride != null) {
			return renderablesOverride;
		} else {
			return Collections.unmodifiableCollection(modelList);
		}
	}

}
