/*
 * Holds server-tunable settings as static fields that start at built-in defaults and are replaced
 * by `load`. `load` reads a key-to-string map from the database adapter and parses each entry
 * through `Functions`, passing that key's default alongside it. Several values are scaled during
 * loading: some by 1000 and the minute-based ones by 60 × 1000. As a result, a getter called
 * before `load` returns the raw default, for example 15, while the same getter after `load`
 * returns the scaled value, for example 15000. `isLoaded` tells the two states apart.
 */
package org.zennodor;

import com.prilevel.androidtools.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.zennodor.db.MainDBAdapter;

public class Configs {
	/**
	 * These strings are the keys looked up in the map returned by `getConfigs`. Renaming one makes
	 * `load` stop finding its stored value.
	 */
	public static final String ENCOURAGE_REPEAT_DELAY = "encourage_repeat_delay";
	public static final String PROMOTION_SHOW_DELAY = "promotion_show_delay";
	public static final String PROMOTION_CHANGE_DELAY = "promotion_change_delay";
	public static final String SHOW_DESTINATION_DISTANCE = "show_destination_distance";
	public static final String CODE_EXPIRE_DELAY = "code_expire_delay";
	public static final String PROMOTION_URLS = "promotion_urls";
	public static final String GPS_SERVICE_MAX_ACCURACY = "gps_service_max_accuracy";
	public static final String DRIVER_DISTANCE_SMART = "driver_distance_smart";
	public static final String DRIVER_DISTANCE_MAX = "driver_distance_max";
	public static final String DRIVER_ORDER_GPS_DELAY = "driver_order_gps_delay";
	public static final String ORDER_PRIOR_TAKE_TIME = "order_prior_take_time";
	public static final String ORDER_PRIOR_TAKE_TIME_THRESHOLD = "order_prior_take_time_threshold";
	public static final String ORDER_PRIOR_RESERVATION_LIMIT = "order_prior_reservation_limit";
	public static final String ORDER_PRIOR_RESERVATION_THRESHOLD = "order_prior_reservation_threshold";
	public static final String DRIVER_PAYMENT_AMOUNT_MIN = "driver_payment_amount_min";
	public static final String DRIVER_PAYMENT_AMOUNT_MAX = "driver_payment_amount_max";
	public static final String DEBUGGER = "debugger";

	/**
	 * Defaults are in the units the stored values are read in. `load` applies any scaling
	 * afterwards, to the parsed value or to the default alike.
	 */
	private static final int ENCOURAGE_REPEAT_DELAY_DEFAULT = 15; //sec
	private static final int PROMOTION_SHOW_DELAY_DEFAULT = 30; //sec
	private static final int PROMOTION_CHANGE_DELAY_DEFAULT = 10; //sec
	private static final int SHOW_DESTINATION_DISTANCE_DEFAULT = 5;
	private static final int CODE_EXPIRE_DELAY_DEFAULT = 120;
	private static final int GPS_SERVICE_MAX_ACCURACY_DEFAULT = 50;
	private static final int DRIVER_DISTANCE_SMART_DEFAULT = 10;
	private static final int DRIVER_DISTANCE_MAX_DEFAULT = 30;
	private static final int DRIVER_ORDER_GPS_DELAY_DEFAULT = 3000;
	private static final int ORDER_PRIOR_TAKE_TIME_DEFAULT = 30; //min
	private static final int ORDER_PRIOR_TAKE_TIME_THRESHOLD_DEFAULT = 60; //min
	private static final int ORDER_PRIOR_RESERVATION_LIMIT_DEFAULT = 1;
	private static final int ORDER_PRIOR_RESERVATION_THRESHOLD_DEFAULT = 90; //min
	private static final int DRIVER_PAYMENT_AMOUNT_MIN_DEFAULT = 5;
	private static final int DRIVER_PAYMENT_AMOUNT_MAX_DEFAULT = 99;
	private static final boolean DEBUGGER_DEFAULT = false;

	/**
	 * `promotionUrls` starts out as this same list object. Because `formatPromotionsList` clears
	 * and refills `promotionUrls` in place, this "default" list changes along with it.
	 */
	private static final List<String> PROMOTION_URLS_DEFAULT = new ArrayList<>();

