package org.zennodor.android.interfaces;

public interface GpsData {

    double getLat ();
    double getLng ();

    // 999.0 marks a coordinate that is not set
    default boolean hasLocation () {
        // Either coordinate equal to the 999.0 sentinel counts as no location, so 0.0 stays valid.
        return (getLat() != 999.0 && getLng() != 999.0);
    }
}
