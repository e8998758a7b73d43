/*
 * Collects shared helpers on top of the library Functions: number and price formatting,
 * phone-number checks, clearing the login session, choosing the day or night theme, drawing a
 * route on a map and launching activities. Many methods read the default shared preferences
 * ("language", "navigation", "theme") or the driver kept in StaticVariables, so that state has to
 * be set up first. The theme path runs from getTheme through isNight to getSun, which turns the
 * current location into today's civil sunrise and sunset. Extras read through getExtraString are
 * removed from the intent, so showErrorMessage shows a given error only once.
 */
package org.zennodor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.prilevel.androidtools.controller.NotificationController;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.network.HttpHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.zennodor.android.StaticVariables;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.holder.AttributeHolder;
import org.zennodor.android.holder.CarHolder;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.MapRouteHolder;
import org.zennodor.android.holder.SunHolder;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.interfaces.GpsData;
import org.zennodor.constants.EnumConstants;

/**
 * Extends the library Functions and depends on ZennoDor.initialize() having registered a
 * Functions object as the shared instance.
 */
public class Functions extends com.prilevel.androidtools.tools.Functions {

    /**
     * Casts the shared library instance, so it throws ClassCastException unless an object of this
     * subclass was registered, as ZennoDor.initialize does.
     */
    public static Functions getInstance() {
        return (Functions) com.prilevel.androidtools.tools.Functions.getInstance();
    }

    @Override
    public Context changeLanguage(Context context) {
        // The language comes from the "language" preference, falling back to the default_language
        // string resource, and it is stored on the driver before the superclass applies it to the
        // context.
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("language", context.getString(R.string.default_language));
        StaticVariables.getDriver().setLanguage(language);
        return super.changeLanguage(context, language);
    }

