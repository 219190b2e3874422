/*
 * Contract for interactive surface-shape builders: arming for mouse input, access to the shape and
 * its layer, fill, border, opacity and line-width settings, options for temporary shapes,
 * continuous drawing and clearing, and producing or sending the shape's info text together with an
 * EarthApplet and a function name.
 */
package com.mividor.vearth.util.figure;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;

/**
 * 绘制地表形状和编辑的接口，接口可以对不同的地表形状的使用进行选择，有利于维护地表形状的结构
 */
public interface SurfaceShapeBuilder {
	void setArmed(boolean armed);

	boolean isArmed();

	Renderable getShape();

	RenderableLayer getLayer();

	void setShapeTemp(boolean shapeTemp);

	boolean isShapeTemp();

	void setSendInfo(boolean isSendInfo);

	boolean isSendInfo();

	void setInteriorColor(Color rgb);

	Color getInteriorColor();

	void setBorderColor(Color rgb);

	Color getBorderColor();

	void setInteriorOpacity(double value);

	double getInteriorOpacity();

	void setDrawBorder(boolean isDrawBorder);

	boolean isDrawBorder();

	void setLineWidth(double value);

	String getInfo();

	void sendInfo();

	void clear();

	void setVeJApplet(EarthApplet veJApplet);

	void setFunctionName(String functionName);

	void buildGraphInfoText();

	String getSurfaceShapeType();

	void setContinuous(boolean isContinuous);

	boolean isContinuous();

	void setClear(boolean clear);

	boolean isClear();
}
