/*
 * Keeps a list of resource keys that failed to load, in a World Wind AbsentResourceList. Each
 * method holds this object's lock, so loader threads can mark, clear and query keys without
 * interleaving.
 */
package com.mividor.vearth.navigation.max;

import gov.nasa.worldwind.util.AbsentResourceList;

public class ModelLoadService {

    private static final int MAX_ABSENT_TILE_TRIES = 2;
    private static final int MIN_ABSENT_TILE_CHECK_INTERVAL = 10000; // milliseconds

    /**
     * A key counts as absent after two failed marks, and it becomes eligible for another check
     * once 10000 ms have passed.
     */
    private final AbsentResourceList absentTiles = new AbsentResourceList(MAX_ABSENT_TILE_TRIES, MIN_ABSENT_TILE_CHECK_INTERVAL);

    public ModelLoadService() {
    }

    public final synchronized boolean isResourceAbsent(String resourceKey) {
        return this.absentTiles.isResourceAbsent(resourceKey);
    }

    public final synchronized void unmarkResourceAbsent(String resourceKey) {
        this.absentTiles.unmarkResourceAbsent(resourceKey);
    }

    public final synchronized void markResourceAbsent(String resourceKey) {
        this.absentTiles.markResourceAbsent(resourceKey);
    }

}
