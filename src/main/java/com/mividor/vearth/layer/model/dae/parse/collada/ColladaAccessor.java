/*
 * Reads a COLLADA accessor: the count, offset and stride attributes are parsed as integers, and
 * param children are kept in document order. getFloats resolves the source reference to a float
 * array. It walks count groups, copying values only for params that have a name, and skips any
 * stride padding.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;
import gov.nasa.worldwind.ogc.collada.ColladaFloatArray;
import gov.nasa.worldwind.ogc.collada.ColladaParam;
import gov.nasa.worldwind.util.WWUtil;
import gov.nasa.worldwind.util.xml.XMLEventParserContext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

public class ColladaAccessor extends ColladaAbstractObject {
	//<!ELEMENT param EMPTY>
//	<!ATTLIST param name NMTOKEN #IMPLIED>
//	<!ATTLIST param sid NCName #IMPLIED>
//	<!ATTLIST param type CDATA #REQUIRED>
//	<!ATTLIST param semantic CDATA #IMPLIED>

	protected List<ColladaParam> params = new ArrayList<ColladaParam>();

	public ColladaAccessor(String ns) {
		super(ns);
	}

	public String getSource() {
		return (String) this.getField("source");
	}

	public int getCount() {
		Integer i = (Integer) this.getField("count");
		return (i != null) ? i : 0;
	}

	public int getOffset() {
		Integer i = (Integer) this.getField("offset");
		return (i != null) ? i : 0;
	}

	public int getStride() {
		Integer i = (Integer) this.getField("stride");
		// A missing stride defaults to 1, whereas count and offset default to 0.
		return (i != null) ? i : 1;
	}

	/**
	 * The number of named params times count; for example, 2 named out of 3 params with a count of
	 * 4 gives 8.
	 */
	public int size() {
		int count = 0;
		for (ColladaParam param : this.params) {
			if (!WWUtil.isEmpty(param.getName()))
				count += 1;
		}
		return count * this.getCount();
	}

	public float[] getFloats() {
		String ref = this.getSource();
		if (ref == null)
			return null;

		Object o = this.getRoot().resolveReference(ref);
		if (o == null)
			return null;

		if (!(o instanceof ColladaFloatArray))
			return null;

		float[] floats = ((ColladaFloatArray) o).getFloats();
		if (floats == null)
			return null;

		int offset = this.getOffset();
		int skip = 0;
		int stride = this.getStride();

		// Padding beyond the declared params; for example, a stride of 5 with 3 params skips 2
		// values per group.
		if (stride > this.params.size())
			skip = stride - this.params.size();

		float[] array = new float[this.size()];

		int count = 0;
		int i;
		// For example, with params X, Y and an unnamed one, count 2, stride 3, offset 0 and a
		// source of [1,2,3,4,5,6], the result is [1,2,4,5].
		k:
		for (i = 0; i < this.getCount(); i++) {
			for (ColladaParam param : this.params) {
				// When the source runs out, the loop stops and any unfilled result slots stay 0.
				if (offset >= floats.length)
					break k;

				if (!WWUtil.isEmpty(param.getName()))
					array[count++] = floats[offset];
				++offset;
			}
			offset += skip;
		}

		return array;
	}

	@Override
	public void setField(String keyName, Object value) {
		if (keyName.equals("param"))
			this.params.add((ColladaParam) value);
		else
			super.setField(keyName, value);
	}

	@Override
	protected void doAddEventAttribute(Attribute attribute, XMLEventParserContext ctx, XMLEvent event, Object... args)
			throws XMLStreamException {
		String key = attribute.getName().getLocalPart();

		// These three attributes are turned into Integers so the getters can cast them; all other
		// attributes use the generic handling.
		boolean intAttr = "count".equals(key) || "offset".equals(key) || "stride".equals(key);

		if (intAttr) {
			this.setField(key, WWUtil.makeInteger(attribute.getValue()));
		} else {
			super.doAddEventAttribute(attribute, ctx, event, args);
		}
	}
}
