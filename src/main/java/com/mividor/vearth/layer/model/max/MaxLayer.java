/*
 * Layer that manages the model entries listed by a ModelService and draws the visible ones. When
 * built with a service, it first queues an update from a cached list file and a list request. It
 * then makes sure the shared "3ds model" and "dae model" caches exist in WorldWind's cache set;
 * only the first layer to get there creates them. doRender keeps requesting the list until it is
 * loaded, then renders each entry that is in view and switched on. readModelList parses list files
 * with SAX, loadModelList appends the result under fileLock, and downloadModelList fetches the
 * list over HTTP(S), handing the response to ModelListDownLoadProcessor.
 */
package com.mividor.vearth.layer.model.max;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.ModelService;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import com.mividor.vearth.layer.model.util.download.ModelListDownLoadProcessor;
import com.mividor.vearth.layer.model.util.publish.task.ModelListRequestTask;
import com.mividor.vearth.layer.model.util.publish.task.ModelListUpdateTask;
import com.mividor.vearth.layer.model.util.xml.XMLModelListSAXHandler;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.cache.BasicMemoryCache;
import gov.nasa.worldwind.cache.MemoryCache;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.retrieve.HTTPRetriever;
import gov.nasa.worldwind.retrieve.Retriever;
import gov.nasa.worldwind.util.Logging;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.logging.Level;

import javax.media.opengl.GLContext;
import javax.xml.parsers.SAXParserFactory;

/**
 * @描述：	max格式模型数据的图层类
 */
public class MaxLayer extends AbstractModelLayer {

	public MaxLayer(ModelService service) {
		this.modelService = service;
		if(this.modelService != null){
			updateModelList();	//更新模型列表信息
			sendModelListRequest();	//下载max模型列表
		}
		
		// If the 3DS layer caches has not yet been created, create those caches
		if (!WorldWind.getMemoryCacheSet().containsCache("3ds model"))
		{
			// With no configured value the capacity is 200000000. The cache's low-water mark is
			// 85% of that, 170000000.
			long size = Configuration.getLongValue("gov.nasa.worldwind.avkey.MaxModelLayerCacheSize",200000000L);
			MemoryCache cache = new BasicMemoryCache((long)(0.85 * size),size);
			cache.setName("MaxLayer Models");
			cache.addCacheListener(new MemoryCache.CacheListener()
            {
                public void entryRemoved(Object key, Object clientObject)
                {
                	// Freeing a model's graphics buffers needs a current GL context; removals made
                	// without one skip clearBuffer.
                	if(GLContext.getCurrent() == null)
                		return;
                    if(!(clientObject instanceof Model3D))
                    	return;
                    if(clientObject != null){
                    	Model3D model3D = ((Model3D)clientObject);
                    	model3D.clearBuffer();		//删除模型所占用的显存中的缓存
                    }
                }

                // Failures inside the removal listener are logged at INFO level rather than
                // rethrown.
                public void removalException(Throwable exception, Object key, Object clientObject)
                {
                    String message = Logging.getMessage("BasicMemoryCache.ExceptionFromRemovalListener",
                        exception.getMessage());
                    Logging.logger().log(Level.INFO, message);
                }
            });
			WorldWind.getMemoryCacheSet().addCache("3ds model", cache);
			
		}
		// DAE models added to this layer are kept in the "dae model" cache, sized as in DaeLayer.
		if (!WorldWind.getMemoryCacheSet().containsCache("dae model"))
		{
			// With the default of 50, the low-water mark is (long)(0.85 * 50) = (long)42.5 = 42.
			long size = Configuration.getLongValue("gov.nasa.worldwind.avkey.DaeModelLayerCacheSize", 50L);
			MemoryCache cache = new BasicMemoryCache((long) (0.85 * size), size);
			cache.setName("DaeLayer Models");
			WorldWind.getMemoryCacheSet().addCache("dae model", cache);
		}
	}

	@Override
	public void doRender(final DrawContext dc) {
		// Without a service, or when the service reports itself not visible for this frame,
		// nothing is drawn and no list is requested.
		if(modelService == null || !modelService.isVisible(dc))
			return;
		//模型层级的可视化数据设置
		if(!isModelListLoaded())
			sendModelListRequest();
		// An entry must pass both its position test and its own visibility flag before it renders.
		for(AbstractModelInfo model : modelList){
			if(model.isVisible(dc) && model.isModelVisible())
				model.render(dc);
		}
	}

