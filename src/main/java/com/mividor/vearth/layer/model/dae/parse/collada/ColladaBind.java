/*
 * Bind element with no behaviour beyond its base class's generic field storage.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;

public class ColladaBind extends ColladaAbstractObject {
	public ColladaBind(String ns) {
		super(ns);
	}
}
