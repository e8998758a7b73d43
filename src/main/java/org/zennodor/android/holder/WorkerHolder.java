/*
 * Adds phone, name and title strings, a trip price limit and a confirmation flag on top of the
 * inherited price set. These are parcelled after the parent's fields.
 */
package org.zennodor.android.holder;

import android.os.Parcel;

public class WorkerHolder extends PricesHolder {

    private String phone, name, title;
    /**
     * Confirmation is required unless setRequireConfirm turns it off, and the trip price limit
     * starts at 0.
     */
    private boolean isRequireConfirm = true;
    private double tripPriceLimit;

    public void setName(String n) {
        name = n;
    }

    public void setPhone(String p) {
        phone = p;
    }

    public void setRequireConfirm(boolean c) {
        isRequireConfirm = c;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setTripPriceLimit(double l) {
        tripPriceLimit = l;
    }

    public WorkerHolder() {
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public double getTripPriceLimit() {
        return tripPriceLimit;
    }

    /**
     * Reads phone, name, title, limit and flag in the order writeToParcel writes them, after the
     * parent's price block.
     */
    protected WorkerHolder(Parcel in) {
        super(in);
        phone = in.readString();
        name = in.readString();
        title = in.readString();
        tripPriceLimit = in.readDouble();
        isRequireConfirm = in.readByte() != 0;
    }

    public boolean isRequireConfirm() {
        return isRequireConfirm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Parcel.writeString accepts null, so unset strings come back as null after the round
        // trip.
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeDouble(tripPriceLimit);
        dest.writeByte((byte) (isRequireConfirm ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkerHolder> CREATOR = new Creator<WorkerHolder>() {
        @Override
        public WorkerHolder createFromParcel(Parcel in) {
            return new WorkerHolder(in);
        }

        @Override
        public WorkerHolder[] newArray(int size) {
            return new WorkerHolder[size];
        }
    };

}
