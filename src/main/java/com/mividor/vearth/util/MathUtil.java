package com.mividor.vearth.util;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.util.WWMath;

import java.util.List;

/**
 * Geometry helpers for the builders and renderables; the viewport helpers (getNewShapePosition,
 * getNewShapeHeading, getViewportScaleFactor, createSquareInViewport) are worldwindx's ShapeUtils.
 */
public class MathUtil extends gov.nasa.worldwindx.examples.util.ShapeUtils {

	/** Great-circle azimuth from p1 to p2, in degrees clockwise from north. */
	public static double getAngel(LatLon p1, LatLon p2) {
		return LatLon.greatCircleAzimuth(p1, p2).degrees;
	}

	/** Whether the location lies inside the polygon the locations describe. */
	public static boolean isInPolygon(LatLon location, List<? extends LatLon> locations) {
		return WWMath.isLocationInside(location, locations);
	}

	/**
	 * First point between start and end where the terrain rises above the straight sight line,
	 * sampled every resolution metres; null when the line is not blocked.
	 */
	public static Position computeBlockPosition(Position start, Position end, double resolution, Globe globe) {
		Vec4 p1 = globe.computePointFromPosition(start);
		Vec4 p2 = globe.computePointFromPosition(end);
		int steps = (int) (p1.distanceTo3(p2) / resolution);
		for (int i = 1; i < steps; i++) {
			Position pos = globe.computePositionFromPoint(Vec4.mix3((double) i / steps, p1, p2));
			double elevation = globe.getElevation(pos.getLatitude(), pos.getLongitude());
			if (elevation > pos.getElevation()) {
				return new Position(pos, elevation);
			}
		}
		return null;
	}
}
