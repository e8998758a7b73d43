// Stands in for the Google Maps SDK for Android (play-services-maps): the real SDK draws through the
// Google Play services renderer, which this host lacks.
package com.google.android.gms.maps.model;

/**
 * Source of the images of a tile overlay. The renderer asks it for tiles; there is no renderer here,
 * so nothing asks and the interface declares no members.
 */
public interface TileProvider {
}
