/*
 * Checks where the app's start leads: with no stored session and with a stored token and car the
 * tests only call the inherited launch with the screen expected, while with the server stopped
 * RootActivity must show the "Cannot connect" toast.
 */
package org.zennodor.android.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.DeviceTest;

import host.Device;
import server.TaxiServer;

public class RootActivityTest extends DeviceTest {

    @Test
    public void newDriverGoesFromStaticDataToLogin() {
        launch(LoginActivity.class);
    }

    @Test
    public void storedTokenAndCarGoThroughUserinfoToMain() {
        signIn("driver2", "pass2", 3);
        launch(MainActivity.class);
    }

    @Test
    public void serverAwayShowsCannotConnect() {
        // The server is stopped before RootActivity is built, so its first request fails.
        TaxiServer.stop();
        Robolectric.buildActivity(RootActivity.class).setup();
        // The wait's result is ignored; without a toast the text is null and assertEquals fails.
        Device.runUntil(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals("Cannot connect to the server.", ShadowToast.getTextOfLatestToast());
    }
}
