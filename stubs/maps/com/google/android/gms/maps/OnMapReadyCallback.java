// Stands in for the Google Maps SDK for Android (play-services-maps): the real SDK draws through the
// Google Play services renderer, which this host lacks.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
