/*
 * Keeps the WorldWindow model's layer list, reached through the applet's common option on each
 * call, and builds, places, finds, reorders, toggles and removes layers in it. The addCustomLayer
 * overloads fill a CustomLayerInfo, parse a "west,south,east,north" rectangle, have LayerFactory
 * build the layer and pass it to insertBeforeCompass. The name-based methods rely on
 * getLayerByName, a case-insensitive first-match search that throws on a null or blank name. The
 * cache methods find a layer's cache folder from its construction parameters, delete it
 * recursively, then clear the texture cache and redraw.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.CustomLayerInfo;
import com.mividor.vearth.layer.LayerFactory;
import com.mividor.vearth.util.GuidCreator;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.io.File;

/**
 * 图层操作类
 */
public class LayerOption {

	/**
	 * Held instead of the layer list itself; each method fetches the list through it at call time.
	 */
	private EarthApplet earthApplet;

	public LayerOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	/**
	 * Unlike the shorter overloads, this one does not remove an existing layer of the same name
	 * first, so adding a name twice leaves two layers in the list. It is also the only overload
	 * that sets tile size and delta.
	 */
	public void addCustomLayer(String strService,
			int nDataType, String strAliasName, String strLayerName,
			int nVersion, int nDataStartLevel, int nVisibleStartLevel,
			int nVisibleEndLevel, int nBigPicSize, boolean bVisible,
			String strDrawType, double dOpacity, int nTileSize, double delta,
			String strLatLonRect, String strRequestPage) {

		CustomLayerInfo info = new CustomLayerInfo();
		info.setService(strService);
		info.setDataType(nDataType);
		info.setAliasName(strAliasName);
		info.setLayerName(strLayerName);
		info.setDataStartLevel(nDataStartLevel);
		info.setVisibleStartLevel(nVisibleStartLevel);
		info.setVisibleEndLevel(nVisibleEndLevel);
		info.setBigPicSize(nBigPicSize);
		info.setVisible(bVisible);
		info.setDrawType(strDrawType);
		info.setOpacity(dOpacity);
		info.setRequestPage(strRequestPage);
		info.setTileSize(nTileSize);
		info.setVersion(nVersion);
		info.setDelta(delta);

		// The rectangle needs at least four comma-separated numbers in west,south,east,north
		// order: "100,20,120,40" gives SW (lat 20, lon 100) and NE (lat 40, lon 120). Fewer parts
		// throw ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, both
		// before the layer list is touched; parts past the fourth are ignored.
		String[] rect = strLatLonRect.split(",");

		double dWest = Double.parseDouble(rect[0]);
		double dSouth = Double.parseDouble(rect[1]);
		double dEast = Double.parseDouble(rect[2]);
		double dNorth = Double.parseDouble(rect[3]);

		info.setSWLatitude(dSouth);
		info.setSWLongitude(dWest);
		info.setNELatitude(dNorth);
		info.setNELongitude(dEast);

		Layer customLayer = LayerFactory.getCustomLayer(info,
				new GuidCreator().createNewGuid(3));
		this.insertBeforeCompass(customLayer);

		// redrawNow repaints at once, unlike the redraw used by the setters, so the new layer
		// shows as soon as this returns.
		earthApplet.getCommonOption().getEW().redrawNow();
	}

	@SuppressWarnings("deprecation")
	public void addCustomLayer(String strService, int nDataType,
			String strAliasName, String strLayername, int nVersion,
			int nDataStartLevel, int nVisibleStartLevel, int nVisibleEndLevel,
			int nBigPicSize, boolean bVisible, String strDrawType,
			double dOpacity, String strLatLonRect, String strRequestPage) {
		// A layer whose name matches case-insensitively is replaced once the new one is built, so a
		// malformed rectangle leaves it in place. getLayerByName throws for a null or blank name
		// before anything changes.
		CustomLayerInfo info = new CustomLayerInfo();
		info.setService(strService);
		info.setDataType(nDataType);
		info.setAliasName(strAliasName);
		info.setLayerName(strLayername);
		info.setVersion(nVersion);
		info.setDataStartLevel(nDataStartLevel);
		info.setVisibleStartLevel(nVisibleStartLevel);
		info.setVisibleEndLevel(nVisibleEndLevel);
		info.setBigPicSize(nBigPicSize);
		info.setVisible(bVisible);
		info.setDrawType(strDrawType);
		info.setOpacity(dOpacity);
		info.setRequestPage(strRequestPage);

		String[] rect = strLatLonRect.split(",");

		double dWest = Double.parseDouble(rect[0]);

		double dSouth = Double.parseDouble(rect[1]);

		double dEast = Double.parseDouble(rect[2]);

		double dNorth = Double.parseDouble(rect[3]);

		info.setSWLatitude(dSouth);
		info.setSWLongitude(dWest);
		info.setNELatitude(dNorth);
		info.setNELongitude(dEast);

		Layer layer = LayerFactory.getCustomLayer(info,
				new GuidCreator().createNewGuid(3));
		if (getLayerByName(strLayername)!=null){
			this.removeLayerByName(strLayername);
		}
		// The replacement goes before the compass, not into the old layer's slot, so a replaced
		// layer can change its place in the list.
		insertBeforeCompass(layer);

		earthApplet.getCommonOption().getEW().redrawNow();
	}

