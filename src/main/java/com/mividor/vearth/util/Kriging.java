/*
 * Provides a static helper that builds an evenly spaced coordinate array.
 */
package com.mividor.vearth.util;

public class Kriging {

	public Kriging(int numberofKC, double[][] kc2, int rows, int cols,
			int modelType, double nugget, double range, double sill,
			double cellsize, double minrange, double maxrange, boolean buseCach,
			boolean buseCache, int reservedIndx, double[] xv, double[] yv,
			double[] zv, double[][] Gxy, double[] G, double a, String[] s, double b,
			double c, double d, int e, int f, String s1, String s2,
			boolean bool, double d1, double d2, double d3) {
	}
	
	/**
	 * Each entry adds dx to the previous one; e.g. dx 0.5, sc 4, xmin 1 gives 1, 1.5, 2, 2.5, and
	 * sc must be at least 1.
	 */
	public static double[] xv(double dx, int sc, double xmin){
		double[] xv = new double[sc];
		xv[0] = xmin;
		for(int j = 1; j<sc; j++){
			xv[j] = xv[j-1]+dx;
		}
		return xv;
	}

}
