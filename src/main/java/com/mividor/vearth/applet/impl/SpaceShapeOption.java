/*
 * Places and removes two kinds of 3D shapes, LightPolygon volumes and PolylineEx lines, in named
 * renderable layers of the applet. Input positions are comma-separated latitude, longitude and
 * height strings, and each height becomes an absolute altitude by adding the terrain elevation at
 * that point. Shapes are keyed by id within their layer: the add methods remove an existing shape
 * with the same id before adding the new one, and the delete methods remove one match or, for a
 * blank id, every shape of that kind. Each change ends with a redraw.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.render.airspace.LightPolygon;
import com.mividor.vearth.render.airspace.PolylineEx;
import com.mividor.vearth.util.ArgumentsCheckUtil;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;
import java.util.ArrayList;

public class SpaceShapeOption {
	
	/** 应用程序类型的实现 */
	private EarthApplet earthApplet = null;
	
	/**
	 * 
	 * 函数功能：构造函数.<br> 
	 * 参数：earthApplet --三维Applet 应用程序<br>
	 * 返回值：无
	 */
	public SpaceShapeOption(EarthApplet earthApplet) {
		this.setEarthApplet(earthApplet);
	}

	/**
	 * 函数功能：添加多边形包围体，同ID的已有包围体将被替换 <br>
	 * 参数：
	 * id(String) - 多边形包围体的ID号<br>
	 * position(String) - 基准点,格式：latitude,longitude,altitude；经度范围为-180至180，纬度范围为-90至90，高度为相对地形的高度(单位：米)<br>
	 * edges(double) - 多边形包围体参数，同时作为景象的长度<br>
	 * radius(double) - 多边形包围体参数<br>
	 * length(double) - 多边形包围体参数<br>
	 * heightMin(double) - 多边形包围体参数<br>
	 * heightMax(double) - 多边形包围体参数<br>
	 * lightColor(String) - 颜色：可接受格式为枚举字符串{"Color.RED"...}或十六进制字符串{"#FF0000"...}或RGB字符串{"255,0,0"}<br>
	 * opacity - 景象的透明度<br>
	 * layerName(String) - 所在图层名称<br>
	 * 返回值:无
	 */	
	public void addLightPolygon(String id, String position, double edges, double radius,double length,  double heightMin, double heightMax, String lightColor, double opacity, String layerName) {
		
		ArgumentsCheckUtil.checkIsNullPointException(new Object[]{id, position, edges, radius, length, heightMin, heightMax, opacity});

		Globe globe = this.earthApplet.getEwd().getModel().getGlobe();
		
		// position must hold at least three comma-separated numbers; fewer parts throw
		// ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException, and neither
		// is caught here.
		double latitude = Double.parseDouble(position.split(",")[0]);
		double longitude = Double.parseDouble(position.split(",")[1]);
		double altitude = Double.parseDouble(position.split(",")[2]);
		// The height is relative to the terrain, so adding the ground elevation gives the absolute
		// altitude; for example, 100 above ground at an elevation of 250 gives 350.
		altitude += globe.getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
		Color color = this.earthApplet.getCommonOption().parseColor(lightColor, Color.YELLOW);
	
		// The layer is fetched with true and used without a null check, unlike the lookups below,
		// which pass false. It is then moved to index 0.
		RenderableLayer airSpaceLayer = this.earthApplet.getLayerOption().getRenderableLayer(layerName, true);
		this.earthApplet.getLayerOption().setLayerIndex(layerName, 0);
        
		Position pos = Position.fromDegrees(latitude, longitude, altitude);
		LightPolygon tempSpace = null;
        
        tempSpace = this.getLightPolygon(id, layerName);
		
		// Replaces rather than duplicates: a shape with this id is removed from the layer first.
		if ( tempSpace != null ) { // 命令名称相同
			
			airSpaceLayer.removeRenderable(tempSpace);
			
		}
		
        tempSpace = new LightPolygon(pos, edges, radius,length,  heightMin, heightMax);
        tempSpace.setId(id);
        tempSpace.setLength(edges);
        tempSpace.setColor(color);
        tempSpace.setOpacity(opacity);
        airSpaceLayer.addRenderable(tempSpace);
        this.earthApplet.getCommonOption().getEW().redraw();
		
	}
	
	/**
	 * 函数功能：通过多边形包围体的id和图层id获取该多边形包围体 <br>
	 * 参数：
	 * id(String) - 多边形包围体的id号<br>
	 * layerName(String) - 所在图层名称<br>
	 * 返回值:多边形包围体(LightPolygon)
	 */	
	protected LightPolygon getLightPolygon(String id, String layerName){
		
		RenderableLayer renderableLayer = this.earthApplet.getLayerOption().getRenderableLayer(layerName, false);
		if ( renderableLayer == null ) return null;
		
		for( Renderable temp : renderableLayer.getRenderables() ){
			
			if ( temp instanceof LightPolygon ) {
				
				LightPolygon lightPolygon = (LightPolygon)temp;
				
				// Returns the first LightPolygon whose id matches; id must be non-null, or equals
				// throws.
				if ( id.equals(lightPolygon.getId()) ) return lightPolygon;
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * 函数功能：通过多边形包围ID和图层id删除该多边形包围体 <br>
	 * 参数：
	 * id(String) - 多边形包围体的id号,如果为空删除图层中的所有多边形包围体<br>
	 * layerName(String) - 所在图层名称<br>
	 * 返回值:无
	 */
	public void deleteLightPolygon(String id, String layerName){
		
		RenderableLayer renderableLayer = this.earthApplet.getLayerOption().getRenderableLayer(layerName, false);
		// With no such layer there is nothing to delete, and no redraw happens.
		if ( renderableLayer == null ) return;
		
		for( Renderable temp : renderableLayer.getRenderables() ){
			
			if ( temp instanceof LightPolygon ) {
				
				// A null or blank id removes every LightPolygon in the layer and leaves other
				// renderables alone; a given id removes only the first match and stops.
				if ( id == null || "".equals(id.trim()) ){
					
					renderableLayer.removeRenderable(temp);
					
					continue;
					
				}
				
				LightPolygon lightPolygon = (LightPolygon)temp;
				
				if ( id.equals(lightPolygon.getId()) ) {
					
					renderableLayer.removeRenderable(lightPolygon);
					
					break;
					
				}
				
			}
			
		}
		
		this.earthApplet.getCommonOption().getEW().redraw(); // 更新显示

	}
		
	/**
	 * 函数功能：设置折线，同ID的已有折线将被替换 <br> 
	 * 参数：
	 * id(String) - 折线的ID号<br>
	 * latitudeLongitudeAltitudes(String) - 多段线点经纬度和高度的集合，格式：latitude,longitude,altitude|latitude,longitude,altitude……，经度范围为-180至180，纬度范围为-90至90，高度为相对地形的高度(单位：米)<br>
	 * color(Object) – 颜色：可接受格式为枚举字符串{"Color.RED"...}或十六进制字符串{"#FF0000"...}或RGB字符串{"255,0,0"}<br> 
	 * lineWidth(double) – 线宽<br>
	 * opacity(double)–透明度,取值范围[0,1]<br> 
	 * mode(int) - 线型点画因子<br> 
	 * minVisibleDist(double) - 最小可视距离<br> 
	 * maxVisibleDist(double) - 最大可视距离<br> 
	 * layerName(String) - 所在图层名称<br>
	 * 返回值:无
	 */	
	public void addPolyline(String id, String latitudeLongitudeAltitudes, Object color, double lineWidth, double opacity, int mode, double minVisibleDist, double maxVisibleDist, String layerName) {

		// A NaN minimum becomes 0, and a NaN or non-positive maximum becomes Double.MAX_VALUE,
		// which leaves no upper visibility limit.
		if (Double.isNaN(minVisibleDist))
			minVisibleDist = 0;
		if (Double.isNaN(maxVisibleDist) || maxVisibleDist <= 0)
			maxVisibleDist = Double.MAX_VALUE;

		Globe globe = null; // 用于获取地形高程
		globe = this.earthApplet.getCommonOption().getEW().getModel().getGlobe();

		Color colorTemp = earthApplet.getCommonOption().parseColor(color,Color.yellow);
		// Opacity becomes the alpha value, truncated, so 0.5 gives 127. java.awt.Color rejects an
		// alpha outside 0..255, so an opacity outside 0..1 throws.
		Color neededColor = new Color(colorTemp.getRed(), colorTemp.getGreen(),colorTemp.getBlue(), (int) (255 * opacity));

		// Points are separated by '|' and the fields of each point by ','.
		String[] parts = latitudeLongitudeAltitudes.split("\\|");
		// 点集使用Position对象
		ArrayList<Position> positionList = new ArrayList<Position>();
		try {
			Position pos = null;
			double latitude, longitude,altitude;
			for (String temp : parts) {
				latitude = Double.parseDouble(temp.split(",")[0]);
				longitude = Double.parseDouble(temp.split(",")[1]);
				altitude = Double.parseDouble(temp.split(",")[2]);
				altitude += globe.getElevation(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
				pos = Position.fromDegrees(latitude, longitude, altitude);
				positionList.add(pos);
				
			}
		} catch (Exception e) {
			
			// Any parse failure, including a missing field, is rethrown as
			// IllegalArgumentException carrying the raw input string.
			throw new IllegalArgumentException(
					"图形属性信息错误：\nPoints(latitude, longitude):\n" + latitudeLongitudeAltitudes);
			
		}

		PolylineEx tempPolyline = null;
		
		RenderableLayer lineLayer = this.earthApplet.getLayerOption().getRenderableLayer(layerName, true);
		
		tempPolyline = this.getPolylineEx(id, layerName);
		
		if ( tempPolyline != null ) { // 命令名称相同
			
			lineLayer.removeRenderable(tempPolyline);
			
		}

		tempPolyline = new PolylineEx(positionList);
		// The id is stored as the SHAPE_ID_KEY value, which getPolylineEx and deletePolyline match
		// against.
		tempPolyline.setValue("SHAPE_ID_KEY", id);

		tempPolyline.setLineWidth(lineWidth);
		tempPolyline.setColor(neededColor);
		tempPolyline.setStippleFactor(mode);
		tempPolyline.setMaxVisibleDist(maxVisibleDist);
		tempPolyline.setMinVisibleDist(minVisibleDist);
		// Terrain following is off because each altitude already includes the ground elevation.
		tempPolyline.setFollowTerrain(false);

		lineLayer.addRenderable(tempPolyline);

		// 更新显示
		this.earthApplet.getEwd().redraw();

		
	}
	
	/**
	 * 函数功能：通过多线id和图层id获取该多线 <br>
	 * 参数：
	 * id(String) - 多线的id号<br>
	 * layerName(String) - 所在图层名称<br>
	 * 返回值:多线(PolylineEx)
	 */	
	protected PolylineEx getPolylineEx(String id, String layerName){
		
		RenderableLayer renderableLayer = this.earthApplet.getLayerOption().getRenderableLayer(layerName, false);
		if ( renderableLayer == null ) return null;
		
		for( Renderable temp : renderableLayer.getRenderables() ){
			
			if ( temp instanceof PolylineEx ) {
				
				PolylineEx polylineEx = (PolylineEx)temp;
				
				// A null id never matches, since the stored value's equals(null) is false.
				if ( polylineEx.getValue("SHAPE_ID_KEY") != null && polylineEx.getValue("SHAPE_ID_KEY").equals(id) ) return polylineEx;
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * 函数功能：通过多线id和图层id删除该多线 <br>
	 * 参数：
	 * id(String) - 多线id号,如果为空删除图层中的所有多线<br>
	 * layerName(String) - 所在图层名称<br>
	 * 返回值:无
	 */
	public void deletePolyline(String id,String layerName){
		
		RenderableLayer renderableLayer = this.earthApplet.getLayerOption().getRenderableLayer(layerName, false);
		if ( renderableLayer == null ) return ;
		
		for( Renderable temp : renderableLayer.getRenderables() ){
			
			if ( temp instanceof PolylineEx ) {
				
				// Same rule as deleteLightPolygon: a null or blank id removes every PolylineEx,
				// otherwise only the first match is removed.
				if ( id == null || "".equals(id.trim()) ){
					
					renderableLayer.removeRenderable(temp);
					
					continue;
					
				}
				
				PolylineEx polylineEx = (PolylineEx)temp;
				
				if ( id.equals(polylineEx.getValue("SHAPE_ID_KEY")) ) {
					
					renderableLayer.removeRenderable(polylineEx);
					
					break;
					
				}
				
			}
			
		}
		
		this.earthApplet.getCommonOption().getEW().redraw(); // 更新显示

	}

	/**
	 * 作用：获取 EarthApplet 对象<br>
     * 参数：无<br> 
     * 返回值：EarthApplet<br>
     */	
	public EarthApplet getEarthApplet() {
		return earthApplet;
	}

	/**
	 * 作用：设置EarthApplet对象<br>
	 * 参数：EarthApplet: 应用对象<br>
	 * 返回值：无<br>
	 */	
	public void setEarthApplet(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

}
