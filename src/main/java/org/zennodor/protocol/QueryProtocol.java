/*
 * Builds the JSON request messages the driver app sends to the server, each as a stateless static
 * call that starts from an object whose "event" key names the server action. Some builders return
 * the serialized String, and the rest return the JsonObject so the caller can send or extend it.
 * The Initialize message always carries the device id, client type, OS, language and app version.
 * It adds nested device details, the access token, the push token and the selected car only when
 * an OAuth token is stored. Shared helpers add device fields, order summaries, an optional push
 * token and a date read from default shared preferences.
 */
package org.zennodor.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.oauth2.Token;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.zennodor.BuildConfigHelper;
import org.zennodor.Functions;
import org.zennodor.JsonBuilders;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.CarHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.DriverInfoHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.ReasonHolder;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.holder.order.OrdersHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.holder.Filter;

public class QueryProtocol {

    /**
     * Every builder starts here, so every message has an "event" key that names the action.
     */
    private static JsonObject defaultQuery(String event) {
        JsonObject query = new JsonObject();
        query.addProperty("event", event);
        return query;
    }

    /**
     * Builds the handshake. The base fields go in unconditionally, and the authenticated fields
     * are added only when PreferencesController returns a stored OAuth token.
     */
    public static String getInitializeQuery(Context context, DriverHolder driver) {
        JsonObject query = defaultQuery("Initialize");
        query.addProperty("deviceId", driver.getDeviceId());
        query.addProperty("type", "driver");
        query.addProperty("os", "android");
        query.addProperty("lastChangedDataTime", StaticVariables.getLastChangedDataTime());
        query.addProperty("language", driver.getLanguage());
        query.addProperty("version", BuildConfigHelper.getInstance().getVersionCode());

        PreferencesController prefs = new PreferencesController(context);

        Token token = prefs.getOAuthToken();
        if (token != null) {
            // Device details go under a nested "device" object. Its "version" key holds the OS
            // release, and nesting keeps it from overwriting the top-level "version" that holds
            // the app version code.
            query.add("device", getDeviceInfo(new JsonObject(), prefs.get()));
            query.addProperty("accessToken", token.getAccessToken());
            // addToken leaves out the "token" key when the push token is null, so the message
            // still goes out without it.
            addToken(query, Functions.getInstance().getFirebaseToken());

            CarHolder car = driver.getCar();
            // carId is sent only when the driver has a car selected, and only on the authenticated
            // path.
            if (car != null) query.addProperty("carId", car.getId());
        }
        return query.toString();

    }

    /**
     * A ping carries nothing but its event name.
     */
    public static String getPingQuery() {
        JsonObject query = defaultQuery("Ping");
        return query.toString();

    }

    /**
     * Reports the id and status of each order the driver currently holds, in the order
     * formatOrders produces them.
     */
    public static String getOrdersStatusQuery(DriverHolder driver) {
        JsonObject query = defaultQuery("OrdersStatus");
        query.add("orders", formatOrders(driver.getOrders().get()));

        return query.toString();

    }

    /**
     * Sends one location sample with the speed converted to kilometre units. The location "id" and
     * the order fields (id, price, still time, driving distance) are added only when the sample is
     * tied to an order.
     */
    public static String getGPSDataQuery(LocationHolder location) {
        JsonObject query = defaultQuery("GPSData");
        query.addProperty("lat", location.getLatitude());
        query.addProperty("lng", location.getLongitude());
        query.addProperty("bearing", location.getBearing());
        query.addProperty("accuracy", location.getAccuracy());
        query.addProperty("speed", location.getSpeed(EnumConstants.UNITS.KILOMETERS));
        query.addProperty("currentCity", location.isCurrentCity());
        query.addProperty("gpsFix", location.isGPSFix());
        query.addProperty("gpsSatellites", location.getGpsSatellites());
        query.addProperty("createTime", location.getTime());
        query.addProperty("history", location.isHistory());
        if (location.getOrder() != null) {
            query.addProperty("id", location.getId());
            query.addProperty("orderId", location.getOrder().getId());
            query.addProperty("orderPrice", location.getOrder().getPrice());
            query.addProperty("stillTime", location.getOrder().getDrivingStillTime());
            query.addProperty("distance", location.getOrder().getDrivingDistance());
        }
        return query.toString();

    }

