package com.mividor.vearth.util.measure;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.util.WWMath;

import java.util.List;

/**
 * Volume between the terrain and elevation 0 inside a polygon, as VolumeSurveyor computes it: the
 * polygon's bounding sector is cut into a grid, and each cell whose centre lies inside the polygon
 * adds its area times the terrain elevation at that centre (negative elevations subtract).
 */
public class VolumeMeasurer {
	private static final int GRID_SIZE = 100;

	private List<? extends LatLon> positions;

	public void setPositions(List<? extends LatLon> positions) {
		this.positions = positions;
	}

	/** @return the volume in cubic metres; 0 for fewer than three positions */
	public double getVolume(Globe globe) {
		if (positions == null || positions.size() < 3) {
			return 0;
		}
		Sector sector = Sector.boundingSector(positions);
		double dLat = sector.getDeltaLatRadians() / GRID_SIZE;
		double dLon = sector.getDeltaLonRadians() / GRID_SIZE;
		double radius = globe.getRadius();
		double volume = 0;
		for (int i = 0; i < GRID_SIZE; i++) {
			Angle lat = Angle.fromRadians(sector.getMinLatitude().radians + (i + 0.5) * dLat);
			double cellArea = dLat * radius * dLon * radius * lat.cos();
			for (int j = 0; j < GRID_SIZE; j++) {
				Angle lon = Angle.fromRadians(sector.getMinLongitude().radians + (j + 0.5) * dLon);
				if (WWMath.isLocationInside(new LatLon(lat, lon), positions)) {
					volume += cellArea * globe.getElevation(lat, lon);
				}
			}
		}
		return volume;
	}
}
