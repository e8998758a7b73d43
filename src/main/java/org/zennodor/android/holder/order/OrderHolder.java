/*
 * Holds one order as a mutable Parcelable model, so it can be handed between Android components or
 * stored in a Bundle. Plain setters fill it, and a few derived checks read the stored fields:
 * status stage, prior-order timing, group size, the client-company bit and the arrival-code
 * countdown. writeToParcel and the Parcel constructor must stay in step, writing and reading the
 * same fields in the same sequence, which is not the declaration order. Times mix two clocks: some
 * fields hold wall-clock milliseconds and others hold SystemClock.elapsedRealtime milliseconds,
 * and each check compares a field against the clock that field uses.
 */
package org.zennodor.android.holder.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import org.zennodor.Configs;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.CarTypeHolder;
import org.zennodor.android.holder.PricesHolder;
import org.zennodor.android.holder.ReasonHolder;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.android.holder.TripDataHolder;
import org.zennodor.android.holder.WorkerHolder;
import org.zennodor.constants.MainConstants;
import org.zennodor.protocol.ConstantsProtocol;

// Holder for order
public class OrderHolder implements Parcelable {
    /**
     * Kept null rather than empty, because setId turns both null and empty strings into null, so
     * callers only need to test for null.
     */
    private String 						id = null;                          // order id
    private AddressHolder 				addressFrom;                        // address from
    private AddressHolder 				addressTo;                          // address to
    private String 						comments = "";                      // comments
    private String 						phone = "";                         // telephone
    /**
     * Read as a bit set. isClientCompany tests the client-company mask against it, so other bits
     * may be set alongside.
     */
    private int 						attributes = 0;                     // order attributes (client company)
    /**
     * Starts at 1. isGroup treats five or more passengers as a group.
     */
    private int 						passengersCount = 1;                // passengers count
    private CarTypeHolder 				carType;                            // car type
    private String 						deviceId= "";                       // order device
    /**
     * Wall-clock milliseconds, compared with System.currentTimeMillis in isPriorThreshold. The
     * default -1, or any value not above zero, makes isPrior false.
     */
    private long 						arrivalTime = -1;                   // time of arrival
    /**
     * Starts non-null, but setPrices accepts null. getMultiplier covers that case by returning 1,
     * while getPrices passes the null on to callers when no taximeter is set.
     */
    private PricesHolder 				prices = new PricesHolder();        // current order prices root
    /**
     * Starts as the error status so that isActive and isCompleted can call into it on a fresh
     * order. Those checks need it to stay non-null after setStatus or unparceling.
     */
    private OrderStatusHolder 			status = new OrderStatusHolder(ConstantsProtocol.ORDER_STATUS.ERROR);   // status
    private double 						distance = 0;                       // distance to destination
    private double 						stillTime = 0;                      // still time to destination
    private double 						price = 0;                          // current price by status
    private double 						priceLeft = 0;                      // price left
    private double 						approximatePrice = 0;               // approximate predicted price
    private int 						timeToArrive = -1;                  // time to arrive
    private long 						createTime = 0;                     // time of create order
    private long 						boardedAt = -1;                     // time of boarded - take order
    private long 						releasedAt = -1;                    // time of release - end order
    private ReasonHolder 				cancelReason;                       // Reason for order cancellation
    private long 						reservedTime = -1;                  // reservation time for the client
    private boolean 					needDelete = false;                 // need to delete order
    /**
     * Boot-relative milliseconds from elapsedRealtime, not wall clock, so any comparison must use
     * the same clock. The initializer stamps the moment the object is created, and unparceling
     * overwrites it with the value that was sent.
     */
    private long 						encourageSendTime = SystemClock.elapsedRealtime();  // time sending the encourage command
    /**
     * Wall-clock milliseconds, stamped at construction and likewise replaced when the order is
     * read from a parcel.
     */
    private long 						takeTime = System.currentTimeMillis();              // time of receiving the order
    private boolean 					isSelected = false;                 // is order selected in list
    private boolean 					isPenalty = false;                  // is prior order have penalty fine
    private boolean 					isOffering = false;                 // is order offering
    private boolean 					isDelayed = false;                  // is order 'delayed'
    private boolean 					isPayConfirmed = false;             // is order payment confirmed (by non cash payment system)
    /**
     * Holds an absolute elapsedRealtime deadline, not a duration. getCodeTime subtracts the
     * current boot clock from it to get the time that remains.
     */
    private long 						codeTime = 0;                       // time of show arrival code
    private WorkerHolder 				worker;                             // worker info
    private TaximeterHolder 			taximeter;                          // taximeter
    private TripDataHolder 				tripData;                           // trip data from taximeter
    private boolean 					isOpenNavigation = false;           // is navigation opened
    private double 						drivingStillTime = 0;               // still time determined by the course (local for driver)
    private double 						drivingDistance = 0;                // distance determined by the course (local for driver)
    private boolean 					showFullPaymentTypes = false;       // is need to show full payment types on the payment screen

