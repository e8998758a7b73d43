/*
 * Sets up the app process in three steps: the static initialize registers the library singletons,
 * attachBaseContext gives StaticVariables the base context for the driver, and onCreate creates
 * the network, OAuth, notification and price controllers and loads data from the main database.
 * onCreate relies on both earlier steps, because it reads OAuthHelper.getInstance() and
 * StaticVariables.getDriver().
 */
package org.zennodor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.prilevel.androidtools.App;
import com.prilevel.androidtools.Environment;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.OAuthHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.zennodor.android.StaticVariables;
import org.zennodor.android.controller.FragmentController;
import org.zennodor.android.controller.NotificationController;
import org.zennodor.android.controller.OAuthController;
import org.zennodor.android.controller.PriceCalculatorController;
import org.zennodor.android.helper.DrawableHelper;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.protocol.AnswerProtocol;

public abstract class ZennoDor extends App {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseApp.initializeApp(this);

        HttpHelper.setInstance(new HttpHelper(this, false));
        OAuthController.setInstance(new OAuthController(this, OAuthHelper.getInstance()));
        // All NOTIFICATION_CHANNEL constants are handed to the controller.
        NotificationController.setInstance(new NotificationController(this, EnumConstants.NOTIFICATION_CHANNEL.values()));

        // Configs are loaded from the main database before the driver, the answer protocol and the
        // price calculator are set up.
        Configs.load(MainDBAdapter.getInstance(this));

        setUpDriver();

        AnswerProtocol.load();

        PriceCalculatorController.setInstance(new PriceCalculatorController(this));

        StaticVariables.setAttributes(MainDBAdapter.getInstance(this).getAttributes());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // setDriver runs before super.attachBaseContext, so the driver already exists when
        // onCreate calls setUpDriver.
        StaticVariables.setDriver(base);
        super.attachBaseContext(base);
    }

    private void setUpDriver() {
        DriverHolder driver =  StaticVariables.getDriver();

        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        FirebaseCrashlytics.getInstance().setCustomKey("deviceId", deviceId);
        driver.setDeviceId(deviceId);
    }

    protected static void initialize() {
        // DEBUG is set from the build config before any singleton is registered.
        Environment.DEBUG = BuildConfigHelper.getInstance().isDebug();
        DrawableHelper.setInstance();
        JsonBuilders.setInstance(new JsonBuilders());
        Functions.setInstance(new Functions());
        FragmentController.setInstance(new FragmentController());
        OAuthHelper.setInstance(new OAuthHelper());
    }
}
