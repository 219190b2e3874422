package com.mividor.vearth.layer.model;

import gov.nasa.worldwind.geom.LatLon;

/**
 * Where a model stands and how it is turned and scaled: lat/lon in degrees, ele in metres above the
 * terrain, heading, pitch and roll in degrees, x/y/z the scale along each axis.
 */
public class ModelLocation {
	private double lat;
	private double lon;
	private double ele;
	private double heading;
	private double pitch;
	private double roll;
	private double x;
	private double y;
	private double z;

	public ModelLocation(double lat, double lon, double ele, double heading, double x, double y, double z) {
		this.lat = lat;
		this.lon = lon;
		this.ele = ele;
		this.heading = heading;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public LatLon getLatLon() {
		return LatLon.fromDegrees(lat, lon);
	}

	public long getSizeInBytes() {
		return 9 * 8;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getEle() {
		return ele;
	}

	public void setEle(double ele) {
		this.ele = ele;
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public double getPitch() {
		return pitch;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	public double getRoll() {
		return roll;
	}

	public void setRoll(double roll) {
		this.roll = roll;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}
}
