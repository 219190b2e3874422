/*
 * Adds and removes plain text labels on the globe in one lazily created, non-pickable layer.
 * addLabel builds a GlobeAnnotation at the parsed position with no frame, no text effect and
 * centred text. removeLabel deletes every annotation whose text equals the given string, and
 * removeAllLabel empties the layer. Each change ends with a redraw.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Renderable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 文字标注接口实现类
 */
public class LabelOption {

	/**
	 * Created by the first getLabelsLayer call; setLabelsLayer replaces it without inserting it
	 * into the layer list.
	 */
	private RenderableLayer labelsLayer;

	private EarthApplet earthApplet = null;

	public LabelOption(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	/**
	 * 新增文本标注
	 * 
	 * @param label
	 *            文本内容
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param height
	 *            标注高度
	 * @param fontSpec
	 *            显示的字体
	 * @param color
	 *            文本颜色
	 */
	public void addLabel(String label, final double latitude,
			final double longitude, double height, String fontSpec,
			String color) {
		// The trim makes whitespace-only text such as "  " fail as well, which throws
		// IllegalArgumentException.
		if (label != null && label.trim().length() >= 1 && !"".equals(label)) {
			// An unparseable color falls back to yellow.
			GlobeAnnotation ga = new GlobeAnnotation(label,
					this.earthApplet.getCommonOption().parsePosition(latitude,
							longitude, height), Font.decode(fontSpec),
					this.earthApplet.getCommonOption().parseColor(color,
							Color.yellow));
			// Zero offset, no frame and no effect draw only the text, centred on the position.
			ga.getAttributes().setDrawOffset(new Point(0, 0));
			ga.getAttributes().setFrameShape("gov.nasa.worldwind.avkey.ShapeNone");
			ga.getAttributes().setEffect("gov.nasa.worldwind.avkey.TextEffectNone");
			ga.getAttributes().setTextAlign("gov.nasa.worldwind.avkey.Center");
			getLabelsLayer().addRenderable(ga);
			this.earthApplet.getCommonOption().getEW().redraw();
		} else {
			throw new IllegalArgumentException("文字标注不允许为空或null");
		}
	}

	/**
	 * 移除文本标注
	 * 
	 * @param label 所要移除的文本内容
	 */
	public void removeLabel(String label) {
		// With an empty layer the method returns without a redraw.
		if (this.getLabelsLayer().getRenderables() == null
				|| !this.getLabelsLayer().getRenderables().iterator()
						.hasNext()) {
			return;
		}
		Iterator<Renderable> renderables = this.getLabelsLayer()
				.getRenderables().iterator();
		Renderable renderable = null;
		// Matches are collected first and removed afterwards, so the layer is not changed while it
		// is iterated. Every duplicate with the same text is removed.
		ArrayList<Renderable> renderablesList = new ArrayList<Renderable>();
		while (renderables.hasNext()) {
			renderable = renderables.next();
			if (renderable instanceof GlobeAnnotation) {
				if (((GlobeAnnotation) renderable).getText().equals(label)) {
					renderablesList.add(renderable);
				}
			}
		}
		for (Renderable r : renderablesList) {
			this.getLabelsLayer().removeRenderable(r);
		}

		this.earthApplet.getCommonOption().getEW().redraw();
	}

	/**
	 * 移除所有文本标注
	 */
	public void removeAllLabel() {
		if (this.getLabelsLayer().getRenderables() == null
				|| !this.getLabelsLayer().getRenderables().iterator()
						.hasNext()) {
			return;
		}
		this.getLabelsLayer().removeAllRenderables();
		this.earthApplet.getCommonOption().getEW().redraw();
	}

	public RenderableLayer getLabelsLayer() {
		if (labelsLayer == null) {
			labelsLayer = new RenderableLayer();
			// Picking is disabled so clicks are not picked up by labels.
			labelsLayer.setPickEnabled(false);
			labelsLayer.setName("Labels");
			earthApplet.getLayerOption().insertBeforeCompass(labelsLayer);
		}
		return labelsLayer;
	}

	public void setLabelsLayer(RenderableLayer labelsLayer) {
		this.labelsLayer = labelsLayer;
	}

}