    /**
     * Builds the same object that getDashboardsGetJson returns and serializes it.
     */
    public static String getDashboardsGetQuery(Context context) {
        JsonObject query = getDashboardsGetJson(context);
        return query.toString();

    }

    public static String getUpdateTokenQuery(String token) {
        JsonObject query = defaultQuery("UpdateToken");
        addToken(query, token);
        return query.toString();

    }

    public static JsonObject getHeatMapJson(double lat, double lng) {
        JsonObject query = defaultQuery("HeatMap");
        query.addProperty("lat", lat);
        query.addProperty("lng", lng);
        return query;
    }

    public static JsonObject getSelectCarJson(CarHolder car) {
        JsonObject query = defaultQuery("SelectCar");
        query.addProperty("carId", car.getId());
        return query;
    }

    public static JsonObject getSelectCarTypesJson(CarHolder car) {
        JsonObject query = defaultQuery("SelectCarTypes");
        query.addProperty("carId", car.getId());
        query.addProperty("carTypeIds", car.getCarTypesActiveIds());
        return query;
    }

    /**
     * The same event is sent whether reserving or not; the "reserved" flag tells the two cases
     * apart. The order must have a non-null status and car type, or the getters called on them
     * fail.
     */
    public static JsonObject getOrderReservationJson(OrderHolder order, boolean isReservation) {
        JsonObject query = defaultQuery("OrderReservation");

        query.addProperty("orderId", order.getId());
        query.addProperty("orderStatus", order.getStatus().get());
        query.addProperty("carTypeId", order.getCarType().getId());
        query.addProperty("reserved", isReservation);

        return query;
    }

    public static JsonObject getOrdersHistoryJson(long timestamp) {
        JsonObject query = defaultQuery("OrdersHistoryGet");
        query.addProperty("timestamp", timestamp);
        return query;
    }

    public static JsonObject getOrderGpsDataGetJson(String orderId) {
        JsonObject query = defaultQuery("OrderGPSDataGet");
        query.addProperty("id", orderId);
        return query;
    }

    /**
     * Unlike Initialize, this message puts the device fields at the top level of the message
     * itself.
     */
    public static JsonObject getUpdateDeviceInfoJson(SharedPreferences prefs) {
        JsonObject query = defaultQuery("UpdateDeviceInfo");
        getDeviceInfo(query, prefs);
        return query;
    }

    public static JsonObject getSettingsChangeJson(DriverInfoHolder driver) {
        JsonObject query = defaultQuery("SettingsChange");
        query.addProperty("language", driver.getLanguage());
        query.addProperty("searchDistance", driver.getSearchDistance());
        return query;
    }

    public static JsonObject getDashboardsGetJson(Context context) {
        JsonObject query = defaultQuery("DashboardsGet");
        // newsDate is read as a long from the default shared preferences and is 0 when nothing has
        // been saved under that key.
        query.addProperty("newsDate", getSharedPrefDate(context, "newsDate"));
        return query;
    }

    /**
     * Fills the given object in place and returns that same object. Initialize passes a fresh
     * object to nest, and UpdateDeviceInfo passes the message itself; the phone falls back to the
     * getString default when none is stored.
     */
    private static JsonObject getDeviceInfo(JsonObject query, SharedPreferences prefs) {

        query.addProperty("phone", prefs.getString("phone", ""));
        query.addProperty("sdk", Build.VERSION.SDK_INT);
        query.addProperty("version", Build.VERSION.RELEASE);
        query.addProperty("manufacturer", Build.MANUFACTURER);
        query.addProperty("model", Build.MODEL);

        return query;
    }

