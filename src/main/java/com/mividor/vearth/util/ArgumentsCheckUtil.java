package com.mividor.vearth.util;

/**
 * Argument checks for the Option methods the page calls.
 */
public class ArgumentsCheckUtil {

	/** Throws a NullPointerException naming the first null argument (0-based), if any. */
	public static void checkIsNullPointException(Object... args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				throw new NullPointerException("argument " + i + " is null");
			}
		}
	}
}
