/*
 * Reverse-geocodes a stored location into an AddressHolder. When the lookup throws IOException or
 * finds nothing, it falls back to a holder built from the bare location.
 */
package org.zennodor.android.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.LocationHolder;

public class GeocodeHelper {
    private LocationHolder location;

    public GeocodeHelper(LocationHolder location) {
        this.location = location;
    }

    public AddressHolder getAddress(Context context) {
        Geocoder geocoder = new Geocoder(context);

        try {
            // Asks for at most one result, so only the first match is ever used.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses.isEmpty()) {
                return new AddressHolder(location);
            } else {
                return getAddress(addresses.get(0));
            }
        } catch (IOException e) {
            return new AddressHolder(location);
        }
    }

    /**
     * Takes the coordinates from the stored location, not from the geocoder result. When there is
     * no thoroughfare, the first full address line stands in as the street and the house stays
     * unset.
     */
    private AddressHolder getAddress(Address address) {
        AddressHolder holder = new AddressHolder();
        holder.setLat(location.getLatitude());
        holder.setLng(location.getLongitude());
        holder.setProvince(address.getLocality());
        if (TextUtils.isEmpty(address.getThoroughfare())) {
            holder.setStreet(address.getAddressLine(0));
        } else {
            holder.setStreet(address.getThoroughfare());
            holder.setHouse(address.getSubThoroughfare());
        }

        return holder;
    }
}
