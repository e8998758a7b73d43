/*
 * Turns server JSON into holder objects (taximeters, driver info, cars, car types, city, penalty)
 * and writes news records to the database. It also keeps default shared preferences and the shared
 * PriceCalculatorController in step with server data. The context is used for preferences, strings
 * and CityHolder construction. The driver is updated by setDriverInfo and read back for penalty
 * messages. checkPriceCalculator starts or stops the calculator depending on the order status.
 */
package org.zennodor.android.helper;

import static com.prilevel.androidtools.tools.JsonFunctions.getBoolean;
import static com.prilevel.androidtools.tools.JsonFunctions.getDouble;
import static com.prilevel.androidtools.tools.JsonFunctions.getInt;
import static com.prilevel.androidtools.tools.JsonFunctions.getJsonArray;
import static com.prilevel.androidtools.tools.JsonFunctions.getJsonObject;
import static com.prilevel.androidtools.tools.JsonFunctions.getLong;
import static com.prilevel.androidtools.tools.JsonFunctions.getString;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.zennodor.ErrorMessages;
import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.controller.PriceCalculatorController;
import org.zennodor.android.holder.CarHolder;
import org.zennodor.android.holder.CarTypeHolder;
import org.zennodor.android.holder.CityHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.android.holder.DriverInfoHolder;
import org.zennodor.android.holder.PenaltyHolder;
import org.zennodor.android.holder.PricesHolder;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.db.MainDBAdapter;

public class ProtocolHelper {
    private final Functions functions = Functions.getInstance();
    private Context context;
    private DriverHolder driver;

    public ProtocolHelper(Context context, DriverHolder driver) {
        this.context = context;
        this.driver = driver;
    }

