/*
 * Exposes the technique_common child parsed under a material binding element.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;
import gov.nasa.worldwind.ogc.collada.ColladaTechniqueCommon;

/**
 * Material binding; exposes its technique_common child.
 */
public class ColladaBindMaterial extends ColladaAbstractObject {
	public ColladaBindMaterial(String ns) {
		super(ns);
	}

	/**
	 * Yields null when no technique_common child was parsed.
	 */
	public ColladaTechniqueCommon getTechniqueCommon() {
		return (ColladaTechniqueCommon) this.getField("technique_common");
	}
}
