/*
 * Color element that is kept only as the generic parsed fields of its base class.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;

public class ColladaColor extends ColladaAbstractObject {
	public ColladaColor(String ns) {
		super(ns);
	}
}
