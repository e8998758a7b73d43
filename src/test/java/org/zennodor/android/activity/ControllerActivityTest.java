/*
 * Tests the prompts the screens show when GPS is off, the location permission is denied or there
 * is no network, and the screen flow around active orders. Robolectric shadows switch the device's
 * services off before a screen starts, Device.runUntil waits for the alert, and alertDialog and
 * alertText from DeviceTest read it; alertText joins title, message and buttons with "|", as the
 * expected strings show. The two long tests drive a whole session: GPS fixes picked by longitude
 * to flip the automatic theme, orders offered and cancelled on the server, drawer navigation, then
 * logout or an expired session, with the screen stack checked through Device.screens. longitude
 * and assign are helpers used by those tests.
 */
package org.zennodor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.zennodor.DeviceTest;
import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.constants.EnumConstants;

import host.Device;

/** The prompts of the app's screens (location permission, GPS off, no internet) and the order screen they open. */
public class ControllerActivityTest extends DeviceTest {

    @Test
    public void gpsOffPromptLeadsToLocationSettings() {
        signIn("driver2", "pass2", 3);
        // Location is disabled on the shadow LocationManager before the main screen starts, so it
        // never gets a fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity main = launch(MainActivity.class);
        TextView banner = main.findViewById(R.id.textServerClientMsg);
        // The banner must show the waiting text before the GPS alert is checked.
        assertTrue(Device.runUntil(() -> banner.isShown() && banner.getText().toString().equals("Waiting for the GPS location…"), 30000));
        assertEquals("GPS|Turn on GPS location to work with orders.|Close|OK", alertText());
        // The positive button is "OK"; it must open the system location settings.
        alertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(opened(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Test
    public void deniedLocationPermissionEndsTheScreen() {
        // Both location permissions are denied before sign-in and launch, so the screen's request
        // is refused.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn("driver2", "pass2", 3);
        MainActivity main = launch(MainActivity.class);
        // Answers the screen's permission request with a refusal.
        Device.answerPermissions(main, false);
        assertEquals("Device not supported|The app cannot work without access to the location.|Close", alertText());
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Device.runUntil(main::isFinishing, 5000));
    }

    @Test
    public void noInternetPromptLeadsToSettings() {
        // The default network is marked inactive before RootActivity is built, so the no-internet
        // prompt shows at start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Robolectric.buildActivity(RootActivity.class).setup();
        assertTrue(Device.runUntil(() -> alertDialog() != null, 10000));
        assertEquals("No internet|Turn on the internet connection to use the app.|Close|Settings", alertText());
        // The positive button is "Settings"; it must open the general system settings.
        alertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(opened(Settings.ACTION_SETTINGS));
    }

    @Test
    public void atNightAnActiveOrderHasOneScreen() {
        // Signed in as driver2 with car 3 and the main screen online.
        MainActivity main = online("driver2", "pass2", 3);
        // theme "auto": the driver works by day, then night falls where the driver is
        Device.gpsFix(0, longitude(EnumConstants.THEMES.DAY));
        // The message background disappears once the app has a usable fix.
        assertTrue(Device.runUntil(() -> !main.findViewById(R.id.viewMsgBackground).isShown(), 10000));
        // Moves the main looper's clock on 10 s between the two fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Device.gpsFix(0, longitude(EnumConstants.THEMES.NIGHT));
        // The server must count both fixes, so the night fix has arrived.
        assertTrue(Device.runUntil(() -> server.driver(2).get("fixCount").getAsInt() == 2, 10000));

        // the order screen turns the app to night, the main screen behind it starts again
        String id = assign();
        Device.follow(main, 5000);
        // Exactly one order screen is in the stack, even though the theme change makes the main
        // screen behind it start again.
        assertEquals(1, Device.screens().stream().filter(screen -> screen instanceof MoreActivity).count());
        server.cancelOrderByClient(id, 1);
        assertTrue(Device.runUntil(() -> alertDialog() != null, 10000));
        // After the client's cancellation only one dialog is showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // from the news an order still opens its screen
        MainActivity now = (MainActivity) Device.screens().get(0);
        ((NavigationView) now.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuNews, 0);
        // Device.next returns the screen the menu action started: the news screen.
        Activity news = Device.next(5000);
        id = assign();
        Device.follow(news, 5000);
        Activity top = Device.screens().get(Device.screens().size() - 1);
        // The top screen must have been opened with the ORDER_CURRENT fragment extra.
        assertEquals(EnumConstants.FRAGMENT.ORDER_CURRENT, top.getIntent().getSerializableExtra("fragment"));
        server.cancelOrderByClient(id, 1);
        assertTrue(Device.runUntil(() -> alertDialog() != null, 10000));
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // News is closed by hand so only the main screen is left.
        news.finish();

        // back on the main screen, log out: the socket session ends
        assertTrue(Device.runUntil(() -> Device.screens().equals(java.util.List.of(now)), 5000));
        ((NavigationView) now.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuLogout, 0);
        assertTrue(Device.runUntil(() -> alertDialog() != null, 10000));
        alertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's online list empties once the logout has ended the socket session.
        assertTrue(Device.runUntil(() -> server.state().getAsJsonArray("online").size() == 0, 30000));
    }

    @Test
    public void nightThemeStartHasOneMainScreenThatAnExpiredSessionEndsWithSettings() {
        // The night theme is stored before sign-in and launch, so the main screen starts in it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "night").apply();
        MainActivity main = online("driver2", "pass2", 3);
        Device.follow(main, 3000);
        // Following the main screen for 3 s must leave just one screen.
        assertEquals(1, Device.screens().size());

        // settings over it, then the server forgets the session: "Close" ends the app's screens
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuSettings, 0);
        Device.next(10000);
        // The server forgets the session while settings lies over the main screen.
        server.reset();
        assertTrue(Device.runUntil(() -> alertDialog() != null, 30000));
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // "Close" must leave no screen and no dialog within 10 s.
        assertTrue(Device.runUntil(() -> Device.screens().isEmpty() && alertDialog() == null, 10000));
    }

    /** A longitude on the equator where the app's rule gives this theme now. */
    private double longitude(EnumConstants.THEMES theme) {
        // Tries -180, -165, -150 and so on, and returns the first longitude where getTheme gives
        // the wanted theme; the loop ends only by that return.
        for (int longitude = -180; ; longitude += 15) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLongitude(longitude);
            if (Functions.getInstance().getTheme(app, new LocationHolder(location, 0)) == theme) return longitude;
        }
    }

    /** The dispatcher gives driver2 an order; its id. */
    private String assign() {
        // An order for driver 2 from "gedimino" to "airport" with assign set; the server's answer
        // carries its id.
        JsonObject order = new JsonObject();
        order.addProperty("driverId", 2);
        order.addProperty("from", "gedimino");
        order.addProperty("to", "airport");
        order.addProperty("assign", true);
        return server.offerOrder(order).get("id").getAsString();
    }

    /** Whether the app has opened a screen for this action. */
    private boolean opened(String action) {
        return Device.runUntil(() -> {
            // Each poll takes the next started intent off the queue, so earlier unrelated intents
            // are passed over until one with this action appears within 5 s.
            Intent intent = shadowOf(app).getNextStartedActivity();
            return intent != null && action.equals(intent.getAction());
        }, 5000);
    }
}
