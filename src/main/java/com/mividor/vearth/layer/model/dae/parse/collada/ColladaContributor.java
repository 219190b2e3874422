/*
 * Contributor element that is stored only through its base class's generic parsed-field handling.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;

public class ColladaContributor extends ColladaAbstractObject {
	public ColladaContributor(String ns) {
		super(ns);
	}
}
