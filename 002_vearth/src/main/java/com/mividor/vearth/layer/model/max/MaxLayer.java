package com.mividor.vearth.layer.model.max;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.dae.DaeInfo;
import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaController;
import com.mividor.vearth.layer.model.max.download.MaxListDownLoadProcessor;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.max.parse.xml.XMLMaxListSAXHandler;
import com.mividor.vearth.layer.model.max.task.MaxListRequestTask;
import com.mividor.vearth.layer.model.max.task.MaxListUpdateTask;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.cache.BasicMemoryCache;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.retrieve.HTTPRetriever;
import gov.nasa.worldwind.retrieve.Retriever;
import gov.nasa.worldwind.util.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.media.opengl.GLContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Layer that holds a list of 3ds and dae model entries, fetches and parses that list, and renders
 * the visible entries each frame. Constructing it with a service queues a list update, when a
 * cached list file exists, and a list request. It also creates the process-wide "3ds model" and
 * "dae model" memory caches if they are missing. doRender re-sends the list request until
 * isMaxListLoaded is set. loadMaxList appends entries parsed from a local XML file under fileLock,
 * and downloadMaxList fetches the list over HTTP or HTTPS. The name-based accessors scan the list
 * and act on the first matching entry.
 */
public class MaxLayer extends AbstractLayer {

	/**
	 * A concurrent queue lets background tasks append entries while the render thread iterates;
	 * its iterators are weakly consistent and never throw ConcurrentModificationException.
	 */
	protected Collection<AbstractModelInfo> maxList = new ConcurrentLinkedQueue<AbstractModelInfo>();

    /**
     * Shared with MaxInfo.loadModel so that list parsing and model parsing are serialized.
     */
    public final Object fileLock = new Object();

	private MaxService maxService = null;

	private boolean isMaxListLoaded = false;
	
