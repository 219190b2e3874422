/*
 * Reacts to World Wind select events on COLLADA models: rollover keeps a single model highlighted,
 * and a left or right click sends the picked model's name, location and mouse point as JSON to the
 * JavaScript function modelPickedCallback through the applet. Other event actions are ignored, and
 * any exception is printed and logged rather than passed on.
 */
package com.mividor.vearth.layer.model;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.util.Logging;

import java.awt.Point;

/**
 * @desc 模型拾取监听器
 */
public class ModelSelectedListener implements SelectListener {
	/**
	 * The one model now highlighted, or null when none is.
	 */
	private ColladaRoot root = null;// 当前模型

	private EarthApplet earthApplet = null;

	public ModelSelectedListener(EarthApplet earthApplet) {
		this.earthApplet = earthApplet;
	}

	public void selected(SelectEvent event) {
		try {
			if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover")) {
				this.highlight(event, event.getTopObject());
			} else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.LeftClick")) {
				this.showModelInfo(event);
			} else if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.RightClick")) {
				this.showModelInfo(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logging.logger().severe(e.getMessage());
		}
	}

	// Highlight objects under the cursor.
	protected void highlight(SelectEvent event, Object topObject) {
		// Manage highlighting
		if (this.root == topObject) { // No need to do anything here
			return;
		}

		// Moving to another object, or to none, first clears the old highlight, so at most one
		// model is lit; objects that are not COLLADA roots leave nothing highlighted.
		if (this.root != null) {
			this.root.setHighlighted(false);
			this.root = null;
		}

		if (topObject != null && topObject instanceof ColladaRoot) {
			this.root = (ColladaRoot) topObject;
			this.root.setHighlighted(true);
		}
	}

	protected void showModelInfo(SelectEvent event) {

		Object topObject = event.getTopObject();
		if (topObject != null && topObject instanceof ColladaRoot) {
			ModelLocation location = ((ColladaRoot) topObject).getLocation();

			String json = toJson(((ColladaRoot) topObject).getModelName(),
					location, event.getPickPoint());
			this.earthApplet.callJavascript("modelPickedCallback", json);
		}

	}

	/**
	 * Builds the JSON by concatenation. Backslashes are doubled before quotes are escaped, since
	 * the reverse order would also double the backslash added for each quote, so a"b becomes a\"b.
	 * A null name yields the quoted text "null", and numbers are written unquoted as Java prints
	 * them, for example "mouseX":120.0.
	 */
	private String toJson(String modelName, ModelLocation modelLocation,
			Point pickPoint) {
		// Escape characters that would break the JSON string literal
		String name = modelName == null ? null : modelName.replace("\\",
				"\\\\").replace("\"", "\\\"");
		return "{" + "\"name\":" + "\"" + name + "\"" + "," + "\"lat\":"
				+ modelLocation.getLat() + "," + "\"lon\":"
				+ modelLocation.getLon() + "," + "\"heading\":"
				+ modelLocation.getHeading() + "," + "\"ele\":"
				+ modelLocation.getEle() + "," + "\"pitch\":"
				+ modelLocation.getPitch() + "," + "\"x\":"
				+ modelLocation.getX() + "," + "\"y\":"
				+ modelLocation.getY() + "," + "\"z\":"
				+ modelLocation.getZ() + "," + "\"mouseX\":"
				+ pickPoint.getX() + "," + "\"mouseY\":" + pickPoint.getY()
				+ "}";
	}

};
