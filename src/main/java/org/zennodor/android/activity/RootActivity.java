/*
 * Decides at launch whether to open MainActivity or LoginActivity. A stored OAuth token, a
 * positive car id and a nonzero last-changed-data time skip straight to MainActivity. Otherwise it
 * checks the device id and the network, loads static data over HTTP, and requests user info when
 * the driver is logged in. Each path ends in showSplash, which starts the chosen activity after a
 * delay, or it stops on an error dialog or by finishing.
 */
package org.zennodor.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.prilevel.androidtools.helper.ConnectivityHelper;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.google.gson.JsonObject;

import org.zennodor.ErrorMessages;
import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.request.StaticDataRequest;
import org.zennodor.http.request.UserinfoRequest;

public class RootActivity extends ControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        // The exit listener removes the splash view at once, with no exit animation.
        splashScreen.setOnExitAnimationListener(SplashScreenViewProvider::remove);

        // FLAG_LAYOUT_NO_LIMITS lets the window's content extend beyond the screen bounds, under
        // the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_root);
        // The default of -1 makes a missing preference count as no car, and the check below treats
        // 0 the same way.
        SharedPreferences shPr = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        int carId = shPr.getInt("car_id", -1);

        // Without a token or a car, the driver's car is cleared before the full setup runs.
        if (new PreferencesController(this).getOAuthToken() == null || carId <= 0) {
            getDriver().setCar(this, null);
            setUpActivity();
        } else {
            // A last-changed time of 0 also sends the app through the full setup. Any other value
            // opens MainActivity directly and finishes this activity.
            if (StaticVariables.getLastChangedDataTime() == 0) {
                setUpActivity();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }
    /**
     * Because of short-circuit evaluation, checkDeviceId runs only when no device id is stored. If
     * it still finds none, an error dialog closes the activity on click. When the network is down,
     * isConnectingToInternet has already shown its dialog, and no request is made.
     */
    private void setUpActivity() {
        if (getDriver().getDeviceId() == null && !this.checkDeviceId()) {
            DialogFragmentController.make(
                    new DialogParamsHolder()
                      .setMode(EnumConstants.DIALOG_MODE.ERROR)
                      .setTitle(getString(R.string.title_not_supported_device))
                      .setMessage(getString(R.string.error_not_supported_device))
                      .setOnClickListener((dialog, i) -> finish()),
                    getSupportFragmentManager())
                    .show();
        } else if (isConnectingToInternet())
            HttpHelper.getInstance().call(this, new StaticDataRequest(this),
                    new StaticDataGetAnswer(this));
    }

    /**
     * The task is posted to the main looper and delayed by the animation_default integer resource,
     * in milliseconds. toMainActivity chooses MainActivity over LoginActivity, and the fade
     * transition replaces the default one.
     */
    private void showSplash(final boolean toMainActivity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // An instance that AppCompat's recreate has replaced (a night theme at the start)
                // leaves the next activity to its replacement, which made the same requests.
                if (isDestroyed())
                    return;
                Intent intent = new Intent(RootActivity.this,
                        toMainActivity ? MainActivity.class : LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            },
            getResources().getInteger(R.integer.animation_default));
    }

    /**
     * The method returns at once and does not wait for the dialog. Settings dismisses the dialog
     * and opens the system settings while the activity stays open. The other button finishes the
     * activity.
     */
    private boolean isConnectingToInternet() {
        boolean result = ConnectivityHelper.isNetworkConnected(getApplicationContext());

        if (!result)
            DialogFragmentController.make(new DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                    .setTitle(getString(R.string.title_internet))
                    .setMessage(getString(R.string.msg_internet))
                    .setPositiveResId(R.string.settings)
                    .setNegativeResId(R.string.close)
                    .setOnClickListener(
                            (dialog, i) -> {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    dialog.dismiss();
                                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                } else {
                                    finish();
                                }
                            }),
                    getSupportFragmentManager())
                    .show();
        return result;
    }

    /**
     * ANDROID_ID fills in a missing device id, and the return value tells whether an id is now
     * stored.
     */
    private boolean checkDeviceId() {
        if (getDriver().getDeviceId() == null)
            getDriver().setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        return getDriver().getDeviceId() != null;
    }

    /**
     * The base class handles the response first. After that, a logged-in driver gets a user info
     * request, while anyone else has their cookies cleared and goes to the login screen.
     */
    private class StaticDataGetAnswer extends org.zennodor.http.answer.socketproxy.StaticDataGetAnswer {

        public StaticDataGetAnswer(final Context context) {
            super(context);
        }

        @Override
        public void onSuccess(BasicAnswerHolder<JsonObject> holder) {
            super.onSuccess(holder);

            // The inner if uses braces, so the else below pairs with holder.isSuccess() and
            // handles every failed response.
            if (holder.isSuccess())
                if (getDriver().isLoggedIn(getContext())) {
                    HttpHelper.getInstance().call(getContext(), new UserinfoRequest(getContext()), new UserinfoAnswer(getContext()));
                } else {
                    HttpHelper.getInstance().clearCookies();
                    showSplash(false);
                }
            else {
                HttpHelper.getInstance().clearCookies();
                // The listed statuses show their own message and leave the activity open. Any
                // other status shows the SERVER message and closes it.
                switch (holder.getStatus()) {
                    case StatusCodes.MAINTENANCE:
                    case StatusCodes.DRIVER_NOT_REGISTERED:
                    case StatusCodes.DRIVER_BLOCKED:
                    case StatusCodes.VERSION_TOO_OLD:
                    case StatusCodes.DEVICE_NOT_REGISTERED:
                    case StatusCodes.CAR_BLOCKED:
                    case StatusCodes.CAR_NOT_EXISTS:
                    case StatusCodes.DRIVER_CREDITS_TOO_LOW:
                        ErrorMessages.showErrorMessage(getContext(), holder.getStatus());
                        break;
                    default:
                        ErrorMessages.showErrorMessage(getContext(), StatusCodes.SERVER);
                        RootActivity.this.finish();
                }
            }
        }

        /**
         * An OAuth failure clears the login data and goes to login. An UnsupportedVersionException
         * leaves the activity open. Any other error finishes it.
         */
        @Override
        public void onError(Throwable error) {
            super.onError(error);
            if (error instanceof OAuthException) {
                functions.clearLoginData(context, null, false);
                showSplash(false);
            }else if (error instanceof UnsupportedVersionException){
                // do nothing
            } else {
                RootActivity.this.finish();
            }
        }
    }

    /**
     * Once super.onSuccess has run, the next screen is MainActivity only if the driver has a car,
     * and LoginActivity otherwise. An error goes to LoginActivity without calling super.onError.
     */
    private class UserinfoAnswer extends org.zennodor.http.answer.UserinfoAnswer {

        public UserinfoAnswer(final Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JsonObject answer){
            super.onSuccess(answer);
            showSplash(getDriver().getCar() != null);
        }

        @Override
        public void onError(Throwable error) {
            showSplash(false);
        }
    }
}
