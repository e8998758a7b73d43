/*
 * Exposes a place's street address and coordinates; an address counts as present only when street
 * and province are both non-empty.
 */
package org.zennodor.android.interfaces;

public interface Address extends GpsData {

    String getStreet ();
    String getHouse ();
    String getApartment ();
    String getAddress ();
    String getProvince ();

    String getAddressFull ();

    default boolean hasAddress () {
        return (!getStreet().isEmpty() && !getProvince().isEmpty());
    }
}
