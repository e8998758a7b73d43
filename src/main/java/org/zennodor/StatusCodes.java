/*
 * Holds named integer status codes that are compared by value, for example in
 * Functions.isCriticalStatus.
 */
package org.zennodor;

public class StatusCodes {
    /**
     * UNKNOWN is the only negative code and NO_ERROR is zero; every other value is positive.
     */
    public static final int UNKNOWN                                 = -1;
    public static final int NO_ERROR                                = 0;
    public static final int SERVER                                  = 1;
    /**
     * The values skip numbers such as 3, 7 and 8, so code should compare against these named
     * constants and not assume a contiguous range.
     */
    public static final int INITIALIZE                              = 2;
    public static final int MAINTENANCE                             = 4;
    public static final int BAD_USERNAME_PASSWORD                   = 5;
    public static final int USERNAME_BLOCKED                        = 6;
    public static final int DRIVER_NOT_REGISTERED                   = 9;     // driver has not been registered
    public static final int DRIVER_BLOCKED                          = 10;    // driver is blocked
    public static final int VERSION_TOO_OLD                         = 11;
    public static final int NO_ACTION                               = 12;
    public static final int ORDER_NOT_EXISTS                        = 13;
    public static final int HAS_ACTIVE_ORDER                        = 14;
    /**
     * DRIVER_OUT_OF_CREDITS is not in the isCriticalStatus list, while DRIVER_CREDITS_TOO_LOW is.
     */
    public static final int DRIVER_OUT_OF_CREDITS                   = 18;
    public static final int SESSION_EXPIRED                         = 20;
    public static final int DRIVER_ORDER_CANCEL_PENALTY             = 23;
    public static final int WRONG_AMOUNT                            = 25;

    /**
     * Every constant has a distinct value, so one code never matches two names.
     */
    public static final int DEVICE_NOT_REGISTERED                   = 30;
    public static final int CLIENT_NOT_ARRIVED                      = 31;

    public static final int WORKER_NOT_EXISTS                       = 32;
    public static final int WORKER_BLOCKED                          = 33;
    public static final int CODE_NOT_MATCH                          = 34;
    public static final int CAR_BLOCKED                             = 36;
    public static final int CAR_NOT_EXISTS                          = 37;
    public static final int COUPON_NOT_EXISTS                       = 39;
    public static final int DRIVER_CREDITS_TOO_LOW                  = 40;
    public static final int COUPON_DAILY_LIMIT                      = 45;
    public static final int BREAK_UNAVAILABLE                       = 46;
}
