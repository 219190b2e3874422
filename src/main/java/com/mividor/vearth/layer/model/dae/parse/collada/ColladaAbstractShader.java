/*
 * Base for shader elements that exposes the emission, ambient, diffuse and specular children, read
 * from the parsed fields and cast to ColladaTextureOrColor.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;
import gov.nasa.worldwind.ogc.collada.ColladaTextureOrColor;

public class ColladaAbstractShader extends ColladaAbstractObject {
	protected ColladaAbstractShader(String ns) {
		super(ns);
	}

	public ColladaTextureOrColor getEmission() {
		return (ColladaTextureOrColor) this.getField("emission");
	}

	public ColladaTextureOrColor getAmbient() {
		return (ColladaTextureOrColor) this.getField("ambient");
	}

	public ColladaTextureOrColor getDiffuse() {
		return (ColladaTextureOrColor) this.getField("diffuse");
	}

	public ColladaTextureOrColor getSpecular() {
		return (ColladaTextureOrColor) this.getField("specular");
	}
}
