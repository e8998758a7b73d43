/*
 * Checks how the app shows each error status of the test server. A test first sets a condition on
 * the server (maintenance, a minimum version, an unregistered device, a blocked driver, a
 * forgotten session), then opens the root or main screen. It waits for the next alert dialog and
 * checks its text, presses one of its buttons, and expects the screen to finish. dialogText must
 * run before close, because it stores the dialog that close clicks. Whether the driver is signed
 * in is judged from the stored OAuth token; server, app, signIn and launch are inherited from
 * DeviceTest.
 */
package org.zennodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.prilevel.androidtools.controller.PreferencesController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.RootActivity;

import host.Device;

/** The server's error statuses as the app shows them, each from a real answer of the server. */
public class ErrorMessagesTest extends DeviceTest {

    /**
     * Set by dialogText and clicked by close; it stays null until dialogText has run once in the
     * test.
     */
    private AlertDialog dialog;

    private RootActivity start() {
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    /** The text of the dialog the app shows next. */
    private String dialogText() {
        // The result of runUntil is ignored, so if no dialog shows within 30 s the test fails on
        // the cast or getWindow below instead of here.
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Joins every text in the dialog's view tree with spaces, so contains() finds a message
        // whether it sits in the title, the body or a button.
        return String.join(" ", Device.texts(dialog.getWindow().getDecorView()));
    }

    private void close(Activity activity, int button) {
        dialog.getButton(button).performClick();
        // The button's handler is expected to end the screen; waiting up to 30 s for isFinishing
        // checks that it does.
        assertTrue(Device.runUntil(activity::isFinishing, 30000));
    }

    private boolean signedIn() {
        return new PreferencesController(app).getOAuthToken() != null;
    }

    @Test
    public void maintenance() {
        server.setMaintenance(true);
        RootActivity root = start();
        assertTrue(dialogText().contains("The service is under maintenance."));
        close(root, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void tooOldVersionOpensTheStoreToUpdate() {
        // One above the app's own version code, so the running build is exactly one version too
        // old.
        server.setMinVersion(BuildConfig.VERSION_CODE + 1);
        RootActivity root = start();
        assertTrue(dialogText().contains("A new version of the app is available."));
        // The positive button is the update choice; it leads to a started activity rather than a
        // finished screen alone.
        close(root, DialogInterface.BUTTON_POSITIVE);
        // no in-app update service on this device: the store's page of the app
        Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void unregisteredDeviceShowsItsId() {
        server.setDeviceRegistered(Device.DEVICE_ID, false);
        RootActivity root = start();
        assertTrue(dialogText().contains("This device (ID " + Device.DEVICE_ID + ") is not registered."));
        close(root, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void blockedDriverIsLoggedOut() {
        signIn("driver2", "pass2", 3);
        server.setDriverBlocked(2, true);
        RootActivity root = start();
        assertTrue(dialogText().contains("Your account is blocked."));
        close(root, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(signedIn());
        // Logging out also clears the driver's tokens on the server, so its count drops to 0.
        assertEquals(0, server.driver(2).get("tokens").getAsInt());
    }

    @Test
    public void sessionUnknownToTheServerExpires() {
        signIn("driver2", "pass2", 3);
        MainActivity main = launch(MainActivity.class);
        // Resetting the server while the main screen is open makes it forget the session; the
        // dialog must then appear without a restart, and the token is already gone before Close is
        // pressed.
        server.reset();
        assertTrue(dialogText().contains("Your session has expired."));
        assertFalse(signedIn());
        close(main, DialogInterface.BUTTON_NEGATIVE);
    }
}
