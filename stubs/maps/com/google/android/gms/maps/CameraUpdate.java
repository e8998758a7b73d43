// Stands in for the Google Maps SDK for Android (play-services-maps): the real SDK draws through the
// Google Play services renderer, which this host lacks.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory. The map works out the new position when it applies
 * the update, so updates relative to the map's state (zoom, size) use the state of that moment.
 */
public final class CameraUpdate {
    interface Move {
        CameraPosition from(GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
