/*
 * Runs the spatial analyses of the 3D globe and keeps all of their graphics on one shared layer.
 * Contour analysis parses point and legend strings, works out the bounds and the value range, and
 * hands everything to ContourAnalyse to compute and draw. The three view analyses (field, line,
 * point) each set up a builder and give it to the surface-shape controller, which then handles the
 * user's clicks. The two clear methods find shapes on the shared layer by type and tag, remove
 * them and redraw the globe.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.analyse.ContourAnalyse;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.builder.ViewFieldAnalyseBuilder;
import com.mividor.vearth.builder.ViewLineAnalyseBuilder;
import com.mividor.vearth.builder.ViewPointAnalyseBuilder;
import com.mividor.vearth.render.AnalyticSurface;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import com.mividor.vearth.util.GuidCreator;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfaceCircle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 3D模块中空间分析选项。
 */
public class SpatialAnalyseOption {
    /**
     * Host applet. It supplies the layer, color-parsing, shape-controller and redraw services that
     * every method here calls.
     */
    private  EarthApplet earthApplet = null;

    /**
     * Shared layer for every analysis graphic. It is null until getSpatialAnalyseLayer first runs,
     * so use that getter instead of this field.
     */
    private RenderableLayer spatialAnalyseLayer = null;

    public SpatialAnalyseOption(EarthApplet earthApplet){
        setEarthApplet(earthApplet) ;
    }


    /**
     * Creates the layer on first call and adds it to the globe just before the compass. Later
     * calls return the same instance, so the layer is inserted only once.
     */
    public RenderableLayer getSpatialAnalyseLayer() {
        if(spatialAnalyseLayer == null){
            spatialAnalyseLayer = new RenderableLayer() ;
            spatialAnalyseLayer.setName("Spatial Analyse Layer") ;
            earthApplet.getLayerOption().insertBeforeCompass(spatialAnalyseLayer) ;
        }
        return spatialAnalyseLayer;
    }

    /**
     * 创建一个等值分析面。
     * @param id
     * @param points
     *        分析点集合，格式：points="32,44,21|48,12,20|49,11,20|34,15,20|36,14,20|38,20,20|42,34,20|40,32,20|35,33,20"
     *        每个点信息第一个表示纬度,第二个表示经度,第三个表示值是属性值，点间用“|”分割
     * @param legends
     *        图例符号列表，格式：legends="10-20;#123465|26-30;#af0963|5-10;#456857"（从大到小)
     *        每个图例：字符串表示图例范围，按照“-”分割，例如 5-10表示 5到10 之间。 然后使用“;”分割，最后是颜色。 2张图例直接用"|"进行分割。
     * @param row
     *        行数，如果需要足够细的剖分，建议100-500之间
     * @param col
     *        列数，如果需要足够细的剖分，建议100-500之间
     * @param radius
     *        影响点的范围，单位：米
     * @param opacity
     *        透明度
     * @param isAddLegend
     *        是否添加图例
     * @param legendX
     * @param legendY
     * @param legendWidth
     *        图例宽度
     * @param legendHeight
     *        图例长度
     * @param legendTitle
     *        图例标题
     * @param callBackFun
     *        返回值："0：OK;1：执行报错"
     */
    public void contourAnalysis(String id ,String points, String legends, int row, int col, double radius, double opacity, boolean isAddLegend, int legendX, int legendY, int legendWidth, int legendHeight, String legendTitle, String callBackFun) {
        // Primitive arguments are boxed here, so only points and legends can actually be null.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{points, legends, opacity, row, col, radius}) ;

        List<Map<LatLon, Double>> pointsList = new ArrayList<Map<LatLon, Double>>() ;
        List<Map<String, Color>> legendInfo = new ArrayList<Map<String,Color>>() ;
        // The bounds start inverted (min at the upper limit, max at the lower limit) so that the
        // first point replaces all of them. For points "32,44,21|48,12,20" the result is lat
        // 32..48, lon 12..44 and value 20..21.
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180, minValue = Double.MAX_VALUE, maxValue = -Double.MAX_VALUE ;
        // An empty string still yields one empty element, and Double.parseDouble then throws
        // NumberFormatException. A point with fewer than three comma-separated fields throws
        // ArrayIndexOutOfBoundsException.
        String[] pointArray = points.split("\\|") ;
        for(String itemStr : pointArray){
            double lat = Double.parseDouble(itemStr.split(",")[0]);
            double lon = Double.parseDouble(itemStr.split(",")[1]) ;
            double theValue = Double.parseDouble(itemStr.split(",")[2]);

            minLat = (lat<minLat) ? lat : minLat ;
            maxLat = (lat>maxLat) ? lat : maxLat ;
            minLon = (lon<minLon) ? lon : minLon ;
            maxLon = (lon>maxLon) ? lon : maxLon ;

            minValue = (theValue<minValue) ? theValue : minValue ;
            maxValue = (theValue>maxValue) ? theValue : maxValue ;

            // Each point gets its own single-entry map inside the list, so two samples at the same
            // location are both kept and neither overwrites the other.
            LatLon latlon = LatLon.fromDegrees(lat, lon) ;

            Map<LatLon, Double> map = new HashMap<LatLon, Double>() ;
            map.put(latlon, theValue) ;
            pointsList.add(map) ;
        }

        // Each legend item "range;color" is split at ";". The range text, for example "10-20", is
        // stored unparsed as the key, and ContourAnalyse interprets it.
        String[] itemStr = legends.split("\\|") ;
        for(String str : itemStr){
            String vRang = str.split(";")[0] ;
            // If the color text cannot be parsed, black is used.
            Color c = earthApplet.getCommonOption().parseColor(str.split(";")[1], Color.black) ;
            Map<String, Color> map = new HashMap<String, Color>() ;
            map.put(vRang, c) ;
            legendInfo.add(map) ;
        }

        // The analysis draws into the shared layer, which is what lets clearContourAnalysis find
        // its AnalyticSurface later.
        ContourAnalyse contourAnalyse = new ContourAnalyse(earthApplet, getSpatialAnalyseLayer()) ;

        contourAnalyse.id = id;

        contourAnalyse.pointsList = pointsList;
        // The sector is the bounding box of the input points and is not widened by radius. A
        // single point gives a sector with zero size.
        Sector theSenctor = Sector.fromDegrees(minLat, maxLat, minLon, maxLon) ;
        contourAnalyse.sector = theSenctor;
        contourAnalyse.row = row;
        contourAnalyse.col = col;
        contourAnalyse.radius = radius;
        contourAnalyse.maxValue = maxValue;
        contourAnalyse.minValue = minValue;
        contourAnalyse.isAddLegend = isAddLegend;
        contourAnalyse.legendInfo = legendInfo;
        contourAnalyse.legendTitle = legendTitle;
        contourAnalyse.legendWidth = legendWidth;
        contourAnalyse.legendHeight = legendHeight;
        contourAnalyse.legendX = legendX;
        contourAnalyse.legendY = legendY;
        contourAnalyse.opacity = opacity;
        contourAnalyse.callBackFun = callBackFun;

        // Runs only after every field is set, because the computation reads them all.
        contourAnalyse.computeAndShow();
    }

