/*
 * Measures a volume over a polygon drawn on the globe. Left clicks add vertices, Ctrl+left removes
 * the last one, and mouse moves make the last vertex follow the cursor. A double left click or a
 * right click computes the volume and shows it as a text label at the cursor. Vertices live in the
 * inherited positions list; each redraw appends startPos for a moment so the surface polygon
 * closes, then removes it. In continuous mode the tool stays armed, and the next single click
 * starts a new polygon.
 */
package com.mividor.vearth.util.figure;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;

public class VolumeSurveyor extends PolygonBuilder {

	/**
	 * Metres per degree of latitude, used to turn cell sizes in degrees into metres; longitude
	 * spans are further scaled by cos(latitude).
	 */
	private final static double DIST_PER_DEGREE = 111130;
	
	private double volume = 0;
	private String strVolumeLabel = "";
	private Color textColor = Color.yellow;
	private GlobeAnnotation ga = null;
	/**
	 * A fixed height used in place of terrain elevation when set; null means the globe's elevation
	 * is sampled at each cell.
	 */
	private Double height = null;
	/**
	 * In continuous mode this is true after a polygon is finished, so the next single click clears
	 * it and mouse moves stop dragging a vertex.
	 */
	private boolean isCurrentFinish = false;
	
	
	public VolumeSurveyor(WorldWindow wwd, RenderableLayer layer) {
		this(wwd, layer, null, null, null);
	}
	

	
	/*
	需要的参数：
	WorldWindow wwd
	RenderableLayer layer
	Color interiorColor
	Color borderColor
	Color textColor
	 */
	public VolumeSurveyor(WorldWindow wwd, RenderableLayer layer,
			Color interiorColor, Color borderColor, Color textColor) {
		// Defaults to no fixed height and non-continuous mode.
		this(wwd, layer, interiorColor, borderColor, textColor, null, false);
	}
	
