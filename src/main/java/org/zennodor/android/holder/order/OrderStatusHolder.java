/*
 * Decodes a long bit mask of order status flags into named booleans, derives summary states from
 * them, and can be passed between Android components as a Parcelable. The constructors and set
 * store the raw mask, then test each protocol flag against it with isAvailable and cache the
 * results in fields. getCurrent, getCurrentEncourage, isEncourage and isTaked read only those
 * cached fields. Parceling writes the mask and then each cached flag as one byte, and the Parcel
 * constructor reads them back in the same order without recomputing them from the mask.
 */
package org.zennodor.android.holder.order;

import android.os.Parcel;
import android.os.Parcelable;

import org.zennodor.protocol.ConstantsProtocol.ORDER_STATUS;

import static org.zennodor.protocol.ConstantsProtocol.ORDER_STATUS.*;

public class OrderStatusHolder implements Parcelable {
    /**
     * Raw status mask; set refreshes the cached flags below from it.
     */
    private long status;
    private boolean isOrderNew;
    private boolean isOrderCanceled;
    private boolean isOrderInProgress;
    private boolean isOrderCreateAndroid;
    private boolean isOrderCreateIOS;
    private boolean isClientBoarded;
    private boolean isClientReleased;
    private boolean isEncourage1;
    private boolean isEncourage2;
    private boolean isEncourage3;
    private boolean isCanceledByClient;
    private boolean isDriverSmartTimeStage;
    private boolean isDriverVip1TimeStage;
    private boolean isDriverFirstTimeStage;
    private boolean isDriverForceTimeStage;
    private boolean isOperatorDriverAssigned;
    private boolean isNearClient;

    public boolean isOrderNew() {
        return isOrderNew;
    }

    public boolean isOrderCanceled() {
        return isOrderCanceled;
    }

    public boolean isOrderInProgress() {
        return isOrderInProgress;
    }

    public boolean isOrderCreateAndroid() {
        return isOrderCreateAndroid;
    }

    public boolean isOrderCreateIOS() {
        return isOrderCreateIOS;
    }

    public boolean isClientBoarded() {
        return isClientBoarded;
    }

    public boolean isClientReleased() {
        return isClientReleased;
    }

    public boolean isEncourage1() {
        return isEncourage1;
    }

    public boolean isEncourage2() {
        return isEncourage2;
    }

    public boolean isEncourage3() {
        return isEncourage3;
    }

    public boolean isCanceledByClient() {
        return isCanceledByClient;
    }

    public boolean isDriverSmartTimeStage() {
        return isDriverSmartTimeStage;
    }

    public boolean isDriverVip1TimeStage() {
        return isDriverVip1TimeStage;
    }

    public boolean isDriverFirstTimeStage() {
        return isDriverFirstTimeStage;
    }

    public boolean isDriverForceTimeStage() {
        return isDriverForceTimeStage;
    }

    public boolean isOperatorDriverAssigned() {
        return isOperatorDriverAssigned;
    }

    public boolean isNearClient() {
        return isNearClient;
    }

    /**
     * Decodes immediately through set, so the cached flags are ready before any getter runs.
     */
    public OrderStatusHolder(long status) {
        set(status);
    }

    /**
     * Delegates to the long constructor with the enum's numeric value, so both paths decode flags
     * the same way.
     */
    public OrderStatusHolder(ORDER_STATUS status) {
        this(status.getValue());
    }

    public long get() {
        return status;
    }

    /**
     * Stores the mask first because every isAvailable call below reads this.status; testing before
     * the assignment would read the old mask.
     */
    public void set(long status) {
        this.status = status;

        isOrderNew = isAvailable(ORDER_NEW);
        isOrderCanceled = isAvailable(ORDER_CANCELED);
        isOrderInProgress = isAvailable(ORDER_IN_PROGRESS);
        isOrderCreateAndroid = isAvailable(ORDER_CREATE_ANDROID);
        isOrderCreateIOS = isAvailable(ORDER_CREATE_IOS);
        isClientBoarded = isAvailable(CLIENT_BOARDED);
        isClientReleased = isAvailable(CLIENT_RELEASED);
        isEncourage1 = isAvailable(ENCOURAGE_1);
        isEncourage2 = isAvailable(ENCOURAGE_2);
        isEncourage3 = isAvailable(ENCOURAGE_3);
        isCanceledByClient = isAvailable(CANCELED_BY_CLIENT);
        isDriverSmartTimeStage = isAvailable(DRIVER_SMART_TIME_STAGE);
        isDriverFirstTimeStage = isAvailable(DRIVER_FIRST_TIME_STAGE);
        isDriverForceTimeStage = isAvailable(DRIVER_FORCE_TIME_STAGE);
        isOperatorDriverAssigned = isAvailable(OPERATOR_DRIVER_ASSIGNED);
        isNearClient = isAvailable(NEAR_CLIENT);
    }

