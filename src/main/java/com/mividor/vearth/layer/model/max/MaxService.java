/*
 * Holds the settings of one model dataset and turns them into server request URLs, local cache
 * paths and a visibility test. The two request builders append query parameters to the service
 * address, and the path builders place each cached file under the cache folder plus a dataset
 * subfolder. The absent-resource methods wrap one shared list in synchronized calls, so a path
 * whose download keeps failing can be skipped for a while. isVisible passes the stored sector and
 * distance range to the static isSectorVisible, which measures from the eye to the nearest ground
 * point of the sector.
 */
package com.mividor.vearth.layer.model.max;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import gov.nasa.worldwind.util.AbsentResourceList;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 模型序列化解析文件的URL
 */
public class MaxService {
	private String service = "http://localhost:8081/VEServer/max.jsp";
	private String dataset = "max";
    private static final String FILE_CACHE_FOLDER= "MaxLayer";
    /**
     * With this default the lower limit has no effect, because Double.MIN_VALUE squared underflows
     * to 0.0 in isSectorVisible.
     */
    private double minDisplayDistance = Double.MIN_VALUE;
    /**
     * With this default there is no upper limit, because Double.MAX_VALUE squared overflows to
     * Infinity in isSectorVisible.
     */
    private double maxDisplayDistance = Double.MAX_VALUE;
    /**
     * Stays null unless it is set, and isSectorVisible returns false for a null sector, so such a
     * service is never visible.
     */
    private Sector sector = null;
    private static final String MAX_LIST_NAME = "list.xml";
	/**
	 * Appended unchanged right after the dataset value in the list request, so it needs its own
	 * leading '&' to form a separate query parameter.
	 */
	private String otherWhereClause= null;
    
	private static final int MAX_ABSENT_TILE_TRIES = 2;
    private static final int MIN_ABSENT_TILE_CHECK_INTERVAL = 10000;
    /**
     * Failed paths are kept here with at most 2 tries and a minimum check interval of 10000
     * milliseconds; all access goes through the synchronized methods below.
     */
    private final AbsentResourceList absentTiles = 
        new AbsentResourceList(MAX_ABSENT_TILE_TRIES, MIN_ABSENT_TILE_CHECK_INTERVAL);
    
    /**
     * service={@link MaxService#service}
     * dataset={@link MaxService#dataset}
     * minDisplayDistance={@link MaxService#minDisplayDistance}
     * maxDisplayDistance={@link MaxService#maxDisplayDistance}
     * sector={@link MaxService#sector}
     * @param service
     * @param dataset
     * @param minDisplayDistance
     * @param maxDisplayDistance
     * @param sector
     */
	public MaxService(String service, String dataset,
			double minDisplayDistance, double maxDisplayDistance, Sector sector){
		super();
		this.service = service;
		this.dataset = dataset;
		this.minDisplayDistance = minDisplayDistance;
		this.maxDisplayDistance = maxDisplayDistance;
		this.sector = sector;
	}
	
	/**
	 * Keeps the field defaults, including a null sector, so setSector must be called before
	 * isVisible can return true.
	 */
	public MaxService(){
		
	}
	
	/** 
     * Indicates whether resource retrieval of a specified path was attempted too recently and failed.
     * 
     * @param path the retrieval path to check.
     * @return true if the resource was recently marked absent, otherwise false.
     */
    public final synchronized boolean isResourceAbsent(String path)
    {
        return this.absentTiles.isResourceAbsent(path);
    }

    /** 
     * Removes a resource path from the absent resource list.
     * 
     * @param path the path to remove.
     */
    public final synchronized void unmarkResourceAbsent(String path)
    {
        this.absentTiles.unmarkResourceAbsent(path);
    }

    /** 
     * Marks a resource path as absent.
     * 
     * @param path the path to mark.
     */
    public final synchronized void markResourceAbsent(String path)
    {
        this.absentTiles.markResourceAbsent(path);
    }
	
	
	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public double getMinDisplayDistance() {
		return minDisplayDistance;
	}

