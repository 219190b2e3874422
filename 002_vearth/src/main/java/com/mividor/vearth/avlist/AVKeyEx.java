/*
 * Holds the constant strings and numbers shared across the globe application: relative image
 * paths, identifiers and layer names for built-in overlays, keys for WorldWind attribute lists,
 * context-menu property names and a user message. Because the class implements AVKey, code that
 * names AVKeyEx reaches WorldWind's own key constants and these through one type. It holds no
 * state and declares no methods.
 */
package com.mividor.vearth.avlist;

import gov.nasa.worldwind.avlist.AVKey;

/**
 * AVKey的子类，VEPlus地球必须要声明的一些静态常量字符串
 */
public abstract class AVKeyEx implements AVKey{
	//默认图标路径
    public static final String DEFAULT_ICON_IMAGE_PATH = "images/pushpins/push-pin-red.png";
    //LOGO图片路径
    public static final String DEFAULT_LOGO_IMG_PATH = "image/logo.png";
    /**
     * Identifier and layer-name strings for the logo and crosshair overlays; they are compared as
     * plain strings, so each must stay distinct from the others.
     */
    public static final String DEFAULT_LOGO_ICON_ID = "LOGO_ID";
    public static final String DEFAULT_LOGO_LAYERNAME = "LOGOLAYERNAME";
    public static final String DEFAULT_CROSS_ICON_ID = "CROSS_ID";
    public static final String DEFAULT_CROSS_LAYERNAME = "CROSSLAYERNAME";
    //LOGO图标和LOGO图片在地球上的位置信息
    public static final double DEFAULT_LOGO_BOTTOM = 60.0;
    /**
     * Companion to DEFAULT_LOGO_BOTTOM; no unit is stated for these offsets here.
     */
    public static final double DEFAULT_LOGO_RIGHT = 30.0;
    
    /**窗口关闭图标 */
    public static final String CLOSE_ICON_STR = "×";
	/**
	 * Relative path of the fallback image; like the other paths here, it is resolved by whatever
	 * loader receives it, not by this class.
	 */
	public static final String NOTFOUND_IMGPATH = "images/notfound.jpg";
    /**指南针图片路径 */
    public static final String COMPASS_ICON_IMAGE_PATH = "image/compass.png";
    /**十字准星图片路径 */
    public static final String CROSS_IMG_PATH = "image/cross.png";
    /**飞机图片路径 */
    public static final String PLANE_IMG_PATH = "image/plane.png";
    /**矢量地物ID */
    public static final String SHAPE_ID_KEY = "SHAPE_ID_KEY";
    /**窗口关闭按钮图片路径 */
    public static final String DEFAULT_CLOSE_ICON_PATH = "image/exit.png";
    /**云层图片 */
    public static final String DEFAULT_CLOUD_IMG = "image/clouds.png";
    /**参数不合法信息*/
	public static final String ILLEGAL_ARGUMENT_MSG = "参数不合法，请检查参数";
    /**洪水ID */
    public static final String DEFAULT_WATERFLOOD_ID = "WaterFooldArea";
    /**雷达图片 */
    public static final String DEFAULT_SADAR_IMG = "image/sadar.png";
    /**雷达ID */
    public static final String DEFAULT_SADAR_ID = "RadarScan";
    //最大模型缓存容量
    public static final String MAX_MODEL_LAYER_CACHE_SIZE="gov.nasa.worldwind.avkey.MaxModelLayerCacheSize";
    /**
     * Cache-size key for DAE models, built on the same gov.nasa.worldwind.avkey prefix as the 3DS
     * key above so both sit beside WorldWind's own keys.
     */
    public static final String DAE_MODEL_LAYER_CACHE_SIZE="gov.nasa.worldwind.avkey.DaeModelLayerCacheSize";
    //最大模型缓存名字
    public static final String MAX_MODEL_LAYER_CACHE_NAME="3ds model";
    /**
     * Cache name for DAE models, the counterpart of the 3DS cache name.
     */
    public static final String DAE_MODEL_LAYER_CACHE_NAME="dae model";
    /**
     * Short format tags for 3DS and DAE models.
     */
    public static final String MAX_MODEL="3ds";
    public static final String DAE_MODEL="dae";
    /**
     * Path beginning with a slash, relative to a server root, for model file uploads.
     */
    public static final String UPLOAD_REQUEST_MODEL_FILE_ACTION="/VEServer/MaxFileUploadServlet";
    /** 聚合标注标志*/
    public final static String CLUSTER_MARK_ANNO="CLUSTER_MARK_ANNO";
    /** 右键菜单项类型*/
    public static final String CONTEXT_MENU_TYPE = "type";
    /** 分隔符*/
    public static final String CONTEXT_MENU_SEPARATOR_LINE = "isSep";
    /** 分隔符标志*/
    public static final String IS_CONTEXT_MENU_SEPARATOR_LINE = "true";
    /** 非分隔符标志*/
    public static final String IS_NOT_CONTEXT_MENU_SEPARATOR_LINE = "false";
    /** 菜单项图标*/
    public static final String CONTEXT_MENU_ITEM_ICON = "icon";
    /** 菜单项标题*/
    public static final String CONTEXT_MENU_ITEM_TEXT = "title";
    /** 菜单项动作*/
    public static final String CONTEXT_MENU_ITEM_ACTION = "action";
    /** 默认类型*/
    public static final String CONTEXT_MENU_DEFAULT_TYPE = "default";
    /** 坡度分析标注图层名称*/
	public static final String DEFAULT_SLOPANALYSE_MARK_LAYERNAME = "Slop Analyse Mark Layer";
	/** 坡度分析涂色图层名称*/
	public static final String DEFAULT_SLOPANALYSE_PAINTING_LAYERNAME = "Slop Analyse Painting Layer";
	
	/**
	 * Two water ripple textures, numbered 1 and 2.
	 */
	public static final String DEFAULT_WATERRIPPLE_IMAGE1 = "image/waterripple1.jpg";
	public static final String DEFAULT_WATERRIPPLE_IMAGE2 = "image/waterripple2.jpg";
}
