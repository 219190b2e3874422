/*
 * A layer that loads one 3ds model file and draws it. doRender looks the model up in a
 * process-wide named memory cache keyed by file path. On a miss it queues a background task that
 * parses the file into a Model3D and adds it to the cache, so the model appears on a later frame.
 * When the cache evicts a model, its GL buffers are freed at once if a GL context is current on
 * that thread. Otherwise the model is put on a static queue that the next doRender empties before
 * drawing.
 */
package com.mividor.vearth.navigation.max;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.parse.MaxLoader;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.cache.BasicMemoryCache;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.Logging;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import javax.media.opengl.GLContext;

/**
 * 3ds加载OpenG模型管理基本类
 */
public class MaxRenderableLayer extends AbstractLayer {

	private Model3D renderablePlaneModel = null;
	/** Models removed from the cache on a thread without a current GL context. */
	private static final ConcurrentLinkedQueue<Model3D> PENDING_DISPOSAL = new ConcurrentLinkedQueue<Model3D>();
	/**
	 * Every instance uses the same cache name, so all these layers share one cache and are told
	 * apart only by file path.
	 */
	private final String CACHE_KEY_NAME = "3ds plane navigator";
	private String filePath = "";
	private ModelLocation location = null;
	private ModelLoadService service = null;
	private int eleType = 0;

	/** 构造3D模型管理的对象，主要用于加载与装载三维模型 */
	public MaxRenderableLayer() {
		if (service == null) {
			service = new ModelLoadService();
		}

		/** 设置单一内存缓存 */
		if (!WorldWind.getMemoryCacheSet().containsCache(CACHE_KEY_NAME)) {
			// Capacity is 5,000,000 and the low-water mark is 0.85 of that, 4,250,000.
			long size = 5L * 1000 * 1000;
			BasicMemoryCache cache = new BasicMemoryCache(
					(long) (0.85 * size), size);

			cache.setName("MaxLayer Models");
			cache.addCacheListener(new MemoryCache.CacheListener() {

				@Override
				public void entryRemoved(Object key, Object clientObject) {
					// GL buffers are freed only when a context is current on the evicting thread;
					// otherwise they are queued and freed on the next render.
					if (GLContext.getCurrent() == null) {
						if (clientObject instanceof Model3D) {
							PENDING_DISPOSAL.offer((Model3D) clientObject);
						}
						return;
					}
					if (!(clientObject instanceof Model3D)) {
						return;
					}

					if (clientObject != null) {
						((Model3D) clientObject).clearBuffer();
					}
				}

				@Override
				public void removalException(Throwable exception,
						Object key, Object clientObject) {
					String message = Logging.getMessage(
							"BasicMemoryCache.ExceptionFromRemovalListener",
							exception.getMessage());
					Logging.logger().log(Level.INFO, message);
				}
			});

			WorldWind.getMemoryCacheSet().addCache(CACHE_KEY_NAME, cache);
		}
	}

	@Override
	protected void doRender(DrawContext dc) {
		Model3D stale;
		// Queued models are freed here because rendering runs with a GL context current.
		while ((stale = PENDING_DISPOSAL.poll()) != null) {
			stale.clearBuffer();
		}
		Model3D model = getModelFromMemory();
		if (model != null) {
			model.render(dc);
		} else {
			loadMax();
		}
	}

	private void loadMax() {
		// A full task service or an absent resource just skips this frame; the load is tried again
		// on the next render.
		if (WorldWind.getTaskService().isFull()) {
			return;
		}
		if (service.isResourceAbsent(getModelCacheKey())) {
			return;
		}
		LocalMaxLoadTask loadOB = new LocalMaxLoadTask();
		WorldWind.getTaskService().addTask(loadOB);
	}

	/**
	 * max 模型加载任务
	 */
	private class LocalMaxLoadTask implements Runnable {

		@Override
		public void run() {
			// The elevation type is copied when the model is loaded, so a later setEleType does
			// not change a model already in the cache.
			Model3D model = new Model3D(getEleType());
			MaxLoader maxLoader = new MaxLoader();
			model.setObjects(maxLoader.getModeFromPath(filePath));
			model.setLocation(location);
			model.setService(service);

			// A file that parses to null objects is not cached, so later frames queue the load
			// again.
			if (model.getObjects() == null) {
				return;
			}
			WorldWind.getMemoryCache(CACHE_KEY_NAME).add(getModelCacheKey(),
					model);
		}
	}

	/**
	 * Looks up the 3Dsmax model from the World Wind memory cache directly.
	 * 
	 * @return the 3ds plane model if it was in the memory cache, otherwise
	 *         <code>null</code>.
	 */
	public Model3D getModelFromMemory() {
		return ((Model3D) WorldWind.getMemoryCache(CACHE_KEY_NAME).getObject(
				getModelCacheKey()));
	}

	/**
	 * The file path is the cache key; an empty path is a valid key.
	 */
	public String getModelCacheKey() {
		return filePath;
	}

	public Model3D getRenderablePlaneModel() {
		return this.renderablePlaneModel;
	}

	public void setRenderablePlaneModel(Model3D renderablePlaneModel) {
		this.renderablePlaneModel = renderablePlaneModel;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public ModelLocation getLocation() {
		return location;
	}

	public void setLocation(ModelLocation location) {
		this.location = location;
	}

	/**
	 * 对象回收时清空模型缓存。
	 * 
	 */
	@Override
	protected void finalize() throws Throwable {
		// Clears the whole shared cache, including models cached by other instances.
		WorldWind.getMemoryCacheSet().getCache(CACHE_KEY_NAME).clear();
	}

	/**
	 * Removing the entry fires the cache listener, which frees or queues the model's GL buffers.
	 */
	public void removeAllCache() {
		if (WorldWind.getMemoryCacheSet().containsCache(CACHE_KEY_NAME)) {
			WorldWind.getMemoryCacheSet().getCache(CACHE_KEY_NAME)
					.remove(getModelCacheKey());
		}
	}

	/** 获取高度类型，默认为绝对高度。 */
	public int getEleType() {
		return eleType;
	}

	/** 设置高度类型，0为绝对高度，1为相对高度。 */
	public void setEleType(int eleType) {
		this.eleType = eleType;
	}

}
