/*
 * Collects model descriptions from a SAX-parsed list into AbstractModelInfo objects. Element names
 * are pushed on a stack. While inside a model element, the text of its lat, lon, name, version and
 * type children is gathered into buffers. The closing model tag turns these into a MaxInfo or
 * DaeInfo tied to the layer given at construction, then clears the buffers for the next model.
 * getMaxList returns the accumulated collection.
 */
package com.mividor.vearth.layer.model.util.xml;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.dae.DaeInfo;
import com.mividor.vearth.layer.model.max.MaxInfo;
import gov.nasa.worldwind.util.Logging;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLModelListSAXHandler extends DefaultHandler {

	private static final String Model_TAG = "model";
	private static final String NAME_TAG = "name";
	private static final String LAT_TAG = "lat";
	private static final String LON_TAG = "lon";
	private static final String VERSION_TAG = "version";
	private static final String MODEL_TYPE = "type";
	

	/**
	 * Thread-safe queue holding each created model in document order; getMaxList hands out this
	 * live collection itself.
	 */
	protected Collection<AbstractModelInfo> modelList = new ConcurrentLinkedQueue<AbstractModelInfo>();
	/**
	 * Passed to each created info object; it is null when the no-argument constructor is used.
	 */
	private AbstractModelLayer modelLayer = null;

	private final LinkedList<String> internedQNameStack = new LinkedList<String>();

	private boolean inBeginEndPair = false;

	private StringBuilder latBuffer = new StringBuilder();
	private StringBuilder lonBuffer = new StringBuilder();
	StringBuilder nameBuff = new StringBuilder();
	StringBuilder verBuff = new StringBuilder();
	StringBuilder typeBuff = new StringBuilder();

	public XMLModelListSAXHandler() {

	}

	public XMLModelListSAXHandler(AbstractModelLayer modelLayer) {
		this.modelLayer = modelLayer;

	}

	@Override
	public void characters(char[] chars, int start, int length) {
		if (!this.inBeginEndPair)
			return;

		String parent = this.internedQNameStack.getFirst();

		StringBuilder currentBuffer = null;

		// Child tags match here regardless of case, but the model tag itself is matched by
		// identity with the interned constant, so it is recognised only as lowercase "model".
		if (LAT_TAG.equalsIgnoreCase(parent)) {
			currentBuffer = this.latBuffer;
		} else if (LON_TAG.equalsIgnoreCase(parent)) {
			currentBuffer = this.lonBuffer;
		} else if (NAME_TAG.equalsIgnoreCase(parent)) {
			currentBuffer = this.nameBuff;
		} else if (VERSION_TAG.equalsIgnoreCase(parent)) {
			currentBuffer = this.verBuff;
		} else if (MODEL_TYPE.equalsIgnoreCase(parent)) {
			currentBuffer = this.typeBuff;
		}

		if (currentBuffer != null) {
			currentBuffer.append(chars, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		String sn = qName.intern();

		if (Model_TAG == sn) {
			this.beginEntry();
		}

		this.internedQNameStack.addFirst(sn);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (Model_TAG == qName.intern()) {
			this.endEntry();
		}

		this.internedQNameStack.removeFirst();
	}

	protected void beginEntry() {
		this.inBeginEndPair = true;

	}

	protected void endEntry() {
		// A missing or non-numeric lat or lon becomes 0.
		double lat = this.parseDouble(this.latBuffer);
		double lon = this.parseDouble(this.lonBuffer);
		String name = this.nameBuff.toString();
		String ver = this.verBuff.toString();
		String type = this.typeBuff.toString();

		// The type text is compared untrimmed. "3ds" or "DAE" in any case picks a class, and an
		// empty type defaults to MaxInfo with type "3ds". Any other value adds nothing, including
		// a known type with surrounding whitespace.
		if (type.equalsIgnoreCase("3ds")) {
			modelList.add(new MaxInfo(lat, lon, name, ver, type, modelLayer));
		}
		if (type.equalsIgnoreCase("dae")) {
			modelList.add(new DaeInfo(lat, lon, name, ver, type, modelLayer));
		}

		if ((type == null) || type.equals("")) {
			modelList.add(new MaxInfo(lat, lon, name, ver, "3ds", modelLayer));
		}

		// Reuse the buffers.
		this.latBuffer.delete(0, this.latBuffer.length());
		this.lonBuffer.delete(0, this.lonBuffer.length());
		this.nameBuff.delete(0, this.nameBuff.length());
		this.verBuff.delete(0, this.verBuff.length());
		this.typeBuff.delete(0, this.typeBuff.length());
		// Resetting the flag means text between model elements is not recorded.
		this.inBeginEndPair = false;
	}

	protected double parseDouble(StringBuilder sb) {
		double value = 0;
		try {
			value = Double.parseDouble(sb.toString());
		} catch (NumberFormatException e) {
			Logging.logger()
					.log(Level.FINE,
							Logging.getMessage(
									"layers.PlaceNameLayer.ExceptionAttemptingToReadFile",
									""), e);
		}

		return value;
	}

	public Collection<AbstractModelInfo> getMaxList() {
		return this.modelList;
	}

}