    /**
     * 清除等值分析面
     * @param id
     *        分析面ID，传入数据则清除相应ID的分析面；传入null或空则清除全部
     */
    public void clearContourAnalysis(String id) {
        // Goes through the getter, so calling this before any analysis creates an empty layer.
        RenderableLayer spatialAnalyseLayer = getSpatialAnalyseLayer() ;
        for(Renderable renderable : spatialAnalyseLayer.getRenderables()){
            if(renderable instanceof AnalyticSurface){
                // A null or blank id removes every AnalyticSurface on the layer, view-field
                // surfaces included. Otherwise only surfaces whose getId equals id are removed.
                if(id == null || "".equals(id.trim())){
                    spatialAnalyseLayer.removeRenderable(renderable) ;
                } else {
                    AnalyticSurface obj = (AnalyticSurface) renderable;
                    if (id.equals(obj.getId())) {
                        spatialAnalyseLayer.removeRenderable(obj);
                    }
                }
            }
        }
        // Redraws so that the removal shows at once and not at the next scene change.
        earthApplet.getCommonOption().getEW().redraw() ;
    }

    /**
     * 可视域分析
     * @param height  高
     * @param fieldColor1
     * @param fieldColor2
     * @param opacity
     * @param clear  默认情况下false
     * @param isContinue  false代表一次性 true代表绘制圆多个，需要手动结束
     * @param callBackFun
     */
    public void startViewFieldAnalyse(double height, Object fieldColor1, Object fieldColor2, double opacity, boolean clear, boolean isContinue, String callBackFun) {
        // Only the boxed primitives are listed, so the check never fails here. Null colors are
        // handled by the parse defaults below.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{opacity, clear, isContinue}) ;

        // Default colors: green for the first color and red for the second, used when the argument
        // cannot be parsed.
        Color c1 = earthApplet.getCommonOption().parseColor(fieldColor1, Color.green) ;
        Color c2 = earthApplet.getCommonOption().parseColor(fieldColor2, Color.red) ;
        RenderableLayer roamPointLayer = getSpatialAnalyseLayer() ;

        ViewFieldAnalyseBuilder viewFieldAnalyseBuilder = new ViewFieldAnalyseBuilder(earthApplet);
        viewFieldAnalyseBuilder.setHeight(height);
        viewFieldAnalyseBuilder.setOpacity(opacity) ;
        viewFieldAnalyseBuilder.setC1(c1) ;
        viewFieldAnalyseBuilder.setC2(c2) ;
        // The GUID is created per call, so each view-field session gets a distinct id.
        GuidCreator creator = new GuidCreator();
        String id = creator.createNewGuid(3);
        viewFieldAnalyseBuilder.setId(id);
        // The builder gets both the layer and its name, so its shapes land on the shared layer
        // that clearViewAnalyseShape scans.
        viewFieldAnalyseBuilder.setLayerName(roamPointLayer.getName());
        viewFieldAnalyseBuilder.setShapeLayer(roamPointLayer);
        viewFieldAnalyseBuilder.setCallFun(callBackFun);
        viewFieldAnalyseBuilder.setClear(clear);
        viewFieldAnalyseBuilder.setContinue(isContinue);
        viewFieldAnalyseBuilder.setShowInfo(false);
        viewFieldAnalyseBuilder.setEditEnable(false);

        // Outline-only attributes: no interior fill is drawn.
        ShapeAttributes normalAttrs = new BasicShapeAttributes();
        normalAttrs.setDrawInterior(false);

        viewFieldAnalyseBuilder.setShapeAttributes(normalAttrs);
        // Hands control to the shape controller. The analysis takes place later, as the user
        // draws, and this method returns at once.
        earthApplet.getSurfaceShapeOption().startController(viewFieldAnalyseBuilder);

    }

