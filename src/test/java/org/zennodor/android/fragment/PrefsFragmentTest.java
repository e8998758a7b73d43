/*
 * Robolectric tests of the settings screen. Each test signs driver2 in, opens settings from the
 * navigation drawer, changes preferences, and checks both the fake server's driver record and what
 * the app does next. openSettings keeps the main activity in the main field, and the order test
 * reuses it after settings are finished. prefs polls fragment managers until the nested
 * PrefsFragment is resumed. choose relies on a list preference change restarting the activity, and
 * returns the new activity only once its fragment is ready. The last test calls NavigationHelper
 * directly, with no settings screen involved.
 */
package org.zennodor.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.BuildConfig;
import org.zennodor.DeviceTest;
import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;
import org.zennodor.android.helper.NavigationHelper;
import org.zennodor.android.holder.AddressHolder;
import org.zennodor.android.holder.order.OrderHolder;

import host.Device;

import static org.robolectric.Shadows.shadowOf;

public class PrefsFragmentTest extends DeviceTest {
    /**
     * Set by openSettings; the navigation test needs it after finishing settings, to wait for the
     * order's MoreActivity.
     */
    private MainActivity main;

    /** Drawer → settings as driver2. */
    private PrefsFragment openSettings() {
        // Later assertions read this account's record through server.driver(2), so the sign-in and
        // the record number must match.
        main = online("driver2", "pass2", 3);
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuSettings, 0);
        // The drawer item starts MoreActivity, and reach waits up to 10 s for it. The fragment
        // lookup then waits again, because the activity can exist before its fragments are
        // resumed.
        return prefs(Device.reach(main, MoreActivity.class, 10000));
    }

    private static PrefsFragment prefs(Activity screen) {
        // A one-element array lets the lambda store what it finds, since a local captured by a
        // lambda must be effectively final.
        PrefsFragment[] prefs = {null};
        assertTrue(Device.runUntil(() -> {
            // PrefsFragment sits in a PreferencesFragment's child manager under mainFragment, not
            // in the activity's own list, so every top-level fragment is searched on each poll.
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
                if (f instanceof PreferencesFragment && f.getChildFragmentManager().findFragmentById(R.id.mainFragment) instanceof PrefsFragment)
                    prefs[0] = (PrefsFragment) f.getChildFragmentManager().findFragmentById(R.id.mainFragment);
            // Only a resumed fragment is returned, so callers never read preferences before
            // onResume. If none appears within 10 s, the assertTrue fails the test.
            return prefs[0] != null && prefs[0].isResumed();
        }, 10000));
        return prefs[0];
    }

    /** What the phone's edit dialog does with the typed number. */
    private static void type(EditTextPreference phone, String number) {
        // callChangeListener runs the fragment's listener as the edit dialog would. A false return
        // means the number was refused and setText is skipped, so the stored text stays as it was.
        if (phone.callChangeListener(number))
            phone.setText(number);
    }

    /** Chooses a value of the list preference; the settings screen the app reloads. */
    private static Activity choose(Activity screen, String key, String value) {
        ((ListPreference) prefs(screen).findPreference(key)).setValue(value);
        // setValue makes the app reload the screen. next waits for the newly started activity, and
        // prefs waits for its fragment before it is returned.
        Activity reloaded = Device.next(10000);
        prefs(reloaded);
        return reloaded;
    }

    @Test
    public void languageIsSentAndTheScreenReloadsInItAndInTheTheme() {
        // The title in the chosen language shows that the recreated screen applied it, and the
        // server record shows the value was sent.
        Activity screen = choose(openSettings().requireActivity(), "language", "lt");
        assertTrue(Device.texts(screen).contains("Nustatymai"));
        assertEquals("lt", server.driver(2).get("language").getAsString());

        // back to English, then the day and the night theme: each reload stays in English
        screen = choose(choose(screen, "language", "en"), "theme", "day");
        assertTrue(Device.texts(screen).contains("Settings"));
        assertFalse(Functions.getInstance().isNight(screen.getResources().getConfiguration()));
        screen = choose(screen, "theme", "night");
        assertTrue(Device.texts(screen).contains("Settings"));
        assertTrue(Functions.getInstance().isNight(screen.getResources().getConfiguration()));
        // the main screen and this one: no settings screen that a reload finished stays
        assertTrue(Device.runUntil(() -> Device.screens().size() == 2, 5000));
    }

    @Test
    public void distancePhoneAndDeviceId() {
        PrefsFragment prefs = openSettings();
        ((SeekBarPreference) prefs.findPreference("distance")).setValue(20);
        // The seek bar value reaches the server as searchDistance asynchronously, so it is polled
        // rather than read once.
        assertTrue(Device.runUntil(() -> server.driver(2).get("searchDistance").getAsInt() == 20, 10000));

        EditTextPreference phone = prefs.findPreference("phone");
        // This number does not match the required format, so the listener refuses it, shows the
        // toast and leaves the text null.
        type(phone, "+37051234567");
        assertEquals("Enter a phone number as +3706xxxxxxx.", ShadowToast.getTextOfLatestToast());
        assertNull(phone.getText());
        type(phone, "+37061234567");
        // Initialize has already stored a "device" object; wait for the one that carries the new phone.
        assertTrue(Device.runUntil(() -> server.driver(2).get("device") instanceof JsonObject
                && "+37061234567".equals(server.driver(2).getAsJsonObject("device").get("phone").getAsString()), 10000));

        // Clicking the device id row copies the id to the clipboard; the first clip item must
        // equal the id the test device reports.
        prefs.findPreference("device_id").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Device.DEVICE_ID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(BuildConfig.VERSION_NAME, prefs.findPreference("version").getSummary().toString());
    }

    @Test
    public void wazeSetToOpenByItselfLeadsToAnAssignedOrder() {
        PrefsFragment prefs = openSettings();
        ((ListPreference) prefs.findPreference("navigation")).setValue("waze");
        ((SwitchPreferenceCompat) prefs.findPreference("navigation_open_automatic")).setChecked(true);
        // Both preferences are set before settings are finished, so the order flow that follows
        // reads them.
        prefs.requireActivity().finish();

        JsonObject order = new JsonObject();
        order.addProperty("from", "gedimino");
        order.addProperty("to", "airport");
        order.addProperty("driverId", 2);
        order.addProperty("assign", true);
        // With assign true the server hands the order straight to driver 2, and the app opens its
        // order screen.
        server.offerOrder(order);

        Device.reach(main, MoreActivity.class, 10000);
        // the screens the app starts after the order screen, up to the navigation (the order's own start
        // again, from the main screen, may come first)
        Intent[] navigation = {null};
        // The assignment inside the lambda removes one queued intent per poll. Intents that are
        // not VIEW actions are dropped; an empty queue keeps polling until 10 s pass.
        assertTrue(Device.runUntil(() -> (navigation[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(navigation[0].getAction()), 10000));
        // The link carries the pickup coordinates with six decimals each.
        assertEquals("https://waze.com/ul?navigate=yes&ll=54.687000,25.279000", navigation[0].getDataString());
    }

    @Test
    public void wazeOpensFromTheAppsContextAndWithoutWazeOrAStoreTheDriverIsTold() {
        // commit writes synchronously, so the value is stored before NavigationHelper reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("navigation", "waze").commit();
        AddressHolder from = new AddressHolder();
        from.setLat(54.687);
        from.setLng(25.279);
        OrderHolder order = new OrderHolder();
        order.setAddressFrom(from);
        // The helper gets the application context rather than an activity, and the intent must
        // still start.
        new NavigationHelper(app, order).openNavigation();
        assertEquals("https://waze.com/ul?navigate=yes&ll=54.687000,25.279000", shadowOf(app).getNextStartedActivity().getDataString());

        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // resolves. The same call then fails to start anything, and the helper shows its toast
        // instead.
        shadowOf(app).checkActivities(true);
        new NavigationHelper(app, order).openNavigation();
        assertEquals("No navigation app found.", ShadowToast.getTextOfLatestToast());
    }
}