	public MaxLayer(MaxService maxService)
	{
		this.maxService = maxService;
		// With a null service no list work happens here, and doRender returns at once.
		if(this.maxService != null){
			updateMaxList();
			sendMaxListRequest();
		}

		// The caches are created only once per process; later layers reuse whatever cache is
		// already registered under that name.
		if (!WorldWind.getMemoryCacheSet().containsCache("3ds model"))
        {
            long size = Configuration.getLongValue("gov.nasa.worldwind.avkey.MaxModelLayerCacheSize", 200000000L);
            // With the default 200000000 the low-water mark is (long)(0.85 × 200000000) =
            // 170000000.
            MemoryCache cache = new BasicMemoryCache((long) (0.85 * size), size);
            cache.setName("MaxLayer Models");
            cache.addCacheListener(new MemoryCache.CacheListener()
			{
				
				@Override
				public void removalException(Throwable exception, Object key, Object clientObject) {
					String message = Logging.getMessage("BasicMemoryCache.ExceptionFromRemovalListener", exception.getMessage());
	                Logging.logger().log(java.util.logging.Level.INFO, message);
				}
				
				@Override
				public void entryRemoved(Object key, Object clientObject) {
					// clearBuffer on the evicted Model3D is called only when an OpenGL context is
					// current on the removing thread.
					if (GLContext.getCurrent() == null)
						return;

					if (!(clientObject instanceof BasicMemoryCache.CacheEntry))
						return;

					BasicMemoryCache.CacheEntry entry = (BasicMemoryCache.CacheEntry) clientObject;

					if (entry.clientObject != null)
					{
						((Model3D) entry.clientObject).clearBuffer();
					}
				}
			});
            
            WorldWind.getMemoryCacheSet().addCache("3ds model", cache);
        }
		if (!WorldWind.getMemoryCacheSet().containsCache("dae model"))
        {
            long size = Configuration.getLongValue("gov.nasa.worldwind.avkey.DaeModelLayerCacheSize", 50L);
            // With the default 50 the low-water mark is (long)(42.5) = 42.
            MemoryCache cache = new BasicMemoryCache((long) (0.85 * size), size);
            cache.setName("DaeLayer Models");
            cache.addCacheListener(new MemoryCache.CacheListener()
			{
				
				@Override
				public void removalException(Throwable exception, Object key, Object clientObject) {
					String message = Logging.getMessage("BasicMemoryCache.ExceptionFromRemovalListener", exception.getMessage());
	                Logging.logger().log(java.util.logging.Level.INFO, message);
				}
				
				@Override
				public void entryRemoved(Object key, Object clientObject) {
				}
			});
            
            WorldWind.getMemoryCacheSet().addCache("dae model", cache);
        }
	}
	/**
	 * 设置模型地理定位信息
	 * @param maxName 模型名字
	 * @param lat 纬度
	 * @param lon 经度
	 * @param ele 模型距海平面高度
	 * @param heading 模型航向角
	 * @param sx 模型x轴放缩系数
	 * @param sy 模型y轴放缩系数
	 * @param sz 模型z轴放缩系数
	 * @return 是否设置成功
	 */
	public boolean setMaxPosInfo(String maxName, double lat, double lon,
			double ele, double heading, double sx, double sy, double sz) {
		// A null or empty name fails at once.
		if(maxName == null || "".equals(maxName)){
			return false;
		}
		Iterator<AbstractModelInfo> iterator = maxList.iterator();
		AbstractModelInfo max = null;
		while(iterator.hasNext()){
			max = iterator.next();
			
			if(maxName.equals(max.getModelName())){
				Model3D model = null;
				// A 3ds entry whose model is not in the memory cache returns false with nothing
				// changed. Positions can only be edited on loaded models, and the edits go onto
				// the cached model's location object.
				if(max.getModelType().equalsIgnoreCase("3ds"))
				{
					model = ((MaxInfo) max).getModelFromMemory();
					if(model == null){
						return false;
					}
					max.setPosition(Position.fromDegrees(lat, lon));
					ModelLocation modelLocation = model.getLocation();
					modelLocation.setX(sx);
					modelLocation.setY(sy);
					modelLocation.setZ(sz);
					modelLocation.setLon(lon);
					modelLocation.setLat(lat);
					modelLocation.setEle(ele);
					modelLocation.setHeading(heading);
					model.setLocation(modelLocation);
				}
				
				if(max.getModelType().equalsIgnoreCase("dae"))
				{
					ColladaController colladaController = ((DaeInfo) max).getModelFromMemory();
					if(colladaController == null){
						return false;
					}
					max.setPosition(Position.fromDegrees(lat, lon));
					ModelLocation modelLocation = colladaController.getColladaRoot().getLocation();
					modelLocation.setX(sx);
					modelLocation.setY(sy);
					modelLocation.setZ(sz);
					modelLocation.setLon(lon);
					modelLocation.setLat(lat);
					modelLocation.setEle(ele);
					modelLocation.setHeading(heading);
					colladaController.getColladaRoot().setLocation(modelLocation);
				}
				// True is returned on the first name match, even when the type is neither "3ds"
				// nor "dae" and nothing was set.
				return true;
			}
		}
		return false;
	}
	/**
	 * 设置模型的名字
	 * @param maxName 模型名字
	 * @param newName 新的模型名字
	 * @return 是否设置名字成功
	 */
	public boolean setMaxName(String maxName, String newName) {
		if(maxName == null || "".equals(maxName)){
			return false;
		}
		Iterator<AbstractModelInfo> iterator = maxList.iterator();
		AbstractModelInfo model = null;
		while(iterator.hasNext()){
			model = iterator.next();
			
			// Only the first entry with that name is renamed.
			if(maxName.equals(model.getModelName())){
				model.setModelName(newName);//设置模型的名字
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断模型是否存在
	 * @param name 模型名字
	 * @return 模型是否存在
	 */
	public boolean isMaxExist(String name) {
		// name must not be null, because equals is called on it.
		Iterator<AbstractModelInfo> iterator = maxList.iterator();
		AbstractModelInfo model = null;
		while(iterator.hasNext()){
			model = iterator.next();
			if(name.equals(model.getModelName())){
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取模型列表
	 * @return 模型列表
	 */
	public Collection<AbstractModelInfo> getMaxList() {
		return this.maxList;
	}

	/**
	 * Returns a JSON object whose values are all quoted strings. It returns "" when no entry
	 * matches or when the matching entry's model is not in memory.
	 */
	public String getMaxPosInfo(String maxName)
	{
		Iterator<AbstractModelInfo> iterator = maxList.iterator();
		AbstractModelInfo model = null;
		while(iterator.hasNext()){
			model = iterator.next();
			if(maxName.equals(model.getModelName()))
				{
					ModelLocation modelLocation = null;
					if(model.getModelType().equalsIgnoreCase("3ds"))
					{
						Model3D m =((MaxInfo) model).getModelFromMemory();
						modelLocation = m!=null?m.getLocation():null;
					}
					if(model.getModelType().equalsIgnoreCase("dae"))
					{
						ColladaController m =((DaeInfo) model).getModelFromMemory();
						modelLocation = m!=null?m.getColladaRoot().getLocation():null;
					}
					
					if(modelLocation !=null)
					{
						StringBuilder sb = new StringBuilder();
						// Escaping keeps a name like a"b valid as "a\"b". A null name is appended
						// as the text null.
						sb.append("{\"name\":\"").append(escapeJson(model.getModelName())).append("\",");
						sb.append("\"heading\":\"").append(modelLocation.getHeading()).append("\",");
						sb.append("\"lat\":\"").append(modelLocation.getLat()).append("\",");
						sb.append("\"lon\":\"").append(modelLocation.getLon()).append("\",");
						sb.append("\"ele\":\"").append(modelLocation.getEle()).append("\",");
						sb.append("\"x\":\"").append(modelLocation.getX()).append("\",");
						sb.append("\"y\":\"").append(modelLocation.getY()).append("\",");
						sb.append("\"z\":\"").append(modelLocation.getZ()).append("\"}");
						return sb.toString();
					}
					return "";
				}
		}
		return "";
	}

	private static String escapeJson(String s)
	{
		if (s == null)
			return null;
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.toString();
	}

	/**
	 * The central method that performs the rendering. In general, this method is called by
	 * <code>{@link #render(DrawContext)}</code> to do the actual rendering. It can also be called by a layer to pick
	 * that layer without going through the display loop.
	 * @param dc the layer's <code>gov.nasa.worldwind.render.DrawContext</code>.
	 */
	@Override
	protected void doRender(DrawContext dc) 
	{
		if (this.maxService == null)
        {
            return;
        }

        if (!this.maxService.isVisible(dc))
        {
            return;
        }
        
		// The request is re-sent on every visible frame until some caller sets the loaded flag
		// through setMaxListLoaded.
		if(!isMaxListLoaded){
			sendMaxListRequest();
		}
        for (AbstractModelInfo model : maxList)
        {
            // An entry is drawn only when its anchor is in the visible sector and its own
            // visibility flag is on.
            if (!(model.isVisible(dc)&&model.isModelVisible()))
            {
                continue;
            }

            model.render(dc);// 渲染
        }
	}

	public void addMaxInfo(AbstractModelInfo maxInfo) {
		if(maxList != null){
			maxList.add(maxInfo);
		}
	}

	public boolean isMaxListLoaded() {
		return isMaxListLoaded;
	}

	public void setMaxListLoaded(boolean isMaxListLoaded) {
		this.isMaxListLoaded = isMaxListLoaded;
	}

	private void sendMaxListRequest()
	{
		// A full task service or an absent list resource skips the request; doRender retries on
		// later frames.
		if (!WorldWind.getTaskService().isFull() && !getMaxService().isResourceAbsent(getMaxService().getMaxListCachePath()))
		{
			MaxListRequestTask page = new MaxListRequestTask(this);
			WorldWind.getTaskService().addTask(page);
		}
	}

	public MaxService getMaxService() {
		return maxService;
	}

	public void setMaxService(MaxService maxService) {
		this.maxService = maxService;
	}

	public boolean loadMaxList(URL url) {
		synchronized (fileLock)
		{
			Collection<AbstractModelInfo> maxList = readMaxList(url);
			if(maxList == null){
				return false;
			}
			// Entries are appended, not replaced, so each successful load adds its parsed entries
			// to whatever is already listed.
			this.maxList.addAll(maxList);
			return true;
		}
	}
	
	private Collection<AbstractModelInfo> readMaxList(URL url){
		InputStream inputStream = null;
		try{
			// The URL's file part has "%20" turned back into spaces before it is opened as a local
			// file.
			String file = url.getFile().replaceAll("%20", " ");
			inputStream = new java.io.FileInputStream(file);
			inputStream = new java.io.BufferedInputStream(inputStream);
			
			XMLMaxListSAXHandler saxHandler = new XMLMaxListSAXHandler(this);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(inputStream, saxHandler);
            
			return saxHandler.getMaxList();
		}catch (Exception e){
			Logging.logger().log(java.util.logging.Level.FINE,
					Logging.getMessage("layers.PlaceNameLayer.ExceptionAttemptingToReadFile", url.toString()),
					e);
				// Don't throw an exception, just return null.
				return null;
		}finally{
			try{
				if (inputStream != null){
					inputStream.close();
				}
			}catch (IOException e){
				Logging.logger().log(java.util.logging.Level.FINE,
						Logging.getMessage("layers.PlaceNameLayer.ExceptionAttemptingToReadFile", url.toString()),
						e);
			}
		}
	}
	
	public void downloadMaxList()
	{
		// Returns silently when the retrieval service is unavailable or the host is marked
		// unavailable.
		if (!WorldWind.getRetrievalService().isAvailable())
            return;
		
		URL url = null;
		try {
			url = getMaxService().getMaxListReqeustURL();

			if (WorldWind.getNetworkStatus().isHostUnavailable(url)) {
				return;
			}

			// Only http and https URLs are retrieved; any other protocol is logged as severe and
			// dropped.
			if (!"http".equalsIgnoreCase(url.getProtocol())
					&& !"https".equalsIgnoreCase(url.getProtocol())) {
				Logging.logger()
						.severe(Logging
								.getMessage(
										"layers.PlaceNameLayer.UnknownRetrievalProtocol",
										url.toString()));
				return;
			}

			MaxListDownLoadProcessor processor = new MaxListDownLoadProcessor(
					this);
			Retriever retriever = new HTTPRetriever(url, processor);

			// Each timeout or limit is applied only when the layer's attribute list holds a
			// positive value; otherwise the retriever keeps its defaults.
			Integer cto = AVListImpl.getIntegerValue(this,
					"gov.nasa.worldwind.avkey.URLConnectTimeout");
			if (cto != null && cto > 0)
				retriever.setConnectTimeout(cto);

			Integer cro = AVListImpl.getIntegerValue(this,
					"gov.nasa.worldwind.avkey.URLReadTimeout");
			if (cro != null && cro > 0)
				retriever.setReadTimeout(cro);

			Integer srl = AVListImpl.getIntegerValue(this,
					"gov.nasa.worldwind.avkey.RetrievalStaleRequestLimit");
			if (srl != null && srl > 0)
				retriever.setStaleRequestLimit(srl);

			// The retrieval runs at the highest possible priority, Double.MAX_VALUE.
			WorldWind.getRetrievalService().runRetriever(retriever,
					Double.MAX_VALUE);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}

	private void updateMaxList() {
		// The update task is queued only when the list file already exists in the data file store
		// and the task service has room.
		if (this.getDataFileStore().findFile(getMaxService().getMaxListCachePath(), false) != null && !WorldWind.getTaskService()
                .isFull())
        {
			MaxListUpdateTask task = new MaxListUpdateTask(this);
			WorldWind.getTaskService().addTask(task);
        }
	}
}
