/*
 * Holds the COLLADA schema namespace and the model MIME type as shared string constants.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

public interface ColladaConstants {
	static final String COLLADA_NAMESPACE = "http://www.collada.org/2005/11/COLLADASchema";
	static final String COLLADA_MIME_TYPE = "model/collada+xml";
}
