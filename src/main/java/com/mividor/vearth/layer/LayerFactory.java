/*
 * Builds the full World Wind layer list for a globe from a configuration read by the shared
 * LayersConfigurationParser. createLayersFromConfig drives everything: it adds fixed background
 * layers, then one layer per configured common, custom, label, model and basic entry, each made by
 * the matching get*Layer method. Tiled imagery layers all start from getBasicParam's defaults,
 * override some keys, and receive a URL builder before the BasicTiledImageLayer is constructed.
 * Builders that cannot map an entry return null, and the caller drops it. parseColor turns
 * configured colour strings into AWT colours for the label layers.
 */
package com.mividor.vearth.layer;

import com.mividor.vearth.layer.model.ModelService;
import com.mividor.vearth.layer.model.dae.DaeLayer;
import com.mividor.vearth.layer.model.max.MaxLayer;
import com.mividor.vearth.layer.placename.PlaceNameLayer;
import com.mividor.vearth.layer.placename.PlaceNameService;
import com.mividor.vearth.url.BasicUrlBuilder;
import com.mividor.vearth.url.ZdUrlBuilder;
import com.mividor.vearth.util.LayersConfigurationParser;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.BasicTiledImageLayer;
import gov.nasa.worldwind.layers.CompassLayer;
import gov.nasa.worldwind.layers.Earth.BMNGOneImage;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.ScalebarLayer;
import gov.nasa.worldwind.layers.SkyGradientLayer;
import gov.nasa.worldwind.layers.StarsLayer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;
import java.util.List;

public class LayerFactory {

	/**
	 * Returns a new list each call; userId is passed only to the tile URL builders of custom
	 * layers.
	 */
	public static LayerList createLayersFromConfig(URL configUrl, String userId) {
		LayerList layerList = new LayerList();

		LayersConfigurationParser parser = LayersConfigurationParser
				.getInstance();

		// The parser is a shared singleton, so it is cleared before reading; otherwise entries
		// from an earlier configuration would still be in its lists and be built again.
		parser.clean();
		parser.initialize(configUrl);

		// create earth base map
		StarsLayer starsLayer = new StarsLayer();
		// World Wind draws layers in list order, so the stars, sky gradient and single-image earth
		// go first and lie beneath every layer added later.
		starsLayer.setName("StarsLayer");
		layerList.add(starsLayer);

		SkyGradientLayer sphereSkyLayer = new SkyGradientLayer();
		sphereSkyLayer.setName("SkyGradientLayer");
		layerList.add(sphereSkyLayer);

		final BMNGOneImage bmngOneImageLayer = new BMNGOneImage();
		bmngOneImageLayer.setName("BMNGOneImage");
		layerList.add(bmngOneImageLayer);

		// create common layers
		for (CommLayerInfo layer : parser.getCommLayerInfoList()) {
			// Common entries whose names getCommLayer does not route to a builder come back as
			// null and are skipped here.
			final Layer comLayer = getCommLayer(layer);
			if (comLayer != null) {
				layerList.add(comLayer);
			}
		}

		// create custom layers
		for (CustomLayerInfo layer : parser.getCustomLayerInfoList()) {
			// getCustomLayer and getPlaceNameLayer always construct a layer, so these two loops
			// add without a null check.
			Layer customLayer = getCustomLayer(layer, userId);
			layerList.add(customLayer);
		}

		// create placename layers
		for (LableLayerInfo layer : parser.getLableLayerInfoList()) {
			Layer labelLayer = getPlaceNameLayer(layer);
			layerList.add(labelLayer);
		}

		// create model layers
		for (ModelLayerInfo layer : parser.getModelLayerInfoList()) {
			Layer modelLayer = getModelNameLayer(layer);
			if (modelLayer != null) {
				layerList.add(modelLayer);
			}
		}

		// create basic layers
		List<BasicLayerInfo> basicLayerInfos = parser.getBasicLayerInfoList();
		// With no basic entries in the configuration, a default set of world map, scale bar,
		// compass and cross image is added instead.
		if (basicLayerInfos.size() == 0) {
			WorldMapLayer worldLayer = new WorldMapLayer();
			worldLayer.setName("WorldMapLayer");
			layerList.add(worldLayer);

			ScalebarLayer scalebarLayer = new ScalebarLayer();
			scalebarLayer.setName("ScalebarLayer");
			layerList.add(scalebarLayer);

			CompassLayer compassLayer = new CompassLayer();
			compassLayer.setName("CompassLayer");
			compassLayer.setIconFilePath("image/compass.png");
			compassLayer.setIconScale(1.0d);
			layerList.add(compassLayer);

			// The cross image is a renderable, so it is wrapped in a RenderableLayer that takes
			// the image's own layer name.
			ScreenImgEx crossLogoLayer = new ScreenImgEx("cross");
			RenderableLayer renderCrossLogoLayer = new RenderableLayer();
			renderCrossLogoLayer.addRenderable(crossLogoLayer);
			renderCrossLogoLayer.setName(crossLogoLayer.getLayerName());
			layerList.add(renderCrossLogoLayer);
		}

		// create basic layers
		for (BasicLayerInfo layer : basicLayerInfos) {
			// When the configuration had no basic entries this loop adds nothing, so the default
			// set and configured basic layers never both appear.
			Layer basicLayer = getBasicLayer(layer);
			if (basicLayer != null) {
				layerList.add(basicLayer);
			}
		}

		return layerList;
	}

