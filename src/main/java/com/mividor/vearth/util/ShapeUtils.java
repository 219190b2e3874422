package com.mividor.vearth.util;

/**
 * The files use this name as well as MathUtil for the same helpers.
 */
public class ShapeUtils extends MathUtil {
}
