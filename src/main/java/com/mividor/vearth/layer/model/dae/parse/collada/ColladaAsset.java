/*
 * Asset element whose getUnit returns the parsed unit child, or null when none was read.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;
import gov.nasa.worldwind.ogc.collada.ColladaUnit;

public class ColladaAsset extends ColladaAbstractObject {
	public ColladaAsset(String ns) {
		super(ns);
	}

	public ColladaUnit getUnit() {
		return (ColladaUnit) this.getField("unit");
	}
}