	/**
	 * Builds a full-globe tiled layer with 256-pixel tiles for the given data type, using fixed
	 * settings rather than configuration values.
	 */
	public static Layer get256Layer(int type) {
		CustomLayerInfo info = new CustomLayerInfo();
		info.setAliasName("aliasName");
		info.setDataStartLevel(0);
		info.setDataType(type);
		info.setDelta(90d);
		info.setLayerName("tdt2561");
		info.setRequestPage("");
		info.setSector(Sector.FULL_SPHERE);
		info.setTileSize(256);
		info.setService("http://t1.tianditu.com/DataServer?");

		AVList config = getBasicParam();

		config.setValue("gov.nasa.worldwind.avkey.TileWidthKey", 256);
		config.setValue("gov.nasa.worldwind.avkey.TileHeightKey", 256);
		// Eighteen levels with none empty, so tiles are requested from level 0 down to level 17.
		config.setValue("gov.nasa.worldwind.avkey.NumLevels", 18);
		config.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 0);
		String url = "http://t1.tianditu.com/DataServer?";
		// The type is appended to the key: type 3 gives "tdt2563", and the cache folder becomes
		// "CustomLayers/tdt25633".
		String key = "tdt256" + type;
		config.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", url);
		config.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
		config.setValue("gov.nasa.worldwind.avkey.GetMapURL", url);
		config.setValue("gov.nasa.worldwind.avkey.LayerNames", key);
		config.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".png");
		config.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", key);
		config.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "CustomLayers/" + key + "3");
		config.setValue("gov.nasa.worldwind.avkey.DisplayName", key);
		config.setValue("gov.nasa.worldwind.avKey.Sector", Sector.FULL_SPHERE);

		// A 90-degree level-zero tile splits the sphere into 180/90 = 2 rows by 360/90 = 4
		// columns, so level 0 holds 8 tiles.
		config.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta", new LatLon(
				Angle.fromDegrees(90d), Angle.fromDegrees(90d)));

		config.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", true);

		// The builder has to be in config before the layer is constructed, since
		// BasicTiledImageLayer reads its settings from config when it is built.
		final ZdUrlBuilder urlBuilder = new ZdUrlBuilder("userId",
				config, info);
		config.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", urlBuilder);

		Layer layer = new BasicTiledImageLayer(config);
		layer.setEnabled(true);

		return layer;
	}

	/**
	 * Chooses the layer class from the model type, compared without case: "3ds" gives a MaxLayer
	 * and "dae" a DaeLayer, both fed an identically filled ModelService. Any other type returns
	 * null, which createLayersFromConfig skips.
	 */
	public static Layer getModelNameLayer(ModelLayerInfo info) {
		if ("3ds".equalsIgnoreCase(info.getModelType())) {
			ModelService mmodel = new ModelService();
			mmodel.setService(info.getServerUrl());
			mmodel.setDataset(info.getLayerName());
			mmodel.setMinDisplayDistance(info.getMinVisibleDistance());
			mmodel.setMaxDisplayDistance(info.getMaxVisibleDistance());
			mmodel.setSector(info.getSector());

			MaxLayer layer = new MaxLayer(mmodel);
			layer.setEnabled(info.isVisible());
			layer.setValue("gov.nasa.worldwind.avkey.DisplayName", info.getLayerName());

			return layer;
		} else if ("dae".equalsIgnoreCase(info.getModelType())) {
			ModelService daeModel = new ModelService();
			daeModel.setService(info.getServerUrl());
			daeModel.setDataset(info.getLayerName());
			daeModel.setMinDisplayDistance(info.getMinVisibleDistance());
			daeModel.setMaxDisplayDistance(info.getMaxVisibleDistance());
			daeModel.setSector(info.getSector());

			DaeLayer layer = new DaeLayer(daeModel);
			layer.setEnabled(info.isVisible());
			layer.setValue("gov.nasa.worldwind.avkey.DisplayName", info.getLayerName());
			return layer;
		}

		return null;
	}

	/**
	 * Creates a label layer whose PlaceNameService gets the URL, name, sector, spacing and font
	 * from the entry; a text colour that is empty or unparseable becomes white.
	 */
	public static Layer getPlaceNameLayer(LableLayerInfo info) {

		PlaceNameService pnService = new PlaceNameService(info.getUrl(),
				info.getLayerName(), info.getSector(), info.getDetal(),
				Font.decode(info.getFont()));

		pnService
				.setColor(parseColor(info.getColor(), Color.white));

		// A background colour is set only when one is configured; parseColor is given no default
		// here, so an unrecognised name such as "purple" gives yellow.
		if (info.getBgColor() != null && !"".equals(info.getBgColor())) {
			pnService.setBackgroundColor(parseColor(info.getBgColor(),
					null));
		}

		pnService.setMinDisplayDistance(info.getMinVisibleDistance());
		pnService.setMaxDisplayDistance(info.getMaxVisibleDistance());

		PlaceNameLayer placeNameLayer = new PlaceNameLayer(pnService);
		placeNameLayer.setName(info.getLayerName());
		placeNameLayer.setPickEnabled(info.isPickEnable());
		placeNameLayer.setEnabled(info.isVisible());

		return placeNameLayer;
	}

	/**
	 * Builds a tiled image layer from a custom entry, overriding the shared defaults with the
	 * entry's tile size, level range, server, names, sector and opacity.
	 */
	public static Layer getCustomLayer(CustomLayerInfo info, String userId) {
		AVList config = getBasicParam();

		config.setValue("gov.nasa.worldwind.avkey.TileWidthKey", info.getTileSize());
		config.setValue("gov.nasa.worldwind.avkey.TileHeightKey", info.getTileSize());
		// Levels are counted from zero: a visible end level of 17 gives 18 levels, and a start
		// level of 3 marks levels 0 to 2 as empty so they are never requested.
		config.setValue("gov.nasa.worldwind.avkey.NumLevels", info.getVisibleEndLevel() + 1);
		config.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", info.getVisibleStartLevel());
		config.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", info.getServerUrl());
		config.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
		config.setValue("gov.nasa.worldwind.avkey.GetMapURL", info.getServerUrl());
		// The pattern removes / : * ? < > | from the name, e.g. "roads/v2:a" becomes "roadsv2a";
		// the same cleaned name feeds the layer, dataset, cache and display keys.
		config.setValue("gov.nasa.worldwind.avkey.LayerNames", info.getLayerName().replaceAll(
				"[/\\:*?<>|]", ""));
		config.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", "." + info.getDrawType());
		config.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", info.getLayerName().replaceAll(
				"[/\\:*?<>|]", ""));
		// The version is appended directly, so name "roads" with version "2" caches under
		// "CustomLayers/roads2" and a new version uses a separate cache folder.
		config.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "CustomLayers/"
				+ info.getLayerName().replaceAll("[/\\:*?<>|]", "")
				+ info.getVersion());
		config.setValue("gov.nasa.worldwind.avkey.DisplayName", info.getLayerName().replaceAll(
				"[/\\:*?<>|]", ""));
		config.setValue("gov.nasa.worldwind.avKey.Sector", info.getSector());
		config.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", true);

		final ZdUrlBuilder urlBuilder = new ZdUrlBuilder(userId,
				config, info);
		config.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", urlBuilder);

		// For data types 4 and 5, tiles start at the sector's first corner and level 0 is a single
		// tile spanning the whole sector, e.g. a 20-by-30-degree sector gives one 20-by-30 tile.
		// Other types use square level-zero tiles of the configured delta.
		if (4 == info.getDataType() || 5 == info.getDataType()) {
			config.setValue("gov.nasa.worldwind.avkey.TileOrigin",
					info.getSector().getCorners()[0]);
			config.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta", new LatLon(Angle
					.fromDegrees(info.getSector().getDeltaLatDegrees()), Angle
					.fromDegrees(info.getSector().getDeltaLonDegrees())));
		} else {
			config.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta", new LatLon(Angle
					.fromDegrees(info.getDelta()), Angle.fromDegrees(info
					.getDelta())));
		}

		// Visibility and opacity come from the entry; a hidden entry is still added to the list,
		// only disabled.
		Layer layer = new BasicTiledImageLayer(config);
		layer.setEnabled(info.isVisible());
		layer.setOpacity(info.getOpacity());

		return layer;
	}

	/**
	 * Matches the entry name without case against a set of known names and hands it to the
	 * matching private builder. Any name not routed to a builder returns null.
	 */
	public static Layer getCommLayer(CommLayerInfo layer) {

		if ("SurfaceLayer".equalsIgnoreCase(layer.getLayerName())) {
			return getSurefaceLayer(layer);
		}

		if ("LandsatLayer".equalsIgnoreCase(layer.getLayerName())) {
			return getLandsatLayer(layer);
		}

		if ("EarthCityLayer".equalsIgnoreCase(layer.getLayerName())) {
			return getEarthCityLayer(layer);
		}

		if ("ElevationLayer".equalsIgnoreCase(layer.getLayerName())) {

		}

		if ("CountryBoundariesLayer".equalsIgnoreCase(layer.getLayerName())) {
			return getCountryBoundLayer(layer);
		}

		if ("Earth Model3D".equalsIgnoreCase(layer.getLayerName())) {

		}

		if ("Rough Building".equalsIgnoreCase(layer.getLayerName())) {

		}

		return null;
	}

	/**
	 * Makes one screen layer for a basic entry matched by name without case. Hidden entries return
	 * null instead of a disabled layer, so they are left out of the list altogether, as are
	 * unknown names.
	 */
	public static Layer getBasicLayer(BasicLayerInfo layer) {

		if ("WorldMapLayer".equalsIgnoreCase(layer.getLayerName())) {
			if (layer.isVisible()) {

				WorldMapLayer wl = new WorldMapLayer();
				wl.setName("WorldMapLayer");
				return wl;
			}
		}

		// Same icon path and scale as the default compass made in createLayersFromConfig.
		if ("CompassLayer".equalsIgnoreCase(layer.getLayerName())) {
			if (layer.isVisible()) {
				CompassLayer compassLayer = new CompassLayer();
				compassLayer.setIconFilePath("image/compass.png");
				compassLayer.setIconScale(1.0d);
				return compassLayer;
			}
		}

		if ("CrossLayer".equalsIgnoreCase(layer.getLayerName())) {
			if (layer.isVisible()) {
				ScreenImgEx crossLogoLayer = new ScreenImgEx("cross");
				RenderableLayer renderCrossLogoLayer = new RenderableLayer();
				renderCrossLogoLayer.addRenderable(crossLogoLayer);
				renderCrossLogoLayer.setName(crossLogoLayer.getLayerName());
				return renderCrossLogoLayer;
			}
		}

		if ("ScalebarLayer".equalsIgnoreCase(layer.getLayerName())) {
			if (layer.isVisible()) {
				ScalebarLayer scalebarLayer = new ScalebarLayer();
				scalebarLayer.setName("ScalebarLayer");
				return scalebarLayer;
			}
		}

		if ("LogoLayer".equalsIgnoreCase(layer.getLayerName())) {
			if (layer.isVisible()) {
				ScreenImgEx crossLogoLayer = new ScreenImgEx("logo");
				RenderableLayer renderCrossLogoLayer = new RenderableLayer();
				renderCrossLogoLayer.addRenderable(crossLogoLayer);
				renderCrossLogoLayer.setName(crossLogoLayer.getLayerName());
				return renderCrossLogoLayer;
			}
		}

		if ("ViewControlsLayer".equalsIgnoreCase(layer.getLayerName())) {
			if (layer.isVisible()) {
				ViewControlsLayer viewCtrLayer = new ViewControlsLayer();
				if (layer.getOtherInfo() != null && !"".equalsIgnoreCase(layer.getOtherInfo())) {
					
				} 

				// The view controls are stacked vertically in the bottom-left corner of the
				// window.
				viewCtrLayer.setLayout("gov.nasa.worldwind.avkey.Vertical");
				viewCtrLayer.setPosition("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest");
				viewCtrLayer.setName("ViewControlsLayer");

				return viewCtrLayer;
			}
		}

		return null;
	}

	/**
	 * Surface imagery over five levels, none empty, keeping the shared 512-pixel tiles and
	 * 36-degree level zero.
	 */
	private static Layer getSurefaceLayer(CommLayerInfo layer) {
		AVList config = getBasicParam();

		config.setValue("gov.nasa.worldwind.avkey.NumLevels", 5);
		config.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
		config.setValue("gov.nasa.worldwind.avkey.GetMapURL", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.LayerNames", "bmng200405");
		config.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
		config.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "bmng200405");
		config.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Earth Basic Surface");
		config.setValue("gov.nasa.worldwind.avkey.DisplayName", layer.getLayerName());

		final BasicUrlBuilder urlBuilder = new BasicUrlBuilder(config);
		config.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", urlBuilder);

		Layer surfaceLayer = new BasicTiledImageLayer(config);
		surfaceLayer.setEnabled(layer.isVisible());
		return surfaceLayer;
	}

	/**
	 * Ten levels with the first four empty, so imagery is fetched only from level 4 downward.
	 */
	private static Layer getLandsatLayer(CommLayerInfo layer) {
		AVList config = getBasicParam();

		config.setValue("gov.nasa.worldwind.avkey.NumLevels", 10);
		config.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 4);
		config.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.ImageFormat", "application/zip");
		config.setValue("gov.nasa.worldwind.avkey.GetMapURL", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.LayerNames", "esat");
		config.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
		config.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "esat");
		config.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Earth LandSat");
		config.setValue("gov.nasa.worldwind.avkey.DisplayName", layer.getLayerName());

		final BasicUrlBuilder urlBuilder = new BasicUrlBuilder(config);
		config.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", urlBuilder);

		Layer landsatLayer = new BasicTiledImageLayer(config);
		landsatLayer.setEnabled(layer.isVisible());
		return landsatLayer;
	}

	/**
	 * Sixteen levels with the first three empty, so tiles are fetched only from level 3 downward.
	 */
	private static Layer getEarthCityLayer(CommLayerInfo layer) {

		AVList config = getBasicParam();

		config.setValue("gov.nasa.worldwind.avkey.NumLevels", 16);
		config.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 3);
		config.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
		config.setValue("gov.nasa.worldwind.avkey.GetMapURL", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.LayerNames", "city");
		config.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
		config.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "city");
		config.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Earth City");
		config.setValue("gov.nasa.worldwind.avkey.DisplayName", layer.getLayerName());

		final BasicUrlBuilder urlBuilder = new BasicUrlBuilder(config);
		config.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", urlBuilder);

		Layer cityLayer = new BasicTiledImageLayer(config);
		cityLayer.setEnabled(layer.isVisible());
		return cityLayer;
	}

	/**
	 * Thirteen levels with none empty; transparent textures are turned on so the boundary lines
	 * can be laid over the imagery beneath.
	 */
	private static Layer getCountryBoundLayer(CommLayerInfo layer) {
		AVList config = getBasicParam();

		config.setValue("gov.nasa.worldwind.avkey.NumLevels", 13);
		config.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 0);
		config.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/png");
		config.setValue("gov.nasa.worldwind.avkey.GetMapURL", layer.getServiceUrl());
		config.setValue("gov.nasa.worldwind.avkey.LayerNames", "topp:cia");
		config.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
		config.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "topp:cia");
		config.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Political Boundaries");
		config.setValue("gov.nasa.worldwind.avkey.DisplayName", layer.getLayerName());

		final BasicUrlBuilder urlBuilder = new BasicUrlBuilder(config);
		config.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", urlBuilder);

		config.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", true);

		Layer countryBoundLayer = new BasicTiledImageLayer(config);
		countryBoundLayer.setEnabled(layer.isVisible());
		return countryBoundLayer;
	}

	/**
	 * Returns a fresh parameter list on each call, so callers can override keys without affecting
	 * other layers.
	 */
	private static AVList getBasicParam() {
		AVList config = new AVListImpl();

		// 512-pixel tiles with a 36-degree level zero: 180/36 = 5 rows by 360/36 = 10 columns, so
		// 50 tiles at level 0, loaded eagerly and kept.
		config.setValue("gov.nasa.worldwind.avkey.TileWidthKey", 512);
		config.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta", new LatLon(Angle
				.fromDegrees(36d), Angle.fromDegrees(36d)));
		config.setValue("gov.nasa.worldwind.avkey.ForceLevelZeroLoads", true);
		config.setValue("gov.nasa.worldwind.avkey.RetrievePropertiesFromService", false);
		// Tile retrieval times are in milliseconds: an absent tile is rechecked after 1000 ms and
		// given up after two attempts, and URL reads time out after 3000 ms.
		config.setValue("gov.nasa.worldwind.avkey.MinAbsentTileCheckInterval", 1000);
		config.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", false);
		config.setValue("gov.nasa.worldwind.avkey.MaxAbsentTileAttempts", 2);
		config.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 0);
		config.setValue("gov.nasa.worldwind.avkey.ServiceName", "OGC:WMS");
		config.setValue("gov.nasa.worldwind.avkey.RetainLevelZeroTiles", true);
		config.setValue("gov.nasa.worldwind.avkey.TileHeightKey", 512);
		config.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
		config.setValue("gov.nasa.worldwind.avkey.URLReadTimeout", 3000);
		config.setValue("gov.nasa.worldwind.avKey.Sector", Sector.FULL_SPHERE);
		config.setValue("gov.nasa.worldwind.avkey.AvailableImageFormats", new String[] {
				"image/png", "image/dds" });
		return config;
	}

	/**
	 * Converts a Color, a numeric string or one of ten colour names into a Color. When dvalue is
	 * null the fallback is yellow, otherwise dvalue.
	 */
	public static Color parseColor(final Object o, Color dvalue) {
		Color value = dvalue == null ? Color.yellow : dvalue;
		if (o == null) {
			value = value;
		} else if (o instanceof Color) {
			value = (Color) o;
		} else if (o instanceof String) {
			// An empty string returns dvalue, or yellow when dvalue is null.
			if ("".equals(o)) {
				return dvalue == null ? value : dvalue;
			}
			String sc = (String) o;
			try {
				// Color.decode reads decimal, hex or octal forms, e.g. "#FF0000" or "0xFF0000"
				// gives pure red; anything else throws and the name checks below run.
				value = Color.decode(sc);
			} catch (Exception e) {
				// Names are matched without case, e.g. "Blue" gives Color.blue; a name not listed
				// keeps the fallback colour.
				if (sc.equalsIgnoreCase("red")) {
					value = Color.red;
				}
				if (sc.equalsIgnoreCase("black")) {
					value = Color.black;
				}
				if (sc.equalsIgnoreCase("blue")) {
					value = Color.blue;
				}
				if (sc.equalsIgnoreCase("yellow")) {
					value = Color.yellow;
				}
				if (sc.equalsIgnoreCase("green")) {
					value = Color.green;
				}
				if (sc.equalsIgnoreCase("cyan")) {
					value = Color.cyan;
				}
				if (sc.equalsIgnoreCase("gray")) {
					value = Color.gray;
				}
				if (sc.equalsIgnoreCase("orange")) {
					value = Color.orange;
				}
				if (sc.equalsIgnoreCase("pink")) {
					value = Color.pink;
				}
				if (sc.equalsIgnoreCase("white")) {
					value = Color.white;
				}
			}
		} else {
			// Values that are neither a Color nor a String get the fallback colour.
			value = dvalue == null ? Color.yellow : dvalue;
		}
		return value;
	}

}
