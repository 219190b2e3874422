package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;

/**
 * Element referring to another by its url attribute. The referenced object is looked up on first
 * use.
 */
public abstract class ColladaAbstractInstance<T> extends ColladaAbstractObject {
	// Value computed from the URL attribute as a convenience to the application.
	protected T instance;

	public ColladaAbstractInstance(String ns) {
		super(ns);
	}

	public String getUrl() {
		return (String) this.getField("url");
	}

	@SuppressWarnings("unchecked")
	public T get() {
		// Lazy resolve this instance's target.

		if (this.instance == null)
			this.instance = (T) this.getRoot().resolveReference(this.getUrl());

		return this.instance;
	}
}
