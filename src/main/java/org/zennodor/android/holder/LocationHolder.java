/*
 * Wraps an Android Location with a speed in meters per second, capped at MAX_SPEED, plus GPS
 * status, an id, a timestamp and an optional order. The history constructor takes a ready speed.
 * The live constructor keeps the previous fix and takes speed either from the fix itself or from
 * distance over time between the two fixes. Every getDistanceTo overload ends in the latitude and
 * longitude version, measured from the wrapped location.
 */
package org.zennodor.android.holder;

import android.location.Location;

import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.EnumConstants;

public class LocationHolder {

    /**
     * Upper bound for the stored speed in meters per second, applied by both constructors.
     */
    private static final float MAX_SPEED = 200.0f;

    private Location location;
    private Location lastLocation;

    private int id = -1;
    /**
     * Defaults to the moment of construction, not to the fix time of location.
     */
    private long time = System.currentTimeMillis();
    private boolean isCurrentCity = true;
    private boolean isGPSFix = false;
    private int gpsSatellites = 0;
    private float speed;
    private OrderHolder order = null;
    private boolean isHistory = false;

    /**
     * History entries keep lastLocation null and the GPS fields at their defaults.
     */
    public LocationHolder(Location location, float speed) {
        this.location = location;
        this.speed = Math.min(speed, MAX_SPEED);
        isHistory = true;
    }

    public LocationHolder(Location location, Location lastLocation, boolean isCurrentCity, boolean isGPSFix, int gpsSatellites) {
        this.location = location;
        // Falling back to location itself makes the no-argument getDistanceTo return 0 for a first
        // fix.
        this.lastLocation = (lastLocation != null) ? lastLocation : location;
        this.isCurrentCity = isCurrentCity;
        this.isGPSFix = isGPSFix;
        this.gpsSatellites = gpsSatellites;
        // Without a GPS fix, speed comes from the lastLocation argument rather than the field, so
        // a null argument gives 0.
        this.speed = isGPSFix ? location.getSpeed() : getSpeed(lastLocation);
        this.speed = Math.min(speed, MAX_SPEED);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Location getLocation() {
        return location;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isCurrentCity() {
        return isCurrentCity;
    }

    public void setCurrentCity(boolean isCurrentCity) {
        this.isCurrentCity = isCurrentCity;
    }

    public boolean isGPSFix() {
        return isGPSFix;
    }

    public int getGpsSatellites() {
        return gpsSatellites;
    }

    public OrderHolder getOrder() {
        return order;
    }

    public void setOrder(OrderHolder order) {
        this.order = order;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setGPS(boolean isGPSFix, int count) {
        this.isGPSFix = isGPSFix;
        this.gpsSatellites = count;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getBearing() {
        return location.getBearing();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public void setAccuracy(float accuracy) {
        location.setAccuracy(accuracy);
    }

    public float getSpeed() {
        return getSpeed(EnumConstants.UNITS.METERS);
    }

    public float getSpeed(EnumConstants.UNITS units) {
        switch (units) {
            case KILOMETERS:
                // Converts m/s to km/h and truncates: 10.2 m/s gives 10.2 / 1000 * 3600 = 36.72,
                // returned as 36.
                return (int) (speed / 1000.0f * 60.0f * 60.0f);
            default:
                return speed;
        }
    }

    public double getDistanceTo() {
        return getDistanceTo(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    public double getDistanceTo(LocationHolder other) {
        return getDistanceTo(other.getLatitude(), other.getLongitude());
    }

    public double getDistanceTo(Location destination) {
        return getDistanceTo(destination.getLatitude(), destination.getLongitude());
    }

    /**
     * Haversine distance in meters on a sphere of radius 6371 km; one degree of latitude comes out
     * near 111195 m.
     */
    public double getDistanceTo(double lat2, double lon2) {
        double earthRadius = 6371000.0; // meters

        double dLat = Math.toRadians(lat2 - location.getLatitude());
        double dLng = Math.toRadians(lon2 - location.getLongitude());

        double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) +
                Math.sin(dLng / 2.0) * Math.sin(dLng / 2.0) *
                        Math.cos(Math.toRadians(location.getLatitude())) * Math.cos(Math.toRadians(lat2));
        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));

        return earthRadius * c;
    }

    private float getSpeed(Location lastLocation) {
        if (location != null && lastLocation != null) {
            // Location times are in milliseconds, so the result is scaled by 1000 to m/s: 50 m
            // over 5000 ms gives 10 m/s. A zero or negative gap returns 0.
            long time = location.getTime() - lastLocation.getTime();
            if (time > 0) {
                return (float) (getDistanceTo(lastLocation) / time * 1000.0);
            }
        }
        return 0;
    }
}
