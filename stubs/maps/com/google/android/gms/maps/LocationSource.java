// Stands in for the Google Maps SDK for Android (play-services-maps): the real SDK draws through the
// Google Play services renderer, which this host lacks.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Feeds the map's my-location layer. The map activates it while the layer is enabled and
 * deactivates it when the layer is turned off, the source is replaced or the map goes away.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