	public VolumeSurveyor(WorldWindow wwd, RenderableLayer layer,
			Color interiorColor, Color borderColor, Color textColor,
			Double height, boolean isContinuous) {
		super(wwd, layer, interiorColor, borderColor);


		// A null or negative height leaves this.height null, so elevation sampling stays in
		// effect.
		if (height != null && height >= 0) {
			this.height = height;
		}
		
		this.setInteriorOpacity(0.28);
		this.setShapeTemp(true);
		
		
		if (textColor != null) {
			this.textColor = textColor;
		}
		
		this.isContinuous = isContinuous;
		
		
		
		// One annotation is created and added to the layer here; later results only change its
		// text and position.
		ga = new GlobeAnnotation("",
				Position.ZERO,
				Font.decode("Dialog-BOLDITALIC-12"),
				this.textColor);
		ga.getAttributes().setDrawOffset(new Point(0,0));
		ga.getAttributes().setFrameShape("gov.nasa.worldwind.avkey.ShapeNone");
		ga.getAttributes().setEffect("gov.nasa.worldwind.avkey.TextEffectNone");
		ga.getAttributes().setTextAlign("gov.nasa.worldwind.avkey.Center");
	
		this.LAYER.addRenderable(ga);

	}

	
	/*
	 *  画多边形时，键盘操作
	 *  鼠标 左键：添加新点
	 *  Ctrl + 左键： 删除上一点
	 *  右键： 完成（体积计算） 
	 */
	@Override
	protected void appendMouseListener() {
		EWD.getInputHandler().addMouseListener(new MouseAdapter() {
			/*
			 * 标记判断是否双击
			 * 双击视为第一个按钮两次连续按下并释放，所有相关事件中移动幅度不得超过一个像素，且间隔不得超过300毫秒
			 */
			long oldTime = 0;
			Point oldPos = null;

			private boolean isDoubleClick(MouseEvent e) {
				boolean db = false;
				Point pos = e.getPoint();
				long dt = (new Date()).getTime();
				// Two clicks count as a double click when they are under 300 ms apart and within
				// one pixel on each axis. Every call records the current time and point for the
				// next comparison.
				if (dt - oldTime < 300) {
					if (oldPos != null && Math.abs(pos.x - oldPos.x) <= 1 && Math.abs(pos.y - oldPos.y) <= 1)
						db = true;
				}
				oldTime = dt;
				oldPos = pos;
				return db;
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (armed && e.getButton() == MouseEvent.BUTTON1) {	//响应左键
					// The first click of a double click has already gone through the single-click
					// branch and added a vertex, so the second click only finishes the polygon.
					if(isDoubleClick(e)) {	//双击完成多边形
						showVolume();

						if (isContinuous) {
							isCurrentFinish = true;
						} else {
							setArmed(false);
							((Component)EWD).setCursor(null);
						}

					} else {
						
						// After a finished polygon in continuous mode, the next click drops its
						// vertices and blanks the label before drawing starts again.
						if (isCurrentFinish) {
							positions.clear();
							setVolumeLabel("", Position.fromDegrees(0, 0));
							isCurrentFinish = false;
						}

						
						//设法区分单击和双击
						if (!e.isControlDown()) {	//左键：添加点
							active = true;
							addPosition();
						}
						if (e.isControlDown()) {	//Ctrl加左键：删除点
							removePosition();
						}
					}
				} 
				// A right click finishes the polygon whatever the click timing. Volume and active
				// are reset only after the label text has been built from the volume.
				if (armed && e.getButton() == MouseEvent.BUTTON3){	//响应右键
					showVolume();
					if (isSendInfo) {
						sendInfo();
					}

					
					if (isContinuous) {
						isCurrentFinish = true;
					} else {
						setArmed(false);
						((Component)EWD).setCursor(null);
					}
					volume = 0;
					active = false;
					
				}
				// Every click is consumed, whether or not the tool is armed.
				e.consume();
			}

		});
		EWD.getInputHandler().addMouseMotionListener(
			new MouseMotionAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
				}

				@Override
				public void mouseMoved(MouseEvent e) {
					if (armed && !isCurrentFinish) {
						if (positions.size() >= 2) {	//如果有2个以上的点，就可以画直线
							// With exactly two vertices, one more is added at the cursor. From
							// then on the last vertex is the moving point that replacePosition
							// overwrites, and the next click fixes it by adding a fresh vertex.
							if (positions.size() == 2) {
								addPosition();
							}
							replacePosition();
						}
						e.consume();
					}
				}

			});
	}

	
	
	//*****清除面信息***********************************************************
	
	/*
	 * 覆写本方法，面信息多一项是 volume
	 */
	@Override
	public void clear() {
		volume = 0;
		ga.setText("");
		ga.setPosition(Position.ZERO);
		super.clear();
	}
	


	
	//*****图形操作*******************************************************************
	
	/*
	 * 添加一个新的点
	 * 此点为鼠标当前点，为下次画线的起点
	 */
	private void addPosition() {
		// 鼠标点为最后加的点
		if (EWD.getCurrentPosition() == null)
			return;
		Position latestPos = EWD.getCurrentPosition();
		LatLon latlon = new LatLon(latestPos.getLatitude(),
				latestPos.getLongitude());
		// Only latitude and longitude are kept; the cursor's elevation is dropped.
		positions.add(latlon);
		// 第一个点
		if (positions.size() == 1) {
			this.startPos = latlon;
		}
		// The first vertex is appended again so the shape is drawn closed, then removed so that
		// positions holds each vertex once.
		positions.add(startPos);// add一个临时终点（即起点)
		
		SurfacePolygon polygon = (SurfacePolygon) shape;
		ShapeAttributes attrs = polygon.getAttributes();
		// Attributes are set again from the inherited colour and opacity fields on each addition.
		attrs.setInteriorMaterial(new Material(interiorColor));
		attrs.setOutlineMaterial(new Material(borderColor));
		attrs.setInteriorOpacity(opacity);
		polygon.setAttributes(attrs);
		((SurfacePolygon) shape).setLocations(positions);
		
		positions.remove(positions.size() - 1);	//去掉临时终点，(提交完成后再次加上）

		EWD.redraw();
		 
	}

	/*
	 * 删除最后添加的点
	 */
	private void removePosition() {
		if (positions.size() == 0)
			return;
		positions.remove(positions.size() - 1);
		positions.add(startPos);
		((SurfacePolygon) shape).setLocations(positions);
		positions.remove(positions.size() - 1);// 去掉临时终点，(提交完成后再次加上）
		
		EWD.redraw();
	}

	/*
	 * 点跟随鼠标移动
	 */
	private void replacePosition() {
		if (EWD.getCurrentPosition() == null)
			return;
		Position latestPos = EWD.getCurrentPosition();
		LatLon latlon = new LatLon(latestPos.getLatitude(),
				latestPos.getLongitude());

		// The cursor overwrites the last vertex; mouseMoved calls this only once there are at
		// least three vertices.
		int n = positions.size() - 1;
		if (n < 0)
			n = 0;

		positions.set(n, latlon);
		positions.add(startPos);// add一个临时终点（即起点)
		((SurfacePolygon) shape).setLocations(positions);
		positions.remove(positions.size() - 1);// 去掉临时终点，(提交完成后再次加上）

		EWD.redraw();
	}
	
	/*
	 * 计算体积，并在鼠标当前位置显示体积标签。
	 */
	private void showVolume() {
		// With fewer than three vertices, the previous volume and label stay as they were.
		if (positions.size() < 3) {
			return;
		}

		volume = computeVolume();
		handleAreaStr();
		setVolumeLabel(strVolumeLabel, EWD.getCurrentPosition());

		EWD.redraw();
		
	}
	
	
	
	

	/**
	  * 对多边形外接矩形栅格化，取格子中点判断是否在多边形内，
	  * 累加格子面积与高程（或指定高度）的乘积。
	  * @return 体积（立方米）
	  */
	private double computeVolume() {
		double dVolume = 0;
		int xLength = 1000;
		int yLength = 500;
		
		int n = positions.size();
		if (n < 3) {
		  return dVolume;
		}
		double[] arrLons = new double[n];
		double[] arrLats = new double[n];

		//求经纬度范围(度)
		double minLat = 90;
		double maxLat = -90;
		double minLon = 180;
		double maxLon = -180;
		double lat;
		double lon;
		for(int i=0; i<n; i++){
			lat = positions.get(i).getLatitude().getDegrees();
			lon = positions.get(i).getLongitude().getDegrees();
			if (lat < minLat) {
				minLat = lat;
			}
			if (lat > maxLat) {
				maxLat = lat;
			}
			if (lon < minLon) {
				minLon = lon;
			}
			if (lon > maxLon) {
				maxLon = lon;
			}
			arrLats[i] = lat;
			arrLons[i] = lon;
		}
		
		//栅格化， dot取格子中点
		double elevation;
		double dotLat;
		double dotLon;
		double dotLonSize = (maxLon - minLon) / yLength;	//每个格子的经度跨度
		// Rows split the latitude span into yLength equal bands, and each sample is the centre of
		// its cell. For example, a 0.01° span gives rows 0.00002° tall, about 2.22 m.
		double dotLatSize = (maxLat - minLat) / yLength;
		for (int iLat=0; iLat<yLength; iLat++)
		{
			dotLat = minLat + dotLatSize / 2 + dotLatSize * iLat;
			for (int iLon=0; iLon<xLength; iLon++)
			{
				dotLon = minLon + dotLonSize / 2 + dotLonSize * iLon;
				
				if (checkDotInPolygon(arrLons, arrLats, dotLon, dotLat)) {
					
					if (this.height == null) {
						elevation = this.EWD.getModel().getGlobe().getElevation(
								Angle.fromDegrees(dotLat), 
								Angle.fromDegrees(dotLon)
								);
					} else {
						elevation = this.height;
					}
					// The cell's ground area in square metres, with its east-west side shortened
					// by cos(latitude), is multiplied by the elevation or the fixed height.
					dVolume += dotLatSize * DIST_PER_DEGREE 
							* dotLonSize * DIST_PER_DEGREE * Math.cos(Math.toRadians(dotLat)) * elevation;
				}
			}
		}
		

		return dVolume;
	}

	
	
	
	/*
	 * 把体积转成字符串
	 * 变量：体积volume
	 * 输出：字符串 strVolumeLabel
	 */
	private void handleAreaStr() {
			// Formats the volume to one decimal place, so 1234.56 becomes 1234.6.
			strVolumeLabel = String.format("体积: %.1f立方米", volume);
	}
	
	
	
	
	 /*
	  * 设置体积标签的文字和位置
	  */
	private void setVolumeLabel(String text, Position pos) {
		ga.setText(text);	//显示文字
		ga.setPosition(pos);	//位置
	}
	
	


	
	

	/**
	 * 判断某点dot是否在多边形内
	 * 射线法
	 * @param arrLons x
	 * @param arrLats y
	 * @param dotLon dotX
	 * @param dotLat dotY
	 * @return true:在多边形内；false：不在多边形内。
	 */
	private boolean checkDotInPolygon(double[] arrLons, double[] arrLats, double dotLon, double dotLat){
		// Casts a ray from the dot toward larger longitude and counts the edges it crosses; an odd
		// count means inside. A dot lying on a vertex, or exactly on a crossing point, counts as
		// inside.
		boolean bIn = false;
		int countCross = 0;
		double x;	//多边形与射线的交点坐标
		//首尾点特殊处理！！！
		if (arrLons[arrLons.length-1] == dotLon 
				&& arrLats[arrLats.length-1] == dotLat) {
			bIn = true;
		}
		else if ((arrLats[arrLats.length-1] > dotLat && arrLats[0] < dotLat)
			|| (arrLats[arrLats.length-1] < dotLat && arrLats[0] > dotLat)) {
			// Finds the longitude where the edge meets the dot's latitude by linear interpolation.
			// For the edge (0,0)-(2,2) at latitude 1 it gives (0+0-2-0)/(0-2) = 1.
			x = (arrLons[0] * dotLat + arrLons[arrLons.length-1] * arrLats[0]
					- arrLons[arrLons.length-1] * dotLat - arrLons[0] * arrLats[arrLats.length-1])
					/(arrLats[0] - arrLats[arrLats.length-1]);
			if (x == dotLon) {
				bIn = true;
			}
			else if (x > dotLon) {
				countCross++;
			}
		}
		
		
		//依次判断多边形每条边
		if (!bIn) {
			for(int iPoly=0; iPoly<arrLons.length-1; iPoly++)
			{
				
				if (arrLons[iPoly] == dotLon && arrLats[iPoly] == dotLat) {
					bIn = true;
					break;
				}
				else if ((arrLats[iPoly] > dotLat && arrLats[iPoly+1] < dotLat)
						|| (arrLats[iPoly] < dotLat && arrLats[iPoly+1] > dotLat)) {
					x = (arrLons[iPoly] * dotLat + arrLons[iPoly+1] * arrLats[iPoly]
							- arrLons[iPoly+1] * dotLat - arrLons[iPoly] * arrLats[iPoly+1])
							/(arrLats[iPoly] - arrLats[iPoly+1]);
					if (x == dotLon) {
						bIn = true;
						break;
					}
					else if (x > dotLon) {
						countCross++;
					}
					
				}
				
			}
		}
		
		
		
		if (!bIn){
			// For example, three crossings give an odd count, so the dot is inside.
			if (countCross%2 == 1) {
				bIn = true;
			}
			else {
				bIn = false;
			}
		}
		


		return bIn;
		
	}



	
	

	
}
