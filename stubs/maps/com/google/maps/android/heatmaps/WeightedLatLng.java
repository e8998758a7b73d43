// Stands in for android-maps-utils (com.google.maps.android) heat maps: they feed tiles to the Google
// Maps renderer, which this host lacks (no Play services).
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A heat map point with its intensity.
 */
public class WeightedLatLng {
    public static final double DEFAULT_INTENSITY = 1;

    private final LatLng latLng;
    private final double intensity;

    /**
     * A negative intensity counts as the default, 1.
     */
    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        this.intensity = intensity >= 0 ? intensity : DEFAULT_INTENSITY;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getIntensity() {
        return intensity;
    }
}