	public void setMinDisplayDistance(double minDisplayDistance) {
		this.minDisplayDistance = minDisplayDistance;
	}

	public double getMaxDisplayDistance() {
		return maxDisplayDistance;
	}

	public void setMaxDisplayDistance(double maxDisplayDistance) {
		this.maxDisplayDistance = maxDisplayDistance;
	}

	public Sector getSector() {
		return sector;
	}

	public void setSector(Sector sector) {
		this.sector = sector;
	}

	public static String getFileCacheFolder() {
		return FILE_CACHE_FOLDER;
	}

	public static int getMaxAbsentTileTries() {
		return MAX_ABSENT_TILE_TRIES;
	}

	public static int getMinAbsentTileCheckInterval() {
		return MIN_ABSENT_TILE_CHECK_INTERVAL;
	}

	public AbsentResourceList getAbsentTiles() {
		return absentTiles;
	}
	
	public String getOtherWhereClause() {
		return otherWhereClause;
	}

	public void setOtherWhereClause(String otherWhereClause) {
		this.otherWhereClause = otherWhereClause;
	}
	
	/**
	 * 获取模型描述列表的缓存路径
	 * @return 返回缓存路径
	 */
	public String getMaxListCachePath(){
		return this.buildCachePath(MAX_LIST_NAME);
	}

	/**
	 * Builds FILE_CACHE_FOLDER/dataset/name with the characters : * ? < > | removed, then rejects
	 * a name that normalizes to a path outside the dataset folder or to the folder itself. For
	 * dataset "max", the name "../x" normalizes to MaxLayer/x, which does not start with
	 * MaxLayer/max, so IllegalArgumentException is thrown. The name "tower.3ds" passes and yields
	 * MaxLayer/max/tower.3ds with the platform separator. The returned string is the unnormalized
	 * path.
	 */
	private String buildCachePath(String name){
		String folder = new StringBuilder(FILE_CACHE_FOLDER)
			.append(File.separator)
			.append(this.dataset)
			.toString()
			.replaceAll("[:*?<>|]", "");
		String path = new StringBuilder(folder)
			.append(File.separator)
			.append(name)
			.toString()
			.replaceAll("[:*?<>|]", "");
		Path base = Paths.get(folder).normalize();
		Path target = Paths.get(path).normalize();
		if (!target.startsWith(base) || target.equals(base))
			throw new IllegalArgumentException(name);
		return path;
	}
	
	/**
	 * 获取模型缓存路径
	 * @param maxInfo 模型描述信息
	 * @return 返回缓存路径
	 */
	public String getMaxChachePath(AbstractModelInfo maxInfo){
		return this.buildCachePath(maxInfo.getFileFullName());
	}
	
	/**
	 * 获取模型纹理缓存文件夹路径
	 * @param maxInfo 模型描述信息
	 * @return 返回缓存路径
	 */
	public String getMaxFolderChachePath(AbstractModelInfo maxInfo){
		return this.buildCachePath(maxInfo.getModelName());
	}
	
	/**
	 * 获取模型文件的URL请求
	 * @param maxInfo 模型描述文件基本信息
	 * @return 返回获取模型文件的URL请求
	 * @throws UnsupportedEncodingException 
	 * @throws MalformedURLException 异常
	 */
	public URL getMaxRequestURL(AbstractModelInfo maxInfo) throws MalformedURLException, UnsupportedEncodingException{
		// The service string must not be empty, because its last character is read. A '?' is
		// appended only when it is missing, so "…/max.jsp" and "…/max.jsp?" both end up with
		// exactly one before "request=".
		final StringBuilder sb = new StringBuilder(this.getService());
		if(sb.charAt(sb.length() - 1) != '?')
        	sb.append('?');
		sb.append("request=GetMax");
		sb.append("&layerName=").append(this.getDataset());
		// Only the file name is URL-encoded in UTF-8, so a space becomes '+'. The service and
		// dataset strings are used as given.
		sb.append("&name=").append(URLEncoder.encode(maxInfo.getFileFullName(), "utf-8"));
		return new URL(sb.toString());
	}
	
