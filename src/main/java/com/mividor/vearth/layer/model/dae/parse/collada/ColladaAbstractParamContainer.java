/*
 * A COLLADA element base that collects newparam children into a map keyed by their sid, so
 * getParam can look them up; every other field goes to the base class.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;
import gov.nasa.worldwind.ogc.collada.ColladaNewParam;
import java.util.HashMap;
import java.util.Map;

public class ColladaAbstractParamContainer extends ColladaAbstractObject {
	/**
	 * Stays null until the first newparam with a sid arrives, so getParam returns null before
	 * then.
	 */
	protected Map<String, ColladaNewParam> newParams;

	protected ColladaAbstractParamContainer(String ns) {
		super(ns);
	}

	public ColladaNewParam getParam(String sid) {
		return this.newParams != null ? this.newParams.get(sid) : null;
	}

	@Override
	public void setField(String keyName, Object value) {
		if ("newparam".equals(keyName)) {
			ColladaNewParam param = (ColladaNewParam) value;
			String sid = (String) param.getField("sid");
			// A newparam without a sid is dropped, and a repeated sid replaces the earlier entry.
			if (sid != null) {
				if (this.newParams == null)
					this.newParams = new HashMap<String, ColladaNewParam>();
				this.newParams.put(sid, param);
			}
		} else {
			super.setField(keyName, value);
		}
	}
}