    public static JsonObject getTaximetersChangeJson(TaximeterHolder taximeter) {
        JsonObject query = defaultQuery("TaximeterChange");
        query.addProperty("id", taximeter.getId());
        query.addProperty("boardingPrice", taximeter.getBoardingPrice());
        query.addProperty("price", taximeter.getPrice());
        query.addProperty("externalPrice", taximeter.getExternalPrice());
        query.addProperty("stillPrice", taximeter.getStillPrice());
        return query;
    }

    public static JsonObject getBreakJson(boolean active) {
        JsonObject query = defaultQuery("Break");
        query.addProperty("active", active);

        return query;
    }

    public static JsonObject getOrderAcceptJson(OrderHolder order) {
        JsonObject query = defaultQuery("OrderAccept");
        query.addProperty("orderId", order.getId());
        query.addProperty("orderStatus", order.getStatus().get());
        query.addProperty("arrivalTime", order.getTimeToArrive());
        query.addProperty("carTypeId", order.getCarType().getId());
        return query;
    }

    public static JsonObject getOrderDelayedJson(OrderHolder order) {
        JsonObject query = defaultQuery("OrderDelayed");
        query.addProperty("orderId", order.getId());
        query.addProperty("arrivalTime", order.getTimeToArrive());
        return query;
    }

    /**
     * Sends the old and new status passed by the caller as well as the order's current status.
     * paymentType must be non-null because its enum name is sent. The address is serialized
     * through the shared Gson adapter.
     */
    public static JsonObject getOrderChangeStatusJson(OrderHolder order, long oldStatus, long newStatus, double price, ReasonHolder encourageReason, ReasonHolder failureReason, AddressHolder address, ConstantsProtocol.PAYMENT_TYPE paymentType) {
        JsonObject query = defaultQuery("OrderChangeStatus");

        query.addProperty("orderId", order.getId());
        query.addProperty("orderOldStatus", oldStatus);
        query.addProperty("orderNewStatus", newStatus);
        query.addProperty("orderStatus", order.getStatus().get());
        query.addProperty("orderPrice", price);
        query.addProperty("paymentType", paymentType.name());
        query.add("address", JsonBuilders.getInstance().getAdapter().toJsonTree(address));
        // The failure reason id is added only when a reason is given.
        if (failureReason != null) query.addProperty("codeFailureReasonId", failureReason.getId());
        // With an encourage reason the address coordinates are also sent at the top level, so
        // address must be non-null in that case or getLat throws.
        if (encourageReason != null) {
            query.addProperty("encourageReasonId", encourageReason.getId());
            query.addProperty("lat", address.getLat());
            query.addProperty("lng", address.getLng());
        }
        return query;
    }

    public static JsonObject getOrderHideJson(String orderId) {
        JsonObject query = defaultQuery("OrderHide");
        query.addProperty("orderId", orderId);
        return query;
    }

    public static JsonObject getDriverIncomeReportJson(Filter filter) {
        JsonObject query = defaultQuery("DriverIncomeReport");
        // The filter is serialized whole by the shared adapter, so its field names become the JSON
        // keys.
        query.add("filter", JsonBuilders.getInstance().getAdapter().toJsonTree(filter));
        return query;
    }

    // FORMAT METHODS //
    private static JsonArray formatOrders(OrdersHolder.Orders orders) {
        // Each order is reduced to an {id, status} pair, in the map's iteration order. An empty
        // map gives an empty array rather than null.
        JsonArray ordersArray = new JsonArray();
        orders.values().forEach(order -> {
            JsonObject orderJson = new JsonObject();
            orderJson.addProperty("id", order.getId());
            orderJson.addProperty("status", order.getStatus().get());
            ordersArray.add(orderJson);
        });

        return ordersArray;
    }

    /**
     * A null token is skipped rather than written, so the message never holds a null "token"
     * value.
     */
    private static void addToken(JsonObject query, String token) {
        if (token != null) query.addProperty("token", token);
    }

    /**
     * Uses the app-wide default preferences file, not a named one, and returns 0 when the key is
     * absent.
     */
    private static long getSharedPrefDate(Context context, String prefName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getLong(prefName, 0);
    }
}