    /**
     * 可视线分析
     * @param height  高
     * @param lineColor1
     * @param lineColor2
     * @param lineColor3
     * @param lineWidth
     * @param lineNum
     * @param opacity
     * @param clear  默认情况下false
     * @param isContinue
     * @param callBackFun
     */
    public void startViewLineAnalyse(double height, Object lineColor1, Object lineColor2, Object lineColor3,
                                     double lineWidth, int lineNum, double opacity, boolean clear, boolean isContinue, String callBackFun) {
        // Default colors are green, red and blue for the three line colors.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{lineWidth, lineNum, opacity, clear, isContinue});

        Color c1 = earthApplet.getCommonOption().parseColor(lineColor1, Color.green) ;
        Color c2 = earthApplet.getCommonOption().parseColor(lineColor2, Color.red) ;
        Color c3 = earthApplet.getCommonOption().parseColor(lineColor3, Color.blue) ;
        RenderableLayer roamPointLayer = getSpatialAnalyseLayer() ;

        ViewLineAnalyseBuilder viewFieldAnalyseBuilder = new ViewLineAnalyseBuilder(earthApplet);
        viewFieldAnalyseBuilder.setHeight(height);
        viewFieldAnalyseBuilder.setLineNum(lineNum);
        viewFieldAnalyseBuilder.setLineWidth(lineWidth);
        viewFieldAnalyseBuilder.setC1(c1);
        viewFieldAnalyseBuilder.setC2(c2);
        viewFieldAnalyseBuilder.setC3(c3);
        viewFieldAnalyseBuilder.setOpacity(opacity);
        GuidCreator creator = new GuidCreator();
        String id = creator.createNewGuid(3);
        viewFieldAnalyseBuilder.setId(id);
        viewFieldAnalyseBuilder.setLayerName(roamPointLayer.getName());
        viewFieldAnalyseBuilder.setShapeLayer(roamPointLayer);
        // setCallFun is called twice. The later call, with callBackFun, is the one that takes
        // effect.
        viewFieldAnalyseBuilder.setCallFun("");
        viewFieldAnalyseBuilder.setClear(clear);
        viewFieldAnalyseBuilder.setContinue(isContinue);
        viewFieldAnalyseBuilder.setShowInfo(false);
        viewFieldAnalyseBuilder.setEditEnable(false);
        viewFieldAnalyseBuilder.setCallFun(callBackFun);

        ShapeAttributes normalAttrs = new BasicShapeAttributes();
        normalAttrs.setDrawInterior(false);

        viewFieldAnalyseBuilder.setShapeAttributes(normalAttrs);
        earthApplet.getSurfaceShapeOption().startController(viewFieldAnalyseBuilder);
    }
    
