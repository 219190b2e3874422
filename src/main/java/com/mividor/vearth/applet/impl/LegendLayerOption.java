/*
 * Shows legend images as ScreenImgEx items in RenderableLayers found or created through
 * LayerOption, each optionally paired with a close icon whose id is the legend id plus a fixed
 * suffix. The LayerOption is taken from the applet once, at construction, so it must already exist
 * then; the constructor also registers LegendSelectListener on the applet's drawable.
 * Left-clicking a close icon removes that legend and its icon, and rolling over one shows a hand
 * cursor. computeScreenOffset reads both images to work out where the close icon goes.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.ScreenImgEx;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.util.Logging;

import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;

import javax.imageio.ImageIO;

public final class LegendLayerOption {

	private LayerOption layerOption;
	/**
	 * Any id containing this text is treated as a close icon by the listener, so legend ids must
	 * not contain it.
	 */
	private String CLOSE_ICON_ID="_CLOSE_ICON_ID";
	private EarthApplet earthApplet;

	public LegendLayerOption(EarthApplet earthApplet) {
		this.layerOption=earthApplet.getLayerOption();
		this.earthApplet=earthApplet;
		this.earthApplet.getEwd().addSelectListener(new LegendSelectListener());
	}
	
	/**
	 * @param id				新增图例对应的标识
	 * @param layerName			新增图例对应的图层名
	 * @param iconSrc			图例图片地址
	 * @param opacity			图例透明度
	 * @param leftIn			图例距离窗口左边的偏移量（像素）
	 * @param topIn				图例距离窗口上边的偏移量（像素）
	 * @param compressRatio		图例缩放比率
	 * @param imageOffset		图例图片自身的偏移比例（水平、竖直方向相同）
	 * @param unused			未使用
	 * @param enableClose		是否允许关闭图例
	 * @param closeIconSrc		关闭按钮图标路径
	 * @param closeLeftIn		关闭按钮与图例左上角水平方向上的偏移量
	 * @param closeTopIn		关闭按钮与图例左上角竖直方向上的偏移量
	 * @param drawOrder			绘制顺序，超出0到1000时取1000
	 */
	public void addLegend(String id, String layerName, String iconSrc,double opacity,
			double leftIn,double topIn,double compressRatio,double imageOffset,double unused,
			boolean enableClose,String closeIconSrc,int closeLeftIn,int closeTopIn,int drawOrder)
	{
		// Only empty strings are rejected here; a null iconSrc, or a null closeIconSrc even with
		// enableClose false, throws NullPointerException from the path checks below.
		if("".equals(id) || "".equals(layerName) || "".equals(iconSrc))
		{
			throw new IllegalArgumentException("参数不合法，请检查参数");
		}
		// A path that is neither http nor an existing local file is taken relative to the applet's
		// code base with one leading slash dropped: "/img/a.png" and "img/a.png" both become the
		// code base followed by "img/a.png".
		if(!iconSrc.toLowerCase().startsWith("http")&&!new File(iconSrc).exists()){
			iconSrc=earthApplet.getCodeBase()+(iconSrc.startsWith("/")?iconSrc.substring(1):iconSrc);
		}
		if(!"".equals(closeIconSrc)&&!closeIconSrc.toLowerCase().startsWith("http")&&!new File(closeIconSrc).exists()){
			closeIconSrc=earthApplet.getCodeBase()+(closeIconSrc.startsWith("/")?closeIconSrc.substring(1):closeIconSrc);
		}
		System.out.println(iconSrc);
		try
		{
			// The cast throws when the named layer is not a RenderableLayer, and the loop's cast
			// when it holds anything other than ScreenImgEx; both are printed by the catch below.
			RenderableLayer rLayer = (RenderableLayer) this.layerOption.getLayerByName(layerName);

			if (rLayer != null) {
				Iterator it = rLayer.getRenderables().iterator();
				while (it.hasNext()) {
					ScreenImgEx ci = (ScreenImgEx) it.next();
					// An existing legend with this id is only made fully opaque again; the new
					// opacity, position, scale and close icon are ignored.
					if (ci.getId().equals(id)) {
						ci.setOpacity(1d);
						return;
					}
				}
			} else {
				rLayer = new RenderableLayer();
				rLayer.setName(layerName);
				this.layerOption.insertBeforeCompass(rLayer);
			}

			Offset offsetIn = new Offset(imageOffset,imageOffset,
					"gov.nasa.worldwind.avkey.Fraction",
					"gov.nasa.worldwind.avkey.Fraction");
			Offset offsetOut = new Offset(leftIn,topIn,
					"gov.nasa.worldwind.avkey.Pixels",
					"gov.nasa.worldwind.avkey.Pixels");

			// Out-of-range orders such as -5 or 2000 become 1000; the close icon gets drawOrder+1,
			// so it is ordered after its legend, up to 1001.
			drawOrder=drawOrder<0||drawOrder>1000?1000:drawOrder;
			ScreenImgEx ci=new ScreenImgEx(this.earthApplet, id, layerName, iconSrc, offsetIn, offsetOut, compressRatio, drawOrder);
			ci.setOpacity(opacity);
			rLayer.addRenderable(ci);
			
			if(enableClose)
			{
				String iconSrc1=closeIconSrc!=null&&!"".equals(closeIconSrc)?closeIconSrc:earthApplet.getCodeBase()+"image/exit.png";
				Offset offsetOut1=computeScreenOffset(offsetOut, iconSrc, iconSrc1,compressRatio,offsetIn,closeLeftIn,closeTopIn);
				// null means an image could not be read; the legend stays without a close icon.
				if(offsetOut1!=null){
					ci=new ScreenImgEx(this.earthApplet, id+CLOSE_ICON_ID, layerName, iconSrc1, offsetIn, offsetOut1, compressRatio, drawOrder+1);
					ci.setOpacity(opacity);
					rLayer.addRenderable(ci);
				}
			}
			
			this.earthApplet.getEwd().redraw();
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * With a 200x100 legend at ratio 0.5 the scaled size is 100x50; with screen offset (10,20),
	 * image offset 0.5 and a 16x16 close icon, x = 10+100-16-50 = 44 and y = 20+50-25-16 = 29,
	 * before closeOffsetLeft and closeOffsetTop are added. Only IOException is caught and logged,
	 * giving null; ImageIO.read also gives null for an image it cannot decode.
	 */
	private Offset computeScreenOffset(Offset screenOffset,String iconSrc,String closeIconSrc,
			double compressRatio,Offset inOffset,int closeOffsetLeft,int closeOffsetTop){
			
		Offset offset=null;
		try
		{
			BufferedImage iconSrcImg=null;
			BufferedImage closeIconSrcImg=null;
			if(iconSrc.startsWith("http")||iconSrc.startsWith("file:")){
				iconSrcImg=ImageIO.read(new URL(iconSrc));
			}else{				
				iconSrcImg=ImageIO.read(new File(iconSrc));
			}
			
			if(closeIconSrc.startsWith("http")||closeIconSrc.startsWith("file:")){
				closeIconSrcImg=ImageIO.read(new URL(closeIconSrc));
			}else{
				closeIconSrcImg=ImageIO.read(new File(closeIconSrc));
			}
			
			compressRatio=compressRatio<=0?1:compressRatio;
			if(iconSrcImg==null||closeIconSrcImg==null){
				return null;
			}
			
			int capWidth=(int)Math.rint(iconSrcImg.getWidth() * compressRatio);
			int capHeight=(int)Math.rint(iconSrcImg.getHeight() * compressRatio);
			
			iconSrcImg=null;
			return offset=new Offset(screenOffset.getX()+capWidth-closeIconSrcImg.getWidth()
					-inOffset.getX()*capWidth+closeOffsetLeft,
					screenOffset.getY()+capHeight-inOffset.getY()*capHeight-closeIconSrcImg.getHeight()+closeOffsetTop,
					"gov.nasa.worldwind.avkey.Pixels",
					"gov.nasa.worldwind.avkey.Pixels");
		}
		catch (IOException e)
		{
			String info="###########图例图片路径###########："
					+iconSrc+"##########关闭按钮图片路径###########："+closeIconSrc;
			Logging.logger().log(Level.SEVERE,info,e);
		}
		return offset;
	}
	
	/**
	 * 删除指定的图例
	 * @param layerName
	 * @param id
	 */
	@SuppressWarnings("deprecation")
	public void removeLegendLayerById(String layerName,String id)
	{
		// An empty name or id throws, but a null id is rejected inside the try and silently
		// swallowed, so it does nothing.
		if("".equals(layerName) || "".equals(id))
		{
			throw new IllegalArgumentException("参数不合法，请检查参数");
		}
		
		try
		{

			if(id==null||"".equalsIgnoreCase(id)){
				throw new IllegalArgumentException("参数不能为空");
			}
			
			RenderableLayer rLayer=(RenderableLayer)this.layerOption.getLayerByName(layerName);

			
			if(rLayer!=null)
			{
				for(Iterator it=rLayer.getRenderables().iterator();it.hasNext();)
				{
					ScreenImgEx ci=(ScreenImgEx)it.next();
					// Matching both ids removes the legend and its close icon together; any
					// exception, such as a cast failure on another renderable, is swallowed and
					// skips the redraw.
					if(ci.getId().equals(id)||ci.getId().equals(id+CLOSE_ICON_ID))
					{
						rLayer.removeRenderable(ci);
					}
				}
			}
			
			earthApplet.getEwd().redraw();
		}
		catch(Exception e)
		{
		}
	}
	
	
	/**
	 * 删除指定图层中的所有图例
	 * @param layerName
	 */
	@SuppressWarnings("deprecation")
	public void removerAllLegendLayer(String layerName)
	{
		if("".equals(layerName) )
		{
			throw new IllegalArgumentException("参数不合法，请检查参数");
		}
		
		try
		{
			RenderableLayer rLayer=(RenderableLayer)this.layerOption.getLayerByName(layerName);
			if (rLayer != null) {
				// Removes every renderable in the layer, legends or not; a null name makes
				// getLayerByName throw, which is swallowed, and the redraw below runs either way.
				rLayer.removeAllRenderables();
			}
		}
		catch(Exception e)
		{
		}
		earthApplet.getCommonOption().getEW().redraw();
	}
	
	protected class LegendSelectListener implements SelectListener
	{
		// Whether this listener showed the hand, so that only it is put back off a close icon.
		private boolean closeHand = false;

		@Override
		public void selected(SelectEvent event)
		{
			if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.LeftClick"))
			{
				try
				{
					if(event.getTopObject()  instanceof ScreenImgEx)
					{
						String id=((ScreenImgEx)event.getTopObject()).getId();
						if(id.contains(CLOSE_ICON_ID))
						{
							// The first call already removes both the legend and this close icon,
							// so the second finds the icon gone.
							String ownerId=((ScreenImgEx)event.getTopObject()).getId().replace(CLOSE_ICON_ID, "").trim();
							String layerName=((ScreenImgEx)event.getTopObject()).getLayerName();
							removeLegendLayerById(layerName, ownerId);
							removeLegendLayerById(layerName, id);
						}
					}
				} 
				catch(Exception ce)
				{
				}
			} else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover"))
			{
				if(event.getTopObject()  instanceof ScreenImgEx)
				{
					String id=((ScreenImgEx)event.getTopObject()).getId();
					if(id.contains(CLOSE_ICON_ID))
					{
						earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						closeHand = true;
					}else{
						earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}else if(closeHand){
					closeHand = false;
					earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
	}
}
