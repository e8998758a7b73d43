/*
 * Parcelable pair of integers, distance and duration, set through setters and carried between
 * Android components; both are 0 on a fresh instance.
 */
package org.zennodor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class TripDataHolder implements Parcelable {

    private int distance, duration;

    public void setDistance(int d) {
        distance = d;
    }

    public void setDuration(int d) {
        duration = d;
    }

    public TripDataHolder() {
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Must read in the same order writeToParcel writes, distance then duration, or the two values
     * swap.
     */
    protected TripDataHolder(Parcel in) {
        distance = in.readInt();
        duration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(duration);
    }

    public static final Creator<TripDataHolder> CREATOR = new Creator<TripDataHolder>() {
        @Override
        public TripDataHolder createFromParcel(Parcel in) {
            return new TripDataHolder(in);
        }

        @Override
        public TripDataHolder[] newArray(int size) {
            return new TripDataHolder[size];
        }
    };

}
