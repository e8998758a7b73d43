/*
 * Tests the login screen against the test server: right and wrong passwords, the car choice of a
 * driver with two cars, a car blocked during that choice, the SMS password reset with its format
 * check and repeat penalty, the policy dialog, and logout from the drawer. submit launches a fresh
 * LoginActivity into login, and type, the button clicks and the dialog lookups act on that screen.
 * dialog and toast wait up to 30 s through Robolectric's shadows, and texts joins every text of a
 * dialog's views for contains() checks. Whether the driver is signed in is judged from the stored
 * OAuth token.
 */
package org.zennodor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prilevel.androidtools.controller.PreferencesController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.BuildConfig;
import org.zennodor.DeviceTest;
import org.zennodor.R;

import host.Device;

public class LoginActivityTest extends DeviceTest {

    /**
     * Set by submit or launch; type and the clicks need it set first.
     */
    private LoginActivity login;

    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    private void submit(String username, String password) {
        // Each submit launches a new login screen, so a second attempt in the same test reuses
        // login through type instead.
        login = launch(LoginActivity.class);
        type(R.id.editUsername, username);
        type(R.id.editPassword, password);
        login.findViewById(R.id.btnSubmit).performClick();
    }

    private AlertDialog dialog() {
        // The wait's result is ignored; if no dialog shows, the latest one, shown or not, is
        // returned.
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String texts(Dialog dialog) {
        return String.join(" ", Device.texts(dialog.getWindow().getDecorView()));
    }

    private String toast() {
        // Any toast ends the wait, so tests call ShadowToast.reset before expecting a new one, or
        // the old toast would match at once.
        Device.runUntil(() -> ShadowToast.getLatestToast() != null, 30000);
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean signedIn() {
        return new PreferencesController(app).getOAuthToken() != null;
    }

    @Test
    public void rightPasswordOpensMain() {
        submit("driver2", "pass2");
        // Waits until the flow from login reaches MainActivity.
        Device.reach(login, MainActivity.class, 30000);
        assertTrue(signedIn());
        // The username is kept in the "loginPrefs" file.
        assertEquals("driver2", app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("username", ""));
    }

    @Test
    public void shortOrWrongPasswordIsRefused() {
        // A three-character password draws the toast; the longer "wrong" then gets the server's
        // refusal dialog.
        submit("driver2", "abc");
        assertEquals("Enter your username and password.", toast());

        type(R.id.editPassword, "wrong");
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue(texts(dialog()).contains("Wrong username or password."));
        // A refused login clears the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.editPassword)).getText().toString());
        assertFalse(signedIn());
    }

    @Test
    public void driverWithTwoCarsChoosesOne() {
        submit("driver1", "pass1");
        // Waits until the car list dialog holds the DEF456 row.
        assertTrue(Device.runUntil(() -> texts(dialog()).contains("DEF456, Black, Skoda Octavia"), 30000));
        AlertDialog dialog = dialog();
        RecyclerView cars = dialog.findViewById(R.id.listView);
        ((ViewGroup) cars.getChildAt(1)).getChildAt(0).performClick();
        // The second row's first child was clicked; both the server and the stored "car_id" must
        // then hold car 2.
        Device.reach(login, MainActivity.class, 30000);
        assertEquals(2, server.driver(1).get("selectedCarId").getAsInt());
        // getInt falls back to 0, so a missing value fails the check.
        assertEquals(2, app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getInt("car_id", 0));
    }

    @Test
    public void carBlockedWhileChoosingEndsTheSession() {
        submit("driver1", "pass1");
        RecyclerView cars = dialog().findViewById(R.id.listView);
        // The car is blocked on the server after the list is shown and before the choice, so the
        // choice itself is refused.
        server.setCarBlocked(2, true);
        ((ViewGroup) cars.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(Device.runUntil(() -> texts(ShadowDialog.getLatestDialog()).contains("Your car is blocked."), 30000));
        assertFalse(signedIn());
        // The login screen stays open after the session ends.
        assertFalse(login.isFinishing());
    }

    @Test
    public void newPasswordBySms() {
        login = launch(LoginActivity.class);
        type(R.id.editUsername, "driver2");
        // The second button opens the reset dialog, prefilled with the typed username.
        login.findViewById(R.id.btnSubmit1).performClick();
        AlertDialog dialog = dialog();
        assertEquals("driver2", ((EditText) dialog.findViewById(R.id.editUsername)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editPhone)).setText("+3705123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "+3705123456" fails the +3706 format: a toast, and the dialog stays open.
        assertEquals("Enter a phone number as +3706xxxxxxx.", toast());
        assertTrue(dialog.isShowing());

        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.editPhone)).setText("+37060000002");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A matching number closes the dialog, and the server's password for driver2 has changed.
        assertEquals("A new password has been sent by SMS.", toast());
        assertFalse(dialog.isShowing());
        assertNotEquals("pass2", server.driver(2).get("password").getAsString());

        ShadowToast.reset();
        // A second request right after the first gets the penalty toast, which starts with a 00:05
        // countdown.
        login.findViewById(R.id.btnSubmit1).performClick();
        dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editPhone)).setText("+37060000002");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String penalty = toast();
        assertTrue(penalty, penalty.startsWith("A new password can be requested again in 00:05"));
    }

    @Test
    public void policyShowsThePage() {
        login = launch(LoginActivity.class);
        login.findViewById(R.id.textPolicy).performClick();
        AlertDialog dialog = dialog();
        assertTrue(texts(dialog).contains("v" + BuildConfig.VERSION_NAME));
        // The policy page is the first child of the dialog's custom area.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // The URL is built from BuildConfig.POLICY_DOMAIN.
        assertEquals("https://" + BuildConfig.POLICY_DOMAIN + "/public/privacy-policy/driver", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logoutFromTheDrawer() {
        signIn("driver2", "pass2", 3);
        MainActivity main = launch(MainActivity.class);
        // Waits until the driver is online, so the logout ends a live session.
        Device.runUntil(() -> server.state().getAsJsonArray("online").size() > 0, 30000);
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuLogout, 0);
        AlertDialog confirm = dialog();
        assertTrue(texts(confirm).contains("Log out"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(main::isFinishing, 30000));
        assertFalse(signedIn());
        assertEquals(0, server.driver(2).get("tokens").getAsInt());
        assertTrue(Device.runUntil(() -> server.state().getAsJsonArray("online").size() == 0, 30000));
        // Logout also removes the stored "car_id".
        assertNull(app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getAll().get("car_id"));
        launch(LoginActivity.class);
    }
}
