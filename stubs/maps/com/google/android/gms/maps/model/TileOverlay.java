// Stands in for the Google Maps SDK for Android (play-services-maps): the real SDK draws through the
// Google Play services renderer, which this host lacks.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A tile layer on a map, made by GoogleMap.addTileOverlay. remove() takes it off that map.
 */
public final class TileOverlay {
    private final Collection<TileOverlay> map;
    private final TileProvider tileProvider;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> map) {
        this.map = map;
        tileProvider = options.getTileProvider();
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * Without a renderer no tile is ever fetched, so there is no cache to drop: the next draw would
     * ask tileProvider afresh anyway.
     */
    public void clearTileCache() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
