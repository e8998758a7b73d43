// Stands in for android-maps-utils (com.google.maps.android) heat maps: they feed tiles to the Google
// Maps renderer, which this host lacks (no Play services).
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A heat map point with its intensity; only the renderer, which this host lacks, would read them.
 */
public class WeightedLatLng {

    public WeightedLatLng(LatLng latLng, double intensity) {
    }
}
