// Stands in for the Google Maps SDK for Android (play-services-maps): the real SDK draws through the
// Google Play services renderer, which this host lacks.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: either a drawable resource id or a bitmap, as BitmapDescriptorFactory got it.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /**
     * 0 when the image was given as a bitmap.
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * null when the image was given as a resource.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