    /**
     * 可视点分析
     * @param height  高
     */
    public void startViewPointAnalyse(double height, Object pointColor1, Object pointColor2,
    		double lineWidth, double opacity, boolean clear, boolean isContinue) {
        // This variant takes no callback, so the builder's callback stays the empty string set
        // below.
        ArgumentsCheckUtil.checkIsNullPointException(new Object[]{lineWidth, opacity, clear, isContinue}) ;

        Color c1 = earthApplet.getCommonOption().parseColor(pointColor1, Color.green) ;
        Color c2 = earthApplet.getCommonOption().parseColor(pointColor2, Color.red) ;
        RenderableLayer roamPointLayer = getSpatialAnalyseLayer() ;

        ViewPointAnalyseBuilder viewFieldAnalyseBuilder = new ViewPointAnalyseBuilder(earthApplet);
        viewFieldAnalyseBuilder.setHeight(height);
        viewFieldAnalyseBuilder.setLineWidth(lineWidth);
        viewFieldAnalyseBuilder.setC1(c1);
        viewFieldAnalyseBuilder.setC2(c2);
        viewFieldAnalyseBuilder.setOpacity(opacity);
        GuidCreator creator = new GuidCreator();
        String id = creator.createNewGuid(3);
        viewFieldAnalyseBuilder.setId(id);
        viewFieldAnalyseBuilder.setLayerName(roamPointLayer.getName());
        viewFieldAnalyseBuilder.setShapeLayer(roamPointLayer);
        // The empty string is the final callback value for point analysis.
        viewFieldAnalyseBuilder.setCallFun("");
        viewFieldAnalyseBuilder.setClear(clear);
        viewFieldAnalyseBuilder.setContinue(isContinue);
        viewFieldAnalyseBuilder.setShowInfo(false);
        viewFieldAnalyseBuilder.setEditEnable(false);

        ShapeAttributes normalAttrs = new BasicShapeAttributes();
        normalAttrs.setDrawInterior(false);

        viewFieldAnalyseBuilder.setShapeAttributes(normalAttrs);
        earthApplet.getSurfaceShapeOption().startController(viewFieldAnalyseBuilder);
        
    }
    

    /**
     * 清除可视域、可视线和可视点分析图形
     * @param type field:可视域,line:可视线,point:可视点,""或null 通吃
     * */
	public void clearViewAnalyseShape(String type) {
		// Gets the layer through the applet's spatial-analysis option, not through this instance's
		// getter.
		RenderableLayer renderableLayer = earthApplet.getSpatialAnalyseOption().getSpatialAnalyseLayer();
		for(Renderable renderable : renderableLayer.getRenderables()){
			// A null or empty type enables all three branches. Matching is case-insensitive. Only
			// AnalyticSurfaces named after ViewFieldAnalyseBuilder are removed, so contour
			// surfaces survive a "field" clear.
			if((type == null||type.equalsIgnoreCase("field")||type.equalsIgnoreCase(""))&&(renderable instanceof AnalyticSurface)){
				AnalyticSurface renderable2 = (AnalyticSurface) renderable;
				if(renderable2.getName().equals(ViewFieldAnalyseBuilder.class.getName())){
					renderableLayer.removeRenderable(renderable2);
				}
			}
			// Line analysis leaves both circles and paths. Each is removed only if its
			// SHAPE_TYPE_KEY value equals the ViewLineAnalyseBuilder class name.
			if(type == null||type.equalsIgnoreCase("line")||type.equalsIgnoreCase("")){
				if(renderable instanceof SurfaceCircle){
					SurfaceCircle surfaceCircle = (SurfaceCircle) renderable;
					if(surfaceCircle.getValue("SHAPE_TYPE_KEY")!=null&&surfaceCircle.getValue("SHAPE_TYPE_KEY").equals(ViewLineAnalyseBuilder.class.getName())) {
						renderableLayer.removeRenderable(surfaceCircle);
					}					
				}
				if(renderable instanceof Path) {
					Path path = (Path) renderable;
					if(path.getValue("SHAPE_TYPE_KEY")!=null&&path.getValue("SHAPE_TYPE_KEY").equals(ViewLineAnalyseBuilder.class.getName())) {
						renderableLayer.removeRenderable(path);
					}
				}
			}
			// Point-analysis paths are told apart from line-analysis paths only by their
			// SHAPE_TYPE_KEY value.
			if((type == null||type.equalsIgnoreCase("point")||type.equalsIgnoreCase(""))&&(renderable instanceof Path)){
				Path path= (Path) renderable;
				if(path.getValue("SHAPE_TYPE_KEY")!=null&&path.getValue("SHAPE_TYPE_KEY").equals(ViewPointAnalyseBuilder.class.getName())){
					renderableLayer.removeRenderable(path);
				}
			}
		}
		// Redraws after every matching shape has been removed.
		earthApplet.getEwd().redraw();
		
	}
    
    /**
     * Set by the constructor. Every other method dereferences it, so it must not be null.
     */
    public void setEarthApplet(EarthApplet earthApplet) {
        this.earthApplet = earthApplet;
    }

    public EarthApplet getEarthApplet() {
        return earthApplet;
    }


}
