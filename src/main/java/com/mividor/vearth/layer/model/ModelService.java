/*
 * Holds one model dataset's service address, name, display-distance range and sector, and turns
 * them into request URLs, cache paths and a visibility test. Request URLs append query parameters
 * to the service address, cache paths nest files under a fixed folder and the dataset name, and
 * isVisible measures from the eye to the nearest point of the sector. A synchronized
 * absent-resource list records names that have failed, so callers can hold off repeated requests.
 */
package com.mividor.vearth.layer.model;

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

/**
 * @desc 模型服务
 */
public class ModelService {

	private static final String FILE_CACHE_FOLDER = "ModelLayer";
	private static final String Model_LIST_NAME = "list.xml";

	/** 模型服务地址 */
	private String service = "";
	/** 模型数据集名称 */
	private String dataset = "";

	/** 模型最小显示距离 */
	private double minDisplayDistance = Double.MIN_VALUE;

	/** 模型最大显示距离 */
	private double maxDisplayDistance = Double.MAX_VALUE;

	/** 模型的空间范围 */
	private Sector sector = null;

	/** 模型属性选择条件 */
	private String otherWhereClause = null;

	/**
	 * With these values a name counts as absent once it has been marked twice, and it becomes
	 * eligible for another try after 10000 ms.
	 */
	private final static int MAX_ABSENT_TILE_TRIES = 2;
	private final static int MIN_ABSENT_TILE_CHECK_INTERVAL = 10000; // 10 seconds
	private final AbsentResourceList absentTiles = new AbsentResourceList(
			MAX_ABSENT_TILE_TRIES, MIN_ABSENT_TILE_CHECK_INTERVAL);

	public ModelService(String service, String dataset,
			double minDisplayDistance, double maxDisplayDistance, Sector sector) {
		this.service = service;
		this.dataset = dataset;
		this.minDisplayDistance = minDisplayDistance;
		this.maxDisplayDistance = maxDisplayDistance;
		this.sector = sector;
	}

	public ModelService() {
	}

	/**
	 * Each wrapper locks this service object, so marking and testing from several threads happen
	 * one at a time.
	 */
	public final synchronized boolean isResourceAbsent(String path) {
		return this.absentTiles.isResourceAbsent(path);
	}

	public final synchronized void unmarkResourceAbsent(String resourceName) {
		this.absentTiles.unmarkResourceAbsent(resourceName);
	}

	public final synchronized void markResourceAbsent(String resourceName) {
		this.absentTiles.markResourceAbsent(resourceName);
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
	 * The characters : * ? < > | are removed from the whole path; with dataset "a:b" the result is
	 * ModelLayer/ab/list.xml, joined with the platform separator.
	 */
	public String getModelListCachePath() {
		StringBuilder path = new StringBuilder(FILE_CACHE_FOLDER);
		path.append(File.separator).append(this.dataset);
		path.append(File.separator).append(Model_LIST_NAME);

		String regex = "[:*?<>|]";
		return path.toString().replaceAll(regex, "");
	}

	/**
	 * Uses the same layout as the list path but ends in the subclass's full file name, so all
	 * models of a dataset share one folder.
	 */
	public String getModelChachePath(AbstractModelInfo info) {

		StringBuilder path = new StringBuilder(FILE_CACHE_FOLDER);
		path.append(File.separator).append(this.dataset);
		path.append(File.separator).append(info.getFileFullName());

		String regex = "[:*?<>|]";
		return path.toString().replaceAll(regex, "");
	}

	/**
	 * Ends in the model name with no suffix, giving a per-model folder beside the downloaded file.
	 */
	public String getModelFolderChachePath(AbstractModelInfo info) {

		StringBuilder path = new StringBuilder(FILE_CACHE_FOLDER);
		path.append(File.separator).append(this.dataset);
		path.append(File.separator).append(info.getModelName());

		String regex = "[:*?<>|]";
		return path.toString().replaceAll(regex, "");
	}

	/**
	 * A '?' is added unless the service already ends with one, so "base" and "base?" both give
	 * base?request=GetModel&layerName=ds&name=house.zip. Only the file name is URL-encoded as
	 * UTF-8; the dataset goes in as is. An empty service makes charAt(-1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public URL getModelRequestURL(AbstractModelInfo info)
			throws MalformedURLException, UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(this.getService());
		if (sb.charAt(sb.length() - 1) != '?') {
			sb.append('?');
		}
		sb.append("request=GetModel");
		sb.append("&layerName=");
		sb.append(this.getDataset());
		sb.append("&name=");
		sb.append(URLEncoder.encode(info.getFileFullName(), "utf-8"));

		return new URL(sb.toString());
	}

	/**
	 * 构造模型列表请求
	 * 
	 * @return
	 * @throws MalformedURLException
	 */
	public URL getModelListReqeustURL() throws MalformedURLException {
		StringBuilder sb = new StringBuilder(this.getService());
		if (sb.charAt(sb.length() - 1) != '?') {
			sb.append('?');
		}
		sb.append("request=GetModelList");
		sb.append("&layerName=");
		sb.append(this.getDataset());

		// The where clause is appended verbatim with no '&' added, so it has to carry its own
		// separator.
		if (this.getOtherWhereClause() != null) {
			sb.append(this.getOtherWhereClause());
		}

		return new URL(sb.toString());
	}

	public boolean isVisible(DrawContext dc) {
		return isSectorVisible(dc, this.sector, this.minDisplayDistance,
				this.maxDisplayDistance);
	}

	/**
	 * A null sector, or one that does not meet the visible sector, gives false before any distance
	 * work, as does a missing eye position.
	 */
	public static boolean isSectorVisible(DrawContext dc, Sector sector,
			double minDisplayDistnace, double maxDisplayDistnace) {
		if (sector == null || !sector.intersects(dc.getVisibleSector())) {
			return false;
		} else {
			Position eyePos = dc.getView().getEyePosition();
			if (eyePos == null) {
				return false;
			}

			// Squared distances are compared so no square root is needed; with a range of 100 to
			// 5000 the bounds are 10000 and 25000000, and an eye 1000 units from the sector gives
			// 1000000, which lies inside.
			double minDistSquared = minDisplayDistnace * minDisplayDistnace;
			double maxDistSquared = maxDisplayDistnace * maxDisplayDistnace;
			// Clamping the eye's latitude and longitude into the sector gives the sector point
			// nearest the eye in those angles, taken at elevation 0; an eye inside the sector is
			// measured to the ground point under it.
			Angle lat = clampAngle(eyePos.getLatitude(),
					sector.getMinLatitude(), sector.getMaxLatitude());
			Angle lon = clampAngle(eyePos.getLongitude(),
					sector.getMinLongitude(), sector.getMaxLongitude());
			Vec4 gridPoint = dc.getGlobe().computePointFromPosition(lat,
					lon, 0d);
			double eyeDistSquared = dc.getView().getEyePoint()
					.distanceToSquared3(gridPoint);
			if (minDistSquared > eyeDistSquared) {
				return false;
			}
			if (maxDistSquared < eyeDistSquared) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Clamps by degrees: 35° with a range of 30° to 32° gives 32°, while 31° stays 31°.
	 */
	protected static Angle clampAngle(Angle val, Angle min, Angle max) {
		double degrees = val.degrees;

		degrees = degrees < min.degrees ? min.degrees : degrees > max.degrees ? max.degrees
				: degrees;

		return Angle.fromDegrees(degrees);
	}
};
