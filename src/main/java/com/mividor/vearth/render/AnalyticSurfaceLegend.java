package com.mividor.vearth.render;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ScreenImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * worldwindx's AnalyticSurfaceLegend, with a legend of discrete classes.
 */
public class AnalyticSurfaceLegend extends gov.nasa.worldwindx.examples.analytics.AnalyticSurfaceLegend {

	/**
	 * One band per colour, top to bottom in list order, each labelled with its name on the right;
	 * the title, when given, stands above. The colour frames the legend and writes the labels.
	 */
	public static AnalyticSurfaceLegend fromColorGradient2(int width, int height, Color color, List<String> names,
			List<Color> colors, String title) {
		AnalyticSurfaceLegend legend = new AnalyticSurfaceLegend();
		ArrayList<Renderable> labels = new ArrayList<Renderable>();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = image.createGraphics();
		Font font = Font.decode("Arial-BOLD-12");
		int n = colors.size();
		for (int i = 0; i < n; i++) {
			int y0 = i * height / n;
			int y1 = (i + 1) * height / n;
			g2d.setColor(colors.get(i));
			g2d.fillRect(0, y0, width, y1 - y0);
			labels.add(new LabelRenderable(legend, createLegendLabelAttributes(0d, names.get(i), font, color, 5d, 0d),
					width, (y0 + y1) / 2d, AVKey.LEFT, AVKey.CENTER));
		}
		g2d.setColor(color);
		g2d.drawRect(0, 0, width - 1, height - 1);
		g2d.dispose();
		if (title != null && !title.isEmpty())
			labels.add(new LabelRenderable(legend, createDefaultTitle(title), width / 2d, 0d, AVKey.CENTER, AVKey.BOTTOM));

		legend.screenImage = new ScreenImage();
		legend.screenImage.setImageSource(image);
		legend.labels = labels;
		return legend;
	}
}