	/**
	 * Sets no data start level, big picture size, tile size or delta, so those keep
	 * CustomLayerInfo's own defaults; a blank name is caught and printed here rather than thrown.
	 */
	public void addCustomLayer(String strService, int nDataType,
			String strAliasName, String strLayerName, int nVersion,
			int nVisibleStartLevel, int nVisibleEndLevel, boolean bVisible,
			String strDrawType, double dOpacity, String strLatLonRect,
			String strRequestPage) {
		// Any failure is printed and swallowed. The old layer is removed only once the new one has
		// been built, so a parsing failure leaves it in place.
		try {
			CustomLayerInfo info = new CustomLayerInfo();
			info.setService(strService);
			info.setDataType(nDataType);
			info.setAliasName(strAliasName);
			info.setLayerName(strLayerName);
			info.setVersion(nVersion);
			info.setVisibleStartLevel(nVisibleStartLevel);
			info.setVisibleEndLevel(nVisibleEndLevel);
			info.setVisible(bVisible);
			info.setDrawType(strDrawType);
			info.setOpacity(dOpacity);
			info.setRequestPage(strRequestPage);

			String[] rect = strLatLonRect.split(",");

			double dWest = Double.parseDouble(rect[0]);
			double dSouth = Double.parseDouble(rect[1]);
			double dEast = Double.parseDouble(rect[2]);
			double dNorth = Double.parseDouble(rect[3]);

			info.setSWLatitude(dSouth);
			info.setSWLongitude(dWest);
			info.setNELatitude(dNorth);
			info.setNELongitude(dEast);

			Layer layer = LayerFactory.getCustomLayer(info,
					new GuidCreator().createNewGuid(3));
			if (this.getLayerByName(strLayerName) != null) {
				this.removeLayerByName(strLayerName);
			}
			this.insertBeforeCompass(layer);

			earthApplet.getCommonOption().getEW().redrawNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义服务图层添加到图层列表（指南针图层之前）
	 * 
	 * @param layer
	 *            要处理的图层
	 * @see Layer
	 */
	public void insertBeforeCompass(Layer layer) {
		if (layer == null || !(layer instanceof Layer)) {
			throw new IllegalArgumentException("参数不合法：图层为null或非Layer对象");
		}

		LayerList layers = earthApplet.getCommonOption().getEW().getModel()
				.getLayers();
		// Without a compass layer pos is size-1, so the new layer lands before the current last
		// one, not after it: [A,B,C] becomes [A,B,new,C]. On an empty list pos is -1 and add
		// throws IndexOutOfBoundsException.
		int pos = layers.size() - 1;
		for (Layer aLayer : layers) {
			// Case-sensitive substring match; the first such layer in list order wins.
			if (aLayer.getName().indexOf("Compass") != -1) {
				pos = layers.indexOf(aLayer);
				break;
			}
		}
		layers.add(pos, layer);
	}

	/**
	 * 自定义服务图层添加到图层列表（名称包含指定字符串的图层之前）
	 * 
	 * @param layer
	 *            要处理的图层
	 * @param layerName
	 *            作为插入位置参照的图层名称
	 * @see Layer
	 */
	public void insertBeforeLayerName(Layer layer, String layerName) {
		if (layer == null || !(layer instanceof Layer)) {
			throw new IllegalArgumentException("参数不合法：图层为null或非Layer对象");
		}

		LayerList layers = earthApplet.getCommonOption().getEW().getModel()
				.getLayers();
		int pos = layers.size() - 1;
		for (Layer aLayer : layers) {
			// Same substring rule with the caller's text: an empty layerName matches the first
			// layer, putting the new one at the front, and a null one makes indexOf throw.
			if (aLayer.getName().indexOf(layerName) != -1) {
				pos = layers.indexOf(aLayer);
				break;
			}
		}
		layers.add(pos, layer);
	}

	/**
	 * 根据图层名称获取图层
	 * 
	 * @param strLayerName
	 *            图层名称
	 * @return 图层
	 * @see Layer
	 */
	public Layer getLayerByName(String strLayerName) {
		if (strLayerName == null || strLayerName.trim().length() < 1) {
			throw new IllegalArgumentException("参数不合法：图层名为null或空字符串");
		}

		for (Layer layer : earthApplet.getCommonOption().getEW().getModel()
				.getLayers()) {
			// Only the first case-insensitive match is returned, so with duplicate names the later
			// layers cannot be reached by name.
			if (layer.getName().equalsIgnoreCase(strLayerName)) {
				return layer;
			}
		}

		return null;
	}

	/**
	 * 根据图层名称获取图层状态
	 * 
	 * @param layerName
	 *            图层名称
	 * @return 为真图层可见，否则不可见
	 * @see Layer
	 */
	public boolean getLayerStateByLayerName(String layerName) {
		// false covers a disabled layer, a missing layer and a null or empty name alike, since
		// those exceptions are printed and swallowed; a name of only spaces makes getLayerByName
		// throw, which is swallowed too.
		boolean bFlag = false;
		try {
			if (layerName != null && !"".equals(layerName)) {
				Layer layer = earthApplet.getLayerOption().getLayerByName(
						layerName);
				if (layer != null) {
					bFlag = layer.isEnabled();
				} else {
					throw new IllegalArgumentException("不存在该图层");
				}
			} else {
				throw new IllegalArgumentException("参数不能为空");

			}

		} catch (Exception exception) {

			exception.printStackTrace();
		}
		return bFlag;
	}

	/**
	 * 根据图层名称移除图层
	 * 
	 * @param strLayerName
	 *            图层名称
	 * @return 移除成功 --> true 移除失败 --> false
	 * @see Layer
	 */
	public boolean removeLayerByName(String strLayerName) {
		if (strLayerName == null || strLayerName.trim().length() < 1) {
			throw new IllegalArgumentException("参数不合法：图层名为null或空字符串");
		}

		for (Layer layer : earthApplet.getCommonOption().getEW().getModel()
				.getLayers()) {
			// Returns right after the first removal, so other layers with the same name stay in
			// the list.
			if (layer.getName().equalsIgnoreCase(strLayerName)) {
				earthApplet.getCommonOption().getEW().getModel().getLayers()
						.remove(layer);
				return true;
			}
		}
		return false;
	}

	/**
	 * 移除图层列表中的指定图层
	 * 
	 * @param layer
	 *            要移除的图层
	 * @return 移除成功 --> true 移除失败 --> false
	 * @see Layer
	 */
	public boolean removeLayer(Layer layer) {
		if (layer == null) {
			return false;
		}

		// true means only that the argument was non-null; it is returned whether or not the layer
		// was in the list.
		earthApplet.getCommonOption().getEW().getModel().getLayers()
				.remove(layer);
		return true;
	}

	@SuppressWarnings("deprecation")
	public void setLayerOpacityByName(String layerName, double opa) {
		// A name of only spaces passes this check and then makes getLayerByName throw. A missing
		// layer is a silent no-op; redraw asks for a repaint rather than painting at once.
		if (layerName == null || "".equals(layerName)) {
			throw new IllegalArgumentException("参数不合法");
		}
		Layer layer = getLayerByName(layerName);
		if (layer != null) {
			layer.setOpacity(opa);
			earthApplet.getCommonOption().getEW().redraw();
		}
	}

	@SuppressWarnings("deprecation")
	public void setLayerAction(String layerName, boolean bEnable) {
		if (layerName == null || "".equals(layerName)) {
			throw new IllegalArgumentException("参数不合法");
		}
		Layer layer = getLayerByName(layerName);
		if (layer != null) {
			// Disabling keeps the layer in the list, so its position survives a later re-enable.
			layer.setEnabled(bEnable);
			earthApplet.getCommonOption().getEW().redraw();
		}
	}

	/**
	 * The reference index is read after the moved layer is removed: moving D before B in [A,B,C,D]
	 * gives [A,B,C], index 1, then [A,D,B,C]. A null or empty reference name appends at the end,
	 * an unknown one puts the layer back at oldIndex, and no redraw is requested.
	 */
	public void setLayerIndexBeforeLayerName(String layerName,
			String beforeLayerName) {
		Layer layer = getLayerByName(layerName);
		if (layer == null) {
			return;
		}
		LayerList layers = earthApplet.getCommonOption().getEW().getModel()
				.getLayers();
		int oldIndex = layers.indexOf(layer);
		layers.remove(layer);
		if (beforeLayerName == null || beforeLayerName.equalsIgnoreCase("")) {
			layers.add(layer);
		} else {
			int index = layers.indexOf(getLayerByName(beforeLayerName));
			layers.add(index < 0 ? oldIndex : index, layer);
		}
	}

	/**
	 * 设置图层名称参数getLayer所对应的图层到图层列表中参数index所对应的位置
	 * 
	 * @param layerName
	 *            图层名称
	 * @param index
	 *            要设置图层的位置
	 */
	public void setLayerIndex(String layerName, int index) {
		// 获取所有图层顺序号最小值和最大值 -nTmpIdt
		int nNum = 0;
		// indexOf of the first element is 0 on any non-empty list, so nIdtMax ends up equal to the
		// layer count nNum.
		int nIdtMin = 0;
		int nIdtMax = 0;
		LayerList layers = earthApplet.getCommonOption().getEW().getModel()
				.getLayers();

		for (Layer aLayer : layers) {
			nNum = nNum + 1;// 计数
			if (nNum == 1) {
				nIdtMin = layers.indexOf(aLayer);
			}
		}
		nIdtMax = nIdtMin + nNum;

		// 根据传入参数index计算插入位置nTmpIdt
		if (index < 1) {
			index = 1;
		} else if (index > nNum) {
			index = nNum;
		}
		// After clamping to 1..nNum, index counts back from the end: with 5 layers, index 1 gives
		// 4, which after the removal is the end of the list, and index 5 gives 0, the front.
		int nTmpIdt = nIdtMax - index;

		if (getLayerByName(layerName) == null) {
			return;
		}
		Layer layer = getLayerByName(layerName);
		layers.remove(layer);
		layers.add(nTmpIdt, layer);
		earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 根据图层名完整更新切片缓存
	 * 
	 * @param layerName
	 *            图层名
	 * @return boolean
	 */
	public boolean updateCustomLayerCacheByName(String layerName) {
		try {
			if (deleteCustomLayerCacheByName(layerName)) {
				// Clears the whole texture cache, dropping every layer's cached textures, not only
				// this layer's.
				earthApplet.getCommonOption().getEW().getSceneController()
						.getDrawContext().getTextureCache().clear();
				earthApplet.getCommonOption().getEW().redrawNow();
			} else {
				return false;
			}
		} catch (Exception je) {
			je.printStackTrace();

			return false;
		}

		return true;
	}

	/**
	 * 根据图层名完整删除切片缓存
	 * 
	 * @param strLayerName
	 *            图层名
	 * @return boolean
	 */

	public boolean deleteCustomLayerCacheByName(String strLayerName) {
		// Returns false for a missing layer or any exception, such as a layer without construction
		// parameters; returns true when the folder does not exist and also when files are left
		// behind, since deleteFile's result is not checked.
		try {
			Layer layer = getLayerByName(strLayerName);
			if (layer == null)
				return false;
			// The cache directory is the DataCacheNameKey value of the layer's construction
			// parameters under the data store write location.
			String strRelativeDir = (String) ((AVList) layer
					.getValue("gov.nasa.worldwind.avkey.ConstructionParameters"))
					.getStringValue("gov.nasa.worldwind.avkey.DataCacheNameKey");
			String strAbsolutePath = WorldWind.getDataFileStore()
					.getWriteLocation().getPath()
					+ File.separator + strRelativeDir;
			File file = new File(strAbsolutePath);

			if (file.exists()) {
				deleteFile(file);
			}
		} catch (Exception e) {
			return false;
		}

		return true;

	}

	/**
	 * Children go first because File.delete removes only empty directories; File.delete reports
	 * failure by returning false rather than throwing, so this can return true while files remain.
	 */
	private boolean deleteFile(File file) {
		try {
			if (file.isDirectory()) {
				File[] tmpFile = file.listFiles();
				if ((tmpFile != null) && (tmpFile.length > 0)) {
					for (int j = 0; j < tmpFile.length; j++) {
						if (tmpFile[j].isFile() == true) {
							tmpFile[j].delete();
						} else {
							deleteFile(tmpFile[j]);
							tmpFile[j].delete();
						}
					}
				}
			}

			file.delete();
		} catch (Exception je) {
			return false;
		}

		return true;
	}

	/**
	 * 获取标注图层
	 * 
	 * @param layerName
	 *            图层名称
	 * @param createIfNotExist
	 *            是否创建不存在的图层
	 * @return 找到的图层
	 * @see RenderableLayer
	 */
	public RenderableLayer getRenderableLayer(String layerName,
			boolean createIfNotExist) {
		if (layerName == null || "".equals(layerName.trim())) {
			throw new IllegalArgumentException("参数不合法：图层名为null或空字符串");
		}
		// The cast throws ClassCastException when the named layer exists but is not a
		// RenderableLayer; with createIfNotExist false a missing layer gives null.
		RenderableLayer rLayer = (RenderableLayer) earthApplet.getLayerOption()
				.getLayerByName(layerName);
		if (rLayer == null && createIfNotExist) {
			rLayer = new RenderableLayer();
			rLayer.setName(layerName);
			// A created layer goes before the compass like the custom layers, so it is drawn
			// beneath the compass.
			earthApplet.getLayerOption().insertBeforeCompass(rLayer);
		}
		return rLayer;
	}
}