	@Override
	public void sendModelListRequest() {
		// Skipped while the task service is full or the service marks the list cache path absent;
		// doRender retries on later frames.
		if(WorldWind.getTaskService().isFull() ||
				getModelService().isResourceAbsent(getModelService().getModelListCachePath()))
			return;
		ModelListRequestTask requestTask = new ModelListRequestTask(this);
		WorldWind.getTaskService().addTask(requestTask);		
	}

	@Override
	public boolean loadModelList(URL url) {
		synchronized (fileLock) {
			Collection<AbstractModelInfo> modelList = readModelList(url);
			// Null means reading failed; the current entries stay as they were and false is
			// returned.
			if(modelList == null)
				return false;
			// New entries are added to the existing ones rather than replacing them.
			this.modelList.addAll(modelList);
			return true;
		}		
	}

	@Override
	public Collection<AbstractModelInfo> readModelList(URL url) {
		InputStream fis = null;
		try{		
			// Takes the path part of the URL and turns %20 into spaces so the file can be opened
			// from disk.
			String urlStr = url.getFile().replaceAll("%20", " ");
			fis = new FileInputStream(urlStr);
			InputStream is = new BufferedInputStream(fis);
			XMLModelListSAXHandler handler = new XMLModelListSAXHandler(this);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(is, handler);
			return handler.getMaxList(); 
		}catch (Exception e){
			e.printStackTrace();
            Logging.logger().log(Level.FINE,
                    Logging.getMessage("layers.PlaceNameLayer.ExceptionAttemptingToReadFile", url.toString()), e);
            return null;
		}finally{
            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (IOException e)
            {
                Logging.logger().log(Level.FINE,
                    Logging.getMessage("layers.PlaceNameLayer.ExceptionAttemptingToReadFile", url.toString()), e);
            }
		}
	}

	@Override
	public void downloadModelList() {
		// Returns silently when the retrieval service is unavailable or the host is marked
		// unavailable.
		if(!WorldWind.getRetrievalService().isAvailable())
			return;
		URL url = null;
		try{
			url = modelService.getModelListReqeustURL();
	        if(WorldWind.getNetworkStatus().isHostUnavailable(url))
	            return;
		}catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} 

        String protocol = url.getProtocol();
        // Only http and https URLs are retrieved; any other protocol is logged as severe and
        // dropped.
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
        {
            String message = Logging.getMessage("layers.PlaceNameLayer.UnknownRetrievalProtocol", url.toString());
            Logging.logger().severe(message);
            return;
        }

        Retriever retriever;
        ModelListDownLoadProcessor pp = new ModelListDownLoadProcessor(this);
        retriever = new HTTPRetriever(url, pp);
        // Timeouts and the stale-request limit come from this layer's attributes; only positive
        // values override the retriever's defaults.
        Integer cto = AVListImpl.getIntegerValue(this, "gov.nasa.worldwind.avkey.URLConnectTimeout");
        if(cto != null && cto > 0)
        	retriever.setConnectTimeout(cto);
        Integer ctr = AVListImpl.getIntegerValue(this, "gov.nasa.worldwind.avkey.URLReadTimeout");
        if(ctr != null && ctr > 0)
        	retriever.setReadTimeout(ctr);
        Integer limit = AVListImpl.getIntegerValue(this, "gov.nasa.worldwind.avkey.RetrievalStaleRequestLimit");
        if(limit != null && limit > 0)
        	retriever.setStaleRequestLimit(limit);
        // Double.MAX_VALUE is passed as the retrieval priority, the highest the value can be.
        WorldWind.getRetrievalService().runRetriever(retriever, Double.MAX_VALUE);
	}

	@Override
	public void updateModelList() {
		// Runs only when the list cache file already exists in the data file store (searched
		// without the class path) and the task service has room.
		if(getDataFileStore().findFile(getModelService().getModelListCachePath(), false) != null && !WorldWind.getTaskService().isFull()){
			ModelListUpdateTask task = new ModelListUpdateTask(this);
			WorldWind.getTaskService().addTask(task);
		}		
	}	
}
