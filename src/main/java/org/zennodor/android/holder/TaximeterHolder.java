/*
 * Extends the price set with an id and editable and checked flags, and appends them to the
 * parent's Parcel layout. Besides the empty and Parcel constructors, it can be built from a car
 * type record or copied from another instance. Both of those copy only the id and four prices.
 */
package org.zennodor.android.holder;

import android.os.Parcel;

public class TaximeterHolder extends PricesHolder {

    private int id = -1;
    private boolean isEditable = false, isChecked = false;

    public void setChecked(boolean c) {
        isChecked = c;
    }

    public void setEditable(boolean e) {
        isEditable = e;
    }

    public void setId(int i) {
        id = i;
    }

    public TaximeterHolder() {
    }

    /**
     * The parent constructor must run first because its fields sit at the front of the parcel.
     */
    protected TaximeterHolder(Parcel in) {
        super(in);
        id = in.readInt();
        isEditable = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    /**
     * Group price, minimum trip price, multiplier and the non-taxi flag stay at their defaults,
     * and the result is never editable.
     */
    public TaximeterHolder(CarTypeHolder rec) {
        super();
        id = rec.getId();
        isEditable = false;
        setBoardingPrice(rec.getBoardingPrice());
        setPrice(rec.getPrice());
        setExternalPrice(rec.getExternalPrice());
        setStillPrice(rec.getStillPrice());
    }

    /**
     * isChecked is not copied, so it starts false in the copy.
     */
    public TaximeterHolder(TaximeterHolder rec) {
        super();
        id = rec.getId();
        isEditable = rec.isEditable();
        setBoardingPrice(rec.getBoardingPrice());
        setPrice(rec.getPrice());
        setExternalPrice(rec.getExternalPrice());
        setStillPrice(rec.getStillPrice());
    }

    public int getId() {
        return id;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * True only when boarding, base, external and still prices are all above zero; a freshly built
     * instance, with zero prices, is inactive.
     */
    public boolean isActive() {
        return getBoardingPrice() > 0 && getPrice() > 0 && getExternalPrice() > 0 && getStillPrice() > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeByte((byte) (isEditable ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hides the parent's CREATOR, so a parcel written by this class must be read through this one
     * to pick up the extra fields.
     */
    public static final Creator<TaximeterHolder> CREATOR = new Creator<TaximeterHolder>() {
        @Override
        public TaximeterHolder createFromParcel(Parcel in) {
            return new TaximeterHolder(in);
        }

        @Override
        public TaximeterHolder[] newArray(int size) {
            return new TaximeterHolder[size];
        }
    };

}
