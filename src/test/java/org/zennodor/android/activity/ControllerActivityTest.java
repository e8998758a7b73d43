package org.zennodor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.zennodor.DeviceTest;
import org.zennodor.R;

import host.Device;

/** The prompts of the app's screens: location permission, GPS off, no internet. */
public class ControllerActivityTest extends DeviceTest {

    @Test
    public void gpsOffPromptLeadsToLocationSettings() {
        signIn("driver2", "pass2", 3);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity main = launch(MainActivity.class);
        TextView banner = main.findViewById(R.id.textServerClientMsg);
        assertTrue(Device.runUntil(() -> banner.isShown() && banner.getText().toString().equals("Waiting for the GPS location…"), 30000));
        assertEquals("GPS|Turn on GPS location to work with orders.|Close|OK", alertText());
        alertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(opened(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Test
    public void deniedLocationPermissionEndsTheScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn("driver2", "pass2", 3);
        MainActivity main = launch(MainActivity.class);
        Device.answerPermissions(main, false);
        assertEquals("Device not supported|The app cannot work without access to the location.|Close", alertText());
        alertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Device.runUntil(main::isFinishing, 5000));
    }

    @Test
    public void noInternetPromptLeadsToSettings() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Robolectric.buildActivity(RootActivity.class).setup();
        assertTrue(Device.runUntil(() -> alertDialog() != null, 10000));
        assertEquals("No internet|Turn on the internet connection to use the app.|Close|Settings", alertText());
        alertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(opened(Settings.ACTION_SETTINGS));
    }

    /** Whether the app has opened a screen for this action. */
    private boolean opened(String action) {
        return Device.runUntil(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            return intent != null && action.equals(intent.getAction());
        }, 5000);
    }
}
