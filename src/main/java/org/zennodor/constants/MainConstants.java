/*
 * Holds server endpoint paths, the protocol command terminator and key strings used across the
 * app. Most values are literals fixed at compile time. DOMAIN and POLICY_URL are computed once,
 * when the class is first initialized, from the BuildConfigHelper singleton, so the policy link
 * cannot change while the process runs.
 */
package org.zennodor.constants;

import org.zennodor.BuildConfigHelper;

public class MainConstants {
    public static final int ATTRIBUTE_CLIENT_COMPANY = 1;

    public static final String STATIC_DATA = "/api/static-data";
    public static final String TAXI_ON_MAP = "/api/driver/taxi-on-map";
    public static final String USERINFO = "/api/userinfo";
    public static final String SOCKET_PROXY = "/api/socketProxy";
    public static final String PUBLIC_SOCKET_PROXY = "/api/public/socketProxy";
    public static final String ORDER = "/api/driver/order";
    /**
     * ORDER_CANCEL, COUPON_CONFIRM and CODE_CONFIRM are bare segments with no leading slash,
     * unlike the absolute /api paths around them.
     */
    public static final String ORDER_CANCEL = "cancel";
    public static final String STAT_REPORT = "/api/driver/report/stat";
    public static final String COUPON_CONFIRM = "confirm";
    public static final String COUPON = "/api/driver/coupon";
    public static final String CODE_CONFIRM = "confirm";
    public static final String CODE = "/api/driver/code";
    public static final String PAYMENT_CODE = "/api/driver/payment/code";
    public static final String PAYMENT_CALLBACK = "/payment/callback";
    public static final String GET_PASSWORD = "/get-password";
    public static final String POLICY_ENDPOINT = "public/privacy-policy/driver";
    /**
     * Carriage return followed by line feed ends each protocol command.
     */
    public static final String PROTOCOL_CMD_END = "\r\n";
    public static final String DOMAIN = BuildConfigHelper.getInstance().getPolicyDomain();
    /**
     * The format string supplies the slash between the domain and the endpoint, which is why
     * POLICY_ENDPOINT, unlike the other paths, has no leading slash.
     */
    public static final String POLICY_URL = String.format ("https://%s/%s", DOMAIN, POLICY_ENDPOINT);

    public static final String GET_ACCESS_TOKEN = "/oauth/token";
    public static final String LOGOUT = "/oauth2/logout";
    public static final String REFRESH_ACCESS_TOKEN = "/oauth2/token";

    /**
     * The two constants declared below can be referenced here because they are compile-time
     * constants whose values are inlined; if they were not constants, this array would hold nulls
     * in those slots.
     */
    public static final String[] CANCEL_REASON_HIDE_ON_ENCOURAGE = { "TaxiBroken", "HugeTraffic", MainConstants.CANCEL_REASON_HIDE_ON_WAITING, MainConstants.CANCEL_REASON_HIDE_ON_DRIVE };
    public static final String CANCEL_REASON_HIDE_ON_DRIVE = "ClientCanceled";
    public static final String CANCEL_REASON_HIDE_ON_WAITING = "NoClient";

    /**
     * Changing any of these key strings means lookups no longer match data already stored under
     * the old string.
     */
    public static final String DRIVER_CAR_ID = "car_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_NEWS_DATE = "newsDate";
    public static final String KEY_CURRENT_ORDER_ID = "current_order_id";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_DISTANCE = "distance";

    public static final String KEY_VERSION = "version";
    public static final String KEY_THEME = "theme";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_NAVIGATION = "navigation";
    public static final String KEY_FRAGMENT = "fragment";


}
