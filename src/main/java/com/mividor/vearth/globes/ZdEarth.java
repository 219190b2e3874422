/*
 * Defines a WGS84 ellipsoidal globe whose elevation model is built during construction from a
 * World Wind config file. The model's display name and service URL come from the elevation layer
 * entry of the layers configuration. getParams runs inside the super constructor call, so
 * LayersConfigurationParser must already be able to supply that layer info before any ZdEarth is
 * created. makeElevationModel hands the config path and parameters to the World Wind elevation
 * model factory.
 */
package com.mividor.vearth.globes;

import com.mividor.vearth.layer.CommLayerInfo;
import com.mividor.vearth.util.LayersConfigurationParser;
import gov.nasa.worldwind.BasicFactory;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.globes.ElevationModel;
import gov.nasa.worldwind.globes.EllipsoidalGlobe;
import gov.nasa.worldwind.util.Logging;

public class ZdEarth extends EllipsoidalGlobe {

	public static final double WGS84_EQUATORIAL_RADIUS = 6378137.0; // ellipsoid
																	// equatorial
																	// getRadius,
																	// in meters
	public static final double WGS84_POLAR_RADIUS = 6356752.3; // ellipsoid
																// polar
																// getRadius, in
																// meters
	public static final double WGS84_ES = 0.00669437999013; // eccentricity
															// squared, WGS84
															// ellipsoid
	public static final double ELEVATION_MIN = -11000;
	public static final double ELEVATION_MAX = 8500;

	public ZdEarth() {
		// The config path is looked up under the EarthElevationModelConfigFile key, falling back
		// to the bundled BIL16 config file when that key is not set.
		super(WGS84_EQUATORIAL_RADIUS, WGS84_POLAR_RADIUS, WGS84_ES, ZdEarth.makeElevationModel(
				"gov.nasa.worldwind.avkey.EarthElevationModelConfigFile", "config/Earth/EarthElevationModelAsBil16.xml", ZdEarth.getParams()));
	}

	@Override
	public String toString() {
		return "Earth";
	}

	private static AVList getParams() {
		CommLayerInfo info = LayersConfigurationParser.getInstance().getElevationLayerInfo();
		AVList params = new AVListImpl();

		params.setValue("gov.nasa.worldwind.avkey.DisplayName", info.getLayerName());
		params.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", "Earth Elevation");
		params.setValue("gov.nasa.worldwind.avkey.ServiceURLKey", info.getServiceUrl());
		// The same composed URL is set as both the service URL and the GetMap URL, and properties
		// are not retrieved from the service.
		params.setValue("gov.nasa.worldwind.avkey.RetrievePropertiesFromService", false);
		params.setValue("gov.nasa.worldwind.avkey.GetMapURL", info.getServiceUrl());
		return params;
	}

	public static ElevationModel makeElevationModel(String eleConfigKey, String defaultConfigFilePath, AVList params) {
		// Only the key is checked: a null key throws IllegalArgumentException with World Wind's
		// null-key message.
		if (eleConfigKey == null) {
			String message = Logging.getMessage("nullValue.KeyIsNull");
			throw new IllegalArgumentException(message);
		}

		// BasicFactory.create finds the factory registered under the ElevationModelFactory key and
		// passes it the config source and params. A result that is not an ElevationModel makes the
		// cast throw ClassCastException.
		Object factory = BasicFactory.create("gov.nasa.worldwind.avkey.ElevationModelFactory",
				Configuration.getStringValue(eleConfigKey, defaultConfigFilePath), params);

		return (ElevationModel) factory;
	}

}
