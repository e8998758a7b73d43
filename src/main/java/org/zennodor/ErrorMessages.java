/*
 * Turns numeric status codes into user-facing text. For codes that need the user to act, it
 * instead shows a dialog on the current activity and returns an empty string. `showErrorMessage`
 * posts to the main thread and shows a long toast only for non-empty text, which is why
 * dialog-handled codes produce no toast. Two listeners handle dialog buttons: one closes the app
 * after a session or account error, and the other tries an immediate in-app update or falls back
 * to the store page, then finishes the activity.
 */
package org.zennodor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.Logger;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;

import org.zennodor.android.StaticVariables;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.controller.OAuthController;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.android.holder.DriverInfoHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.oauth.OAuthAnswer;

public class ErrorMessages {
    public static String getErrorMessage(Context context, int error, Object... args) {
        // When `context` is not a `ControllerActivity`, this is null. Dialog cases then show
        // nothing but still return an empty string.
        final ControllerActivity<?> activity = context instanceof ControllerActivity ? (ControllerActivity<?>) context : null;

        switch (error) {
            case StatusCodes.SERVER:
            case StatusCodes.INITIALIZE:
                return context.getString(R.string.error_cannot_connect);
            case StatusCodes.MAINTENANCE:
                // The dialog is shown only while the activity is active. Its listener finishes the
                // activity whichever button is pressed.
                if (activity != null && activity.isActive())
                    DialogFragmentController.make(
                            new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.ERROR)
                                    .setTitle(context.getString(R.string.title_notification))
                                    .setMessage(context.getString(R.string.error_maintenance))
                                    .setOnClickListener(new MaintenanceDialogOnClick(activity)),
                            activity.getSupportFragmentManager()
                    ).show();
                return "";
            // login validation errors end the session with a contact notice
            case StatusCodes.BAD_USERNAME_PASSWORD:
            case StatusCodes.USERNAME_BLOCKED:
            case StatusCodes.DRIVER_NOT_REGISTERED:
            case StatusCodes.DRIVER_BLOCKED:
            case StatusCodes.DEVICE_NOT_REGISTERED:
            case StatusCodes.CAR_BLOCKED:
            case StatusCodes.CAR_NOT_EXISTS:
                StringBuilder errorMessage;
                // The inner switch picks the base text for the seven outer cases. Its default
                // handles `CAR_NOT_EXISTS`, the only case not listed. `USERNAME_BLOCKED` reuses
                // the blocked text but without the reason suffix.
                switch (error) {
                    case StatusCodes.BAD_USERNAME_PASSWORD:
                        errorMessage = new StringBuilder(context.getString(R.string.error_bad_username_password));
                        break;
                    case StatusCodes.USERNAME_BLOCKED:
                        errorMessage = new StringBuilder(context.getString(R.string.error_driver_blocked));
                        break;
                    case StatusCodes.DRIVER_NOT_REGISTERED:
                        errorMessage = new StringBuilder(context.getString(R.string.error_driver_not_exist));
                        break;
                    case StatusCodes.DRIVER_BLOCKED:
                        errorMessage = new StringBuilder(showBlockedReason(context.getString(R.string.error_driver_blocked)));
                        break;
                    case StatusCodes.DEVICE_NOT_REGISTERED:
                        // The current driver's device id is formatted into the message, so the
                        // driver must be available from `StaticVariables`.
                        errorMessage = new StringBuilder(context.getString(R.string.error_device_not_exist, StaticVariables.getDriver().getDeviceId()));
                        break;
                    case StatusCodes.CAR_BLOCKED:
                        errorMessage = new StringBuilder(context.getString(R.string.error_car_blocked));
                        break;
                    default:
                        errorMessage = new StringBuilder(context.getString(R.string.error_car_not_exists));
                        break;
                }
                // A contact line built from the company address and phone resources is appended.
                // The whole text is then parsed with `Html.fromHtml`, so markup in the resources
                // or in the blocked reason is interpreted.
                errorMessage.append(context.getString(R.string.msg_contacts, context.getString(R.string.company_address), context.getString(R.string.company_phone)));

                if (activity != null && activity.isActive())
                    DialogFragmentController.make(
                            new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.ERROR)
                                    .setTitle(context.getString(R.string.title_error))
                                    .setMessage(Html.fromHtml(errorMessage.toString()))
                                    .setOnClickListener(new SessionExpireDialogOnClick(activity)),
                            activity.getSupportFragmentManager()
                    ).show();
                return "";
            case StatusCodes.VERSION_TOO_OLD:
                // Shows a confirm dialog with upgrade and close buttons. Only the upgrade button
                // starts the update lookup, but either button finishes the activity.
                if (activity != null && activity.isActive()) {
                    DialogFragmentController.make(
                            new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                                    .setTitle(context.getString(R.string.title_version))
                                    .setMessage(context.getString(R.string.msg_version))
                                    .setPositiveResId(R.string.upgrade)
                                    .setNegativeResId(R.string.close)
                                    .setOnClickListener(new MaintenanceDialogOnClick(activity)),
                            activity.getSupportFragmentManager()
                    ).show();
                }
                return "";
            case StatusCodes.NO_ACTION:
                return context.getString(R.string.error_order_no_action);
            case StatusCodes.ORDER_NOT_EXISTS:
                return context.getString(R.string.error_order_not_exists);
            case StatusCodes.HAS_ACTIVE_ORDER:
                return context.getString(R.string.error_has_active_order);
            case StatusCodes.DRIVER_OUT_OF_CREDITS:
                return context.getString(R.string.error_driver_out_of_credits);
            case StatusCodes.SESSION_EXPIRED:
                ControllerActivity<?> finalActivity = activity;
                // The refresh runs asynchronously and an empty string is returned at once. Only
                // `onError` is overridden here, so this code reacts only when the refresh reports
                // an error.
                OAuthController.getInstance().refreshAccessToken(context, new OAuthAnswer(context) {
                    @Override
                    public void onError(Throwable error) {
                        // Stored login data is cleared only for an `OAuthException`. Other errors
                        // leave it in place but still show the session-expired dialog.
                        if (error instanceof OAuthException) {
                            Functions.getInstance().clearLoginData(getContext(), null, false);
                        }
                        if (finalActivity != null && finalActivity.isActive())
                            DialogFragmentController.make(
                                    new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.ERROR)
                                            .setTitle(context.getString(R.string.title_error))
                                            .setMessage(context.getString(R.string.error_session_expired))
                                            .setOnClickListener(new SessionExpireDialogOnClick(finalActivity)),
                                    finalActivity.getSupportFragmentManager()
                            ).show();
                    }
                });
                return "";
            case StatusCodes.DRIVER_ORDER_CANCEL_PENALTY:
                // Callers that pass no penalty time get it from the driver's penalty.
                return args.length > 0 ? context.getString(R.string.error_canceled_order_penalty, args[0])
                        : new ProtocolHelper(context, StaticVariables.getDriver()).getPenaltyMessage(error);
            case StatusCodes.WRONG_AMOUNT:
                // The allowed range comes from `Configs`. Before `Configs.load` runs, these are
                // the defaults 5 and 99.
                return context.getString(R.string.error_wrong_amount, Configs.getDriverPaymentAmountMin(), Configs.getDriverPaymentAmountMax());
            case StatusCodes.CLIENT_NOT_ARRIVED:
                return context.getString(R.string.msg_cant_release_client);
            case StatusCodes.WORKER_NOT_EXISTS:
                return context.getString(R.string.msg_worker_not_exists);
            case StatusCodes.WORKER_BLOCKED:
                return context.getString(R.string.msg_worker_is_blocked);
            case StatusCodes.CODE_NOT_MATCH:
                return context.getString(R.string.msg_code_not_match);
            case StatusCodes.COUPON_NOT_EXISTS:
                return context.getString(R.string.msg_coupon_not_exists);
            case StatusCodes.DRIVER_CREDITS_TOO_LOW:
                DriverInfoHolder driverInfoHolder = StaticVariables.getDriver().getDriverInfo();
                // When driver info is missing, zero is shown for both the credits and the
                // threshold. The `0D` keeps these arguments as doubles.
                if (driverInfoHolder != null)
                    return context.getString(R.string.error_credits_too_low, driverInfoHolder.getCredits(), driverInfoHolder.getCreditsThreshold());
                else
                    return context.getString(R.string.error_credits_too_low, 0D, 0D);
            case StatusCodes.COUPON_DAILY_LIMIT:
                return context.getString(R.string.msg_coupon_daily_limit);
            case StatusCodes.BREAK_UNAVAILABLE:
                // The caller's whole `args` array is forwarded as the format arguments.
                return context.getString(R.string.error_break_unavailable, args);
            default:
                return context.getString(R.string.error_unknown);
        }
    }

    public static void showErrorMessage(Context context, String error) {
        // Posting to the main looper lets this method be called from any thread. The text must be
        // non-null, because `isEmpty` is called on it inside the posted task.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (!error.isEmpty())
                ToastHelper.makeText(context, error, Toast.LENGTH_LONG).show();
        });
    }

    public static void showErrorMessage(Context context, int error, Object... args) {
        // The message, including any dialog or token refresh it triggers, is resolved on the
        // caller's thread. Only the toast is posted to the main thread.
        showErrorMessage(context, getErrorMessage(context, error, args));
    }

    private static String showBlockedReason(String error) {
        // The reason must be non-null. A reason of "no docs" gives "<base>: no docs", while an
        // empty reason gives "<base>.".
        String reason = StaticVariables.getDriver().getBlockedReason();
        if (!reason.isEmpty())
            return error + ": " + reason;
        return error + ".";
    }

    private static class SessionExpireDialogOnClick implements DialogInterface.OnClickListener {
        private ControllerActivity<?> activity;

        public SessionExpireDialogOnClick(ControllerActivity<?> activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Every button on these dialogs closes the app, so the user cannot stay on the failing
            // screen.
            activity.closeApp();
        }
    }

    private static class MaintenanceDialogOnClick implements DialogInterface.OnClickListener {
        private FragmentActivity activity;

        public MaintenanceDialogOnClick(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button looks up update info. On success an immediate update flow
            // starts; when none is available or allowed, or the lookup fails, the store listing
            // opens.
            if(which == DialogInterface.BUTTON_POSITIVE) {
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
                appUpdateManager.getAppUpdateInfo()
                        .addOnSuccessListener(info -> {
                            try {
                                // If starting the flow throws a `SendIntentException`, the error
                                // is only logged and the store page is not opened.
                                if (!appUpdateManager.startUpdateFlowForResult(
                                        info,
                                        AppUpdateType.IMMEDIATE,
                                        activity,
                                        ControllerActivity.APP_UPDATE_REQUEST_CODE)) openMarket(activity);
                            } catch (IntentSender.SendIntentException e) {
                                Logger.e(e);
                            }
                        })
                        .addOnFailureListener(e -> openMarket(activity));
            }
            // `finish` runs for every button, right after the update lookup has been requested.
            activity.finish();
        }

        private void openMarket(FragmentActivity activity) {
            final String packageName = activity.getPackageName();
            try {
                // The `market:` link is tried first. If no app can handle it, the `https` store
                // page is opened instead. That second `startActivity` call is not wrapped in its
                // own catch.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
}
