/*
 * Holds the string keys, resource image paths, layer names and IDs, and numeric defaults that the
 * rest of the program reads. It declares only constants, so no method or call order is involved.
 * Implementing AVKey places these next to WorldWind's own key constants, so a caller can reach
 * both sets through one type.
 */
package com.mividor.vearth.avlist;

import gov.nasa.worldwind.avlist.AVKey;

/**
 * The class is abstract and never instantiated. Extending AVKey's constant set this way lets code
 * use either WorldWind keys or these project keys through the same name.
 */
public abstract class AVKeyEx implements AVKey
{
   
    //默认图标路径
    public static final String DEFAULT_ICON_IMAGE_PATH = "images/pushpins/push-pin-red.png";

    //LOGO图层 图标路径
    public static final String DEFAULT_LOGO_IMG_PATH = "image/logo.png";
    /**
     * The icon ID and the layer name form a pair that identifies the logo icon and the layer
     * holding it. The cross constants below follow the same pattern.
     */
    public static final String DEFAULT_LOGO_ICON_ID = "LOGO_ID";
    public static final String DEFAULT_LOGO_LAYERNAME = "LogoLayer";

    //十字图层
    public static final String DEFAULT_CROSS_ICON_ID = "CROSS_ID";
    public static final String DEFAULT_CROSS_LAYERNAME = "CrossLayer";

    //默认LOGO的位置
    public static final double DEFAULT_LOGO_BOTTOM = 60;
    /**
     * DEFAULT_LOGO_BOTTOM and DEFAULT_LOGO_RIGHT are the default distances of the logo from the
     * bottom and right edges. The units are not fixed here.
     */
    public static final double DEFAULT_LOGO_RIGHT = 30;
    
    //关闭标签实例的字符串
    public static final String CLOSE_ICON_STR = "\u00D7"; // the multiplication sign
    
    //没有图片时的图片路径
    public static final String NOTFOUND_IMGPATH = "images/notfound.jpg";
    
    //指北针图标路径
    public static final String COMPASS_ICON_IMAGE_PATH = "image/compass.png";
    
    /**
     * The image paths are relative resource paths, resolved by whatever loads them.
     */
    public static final String CROSS_IMG_PATH = "image/cross.png";

    public static final String PLANE_IMG_PATH = "image/plane.png";
    
    //Shape ID的键
    public static final String SHAPE_ID_KEY = "SHAPE_ID_KEY";
    
    //Shape Type的键
    public static final String SHAPE_TYPE_KEY = "SHAPE_TYPE_KEY";
    
    /**
     * This is the image path for the close icon. CLOSE_ICON_STR above is the text form of the same
     * control.
     */
    public static final String DEFAULT_CLOSE_ICON_PATH = "image/exit.png";
    
    //云图层的默认图片
    public static final String DEFAULT_CLOUD_IMG = "image/clouds.png";
    
    /**
     * Shared message for invalid arguments. It reads "the argument is invalid, please check the
     * arguments".
     */
    public static final String ILLEGAL_ARGUMENT_MSG = "参数不合法，请检查参数";
    
    /**
     * The ID is used exactly as spelled, because lookups must match this string.
     */
    public static final String DEFAULT_WATERFLOOD_ID = "WaterFooldArea";
    
    public static final String DEFAULT_SADAR_IMG = "image/sadar.png";
    /**
     * This is the ID for the radar-scan object, paired with the image path on the line above.
     */
    public static final String DEFAULT_SADAR_ID = "RadarScan";
    
    //3ds模型缓存尺寸
    public static final String MAX_MODEL_LAYER_CACHE_SIZE = "gov.nasa.worldwind.avkey.MaxModelLayerCacheSize";
    //dae模型缓存尺寸
    public static final String DAE_MODEL_LAYER_CACHE_SIZE = "gov.nasa.worldwind.avkey.DaeModelLayerCacheSize";
    //3ds模型层缓存名称
    public static final String MAX_MODEL_LAYER_CACHE_NAME = "3ds model";
    //dae模型层缓存名称
    public static final String DAE_MODEL_LAYER_CACHE_NAME = "dae model";
    //3ds模型
    public static final String MAX_MODEL = "3ds";
    //dae模型
    public static final String DAE_MODEL = "dae";
    
    //上传3ds模型文件的请求地址
    public static final String UPLOAD_REQUEST_MODEL_FILE_ACTION = "/VEServer/MaxFileUploadServlet";
    
    //mark的cluster注释
    public static final String CLUSTER_MARK_ANNO = "CLUSTER_MARK_ANNO";
    
    //右键菜单条目type
    public static final String CONTEXT_MENU_TYPE = "type";
    
    //右键菜单条目为分隔线字段
    public static final String CONTEXT_MENU_SEPARATOR_LINE = "isSep";

    //右键菜单条目为分隔线
    public static final String IS_CONTEXT_MENU_SEPARATOR_LINE = "true";
    
    //右键菜单条目不为分隔线
    public static final String IS_NOT_CONTEXT_MENU_SEPARATOR_LINE = "false";
    
    //右键菜单条目Icon
    public static final String CONTEXT_MENU_ITEM_ICON = "icon";

    //右键菜单条目Text
    public static final String CONTEXT_MENU_ITEM_TEXT = "title";
    
    //右键菜单条目Action
    public static final String CONTEXT_MENU_ITEM_ACTION = "action";
    
    //默认的右键菜单条目类型
    public static final String CONTEXT_MENU_DEFAULT_TYPE = "default";
    
    //dem图层坡度渲染标绘层名
    public static final String DEFAULT_SLOPANALYSE_MARK_LAYERNAME = "Slop Analyse Mark Layer";
    
    //dem图层坡度渲染层名
    public static final String DEFAULT_SLOPANALYSE_PAINTING_LAYERNAME = "Slop Analyse Painting Layer";
    
    //水波1图片路径
    public static final String DEFAULT_WATERRIPPLE_IMAGE1 = "image/waterripple1.jpg";
    
    //水波2图片路径
    public static final String DEFAULT_WATERRIPPLE_IMAGE2 = "image/waterripple2.jpg";
}
