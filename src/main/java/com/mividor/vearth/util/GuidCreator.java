package com.mividor.vearth.util;

import java.util.UUID;

/**
 * Creates random ids for layers, shapes, marks and images.
 */
public class GuidCreator {

	/**
	 * @param formatType 3: the dashed form (8-4-4-4-12 hex digits); any other value: the 32 hex
	 *            digits without dashes
	 */
	public String createNewGuid(int formatType) {
		String guid = UUID.randomUUID().toString().toUpperCase();
		return formatType == 3 ? guid : guid.replace("-", "");
	}
}
