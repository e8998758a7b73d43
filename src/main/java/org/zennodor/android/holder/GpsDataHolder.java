/*
 * Exposes one latitude and longitude pair through the GpsData getters; nothing in this class sets
 * them.
 */
package org.zennodor.android.holder;

import org.zennodor.android.interfaces.GpsData;

/**
 * One point of an order's recorded route.
 */
public class GpsDataHolder implements GpsData {

    /**
     * 999 lies outside any valid latitude or longitude.
     */
    private double lat = 999;
    private double lng = 999;

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLng() {
        return lng;
    }
}