    public void set(ORDER_STATUS status) {
        set(status.getValue());
    }

    /**
     * True only when every bit of value is set in status, not merely some: with status 0b0110,
     * value 0b0010 gives true and 0b0011 gives false. A value of 0 always yields true.
     */
    public boolean isAvailable(long value) {
        return (status & value) == value;
    }

    public boolean isAvailable(ORDER_STATUS value) {
        return isAvailable(value.getValue());
    }

    /**
     * Returns the first matching state in a fixed priority: new, in progress, canceled, boarded,
     * released. A mask with both the new and boarded bits therefore reports ORDER_NEW, and a mask
     * with none of these five bits reports ERROR.
     */
    public ORDER_STATUS getCurrent() {
        if (isOrderNew) {
            return ORDER_NEW;
        }

        if (isOrderInProgress) {
            return ORDER_IN_PROGRESS;
        }

        if (isOrderCanceled) {
            return ORDER_CANCELED;
        }

        if (isClientBoarded) {
            return CLIENT_BOARDED;
        }

        if (isClientReleased) {
            return CLIENT_RELEASED;
        }

        return ERROR;
    }

    public boolean isEncourage()
    {
        return isEncourage1 || isEncourage2 || isEncourage3;
    }

    /**
     * Checks the highest level first, so a mask with both the level 1 and level 3 encourage bits
     * returns ENCOURAGE_3's value. defaultValue comes back only when none of the three is set.
     */
    public long getCurrentEncourage(long defaultValue)
    {
        if(isEncourage3) return ENCOURAGE_3.getValue();
        else if(isEncourage2) return ENCOURAGE_2.getValue();
        else if(isEncourage1) return ENCOURAGE_1.getValue();
        return defaultValue;
    }

    /**
     * True while the order is in progress or the client is aboard; the new, canceled and released
     * states alone give false.
     */
    public boolean isTaked()
    {
        return isOrderInProgress || isClientBoarded;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them: a long, then one byte per
     * flag, where any nonzero byte counts as true. The flags come from the parcel as written
     * rather than being recomputed from status.
     */
    protected OrderStatusHolder(Parcel in) {
        status = in.readLong();
        isOrderNew = in.readByte() != 0;
        isOrderCanceled = in.readByte() != 0;
        isOrderInProgress = in.readByte() != 0;
        isOrderCreateAndroid = in.readByte() != 0;
        isOrderCreateIOS = in.readByte() != 0;
        isClientBoarded = in.readByte() != 0;
        isClientReleased = in.readByte() != 0;
        isEncourage1 = in.readByte() != 0;
        isEncourage2 = in.readByte() != 0;
        isEncourage3 = in.readByte() != 0;
        isCanceledByClient = in.readByte() != 0;
        isDriverSmartTimeStage = in.readByte() != 0;
        isDriverVip1TimeStage = in.readByte() != 0;
        isDriverFirstTimeStage = in.readByte() != 0;
        isDriverForceTimeStage = in.readByte() != 0;
        isOperatorDriverAssigned = in.readByte() != 0;
        isNearClient = in.readByte() != 0;
    }

    /**
     * Required by the Android Parcelable contract to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<OrderStatusHolder> CREATOR = new Creator<OrderStatusHolder>() {
        @Override
        public OrderStatusHolder createFromParcel(Parcel in) {
            return new OrderStatusHolder(in);
        }

        @Override
        public OrderStatusHolder[] newArray(int size) {
            return new OrderStatusHolder[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the format the Parcel constructor depends on; a new flag has to go
        // in at the same position in both.
        dest.writeLong(status);
        dest.writeByte((byte) (isOrderNew ? 1 : 0));
        dest.writeByte((byte) (isOrderCanceled ? 1 : 0));
        dest.writeByte((byte) (isOrderInProgress ? 1 : 0));
        dest.writeByte((byte) (isOrderCreateAndroid ? 1 : 0));
        dest.writeByte((byte) (isOrderCreateIOS ? 1 : 0));
        dest.writeByte((byte) (isClientBoarded ? 1 : 0));
        dest.writeByte((byte) (isClientReleased ? 1 : 0));
        dest.writeByte((byte) (isEncourage1 ? 1 : 0));
        dest.writeByte((byte) (isEncourage2 ? 1 : 0));
        dest.writeByte((byte) (isEncourage3 ? 1 : 0));
        dest.writeByte((byte) (isCanceledByClient ? 1 : 0));
        dest.writeByte((byte) (isDriverSmartTimeStage ? 1 : 0));
        dest.writeByte((byte) (isDriverVip1TimeStage ? 1 : 0));
        dest.writeByte((byte) (isDriverFirstTimeStage ? 1 : 0));
        dest.writeByte((byte) (isDriverForceTimeStage ? 1 : 0));
        dest.writeByte((byte) (isOperatorDriverAssigned ? 1 : 0));
        dest.writeByte((byte) (isNearClient ? 1 : 0));
    }
}