    /**
     * Leaves every field at its initializer value, so a new order has no id, the error status, one
     * passenger and no arrival time.
     */
    public OrderHolder() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read.
     */
    protected OrderHolder(Parcel in) {
        id = in.readString();
        // Nested holders may come back null, because writeParcelable records a null marker that
        // readParcelable turns back into null.
        addressFrom = in.readParcelable(AddressHolder.class.getClassLoader());
        addressTo = in.readParcelable(AddressHolder.class.getClassLoader());
        comments = in.readString();
        phone = in.readString();
        attributes = in.readInt();
        passengersCount = in.readInt();
        carType = in.readParcelable(CarTypeHolder.class.getClassLoader());
        deviceId = in.readString();
        arrivalTime = in.readLong();
        prices = in.readParcelable(PricesHolder.class.getClassLoader());
        status = in.readParcelable(OrderStatusHolder.class.getClassLoader());
        distance = in.readDouble();
        price = in.readDouble();
        priceLeft = in.readDouble();
        approximatePrice = in.readDouble();
        timeToArrive = in.readInt();
        createTime = in.readLong();
        // stillTime is read here, after createTime, not next to distance, because that is where
        // writeToParcel places it.
        stillTime = in.readDouble();
        boardedAt = in.readLong();
        releasedAt = in.readLong();
        cancelReason = in.readParcelable(ReasonHolder.class.getClassLoader());
        reservedTime = in.readLong();
        // Booleans travel as single bytes. Any non-zero byte reads as true, matching the 1 or 0
        // that writeToParcel writes.
        needDelete = in.readByte() != 0;
        // Reading this and takeTime overwrites the clock stamps that the field initializers took
        // when this object was allocated.
        encourageSendTime = in.readLong();
        takeTime = in.readLong();
        isSelected = in.readByte() != 0;
        isPenalty = in.readByte() != 0;
        isOffering = in.readByte() != 0;
        isDelayed = in.readByte() != 0;
        isPayConfirmed = in.readByte() != 0;
        codeTime = in.readLong();
        worker = in.readParcelable(WorkerHolder.class.getClassLoader());
        taximeter = in.readParcelable(TaximeterHolder.class.getClassLoader());
        tripData = in.readParcelable(TripDataHolder.class.getClassLoader());
        isOpenNavigation = in.readByte() != 0;
        drivingStillTime = in.readDouble();
        drivingDistance = in.readDouble();
        showFullPaymentTypes = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public AddressHolder getAddressFrom() {
        return addressFrom;
    }

    public AddressHolder getAddressTo() {
        return addressTo;
    }

    public String getComments() {
        return comments;
    }

    public String getPhone() {
        return phone;
    }

    public int getAttributes() {
        return attributes;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public CarTypeHolder getCarType() {
        return carType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public OrderStatusHolder getStatus() {
        return status;
    }

    public double getDistance() {
        return distance;
    }

    public double getStillTime() {
        return stillTime;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceLeft() {
        return priceLeft;
    }

    public double getApproximatePrice() {
        return approximatePrice;
    }

    public int getTimeToArrive() {
        return timeToArrive;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getBoardedAt() {
        return boardedAt;
    }

    public long getReleasedAt() {
        return releasedAt;
    }

    public ReasonHolder getCancelReason() {
        return cancelReason;
    }

    public long getReservedTime() {
        return reservedTime;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public long getEncourageSendTime() {
        return encourageSendTime;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isPenalty() {
        return isPenalty;
    }

    public boolean isOffering() {
        return isOffering;
    }

    public boolean isDelayed() {
        return isDelayed;
    }

    public boolean isPayConfirmed() {
        return isPayConfirmed;
    }

    public WorkerHolder getWorker() {
        return worker;
    }

    public TaximeterHolder getTaximeter() {
        return taximeter;
    }

    public TripDataHolder getTripData() {
        return tripData;
    }

    public boolean isOpenNavigation() {
        return isOpenNavigation;
    }

    public double getDrivingStillTime() {
        return drivingStillTime;
    }

    public double getDrivingDistance() {
        return drivingDistance;
    }

    public boolean isShowFullPaymentTypes() {
        return showFullPaymentTypes;
    }

    public void setOpenNavigation(boolean openNavigation) {
        isOpenNavigation = openNavigation;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setOffering(boolean offering) {
        isOffering = offering;
    }

    public void setStatus(OrderStatusHolder status) {
        this.status = status;
    }

    public void setTaximeter(TaximeterHolder taximeter) {
        this.taximeter = taximeter;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public void setDelayed(boolean delayed) {
        isDelayed = delayed;
    }

    public void setPayConfirmed(boolean payConfirmed) {
        isPayConfirmed = payConfirmed;
    }

    public void setShowFullPaymentTypes(boolean showFullPaymentTypes) {
        this.showFullPaymentTypes = showFullPaymentTypes;
    }

    public void setId(String id) {
        // Null and empty strings both collapse to null, so an order never holds an empty id; for
        // example, setId("") leaves getId() returning null.
        if (id == null || id.length() <= 0) {
            this.id = null;
        } else {
            this.id = id;
        }
    }

    public void setAddressFrom(AddressHolder addressFrom) {
        this.addressFrom = addressFrom;
    }

    public void setAddressTo(AddressHolder addressTo) {
        this.addressTo = addressTo;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public void setPassengersCount(int passengersCount) {
        this.passengersCount = passengersCount;
    }

    public void setCarType(CarTypeHolder carType) {
        this.carType = carType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setPrices(PricesHolder prices) {
        this.prices = prices;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setStillTime(double stillTime) {
        this.stillTime = stillTime;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceLeft(double priceLeft) {
        this.priceLeft = priceLeft;
    }

    public void setApproximatePrice(double approximatePrice) {
        this.approximatePrice = approximatePrice;
    }

    public void setTimeToArrive(int timeToArrive) {
        this.timeToArrive = timeToArrive;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setBoardedAt(long boardedAt) {
        this.boardedAt = boardedAt;
    }

    public void setReleasedAt(long releasedAt) {
        this.releasedAt = releasedAt;
    }

    public void setCancelReason(ReasonHolder cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setReservedTime(long reservedTime) {
        this.reservedTime = reservedTime;
    }

    /**
     * Expects an elapsedRealtime value, matching the clock used for the initial stamp.
     */
    public void setEncourageSendTime(long encourageSendTime) {
        this.encourageSendTime = encourageSendTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    public void setPenalty(boolean penalty) {
        isPenalty = penalty;
    }

    /**
     * Stores the value unchanged as the deadline, so callers must pass an elapsedRealtime-based
     * time for getCodeTime to give a remaining duration.
     */
    public void setCodeTime(long codeTime) {
        this.codeTime = codeTime;
    }

    public void setWorker(WorkerHolder worker) {
        this.worker = worker;
    }

    public void setTripData(TripDataHolder tripData) {
        this.tripData = tripData;
    }

    public void setDrivingStillTime(double drivingStillTime) {
        this.drivingStillTime = drivingStillTime;
    }

    public void setDrivingDistance(double drivingDistance) {
        this.drivingDistance = drivingDistance;
    }

    /**
     * Reads the stored prices field directly, not the taximeter that getPrices would prefer, and
     * falls back to 1 when no prices are set.
     */
    public double getMultiplier() {
        return prices != null ? prices.getMultiplier() : 1;
    }

    /**
     * Five or more passengers counts as a group: a count of 4 gives false and 5 gives true.
     */
    public boolean isGroup() {
        return passengersCount >= 5;
    }

    public void setCodeTime() {
        // The 1000L factor makes the product a long and turns the configured delay into
        // milliseconds before it is added to the boot clock; with a delay of 30 the deadline is
        // now plus 30000 ms.
        codeTime = SystemClock.elapsedRealtime() + (Configs.getCodeExpireDelay() * 1000L);
    }

    //Safe getter for order prices status
    public PricesHolder getPrices() {
        //Return taximeter prices if need
        if (taximeter != null) return taximeter;

        // With no taximeter this may be null, since setPrices accepts null.
        return prices;
    }

    //Getter for the remaining code time in msec
    public long getCodeTime() {
        // Positive while the code is still valid, and zero or negative once the deadline passes.
        // For example, a deadline set 30000 ms ahead and read 10000 ms later gives 20000. If
        // codeTime is still 0, the result is minus the time since boot.
        return codeTime - SystemClock.elapsedRealtime();
    }

    //Check if order is prior
    public boolean isPrior() {
        // A non-positive arrival time, including the -1 default, means the order is not prior.
        return arrivalTime > 0;
    }

    //Check if order is prior and have late time after taking the order (by conf)
    public boolean isPriorThreshold() {
        // Milliseconds from now until the arrival time. The value is negative once the arrival
        // time has passed, or while arrivalTime is still the -1 default.
        long arrivalDiff = arrivalTime - System.currentTimeMillis();

        // Both bounds are strict and compared directly with arrivalDiff, so the configured values
        // must be in milliseconds. An arrival exactly at either bound fails, and a non-prior order
        // fails whenever the lower bound is not negative.
        return (arrivalDiff > Configs.getOrderPriorTakeTime()) && (arrivalDiff < Configs.getOrderPriorTakeTimeThreshold());
    }

    //Check if is order active stage (taken and boarded)
    public boolean isActive() {
        // True in either the in-progress or the boarded stage; it depends on status being
        // non-null.
        return status.isOrderInProgress() || status.isClientBoarded();
    }

    //Check if is order completed stage (released or canceled)
    public boolean isCompleted() {
        // Released and canceled orders both count as completed, so a caller cannot tell them apart
        // here and must ask the status itself.
        return status.isClientReleased() || status.isOrderCanceled();
    }

    //Check if is order from client company
    public boolean isClientCompany() {
        // Requires every bit of the mask to be set; for a mask such as 0b100, attributes 0b110
        // pass and 0b010 fail.
        return (attributes & MainConstants.ATTRIBUTE_CLIENT_COMPANY) == MainConstants.ATTRIBUTE_CLIENT_COMPANY;
    }

    public double getTripDistance() {
        // Prefers the distance from trip data whenever trip data is present, so trip data
        // reporting 0 still returns 0 rather than falling back to the stored distance.
        return (tripData != null ? tripData.getDistance() : distance);
    }

    /**
     * Android calls this to rebuild orders from a parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<OrderHolder> CREATOR = new Creator<OrderHolder>() {
        @Override
        public OrderHolder createFromParcel(Parcel in) {
            return new OrderHolder(in);
        }

        @Override
        public OrderHolder[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill when it unparcels typed arrays of orders.
            return new OrderHolder[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence below is the wire format. The Parcel constructor reads it back in exactly
        // this order, with stillTime after createTime and each boolean as a 1 or 0 byte.
        dest.writeString(id);
        dest.writeParcelable(addressFrom, flags);
        dest.writeParcelable(addressTo, flags);
        dest.writeString(comments);
        dest.writeString(phone);
        dest.writeInt(attributes);
        dest.writeInt(passengersCount);
        dest.writeParcelable(carType, flags);
        dest.writeString(deviceId);
        dest.writeLong(arrivalTime);
        // Writes the stored prices, not the taximeter-preferred value from getPrices; the
        // taximeter is written separately further down.
        dest.writeParcelable(prices, flags);
        dest.writeParcelable(status, flags);
        dest.writeDouble(distance);
        dest.writeDouble(price);
        dest.writeDouble(priceLeft);
        dest.writeDouble(approximatePrice);
        dest.writeInt(timeToArrive);
        dest.writeLong(createTime);
        dest.writeDouble(stillTime);
        dest.writeLong(boardedAt);
        dest.writeLong(releasedAt);
        dest.writeParcelable(cancelReason, flags);
        dest.writeLong(reservedTime);
        dest.writeByte((byte) (needDelete ? 1 : 0));
        dest.writeLong(encourageSendTime);
        dest.writeLong(takeTime);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isPenalty ? 1 : 0));
        dest.writeByte((byte) (isOffering ? 1 : 0));
        dest.writeByte((byte) (isDelayed ? 1 : 0));
        dest.writeByte((byte) (isPayConfirmed ? 1 : 0));
        dest.writeLong(codeTime);
        dest.writeParcelable(worker, flags);
        // Written on its own so that, after unparceling, getPrices still prefers the taximeter
        // just as it did before.
        dest.writeParcelable(taximeter, flags);
        dest.writeParcelable(tripData, flags);
        dest.writeByte((byte) (isOpenNavigation ? 1 : 0));
        dest.writeDouble(drivingStillTime);
        dest.writeDouble(drivingDistance);
        dest.writeByte((byte) (showFullPaymentTypes ? 1 : 0));
    }
}
