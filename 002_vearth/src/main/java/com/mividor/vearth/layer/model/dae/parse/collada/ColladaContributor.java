package com.mividor.vearth.layer.model.dae.parse.collada;

/**
 * Contributor metadata; its fields stay in the base class.
 */
public class ColladaContributor extends ColladaAbstractObject {
	public ColladaContributor(String ns) {
		super(ns);
	}
}
