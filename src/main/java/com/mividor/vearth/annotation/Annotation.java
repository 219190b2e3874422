package com.mividor.vearth.annotation;

import gov.nasa.worldwind.avlist.AVList;

/**
 * A WorldWind annotation that the project finds by id within its layer, shows or hides on its own,
 * and marks as user-controllable (custom) or not.
 */
public interface Annotation extends gov.nasa.worldwind.render.Annotation, AVList {

	String getId();

	void setVisible(boolean visible);

	boolean isCustom();
}
