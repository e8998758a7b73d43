package org.zennodor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.prilevel.androidtools.oauth2.OAuthResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.RootActivity;
import org.zennodor.android.controller.OAuthController;
import org.zennodor.android.services.TaksiService;
import org.zennodor.android.interfaces.OnSingleClickListener;
import org.zennodor.http.oauth.OAuthAnswer;

import host.Device;
import host.DeviceRunner;
import server.TaxiServer;

/** A test on the device (Robolectric) against the replacement server, reset to its seed before each test. */
@RunWith(DeviceRunner.class)
public abstract class DeviceTest {
    protected TaxiServer server;
    protected Application app;

    @Before
    public void startDevice() throws Exception {
        server = Device.server();
        server.reset();
        app = Device.install();
        // A new process: the session the previous test's app kept in statics is gone.
        StaticVariables.setLastChangedDataTime(0);
        StaticVariables.setLocation(null);
        StaticVariables.setOrderIdReserved(null);
        OnSingleClickListener.lastClickTime.set(0);
    }

    @After
    public void endApp() {
        Device.killServices();
    }

    /** Starts the app from its launcher and follows it to the given screen. */
    protected <T extends Activity> T launch(Class<T> screen) {
        return Device.reach(Device.open(RootActivity.class, new Intent(app, RootActivity.class)), screen, 60000);
    }

    /**
     * Signs in, starts the app and waits until the server has the driver's socket session and the app
     * has applied its Initialize answer (which stores the server's settings).
     */
    protected MainActivity online(String username, String password, int carId) {
        signIn(username, password, carId);
        MainActivity main = launch(MainActivity.class);
        assertTrue("online", Device.runUntil(() -> server.state().getAsJsonArray("online").size() > 0
                && service() != null && service().getTcpClient() != null && service().getTcpClient().isInitialized(), 60000));
        return main;
    }

    /** The app's running service, or null. */
    protected TaksiService service() {
        return (TaksiService) Device.service(new ComponentName(app, TaksiService.class));
    }

    /** The alert dialog on the screen, or null. */
    protected static AlertDialog alertDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the alert dialog on the screen, joined by "|"; null without one. */
    protected static String alertText() {
        return alertDialog() == null ? null : String.join("|", Device.texts(alertDialog().getWindow().getDecorView()));
    }

    /** What a finished login leaves behind: the driver's token (password grant through the app) and chosen car. */
    protected void signIn(String username, String password, int carId) {
        boolean[] done = {false};
        OAuthController.getInstance().requestAccessToken(app, username, password, new OAuthAnswer(app) {
            @Override
            public void onSuccess(OAuthResponse token) {
                done[0] = true;
            }
        });
        assertTrue("signed in", Device.runUntil(() -> done[0], 30000));
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putInt("car_id", carId).apply();
    }
}