    public boolean showErrorMessage(FragmentActivity activity, Intent intent) {
        // getExtraString removes the extra, so a second call with the same intent finds nothing
        // and returns false without showing a dialog.
        String error = getExtraString(intent, "msgError");
        if (TextUtils.isEmpty(error)) {
            return false;
        }
        DialogFragmentController.make(new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.ERROR)
                .setTitle(activity.getString(R.string.title_notification)).setMessage(error), activity.getSupportFragmentManager())
                .show();
        return true;
    }

    public String formatPercents(double value) {
        // Rounds to a whole number and adds a literal percent sign, so 42.6 becomes "43 %"; the
        // English locale keeps the output the same whatever the device locale is.
        return String.format(Locale.ENGLISH, "%.0f %%", value);
    }

    public String getPrice(double price) {
        // Always gives two decimals with a dot separator, so 3.5 becomes "3.50".
        return String.format(Locale.ENGLISH, "%.2f", price);
    }

    public double getMinutes(double seconds) {
        // Rounds up to whole minutes: 61 seconds gives 2.0, 60 gives 1.0 and 0 gives 0.0.
        return Math.ceil(seconds / 60f);
    }

    /**
     * Widens to double so that both overloads share the same rounding.
     */
    public double getMinutes(long seconds) {
        return getMinutes((double) seconds);
    }

    public PackageInfo getPackageInfo(Context context, int flags) {
        // Returns null when the package manager cannot find this package, so callers must handle a
        // null result.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return packageInfo;
    }

    public boolean isNavigationOpenAutomatic(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("navigation_open_automatic", false);
    }

    public EnumConstants.NAVIGATION getNavigation(Context context) {
        // The stored value is upper-cased to match the enum constant names, so "auto" becomes
        // AUTO; a value with no matching constant makes valueOf throw IllegalArgumentException.
        return EnumConstants.NAVIGATION.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("navigation", "auto").toUpperCase());
    }

    public boolean isValidPhoneNumber(String number, boolean cellPhone) {
        // Needs a plus sign followed by exactly 11 digits, and a "+3706" prefix for cell phones or
        // "+370" otherwise. So "+37061234567" passes in both modes, while "+37051234567" passes
        // only when cellPhone is false. A null number throws NullPointerException.
        return (number.startsWith(cellPhone ? "+3706" : "+370")) && number.matches("^[+][0-9]{11}$");
    }

    public boolean isValidPhoneNumber(String number) {
        // Uses the stricter cell-phone prefix check by default.
        return isValidPhoneNumber(number, true);
    }

    public void clearSession(Context context) {
        new PreferencesController(context)
                .removePreference(PreferencesController.OAUTH_TOKEN);

        HttpHelper.getInstance().clearCookies();

        // Only car_id is removed from loginPrefs.
        context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE)
                .edit().remove("car_id")
                .apply();
    }

    public void clearLoginData(Context context, FragmentActivity activity, boolean finishAffinity) {
        clearSession(context);

        NotificationController.getInstance().cancelAll();

        // finishAffinity closes this activity and the ones below it in the same task; a null
        // activity skips this step even when finishAffinity is true, and only the session and
        // notifications are cleared.
        if (finishAffinity && null != activity) {
            activity.finishAffinity();
        }
    }

    public List<TaximeterHolder> getTaximeters() {
        List<TaximeterHolder> taximeters = new ArrayList<>();

        // With no car the list stays empty; otherwise the main car types come first and the other
        // car types follow, each wrapped in its own TaximeterHolder.
        CarHolder car = StaticVariables.getDriver().getCar();
        if (null != car) {
            car.getCarTypesMain().forEach(item -> taximeters.add(new TaximeterHolder(item)));
            car.getCarTypes().forEach(item -> taximeters.add(new TaximeterHolder(item)));
        }

        return taximeters;
    }

    public void setAttributes(Context context, ViewGroup container, OrderHolder order) {
        // Attributes are bit flags: bit i stands for the value 2^i, and only the first
        // attributes_max bits are checked.
        int count = context.getResources().getInteger(R.integer.attributes_max);
        container.removeAllViews();
        boolean populated = false;

        for (int i = 0; i < count; i++) {
            int attribute = (int) Math.pow(2, i);
            // For example, attributes 5 (binary 101) matches i = 0 and i = 2 and adds the views
            // for 1 and 4. populated is set for every matching bit even when no view exists for
            // it, so the container can be visible and still have no children.
            if ((order.getAttributes() & attribute) == attribute) {
                View view = AttributeHolder.getAttributeView(context, attribute);
                if (null != view) {
                    container.addView(view);
                }
                populated = true;
            }
        }

        container.setVisibility(populated? ViewGroup.VISIBLE : ViewGroup.GONE);
    }

    public MapRouteHolder drawRoute(Resources resources, GoogleMap map, BitmapDescriptor routeStart, BitmapDescriptor routeEnd, List<? extends GpsData> points) {
        // Returns an empty holder without touching the map. The guard also keeps
        // LatLngBounds.Builder.build from running with no points, which would throw
        // IllegalStateException.
        if (null == map || null == points || points.isEmpty()) {
            return new MapRouteHolder();
        }

        MapRouteHolder route = new MapRouteHolder();

        List<LatLng> coordinates = new ArrayList<>();
        PolylineOptions line = new PolylineOptions();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();

        // Each point goes both into the polyline and into the bounds, so the camera frames the
        // whole route.
        points.forEach(point -> {
            LatLng coordinate = getLatLng(point);
            coordinates.add(coordinate);
            bounds.include(coordinate);
        });

        line.addAll(coordinates);
        line.width(resources.getDimension(R.dimen.map_route_width));
        line.color(resources.getColor(R.color.blue, null));

        // The bounds are padded by map_route_padding pixels, and the same camera update is stored
        // in the holder and applied by moveCamera at the end.
        route.setCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), resources.getDimensionPixelSize(R.dimen.map_route_padding)));
        route.setPolyline(map.addPolyline(line));
        // The end marker sits on the last point and the start marker on the first; with one point,
        // both markers share one position.
        route.setEnd(map.addMarker(new MarkerOptions().position(getLatLng(points.get(points.size() - 1))).icon(routeEnd)));
        route.setStart(map.addMarker(new MarkerOptions().position(getLatLng(points.get(0))).icon(routeStart)));
        map.moveCamera(route.getCamera());

        return route;
    }

    public String getUrl(String path) {
        BuildConfigHelper buildConfig = BuildConfigHelper.getInstance();
        return "https://" + buildConfig.getHttpsHost() + ":" + buildConfig.getHttpsPort() + path;
    }

    public void startActivity(Context context, Class<?> activityClass, EnumConstants.FRAGMENT fragment, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        // The fragment enum is put in first and the bundle extras are merged after it, so a bundle
        // key named "fragment" would replace it.
        intent.putExtra("fragment", fragment);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public void startActivity(Context context, Class<?> activityClass, EnumConstants.FRAGMENT fragment) {
        startActivity(context, activityClass, fragment, null);
    }

    public SunHolder getSun(LocationHolder currentLocation) {
        com.luckycatlabs.sunrisesunset.dto.Location location = new Location(currentLocation.getLatitude(), currentLocation.getLongitude());
        // The time zone of the DateTimeHolder calendar is used for all three times.
        Calendar today = new DateTimeHolder().getCalendar();
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, today.getTimeZone());

        // Holds, in this order, today's civil sunrise, tomorrow's civil sunrise and today's civil
        // sunset.
        return new SunHolder(
                calculator.getCivilSunriseCalendarForDate(today),
                calculator.getCivilSunriseCalendarForDate(new DateTimeHolder().add(Calendar.DAY_OF_MONTH, 1).getCalendar()),
                calculator.getCivilSunsetCalendarForDate(today)
        );
    }

    public boolean isNight(Configuration configuration) {
        // Reads the night bit the system sets in uiMode; the sun's position plays no part here.
        return Configuration.UI_MODE_NIGHT_YES == (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    private boolean isNight(LocationHolder currentLocation) {
        SunHolder sunTime = getSun(currentLocation);
        long timeNow = System.currentTimeMillis();
        // It is night before today's civil sunrise or after today's civil sunset; tomorrow's
        // sunrise in SunHolder is not used here.
        return sunTime.getSunrise().getTimeInMillis() > timeNow || sunTime.getSunset().getTimeInMillis() < timeNow;
    }

    public EnumConstants.THEMES getTheme(Configuration configuration) {
        return (isNight(configuration)? EnumConstants.THEMES.NIGHT : EnumConstants.THEMES.DAY);
    }

    public EnumConstants.THEMES getTheme(Context context, LocationHolder currentLocation) {
        // The "theme" preference defaults to AUTO and is upper-cased to match the enum names.
        EnumConstants.THEMES theme = EnumConstants.THEMES.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("theme", EnumConstants.THEMES.AUTO.name()).toUpperCase());

        // AUTO with a location follows the sun. AUTO without a location falls through to the last
        // return and gives DAY, as does any value other than NIGHT.
        if (null != currentLocation && theme == EnumConstants.THEMES.AUTO) {
            return (isNight(currentLocation)? EnumConstants.THEMES.NIGHT : EnumConstants.THEMES.DAY);
        }

        return (theme == EnumConstants.THEMES.NIGHT? EnumConstants.THEMES.NIGHT : EnumConstants.THEMES.DAY);
    }

    public void setTheme(Context context, LocationHolder currentLocation) {
        // Maps NIGHT to MODE_NIGHT_YES and every other result to MODE_NIGHT_NO, so the
        // follow-system mode is never chosen here.
        AppCompatDelegate.setDefaultNightMode((getTheme(context, currentLocation) == EnumConstants.THEMES.NIGHT? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO));
    }

    public String getTimeLeftText(String text, int timeLeft) {
        // text must hold one placeholder for the time; a timeLeft of zero or less shows "00:00"
        // and skips formatMinutes.
        String timeText = timeLeft > 0? formatMinutes(timeLeft) : "00:00";
        return String.format(Locale.getDefault(), text, timeText);
    }

    public String getExtraString(Intent intent, String name) {
        // The extra is read and then removed from the intent, so each value can be taken only
        // once.
        String value = intent.getStringExtra(name);
        intent.removeExtra(name);
        return value;
    }

    public boolean isCorrectLocation(LocationHolder currentLocation) {
        // Accuracy must be under 999, and a null location also counts as incorrect.
        return null != currentLocation && currentLocation.getAccuracy() < 999f;
    }

    private LatLng getLatLng(GpsData point) {
        return new LatLng(point.getLat(), point.getLng());
    }

    public boolean isCriticalStatus(int status) {
        // Ten codes count as critical; other codes, such as DRIVER_OUT_OF_CREDITS or
        // BAD_USERNAME_PASSWORD, return false.
        return status == StatusCodes.INITIALIZE
                || status == StatusCodes.MAINTENANCE
                || status == StatusCodes.DRIVER_NOT_REGISTERED
                || status == StatusCodes.DRIVER_BLOCKED
                || status == StatusCodes.DEVICE_NOT_REGISTERED
                || status == StatusCodes.CAR_BLOCKED
                || status == StatusCodes.CAR_NOT_EXISTS
                || status == StatusCodes.VERSION_TOO_OLD
                || status == StatusCodes.SESSION_EXPIRED
                || status == StatusCodes.DRIVER_CREDITS_TOO_LOW;
    }

    public String toString(String value, String defaultValue) {
        // Only null is replaced, so an empty string is returned as it is.
        return (null == value? defaultValue : value);
    }
}