	/**
	 * 获取模型描述文件列表的URL请求
	 * @return 返回获取模型描述文件列表的URL请求
	 * @throws MalformedURLException 异常
	 */
	public URL getMaxListReqeustURL() throws MalformedURLException{
		final StringBuilder sb = new StringBuilder(this.getService());
		if(sb.charAt(sb.length() - 1) != '?')
        	sb.append('?');
		sb.append("request=GetMaxList");
		sb.append("&layerName=").append(this.getDataset());
		// A null clause adds nothing, leaving just the request and layerName parameters.
		if(this.getOtherWhereClause() != null)
			sb.append(this.getOtherWhereClause());
		return new URL(sb.toString());
	}
	
    /**
	 * 判断该模型是否可以显示
	 * @param dc DrawContext类，里面包含了当前屏幕的所有信息，示例Globe信息，当前可显示区域等
	 * @return 是否可以显示
	 * 
	 */
	public boolean isVisible(DrawContext dc) {
        return isSectorVisible(dc, this.sector, minDisplayDistance, maxDisplayDistance);
    }
	
	/**
	 * 
	 * 根据图层参数设置和当前屏幕相关信息判断是否可以显示
	 * 
	 * 
	 * @param dc DrawContext示例
	 * @param sector 瓦片的扇区
	 * @param minDisplayDistance 最小可显示距离
	 * @param maxDisplayDistance 最大可显示距离
	 * 
	 * @return 是否可以显示
	 */
    public static boolean isSectorVisible(DrawContext dc, Sector sector, double minDisplayDistance, double maxDisplayDistance) {
        // A null sector, or one that misses the globe's visible sector, is rejected before any
        // distance work. A missing eye position is rejected as well.
        if (sector == null || !sector.intersects(dc.getVisibleSector()))
            return false;

        Position eyePos = dc.getView().getEyePosition();
        if (eyePos == null)
            return false;

        double minDistnaceSquared = minDisplayDistance * minDisplayDistance;
        double maxDistnaceSquared = maxDisplayDistance * maxDisplayDistance;
        
        // Clamping the eye's latitude and longitude into the sector gives the sector point nearest
        // the eye in each angle, taken at elevation 0. For example, an eye at latitude 50 over a
        // sector spanning 30 to 40 uses latitude 40.
        Angle clampedLat = clampAngle(eyePos.getLatitude(), sector.getMinLatitude(), sector.getMaxLatitude());
        Angle clampedLon = clampAngle(eyePos.getLongitude(), sector.getMinLongitude(), sector.getMaxLongitude());
        Vec4 clampedPoint = dc.getGlobe().computePointFromPosition(clampedLat, clampedLon, 0.0);
        double distanceSquaredToSector = dc.getView().getEyePoint().distanceToSquared3(clampedPoint);

        // The result is visible only when min² ≤ d² ≤ max². For min 100, max 1000 and a point 600
        // away, 10000 ≤ 360000 ≤ 1000000 holds. Comparing squares avoids a square root and gives
        // the same result for non-negative distances.
        return !(minDistnaceSquared > distanceSquaredToSector || maxDistnaceSquared < distanceSquaredToSector);
    }
    
    
    /**
     * Clamps in degrees to the closed range [min, max], so a value of 50 with bounds 30 and 40
     * returns 40, while a value already inside is returned unchanged.
     */
    protected static Angle clampAngle(Angle value, Angle min, Angle max)
    {
    	double ret = value.degrees;
    	double minp = min.degrees;
    	double maxp = max.degrees;
    	ret = ret < minp ? minp : (ret > maxp ? maxp : ret);
        return Angle.fromDegrees(ret);
     }
}
