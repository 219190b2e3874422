package com.mividor.vearth.layer.util;

import gov.nasa.worldwind.util.ThreadedTaskService;

/**
 * The one task service that reads model textures off the render thread, apart from WorldWind's
 * own task service.
 */
public class DataTaskService extends ThreadedTaskService {
	private static final DataTaskService instance = new DataTaskService();

	public static DataTaskService getInstance() {
		return instance;
	}
}
