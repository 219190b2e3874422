package com.mividor.vearth.layer.model.dae.parse.collada.impl;

import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import gov.nasa.worldwind.cache.Cacheable;

/**
 * WorldWind's COLLADA controller, handing back the project's ColladaRoot. It is kept in the "dae
 * model" memory cache, whose capacity is a number of models, so each counts as 1.
 */
public class ColladaController extends gov.nasa.worldwind.ogc.collada.impl.ColladaController implements Cacheable {
	public ColladaController(ColladaRoot root) {
		super(root);
	}

	@Override
	public ColladaRoot getColladaRoot() {
		return (ColladaRoot) super.getColladaRoot();
	}

	@Override
	public long getSizeInBytes() {
		return 1;
	}
}
