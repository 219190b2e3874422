/*
 * Bind_vertex_input element that exposes its semantic and input_semantic attributes as strings
 * from the parsed field map.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;

public class ColladaBindVertexInput extends ColladaAbstractObject {
	public ColladaBindVertexInput(String ns) {
		super(ns);
	}

	public String getSemantic() {
		return (String) this.getField("semantic");
	}

	public String getInputSemantic() {
		return (String) this.getField("input_semantic");
	}
}