	/**
	 * Until `load` runs, these hold the unscaled defaults listed above.
	 */
	private static int encourageRepeatDelay = ENCOURAGE_REPEAT_DELAY_DEFAULT;
	private static int promotionShowDelay = PROMOTION_SHOW_DELAY_DEFAULT;
	private static int promotionChangeDelay = PROMOTION_CHANGE_DELAY_DEFAULT;
	private static int showDestinationDistance = SHOW_DESTINATION_DISTANCE_DEFAULT;
	private static int codeExpireDelay = CODE_EXPIRE_DELAY_DEFAULT;
	private static List<String> promotionUrls = PROMOTION_URLS_DEFAULT;
	private static int gpsServiceMaxAccuracy = GPS_SERVICE_MAX_ACCURACY_DEFAULT;
	private static int driverDistanceSmart = DRIVER_DISTANCE_SMART_DEFAULT;
	private static int driverDistanceMax = DRIVER_DISTANCE_MAX_DEFAULT;
	private static int driverOrderGpsDelay = DRIVER_ORDER_GPS_DELAY_DEFAULT;
	private static int orderPriorTakeTime = ORDER_PRIOR_TAKE_TIME_DEFAULT;
	private static int orderPriorTakeTimeThreshold = ORDER_PRIOR_TAKE_TIME_THRESHOLD_DEFAULT;
	private static int orderPriorReservationLimit = ORDER_PRIOR_RESERVATION_LIMIT_DEFAULT;
	private static int orderPriorReservationThreshold = ORDER_PRIOR_RESERVATION_THRESHOLD_DEFAULT;
	private static int driverPaymentAmountMin = DRIVER_PAYMENT_AMOUNT_MIN_DEFAULT;
	private static int driverPaymentAmountMax = DRIVER_PAYMENT_AMOUNT_MAX_DEFAULT;
	private static boolean debugger = DEBUGGER_DEFAULT;

	/**
	 * This flag is set only as the last step of `load`. If reading the map or any parse throws, it
	 * stays false.
	 */
	private static boolean isLoaded = false;

	public static int getEncourageRepeatDelay() {
		return encourageRepeatDelay;
	}

	public static int getPromotionShowDelay() {
		return promotionShowDelay;
	}

	public static int getPromotionChangeDelay() {
		return promotionChangeDelay;
	}

	public static int getShowDestinationDistance() {
		return showDestinationDistance;
	}

	public static int getCodeExpireDelay() {
		return codeExpireDelay;
	}

	/**
	 * Returns the live shared list rather than a copy. Callers see the contents replaced by later
	 * loads, and any change a caller makes alters the stored list.
	 */
	public static List<String> getPromotionUrls() {
		return promotionUrls;
	}

	public static int getGpsServiceMaxAccuracy() {
		return gpsServiceMaxAccuracy;
	}

	public static int getDriverDistanceSmart() {
		return driverDistanceSmart;
	}

	public static int getDriverDistanceMax() {
		return driverDistanceMax;
	}

	public static int getDriverOrderGpsDelay() {
		return driverOrderGpsDelay;
	}

	public static int getOrderPriorTakeTime() {
		return orderPriorTakeTime;
	}

	public static int getOrderPriorTakeTimeThreshold() {
		return orderPriorTakeTimeThreshold;
	}

	public static int getOrderPriorReservationLimit() {
		return orderPriorReservationLimit;
	}

	public static int getOrderPriorReservationThreshold() {
		return orderPriorReservationThreshold;
	}

	public static int getDriverPaymentAmountMin() {
		return driverPaymentAmountMin;
	}

	public static int getDriverPaymentAmountMax() {
		return driverPaymentAmountMax;
	}

	public static boolean isDebugger() {
		return debugger;
	}

	public static boolean isLoaded() {
		return isLoaded;
	}

