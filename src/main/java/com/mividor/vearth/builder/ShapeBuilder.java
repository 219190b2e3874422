/*
 * Declares the contract a drawing tool implements. Positions and mouse, position and select events
 * are fed in while drawing, and the layers for the shape, the control points and the tooltips are
 * set from outside. Other setters control appearance, editing, continuation and the format of the
 * result sent back.
 */
package com.mividor.vearth.builder;

import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.applet.impl.SurfaceShapeOption;
import gov.nasa.worldwind.event.PositionEvent;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.ShapeAttributes;

import java.awt.Color;
import java.awt.event.MouseEvent;

public abstract interface ShapeBuilder {
	public abstract void addPosition();

	public abstract void endDrawShape();

	public abstract void removePosition();

	public abstract void doSelected(SelectEvent event);

	public abstract void updateShape();

	public abstract void setShapeAttributes(ShapeAttributes atts);

	public abstract void setId(String id);

	/**
	 * 描述：设置结果图层名
	 * 
	 * @param layerName
	 */
	void setLayerName(String layerName);

	public abstract void setControlPointsLayer(RenderableLayer controlPointsLayer);

	public abstract void setShapeLayer(RenderableLayer shapeLayer);

	public abstract void setToolTipLayer(AnnotationLayer toolTipLayer);

	public abstract void setShowInfo(boolean isShowInfo);

	public abstract void setEditEnable(boolean flag);

	public abstract void setShowInfoColor(Color color);

	public abstract void setControlPointColor(Color color);

	public abstract void setCallFun(String callFun);

	public abstract void setClear(boolean clear);

	public abstract boolean isClear();

	/**
	 * RectangleShapeBuilder uses this to make its rubber-band corner follow the pointer.
	 */
	public abstract void positionMoved(PositionEvent positionEvent);

	public abstract void mouseMoved(MouseEvent mouseEvent);

	public abstract void mouseClicked(MouseEvent mouseEvent);

	public abstract void mousePressed(MouseEvent mouseEvent);

	public abstract void mouseReleased(MouseEvent mouseEvent);

	public abstract void setDraw(boolean flag);

	public abstract boolean isDraw();

	public abstract void setActive(boolean active);

	public abstract boolean isActive();

	public abstract void setContinue(boolean isContinue);

	public abstract boolean isContinue();

	public abstract void setShapeOption(SurfaceShapeOption shapeOption);

	/**
	 * 获得图形对象类型
	 * 
	 * @return
	 */
	public abstract String getShapeType();

	/**
	 * In RectangleShapeBuilder, "json" in any case selects JSON output, and any other value
	 * selects a query-style string.
	 */
	public abstract void setSendInfoFormat(String sendInfoFormat);
}
