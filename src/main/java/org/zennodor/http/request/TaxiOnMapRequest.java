/*
 * Asks for taxis on the map near a coordinate, sending latitude and longitude in a GET query.
 */
package org.zennodor.http.request;

import android.content.Context;
import android.net.Uri;

public class TaxiOnMapRequest extends Request {
    private double lat;
    private double lng;

    public TaxiOnMapRequest(Context context, double lat, double lng) {
        super(context);
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected String getEndpoint() {
        // String.valueOf on a double gives values such as 41.3, but very small values turn into
        // scientific notation, e.g. 1.0E-4.
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/taxi-on-map")
                .appendQueryParameter("lat", String.valueOf(lat))
                .appendQueryParameter("lng", String.valueOf(lng))
                .build()
                .toString();
    }

    @Override
    public METHOD getMethod() {
        return METHOD.GET;
    }
}
