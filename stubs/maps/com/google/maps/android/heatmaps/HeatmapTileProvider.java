// Stands in for android-maps-utils (com.google.maps.android) heat maps: they feed tiles to the Google
// Maps renderer, which this host lacks (no Play services).
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.TileProvider;

import java.util.Collection;

/**
 * The blur radius a heat map overlay is drawn with; its points are checked, not drawn, here.
 */
public class HeatmapTileProvider implements TileProvider {
    public static final int DEFAULT_RADIUS = 20;

    private static final int MIN_RADIUS = 10;
    private static final int MAX_RADIUS = 50;

    private final int radius;

    private HeatmapTileProvider(Builder builder) {
        setWeightedData(builder.data);
        radius = builder.radius;
    }

    /**
     * An empty collection is refused with IllegalArgumentException.
     */
    public void setWeightedData(Collection<WeightedLatLng> data) {
        if (data.isEmpty())
            throw new IllegalArgumentException("No input points.");
    }

    /**
     * In pixels.
     */
    public int getRadius() {
        return radius;
    }

    public static class Builder {
        private Collection<WeightedLatLng> data;
        private int radius = DEFAULT_RADIUS;

        public Builder weightedData(Collection<WeightedLatLng> data) {
            this.data = data;
            return this;
        }

        /**
         * From 10 to 50 pixels, else IllegalArgumentException.
         */
        public Builder radius(int radius) {
            if (radius < MIN_RADIUS || radius > MAX_RADIUS)
                throw new IllegalArgumentException("Radius not within bounds.");
            this.radius = radius;
            return this;
        }

        public HeatmapTileProvider build() {
            if (data == null)
                throw new IllegalStateException("No input data: you must use either .data or .weightedData before building");
            return new HeatmapTileProvider(this);
        }
    }
}
