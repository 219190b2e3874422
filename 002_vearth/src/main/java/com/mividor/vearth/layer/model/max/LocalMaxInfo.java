/*
 * Draws a 3ds model that is read from a local file path and placed at a fixed latitude, longitude
 * and elevation. Each render looks up the model in the shared "3ds model" memory cache, keyed by
 * the path. On a miss it queues a background task that parses the file, attaches the location and
 * puts the result into that same cache, so that a later frame can draw it. maxLayer must be
 * assigned before the first miss, because the queueing check asks its service.
 */
package com.mividor.vearth.layer.model.max;

import com.mividor.vearth.layer.model.max.parse.MaxLoader;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import com.mividor.vearth.layer.model.ModelLocation;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.render.DrawContext;

/**
 * 本地模型加载类
 *   
 */
public class LocalMaxInfo extends MaxInfo
{
	private String path = ""; //模型的本地路径
	private double ele = 0.0; //高程
	public LocalMaxInfo(String path, double lat, double lon, double ele, String name, String modelName, String modelType)
	{
		super(lat, lon, modelName, name, modelType);
		this.path = path;
		this.ele = ele;
	}
	
	@Override
	public void render(DrawContext dc)
	{
		Model3D model = getModelFromMemory();
		if (model != null)
		{
			model.render(dc);
		}
		else
			LoadMax();
	}
	
	private void LoadMax()
    {
        // A full task service or an absent resource just skips queueing; render calls this again
        // on every frame that still misses the cache.
        if (!WorldWind.getTaskService().isFull() && !maxLayer.getMaxService().isResourceAbsent(getModelCacheKey()))
        {
        	LocalMaxLoadTask page = new LocalMaxLoadTask(this);
            WorldWind.getTaskService().addTask(page);
            System.out.println("1");
        }
    }

	@Override
	public String getModelCacheKey()
	{
		// The key is the raw path, so instances that share a path also share one cached model.
		return path;
	}
	
	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	@Override
	public void setMaxLayer(MaxLayer maxLayer)
	{
		this.maxLayer = maxLayer;
	}

	/**
     * 本地模型加载任务
     */
    private class LocalMaxLoadTask implements Runnable
    {
    	private LocalMaxInfo maxInfo;

        public LocalMaxLoadTask(LocalMaxInfo maxInfo)
        {
        	this.maxInfo = maxInfo;
        }

        public void run()
        {
        	Model3D model = new Model3D();
    		model.setObjects(new MaxLoader().getModeFromPath(maxInfo.getPath()));
    		
    		// Heading is fixed at 0 and all three scale factors at 1, so the file's geometry is
    		// drawn unrotated and unscaled at the stored point.
    		ModelLocation loc = new ModelLocation(LocalMaxInfo.this.position.getLatitude().degrees, LocalMaxInfo.this.position.getLongitude().degrees, ele, 0.0d, 1.0d, 1.0d, 1.0d);
    		model.setLocation(loc);
    		
    		// When parsing yields no objects nothing is cached, so the next render queues another
    		// load of the same file.
    		if(model.getObjects() == null)
    		{
    			return;
    		}
    		model.setMaxInfo(maxInfo);
    		WorldWind.getMemoryCache("3ds model").add(getModelCacheKey(), model);
        }
    }
}
