/*
 * Builds the World Wind layer list for the globe: fixed background layers first, then layers read
 * from a configuration parser, then screen overlays on top. Every tiled imagery layer is assembled
 * the same way: a fresh parameter list from getBasicParam is overridden key by key, a URL builder
 * is created over that same list, and the list is handed to BasicTiledImageLayer. Configured
 * entries are routed by kind: common layers by name, custom tile layers, place-name layers and 3ds
 * model layers. parseColor turns configured color values into Color objects for place-name text.
 * The parser singleton must be initialized with the configuration URL before its lists are read.
 */
package com.mividor.vearth.layer;

import com.mividor.vearth.layer.model.max.MaxLayer;
import com.mividor.vearth.layer.model.max.MaxService;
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
import gov.nasa.worldwind.layers.WorldMapLayer;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;
import java.util.List;

public class LayerFactory {
	/**
	 * World Wind draws layers in list order, so stars, sky and the base image go first, configured
	 * data layers sit in the middle, and the map, compass, cross and scale bar overlays are added
	 * last so they draw above everything.
	 */
	public static LayerList createLayersFromConfig(URL modelElevationPath, String userId) { 
		
		LayerList layerList = new LayerList();
		layerList.add(new StarsLayer());  //星空
		layerList.add(new SkyGradientLayer());  //天空
		layerList.add(new BMNGOneImage());  //底图
		
		//配置文件处理
		LayersConfigurationParser parser = LayersConfigurationParser.getInstance();
		// Must run before the list getters below, since they return what this call parsed from the
		// given URL.
		parser.initialize(modelElevationPath);

		//加载传统图层
		List<CommLayerInfo> commLayerInfoList = parser.getCommLayerInfoList();
		// getCommLayer returns null for names it does not recognize; those entries are dropped
		// here.
		for (CommLayerInfo commLayerInfo : commLayerInfoList) {
			 Layer commLayer = getCommLayer(commLayerInfo);
			 if(commLayer != null){
				layerList.add(commLayer);
			 }
		}

		//加载自定义图层
		List<CustomLayerInfo> customLayerInfoList = parser.getCustomLayerInfoList();
		for (CustomLayerInfo customLayerInfo : customLayerInfoList) {
			// No null check is needed for custom and place-name entries because their factory
			// methods always construct and return a layer.
			layerList.add(getCustomLayer(customLayerInfo,userId));
		}
		//加载地名图层
		List<LableLayerInfo> lableLayerInfoList = parser.getLableLayerInfoList();
		for (LableLayerInfo lableLayerInfo : lableLayerInfoList) {
			layerList.add(getPlaceNameLayer(lableLayerInfo));
		}
		//加载建筑,3ds模型
				List<ModelLayerInfo> modelLayerInfoList = parser.getModelLayerInfoList();
				for (ModelLayerInfo modelLayerInfo : modelLayerInfoList) {
					// getModelNameLayer yields null for any model type other than 3ds, so such
					// entries are skipped.
					Layer modelLayer = getModelNameLayer(modelLayerInfo);
					if(modelLayer != null){
						layerList.add(modelLayer);
					}
				}
		//小地图  world map
		layerList.add(new WorldMapLayer());
		//加载指南针
		CompassLayer compassLayer = new CompassLayer();
		// The icon path is passed as given, as a relative resource path.
		compassLayer.setIconFilePath("image/compass.png");
		compassLayer.setIconScale(1.0);		
		layerList.add(compassLayer);
		
		//加载十字丝
        RenderableLayer crossLayer = new RenderableLayer();
        ScreenImgEx screenImgEx = new ScreenImgEx("cross");
        crossLayer.addRenderable(screenImgEx);
    	// The layer takes its name from the screen image rather than from a fixed string, so both
    	// always share the same name.
    	crossLayer.setName(screenImgEx.getLayerName());
    	layerList.add(crossLayer);
		
		
        //加载比例尺
        ScalebarLayer scaleBarLayer = new ScalebarLayer();
        layerList.add(scaleBarLayer);
		
        return layerList;
	}
	
