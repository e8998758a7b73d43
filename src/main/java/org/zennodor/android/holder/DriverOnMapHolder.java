/*
 * Stores values exactly as the setters get them, with no range checks or conversion, and the
 * getters return them unchanged, so a caller must supply valid coordinates and heading.
 */
package org.zennodor.android.holder;

/**
 * Another driver shown on the map: position, heading in degrees, free and break flags and car
 * type.
 */
public class DriverOnMapHolder {

    /**
     * Stays -1 until setId is called, so an object that was never filled reports an id of -1.
     */
    private int id = -1;
    private double lat;
    private double lng;
    /**
     * Whole degrees, kept as given: no wrapping into a 0 to 359 range is done here.
     */
    private int bearing;
    private boolean isFree = false;
    private boolean isBreak = false;
    private CarTypeHolder carType;

    public void setId(int value) {
        id = value;
    }

    public void setLat(double value) {
        lat = value;
    }

    public void setLng(double value) {
        lng = value;
    }

    public void setBearing(int value) {
        bearing = value;
    }

    public void setFree(boolean value) {
        isFree = value;
    }

    public void setBreak(boolean value) {
        isBreak = value;
    }

    public void setCarType(CarTypeHolder value) {
        carType = value;
    }

    public int getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getBearing() {
        return bearing;
    }
}
