/*
 * Keeps app-wide mutable state in static fields: the current location, the driver, the last
 * data-change time, the reserved and offered order ids, and attributes keyed by integer. getDriver
 * returns null until setDriver has been called with a Context.
 */
package org.zennodor.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.zennodor.android.holder.AttributeHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.LocationHolder;

public class StaticVariables {
    private static LocationHolder location;
    private static DriverHolder driver;
    private static long lastChangedDataTime;
    private static String orderIdReserved;
    private static String orderIdOffered;
    private static Map<Integer, AttributeHolder> attributes;

    public static LocationHolder getLocation() {
        return location;
    }

    public static void setLocation(LocationHolder location) {
        StaticVariables.location = location;
    }

    public static DriverHolder getDriver() {
        return driver;
    }

    public static String getOrderIdReserved() {
        return orderIdReserved;
    }

    public static String getOrderIdOffered() {
        return orderIdOffered;
    }

    public static long getLastChangedDataTime() {
        return lastChangedDataTime;
    }

    public static void setLastChangedDataTime(long lastChangedDataTime) {
        StaticVariables.lastChangedDataTime = lastChangedDataTime;
    }

    public static Map<Integer, AttributeHolder> getAttributes() {
        return attributes;
    }

    public static void setAttributes(Map<Integer, AttributeHolder> attributes) {
        StaticVariables.attributes = attributes;
    }

    public static void setDriver(Context context) {
        driver = new DriverHolder(context);
    }

    /**
     * An empty or null id is stored as null. Reserving an order also clears the offered id, so a
     * stale offer does not outlive a reservation.
     */
    public static void setOrderIdReserved(String orderIdReserved) {
        StaticVariables.orderIdReserved = TextUtils.isEmpty(orderIdReserved) ? null : orderIdReserved;
        StaticVariables.orderIdOffered = null;
    }

    /**
     * The same empty-to-null rule applies here, so callers need to check only for null, never for
     * an empty string.
     */
    public static void setOrderIdOffered(String orderIdOffered) {
        StaticVariables.orderIdOffered = TextUtils.isEmpty(orderIdOffered) ? null : orderIdOffered;
    }
}
