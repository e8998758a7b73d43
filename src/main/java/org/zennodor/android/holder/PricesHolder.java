/*
 * Carries a tariff's prices, a multiplier and a non-taxi flag, and passes them between Android
 * components as a Parcelable. Subclasses write their own fields after calling writeToParcel here
 * and read them after the Parcel constructor. The order used here therefore fixes the start of
 * every subclass layout.
 */
package org.zennodor.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class PricesHolder implements Parcelable {

    /**
     * All prices start at 0 and the multiplier at 1, the lowest value setMultiplier allows.
     */
    private double boardingPrice = 0, price = 0, groupPrice = 0, externalPrice = 0, stillPrice = 0, minTripPrice = 0, multiplier = 1;
    private boolean nonTaxi = false;

    public void setBoardingPrice(double p) {
        boardingPrice = p;
    }

    public void setExternalPrice(double p) {
        externalPrice = p;
    }

    public void setGroupPrice(double p) {
        groupPrice = p;
    }

    public void setMinTripPrice(double p) {
        minTripPrice = p;
    }

    public void setNonTaxi(boolean t) {
        nonTaxi = t;
    }

    public void setPrice(double p) {
        price = p;
    }

    public void setStillPrice(double p) {
        stillPrice = p;
    }

    public PricesHolder() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. The multiplier is taken as stored, without the floor applied
     * by setMultiplier.
     */
    protected PricesHolder(Parcel in) {
        boardingPrice = in.readDouble();
        price = in.readDouble();
        groupPrice = in.readDouble();
        externalPrice = in.readDouble();
        stillPrice = in.readDouble();
        minTripPrice = in.readDouble();
        multiplier = in.readDouble();
        nonTaxi = in.readByte() != 0;
    }

    public double getBoardingPrice() {
        return boardingPrice;
    }

    public double getPrice() {
        return price;
    }

    public double getGroupPrice() {
        return groupPrice;
    }

    public double getExternalPrice() {
        return externalPrice;
    }

    public double getStillPrice() {
        return stillPrice;
    }

    public double getMinTripPrice() {
        return minTripPrice;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public boolean isNonTaxi() {
        return nonTaxi;
    }

    public void setMultiplier(double m) {
        // Floors the multiplier at 1: 0.5 becomes 1.0, while 1.5 is kept.
        multiplier = Math.max(m, 1.0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(boardingPrice);
        dest.writeDouble(price);
        dest.writeDouble(groupPrice);
        dest.writeDouble(externalPrice);
        dest.writeDouble(stillPrice);
        dest.writeDouble(minTripPrice);
        dest.writeDouble(multiplier);
        // The flag travels as a single byte, 1 for true, and the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (nonTaxi ? 1 : 0));
    }

    public static final Creator<PricesHolder> CREATOR = new Creator<PricesHolder>() {
        @Override
        public PricesHolder createFromParcel(Parcel in) {
            return new PricesHolder(in);
        }

        @Override
        public PricesHolder[] newArray(int size) {
            return new PricesHolder[size];
        }
    };

}
