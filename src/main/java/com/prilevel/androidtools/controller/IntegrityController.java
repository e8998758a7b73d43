/*
 * Requests a Play Integrity token for a freshly generated nonce, posts the token to the server
 * URL, and checks that the server's JSON reply echoes the same nonce and this app's package name
 * before reporting a status. The flow runs in order: sendRequest sets the nonce and asks Play
 * services for a token. The success listener then hands the token to execute, which posts it on a
 * new thread. OnApiResult receives the reply on the main thread and runs verify. A failure at any
 * stage ends in the optional listener's onFailure.
 */
package com.prilevel.androidtools.controller;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.tools.Functions;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class IntegrityController {
    private Activity activity;
    private String url;
    /**
     * Nonce from the latest sendRequest call, which verify compares the reply against; a second
     * sendRequest before the first reply arrives makes that first reply fail the check.
     */
    private String nonce;
    /**
     * Read from the http_timeout integer resource and passed unchanged to getHttpPost.
     */
    private int timeout;
    private OnIntegrityResult listener;

    /**
     * Each callback reads this field when it fires, so it can be set or cleared at any time; with
     * null, results are dropped without notice.
     */
    public void setListener(OnIntegrityResult listener) {
        this.listener = listener;
    }

    public IntegrityController(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        this.timeout = activity.getResources().getInteger(R.integer.http_timeout);
    }

    public void sendRequest() {
        nonce = Functions.getInstance().getNonce();
        IntegrityManager integrityManager = IntegrityManagerFactory.create(activity);
        Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build());
        // Passing the activity scopes both listeners to it, so Play services detaches them when
        // the activity stops.
        integrityTokenResponse.addOnSuccessListener(activity, onSuccessListener)
                .addOnFailureListener(activity, onFailureListener);
    }

    private OnSuccessListener<IntegrityTokenResponse> onSuccessListener = new OnSuccessListener<IntegrityTokenResponse>() {
        @Override
        public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
            // Send the token to the server for verification
            execute(url, integrityTokenResponse.token());
        }
    };

    private OnFailureListener onFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            String message;
            // An ApiException carries a status code, which is turned into its readable name ahead
            // of the message; other exceptions show only their message.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                message = "Error: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ": " + apiException.getMessage();
            } else {
                message = "ERROR! " + e.getMessage();
            }
            // The toast appears even when no listener is set; listener.onFailure follows it.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            if (listener != null) {
                listener.onFailure();
            }
        }
    };

    private EnumConstants.VERIFY_STATUS verify(String response) {
        EnumConstants.VERIFY_STATUS status = EnumConstants.VERIFY_STATUS.UNKNOWN;
        JsonObject result = JsonFunctions.getJsonObject(response);
        if (result != null) {
            // The reply counts only if it echoes both this request's nonce and the app's package
            // name. A parsed reply failing either match yields ERROR; an unparsable one stays
            // UNKNOWN.
            if (JsonFunctions.getString(result, "nonce").equals(nonce) &&
                    JsonFunctions.getString(result, "package").equals(activity.getPackageName())) {
                // The server's integer status is shifted by one into the enum's ordinal order:
                // status 0 selects the second constant and status -1 the first.
                status = EnumConstants.VERIFY_STATUS.values()[JsonFunctions.getInt(result, "status") + 1];
            } else {
                status = EnumConstants.VERIFY_STATUS.ERROR;
            }
        }

        return status;
    }

    private void execute(String url, String param) {
        // defer delays the blocking getHttpPost until subscription, so it runs on the new thread
        // rather than on the caller's, and the result is then delivered on the main thread.
        Single.defer(() -> Single.just(
                Functions.getInstance().getHttpPost(url, param, timeout)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnApiResult());
    }

    public interface OnIntegrityResult {
        void onSuccess(EnumConstants.VERIFY_STATUS status);
        void onFailure();
    }

    private class OnApiResult implements SingleObserver<String> {

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onSuccess(@NonNull String s) {
            if (listener != null) {
                EnumConstants.VERIFY_STATUS status = verify(s);
                // Only statuses whose value is above UNKNOWN's reach onSuccess; UNKNOWN and
                // anything ranked at or below it are reported as failure.
                if (status.getValue() > EnumConstants.VERIFY_STATUS.UNKNOWN.getValue()) {
                    listener.onSuccess(status);
                }
                else{
                    listener.onFailure();
                }
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // Errors from the POST or its thread end the same way as a rejected reply.
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