	/**
	 * Builds a full-sphere layer of 256-pixel tiles from a fixed tile service; num becomes the
	 * data type and the suffix of the layer name. A level-zero delta of 90 degrees gives 2 rows by
	 * 4 columns of tiles over the 180 by 360 degree sphere, refined over 18 levels.
	 */
	public static Layer get256Layer(int num){
		CustomLayerInfo customLayerInfo = new CustomLayerInfo();
		customLayerInfo.setAliasName("aliasName");
		customLayerInfo.setDataStartLevel(0);
		customLayerInfo.setDataType(num);
		customLayerInfo.setDelta(90);
		String t = "tdt2561";
		customLayerInfo.setLayerName(t);
		customLayerInfo.setRequestPage("");
		customLayerInfo.setSector(Sector.FULL_SPHERE);
		customLayerInfo.setTileSize(256);
		customLayerInfo.setService("http://t1.tianditu.com/DataServer?");
		AVList params = getBasicParam();
		params.setValue("gov.nasa.worldwind.avkey.TileWidthKey",256);
		params.setValue("gov.nasa.worldwind.avkey.TileHeightKey", 256);
		params.setValue("gov.nasa.worldwind.avkey.NumLevels", 18);
		params.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 0);
		String serverUrl = "http://t1.tianditu.com/DataServer?";
		// For num = 1 this gives "tdt2561", the cache name becomes "CustomLayers/tdt25613", and
		// the display name is "tdt2561".
		String layerName = "tdt256"+num;
		params.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", serverUrl);
		params.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
		params.setValue("gov.nasa.worldwind.avkey.GetMapURL", serverUrl);
		params.setValue("gov.nasa.worldwind.avkey.LayerNames", layerName);
		params.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".png");
		params.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", layerName);
		params.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "CustomLayers/" + layerName + "3");
		params.setValue("gov.nasa.worldwind.avkey.DisplayName", layerName);
		params.setValue("gov.nasa.worldwind.avKey.Sector", Sector.FULL_SPHERE);
		params.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta",new LatLon(Angle.fromDegrees(90), Angle.fromDegrees(90)));
		params.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", true);
		// The URL builder receives both the finished parameter list and the info object, so every
		// key it reads must already be set above.
		params.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", new ZdUrlBuilder("userId", params,customLayerInfo));
		Layer layer = new BasicTiledImageLayer(params);
		layer.setEnabled(true);
		return layer;
	}
	
	/**
	 * 建筑、三维模型图层
	 */
   	public static Layer getModelNameLayer(ModelLayerInfo modelLayerInfo) {
   		   // Stays null unless the model type is "3ds", compared case-insensitively;
   		   // createLayersFromConfig skips null results.
   		   Layer layer = null;
   		   if("3ds".equalsIgnoreCase(modelLayerInfo.getModelType()))
   		   {
   			   MaxService service = new MaxService();
   			   service.setService(modelLayerInfo.getServerUrl());
   			   service.setDataset(modelLayerInfo.getLayerName());
   			   service.setMinDisplayDistance(modelLayerInfo.getMinVisibleDistance());
   			   service.setMaxDisplayDistance(modelLayerInfo.getMaxVisibleDistance());
   			   service.setSector(modelLayerInfo.getSector());
   			  // The service carries the URL, dataset, visible-distance range and sector; the
   			  // layer's display name is the configured layer name.
   			  layer = new MaxLayer(service);
   			  layer.setEnabled(modelLayerInfo.isVisible());
   			  layer.setValue("gov.nasa.worldwind.avkey.DisplayName", modelLayerInfo.getLayerName());
   		   }
   		return layer;
	}

	/**
	 * 地名图层
	 */
	public static Layer getPlaceNameLayer(LableLayerInfo placeNameInfo) {
		// The font string is converted with Font.decode, so a value such as "Arial-BOLD-14"
		// selects family, style and size.
		PlaceNameService service = new PlaceNameService(placeNameInfo.getUrl(), placeNameInfo.getLayerName(), 
									placeNameInfo.getSector(), placeNameInfo.getDetal(), Font.decode(placeNameInfo.getFont()));
		// Text color falls back to white when the configured value is null, empty or an
		// unrecognized string, because parseColor returns the given default in each of those
		// cases.
		service.setColor(parseColor(placeNameInfo.getColor(),Color.white));
		// A background color is set only for a non-empty value; with a null default, parseColor
		// turns an unrecognized string such as "zzz" into yellow.
		if(!(placeNameInfo.getBgColor() == null || "".equals(placeNameInfo.getBgColor()))){
			service.setBackgroundColor(parseColor(placeNameInfo.getBgColor(),null));
		}
		service.setMinDisplayDistance(placeNameInfo.getMinVisibleDistance());
        service.setMaxDisplayDistance(placeNameInfo.getMaxVisibleDistance());
		
		PlaceNameLayer layer = new PlaceNameLayer(service);
		layer.setName(placeNameInfo.getLayerName());
		layer.setPickEnabled(placeNameInfo.isPickEnable());
		layer.setEnabled(placeNameInfo.isVisible());
		return layer;
	}
	
	/**
	 * 自定义图层
	 */
	public static Layer getCustomLayer(CustomLayerInfo customLayerInfo,String userId) {
		AVList params = getBasicParam();
		params.setValue("gov.nasa.worldwind.avkey.TileWidthKey", customLayerInfo.getTileSize());
		params.setValue("gov.nasa.worldwind.avkey.TileHeightKey", customLayerInfo.getTileSize());
		// Levels are numbered from zero, so a visible end level of 17 needs 18 levels; the start
		// level becomes the count of empty levels, so levels below it are not fetched.
		params.setValue("gov.nasa.worldwind.avkey.NumLevels", customLayerInfo.getVisibleEndLevel() +1);  //最大显示级别
		params.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", customLayerInfo.getVisibleStartLevel());  //最小显示级别
		params.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", customLayerInfo.getServerUrl());
		params.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
		params.setValue("gov.nasa.worldwind.avkey.GetMapURL", customLayerInfo.getServerUrl());
		
		// The regex removes / : * ? < > | from the name, which is reused as the cache path, so
		// "a:b/c" becomes "abc"; a backslash is not removed, because \\: in the pattern only
		// escapes the colon.
		String layerName = customLayerInfo.getLayerName().replaceAll("[/\\:*?<>|]", "");
		params.setValue("gov.nasa.worldwind.avkey.LayerNames", layerName);
		// The draw type supplies the tile suffix, e.g. "png" gives ".png".
		params.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", "." + customLayerInfo.getDrawType());
		params.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", layerName);
		// The version is appended to the cache name, so "roads" at version 2 caches under
		// "CustomLayers/roads2" and a new version does not reuse old tiles.
		params.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "CustomLayers/" + layerName + customLayerInfo.getVersion());
		params.setValue("gov.nasa.worldwind.avkey.DisplayName", layerName);
		params.setValue("gov.nasa.worldwind.avKey.Sector", customLayerInfo.getSector());
		params.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", true);
		// The builder is created before the level-zero delta and tile origin are set below, but it
		// holds the same list, so it can read them once they are set.
		params.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", new ZdUrlBuilder(userId, params,customLayerInfo));
	       
		// Data types 4 and 5 anchor tiling at the sector's first corner and make level zero a
		// single tile spanning the whole sector, e.g. a 10 by 20 degree sector gives a delta of
		// (10, 20).
		if (4 == customLayerInfo.getDataType() || 5 == customLayerInfo.getDataType()) {
			params.setValue("gov.nasa.worldwind.avkey.TileOrigin", customLayerInfo.getSector().getCorners()[0]);
			params.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta",
					new LatLon(Angle.fromDegrees(customLayerInfo.getSector().getDeltaLatDegrees()), Angle
							.fromDegrees(customLayerInfo.getSector().getDeltaLonDegrees())));
		} else {
			// Other types use a square configured delta over the configured sector; a delta of 36
			// over the full sphere gives 5 rows by 10 columns at level zero.
			params.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta",
					new LatLon(Angle.fromDegrees(customLayerInfo.getDelta()), Angle
							.fromDegrees(customLayerInfo.getDelta())));
		}

		
		Layer layer = new BasicTiledImageLayer(params);
		layer.setEnabled(customLayerInfo.isVisible());
		return  layer;
	}

	/**
	 * Names are matched case-insensitively; only SurfaceLayer, LandsatLayer, EarthCityLayer and
	 * CountryBoundariesLayer produce a layer, and every other name returns null.
	 */
	public static Layer getCommLayer(CommLayerInfo commLayerInfo) {
        if("SurfaceLayer".equalsIgnoreCase(commLayerInfo.getLayerName()))
        {
        	return getSurefaceLayer(commLayerInfo);
        }

        if("LandsatLayer".equalsIgnoreCase(commLayerInfo.getLayerName()))
        {
        	return getLandsatLayer(commLayerInfo);
        }
        
        if("EarthCityLayer".equalsIgnoreCase(commLayerInfo.getLayerName()))
        {
           return getEarthCityLayer(commLayerInfo);
        }
        
        if("ElevationLayer".equalsIgnoreCase(commLayerInfo.getLayerName()))
        {
        }

        if("CountryBoundariesLayer".equalsIgnoreCase(commLayerInfo.getLayerName()))
        {
            return getCountryBoundLayer(commLayerInfo);
        }
        if("Earth Model3D".equalsIgnoreCase(commLayerInfo.getLayerName()) || "Rough Building".equalsIgnoreCase(commLayerInfo.getLayerName()))
        {
          
        }

       return null;
	}
	
    /**
     * Five levels starting from the 36-degree level-zero tiles of getBasicParam, so the finest
     * tiles span 36/16 = 2.25 degrees.
     */
    private static Layer getSurefaceLayer(CommLayerInfo commLayerInfo) {
        AVList parsm = getBasicParam();
        parsm.setValue("gov.nasa.worldwind.avkey.NumLevels", 5);
        parsm.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", commLayerInfo.getServiceUrl());
        parsm.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
        parsm.setValue("gov.nasa.worldwind.avkey.GetMapURL", commLayerInfo.getServiceUrl());
        parsm.setValue("gov.nasa.worldwind.avkey.LayerNames", "bmng200405");
        parsm.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
        parsm.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "bmng200405");
        parsm.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Earth Basic Surface");
        parsm.setValue("gov.nasa.worldwind.avkey.DisplayName", commLayerInfo.getLayerName());
        // The builder is created last so it sees every key set above in the same list.
        parsm.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", new BasicUrlBuilder(parsm));

         Layer layer = new BasicTiledImageLayer(parsm);
         layer.setEnabled(commLayerInfo.isVisible());
        return layer;
	}

    private static Layer getLandsatLayer(CommLayerInfo commLayerInfo) {
        AVList parsm = getBasicParam();
        // Ten levels with the first four empty, so tiles are fetched only from level 4 onward.
        parsm.setValue("gov.nasa.worldwind.avkey.NumLevels", 10);
        parsm.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 4);
        parsm.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", commLayerInfo.getServiceUrl());
        // Tiles are requested as zip archives, while the suffix keeps ".dds" for the cached files.
        parsm.setValue("gov.nasa.worldwind.avkey.ImageFormat", "application/zip");
        parsm.setValue("gov.nasa.worldwind.avkey.GetMapURL", commLayerInfo.getServiceUrl());
        parsm.setValue("gov.nasa.worldwind.avkey.LayerNames", "esat");
        parsm.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
        parsm.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "esat");
        parsm.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Earth LandSat");
        parsm.setValue("gov.nasa.worldwind.avkey.DisplayName", commLayerInfo.getLayerName());
        parsm.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", new BasicUrlBuilder(parsm));

         Layer layer = new BasicTiledImageLayer(parsm);
         layer.setEnabled(commLayerInfo.isVisible());
        return layer;
	}
    private static Layer getEarthCityLayer(CommLayerInfo commLayerInfo) {
        AVList parsm = getBasicParam();
        // Sixteen levels with the first three empty, so no city imagery is fetched at the coarsest
        // levels.
        parsm.setValue("gov.nasa.worldwind.avkey.NumLevels", 16);
        parsm.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 3);
        parsm.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", commLayerInfo.getServiceUrl());
        parsm.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/jpg");
        parsm.setValue("gov.nasa.worldwind.avkey.GetMapURL", commLayerInfo.getServiceUrl());
        parsm.setValue("gov.nasa.worldwind.avkey.LayerNames", "city");
        parsm.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
        parsm.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "city");
        parsm.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Earth City");
        parsm.setValue("gov.nasa.worldwind.avkey.DisplayName", commLayerInfo.getLayerName());
        parsm.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", new BasicUrlBuilder(parsm));
        
         Layer layer = new BasicTiledImageLayer(parsm);
         layer.setEnabled(commLayerInfo.isVisible());
        return layer;
	}
    private static Layer getCountryBoundLayer(CommLayerInfo commLayerInfo) {
    	 AVList parsm = getBasicParam();
        parsm.setValue("gov.nasa.worldwind.avkey.NumLevels", 13);
        parsm.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 0);
        parsm.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", commLayerInfo.getServiceUrl());
        parsm.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/png");
        parsm.setValue("gov.nasa.worldwind.avkey.GetMapURL", commLayerInfo.getServiceUrl());
        parsm.setValue("gov.nasa.worldwind.avkey.LayerNames", "topp:cia");
        parsm.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");
        parsm.setValue("gov.nasa.worldwind.avkey.DatasetNameKey", "topp:cia");
        parsm.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Political Boundaries");
        parsm.setValue("gov.nasa.worldwind.avkey.DisplayName", commLayerInfo.getLayerName());
        parsm.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", new BasicUrlBuilder(parsm));
        // Overrides the false default from getBasicParam so boundary tiles render with
        // transparency over the imagery beneath.
        parsm.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", true);


        Layer layer = new BasicTiledImageLayer(parsm);
        layer.setEnabled(commLayerInfo.isVisible());
        return layer;
        
	}
    /**
     * Each call returns a new list, so per-layer overrides never leak between layers; callers
     * replace any key they need to change, including tile size, delta, sector and suffix.
     */
    private static AVList getBasicParam(){
    	AVList parsm = new AVListImpl();
    	parsm.setValue("gov.nasa.worldwind.avkey.TileWidthKey", 512);
    	parsm.setValue("gov.nasa.worldwind.avkey.LevelZeroTileDelta", new LatLon(Angle.fromDegrees(36), Angle.fromDegrees(36)));
        parsm.setValue("gov.nasa.worldwind.avkey.ForceLevelZeroLoads", true);
        parsm.setValue("gov.nasa.worldwind.avkey.RetrievePropertiesFromService", false);
        // Together with the limit of 2 attempts below, this sets how often and how many times
        // World Wind retries tiles it could not fetch.
        parsm.setValue("gov.nasa.worldwind.avkey.MinAbsentTileCheckInterval", 1000);
        parsm.setValue("gov.nasa.worldwind.avkey.UseTransparentTextures", false);        
        parsm.setValue("gov.nasa.worldwind.avkey.MaxAbsentTileAttempts", 2);        
        parsm.setValue("gov.nasa.worldwind.avkey.NumEmptyLevels", 0);
        parsm.setValue("gov.nasa.worldwind.avkey.ServiceName", "OGC:WMS");
        parsm.setValue("gov.nasa.worldwind.avkey.RetainLevelZeroTiles", true);
        
        parsm.setValue("gov.nasa.worldwind.avkey.TileHeightKey", 512);        
        parsm.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".dds");  
        // Read timeout in milliseconds for tile downloads.
        parsm.setValue("gov.nasa.worldwind.avkey.URLReadTimeout", 3000);
        parsm.setValue("gov.nasa.worldwind.avKey.Sector", Sector.FULL_SPHERE);
        parsm.setValue("gov.nasa.worldwind.avkey.AvailableImageFormats", new String[]{"image/png", "image/dds"});
	   	return parsm;
    }
    
    /**
     * A Color argument is returned as is. A String is first parsed with Color.decode, then matched
     * against ten color names, and any other input keeps the fallback, which is defaultValue or
     * yellow when that is null.
     */
    public static Color parseColor(Object obj,Color defaultValue){
    	Color color = defaultValue == null ? Color.yellow : defaultValue;
    	
    	if(obj != null){
	    	if(obj instanceof Color){
	    		color = (Color)obj;
			} else if(obj instanceof String){
				// An empty string returns the fallback at once, before decoding is attempted.
				if("".equals(obj)){
					return defaultValue == null ? color : defaultValue;
				}
				String colorStr = (String)obj;
				try {
					// Color.decode accepts numeric forms such as "#00FF00" or "0x00FF00"; a name
					// such as "red" throws and is handled by the name checks below.
					color = Color.decode(colorStr);
				} catch (Exception e) {
					if(colorStr.equalsIgnoreCase("red")){
						color = Color.red;
					}
					if(colorStr.equalsIgnoreCase("black")){
						color = Color.black;
					}
					if(colorStr.equalsIgnoreCase("blue")){
						color = Color.blue;
					}
					if(colorStr.equalsIgnoreCase("yellow")){
						color = Color.yellow;
					}
					if(colorStr.equalsIgnoreCase("green")){
						color = Color.green;
					}
					if(colorStr.equalsIgnoreCase("cyan")){
						color = Color.cyan;
					}
					if(colorStr.equalsIgnoreCase("gray")){
						color = Color.gray;
					}
					if(colorStr.equalsIgnoreCase("orange")){
						color = Color.orange;
					}
					if(colorStr.equalsIgnoreCase("pink")){
						color = Color.pink;
					}
					if(colorStr.equalsIgnoreCase("white")){
						color = Color.white;
					}
				}
			} else{
				// Objects that are neither Color nor String keep the fallback: defaultValue, or
				// yellow when no default is given.
				color = defaultValue == null ? Color.yellow : defaultValue;
			}
    	}
    	
    	return color;
    } 
}