	public static void load(MainDBAdapter mainDBAdapter) {
		// Keys absent from the map yield null from `get`, and that null is handed to the parser
		// together with the key's default.
		Map<String, String> configs = mainDBAdapter.getConfigs();
		// The delay is scaled by 1000. For example, a parsed 20 becomes 20000, and an absent entry
		// gives 15 × 1000 = 15000.
		encourageRepeatDelay = Functions.getInstance().toInt(configs.get(ENCOURAGE_REPEAT_DELAY), ENCOURAGE_REPEAT_DELAY_DEFAULT) * 1000;
		promotionShowDelay = Functions.getInstance().toInt(configs.get(PROMOTION_SHOW_DELAY), PROMOTION_SHOW_DELAY_DEFAULT) * 1000;
		promotionChangeDelay = Functions.getInstance().toInt(configs.get(PROMOTION_CHANGE_DELAY), PROMOTION_CHANGE_DELAY_DEFAULT) * 1000;
		// The distance is scaled by 1000 as well: the default 5 is stored as 5000.
		showDestinationDistance = Functions.getInstance().toInt(configs.get(SHOW_DESTINATION_DISTANCE), SHOW_DESTINATION_DISTANCE_DEFAULT) * 1000;
		// `codeExpireDelay` and the GPS, distance, order-GPS-delay, reservation-limit and payment
		// settings are stored exactly as parsed, with no scaling.
		codeExpireDelay = Functions.getInstance().toInt(configs.get(CODE_EXPIRE_DELAY), CODE_EXPIRE_DELAY_DEFAULT);
		// The fallback text is the string form of the shared default list, which after a previous
		// load reflects whatever that load put into it.
		formatPromotionsList(Functions.getInstance().toString(configs.get(PROMOTION_URLS), PROMOTION_URLS_DEFAULT.toString()));
		gpsServiceMaxAccuracy = Functions.getInstance().toInt(configs.get(GPS_SERVICE_MAX_ACCURACY), GPS_SERVICE_MAX_ACCURACY_DEFAULT);
		driverDistanceSmart = Functions.getInstance().toInt(configs.get(DRIVER_DISTANCE_SMART), DRIVER_DISTANCE_SMART_DEFAULT);
		driverDistanceMax = Functions.getInstance().toInt(configs.get(DRIVER_DISTANCE_MAX), DRIVER_DISTANCE_MAX_DEFAULT);
		driverOrderGpsDelay = Functions.getInstance().toInt(configs.get(DRIVER_ORDER_GPS_DELAY), DRIVER_ORDER_GPS_DELAY_DEFAULT);
		// Minutes are converted to milliseconds: the default 30 becomes 30 × 60 × 1000 =
		// 1,800,000. Any parsed value above 35791 overflows `int` in this multiplication.
		orderPriorTakeTime = Functions.getInstance().toInt(configs.get(ORDER_PRIOR_TAKE_TIME), ORDER_PRIOR_TAKE_TIME_DEFAULT) * 60 * 1000;
		orderPriorTakeTimeThreshold = Functions.getInstance().toInt(configs.get(ORDER_PRIOR_TAKE_TIME_THRESHOLD), ORDER_PRIOR_TAKE_TIME_THRESHOLD_DEFAULT) * 60 * 1000;
		orderPriorReservationLimit = Functions.getInstance().toInt(configs.get(ORDER_PRIOR_RESERVATION_LIMIT), ORDER_PRIOR_RESERVATION_LIMIT_DEFAULT);
		orderPriorReservationThreshold = Functions.getInstance().toInt(configs.get(ORDER_PRIOR_RESERVATION_THRESHOLD), ORDER_PRIOR_RESERVATION_THRESHOLD_DEFAULT) * 60 * 1000;
		driverPaymentAmountMin = Functions.getInstance().toInt(configs.get(DRIVER_PAYMENT_AMOUNT_MIN), DRIVER_PAYMENT_AMOUNT_MIN_DEFAULT);
		driverPaymentAmountMax = Functions.getInstance().toInt(configs.get(DRIVER_PAYMENT_AMOUNT_MAX), DRIVER_PAYMENT_AMOUNT_MAX_DEFAULT);
		// The parsed flag is stored in `debugger` and handed to `Logger` in the same expression,
		// so both always match after a load.
		Logger.setDebugger(debugger = Functions.getInstance().toBoolean(configs.get(DEBUGGER), DEBUGGER_DEFAULT));
		
		// This is reached only after every field above has been assigned.
		isLoaded = true;
	}

	private static void formatPromotionsList(String urls) {
		// The text is stripped of brackets, quotes and backslashes and then split on commas. For
		// example, `["a","b"]` becomes `a,b` and then the entries `a` and `b`. Spaces are kept, so
		// `[a, b]` yields `a` and ` b`. Empty input such as `[]` leaves an empty string, which
		// `split` returns as a single empty entry.
		String text = urls.replace("[", "").replace("]", "");
		text = text.replace("\"", "");
		text = text.replace("\\", "");
		String[] entries = text.split(",");
		// The list is refilled in place instead of being reassigned, so any references handed out
		// by `getPromotionUrls` see the new entries.
		promotionUrls.clear();
		promotionUrls.addAll(Arrays.asList(entries));
	}
}