    /**
     * Each taximeter is marked editable and takes its prices from the nested "prices" object of
     * its entry.
     */
    public List<TaximeterHolder> getTaximeters(final JsonArray array) {
        final List<TaximeterHolder> taximeters = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            final JsonObject json = getJsonObject(array, i);
            final TaximeterHolder taximeter = new TaximeterHolder();
            taximeter.setId(getInt(json, "id"));
            taximeter.setEditable(true);
            setPrices(taximeter, getJsonObject(json, "prices"));
            taximeters.add(taximeter);
        }
        return taximeters;
    }

    /**
     * Overwrites the fields of the driver's existing DriverInfoHolder. Cars, language and search
     * distance are applied only when incomingTrip is set. The break flag is cleared in every case.
     */
    public void setDriverInfo(final JsonObject json, final JsonArray array, boolean incomingTrip) {
        final DriverInfoHolder driverInfo = driver.getDriverInfo();
        setDriverInfo(json, driverInfo);
        if (incomingTrip) {
            setCars(array, driverInfo);
            checkLanguage(driverInfo);
            checkDistance(driverInfo);
        }
        driver.setBreak(false);
    }

    /**
     * Copies the seven price fields of one "prices" object into any PricesHolder. The same code
     * serves taximeters and car types.
     */
    public void setPrices(final PricesHolder prices, final JsonObject json) {
        prices.setBoardingPrice(getDouble(json, "boardingPrice"));
        prices.setPrice(getDouble(json, "price"));
        prices.setExternalPrice(getDouble(json, "externalPrice"));
        prices.setGroupPrice(getDouble(json, "groupPrice"));
        prices.setStillPrice(getDouble(json, "stillPrice"));
        prices.setMinTripPrice(getDouble(json, "minTripPrice"));
        prices.setMultiplier(getDouble(json, "multiplier"));
    }

    public CarTypeHolder getCarType(final JsonObject json) {
        final CarTypeHolder carType = new CarTypeHolder();
        carType.setId(getInt(json, "id"));
        carType.setTitle(getString(json, "title"));
        carType.setNonTaxi(getBoolean(json, "nonTaxi"));
        final JsonObject prices = getJsonObject(json, "prices");
        setPrices(carType, prices);
        return carType;
    }

    /**
     * A null json still yields a CityHolder, left with the defaults of its constructor.
     */
    public CityHolder getCity(final JsonObject json) {
        final CityHolder city = new CityHolder(context);
        if (json != null) {
            city.setId(getInt(json, "id"));
            city.setTitle(getString(json, "title"));
            city.setBoundariesId(getString(json, "boundariesId"));
        }
        return city;
    }

    /**
     * A missing penalty object yields null. The third constructor argument is always 0 here.
     */
    public PenaltyHolder getPenalty(final JsonObject json) {
        return json != null ? new PenaltyHolder(getDouble(json, "recoveryPrice"),
                getInt(json, "time"), 0) : null;
    }

    /**
     * Returns an empty string when the driver has no penalty, so callers can show the result
     * without a null check.
     */
    public String getPenaltyMessage(final int code) {
        return driver.getPenalty() != null
                ? ErrorMessages.getErrorMessage(context, code, getPenaltyTimeFormatted(driver)) : "";
    }

    /**
     * Each array entry becomes one news record. The returned count is the array size, not the
     * number of rows written.
     */
    public int writeToDBNews(final MainDBAdapter db, final JsonArray orders) {
        for (int i = 0; i < orders.size(); i++) {
            final JsonObject jsonObject = getJsonObject(orders, i);
            db.createRecordNews(getInt(jsonObject, "id"),
                    getString(jsonObject, "textLT"),
                    getString(jsonObject, "textRU"),
                    getLong(jsonObject, "createdAt"),
                    getBoolean(jsonObject, "deleted")
            );
        }
        return orders.size();
    }

    /**
     * The value is stored under "newsDate" asynchronously via apply.
     */
    public void saveNewsDate(long newsDate) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("newsDate", newsDate).apply();
    }

    /**
     * Only three statuses act on the calculator, and every other status leaves it untouched. For
     * CLIENT_BOARDED that is not interrupted, the calculator is reset at the current location if
     * it holds no order or another one, then started if idle. CLIENT_RELEASED and ORDER_CANCELED
     * stop it only when it is running for this same order.
     */
    public void checkPriceCalculator(final OrderHolder order, boolean interrupted) {
        PriceCalculatorController calculator = PriceCalculatorController.getInstance();
        switch (order.getStatus().getCurrent()) {
            case CLIENT_BOARDED:
                if (!interrupted) {
                    if (calculator.getOrder() == null
                            || !calculator.getOrder().getId().equals(order.getId())) {
                        calculator.reset(order, StaticVariables.getLocation());
                    }
                    if (!calculator.isRunning()) {
                        calculator.start();
                    }
                }
                break;
            case CLIENT_RELEASED:
            case ORDER_CANCELED:
                if (calculator.getOrder() != null
                        && calculator.getOrder().getId().equals(order.getId())
                        && calculator.isRunning()) {
                    calculator.stop(true);
                }
        }
    }

    /**
     * A null array leaves both the car list and the driver's car unchanged. The car already set
     * from "car" in setDriverInfo is preferred. If there is none, the first list entry is used, so
     * the array must then hold at least one entry.
     */
    private void setCars(final JsonArray array, final DriverInfoHolder driverInfo) {
        final List<CarHolder> cars = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                cars.add(getCar(getJsonObject(array, i)));
            }
            driverInfo.setCars(cars);
            driver.setCar(context, driverInfo.getCar() != null ? driverInfo.getCar() : cars.get(0));
        }
    }

    /**
     * "passengersCount" is read as a string here, while getCar reads the same key as an int.
     */
    private void setDriverInfo(final JsonObject json, final DriverInfoHolder driverInfo) {
        driverInfo.setId(getInt(json, "id"));
        driverInfo.setName(getString(json, "name"));
        driverInfo.setPhone(getString(json, "phone"));
        driverInfo.setAttributes(getInt(json, "attributes"));
        driverInfo.setCallSign(getString(json, "callSign"));
        driverInfo.setCarNumber(getString(json, "carNumber"));
        driverInfo.setCarModel(getString(json, "carModel"));
        driverInfo.setCarColor(getString(json, "carColor"));
        driverInfo.setPassengersCount(getString(json, "passengersCount"));
        driverInfo.setLanguage(getString(json, "language"));
        driverInfo.setSearchDistance(getInt(json, "searchDistance"));
        driverInfo.setOrdersDone(getInt(json, "ordersDone"));
        driverInfo.setOrdersCanceled(getInt(json, "ordersCanceled"));
        driverInfo.setCredits(getDouble(json, "credits"));
        driverInfo.setCreditsThreshold(getDouble(json, "creditsThreshold"));
        driverInfo.setCity(getCity(getJsonObject(json, "city")));
        driverInfo.setCar(getCar(getJsonObject(json, "car")));
    }

    /**
     * The stored language falls back to the resource default. commit writes synchronously, so the
     * new value is saved before changeLanguage is called.
     */
    private void checkLanguage(final DriverInfoHolder driverInfo) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String defaultLanguage = sharedPreferences.getString("language",
                context.getString(R.string.default_language));
        if (!defaultLanguage.equals(driverInfo.getLanguage())) {
            sharedPreferences.edit().putString("language", driverInfo.getLanguage()).commit();
            functions.changeLanguage(context);
        }
    }

    private void checkDistance(final DriverInfoHolder driverInfo) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The server value is the fallback, so with nothing stored the values match and nothing is
        // written.
        final int defaultDistance = sharedPreferences.getInt("distance", driverInfo.getSearchDistance());
        if (defaultDistance != driverInfo.getSearchDistance()) {
            sharedPreferences.edit().putInt("distance", driverInfo.getSearchDistance()).apply();
        }
    }

    /**
     * Reads one car with its main and full car type lists and its active type ids.
     */
    private CarHolder getCar(final JsonObject json) {
        final CarHolder car = new CarHolder();
        car.setId(getInt(json, "id"));
        car.setCarNumber(getString(json, "carNumber"));
        car.setCarModel(getString(json, "carModel"));
        car.setCarColor(getString(json, "carColor"));
        car.setCarColorId(getInt(json, "carColorId"));
        car.setPassengersCount(getInt(json, "passengersCount"));
        car.setActive(getBoolean(json, "active"));
        car.setCarTypesMain(getCarTypes(getJsonArray(json, "carTypesMain")));
        car.setCarTypes(getCarTypes(getJsonArray(json, "carTypes")));
        car.setCarTypesActiveIds(getInt(json, "carTypesActiveIds"));
        return car;
    }

    /**
     * A missing array yields an empty list rather than null.
     */
    private List<CarTypeHolder> getCarTypes(final JsonArray json) {
        final List<CarTypeHolder> carTypes = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                carTypes.add(getCarType(getJsonObject(json, i)));
            }
        }
        return carTypes;
    }

    /**
     * Splits the penalty time in milliseconds into hours, minutes and seconds. For example,
     * 3723000 gives "01:02:03". Hours are not capped at 24.
     */
    private String getPenaltyTimeFormatted(final DriverHolder driver) {
        final long millis = driver.getPenalty().getTime();
        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis - HOURS.toMillis(hours));
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis
                - HOURS.toMillis(hours)
                - MINUTES.toMillis(minutes)
        );
        return String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                hours,
                minutes,
                seconds
        );
    }
}
