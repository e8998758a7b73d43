/*
 * Verifies a reCAPTCHA response token by posting it together with the secret key to Google's
 * siteverify endpoint on a new thread. It then reports, on the main thread, the package name and
 * success flag from the JSON reply. The listener can be given in the constructor or replaced
 * later, and it is read when the reply arrives.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.tools.Functions;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Call check server side
 */
public class ReCaptchaController {
    private OnResult listener;
    private String key;
    private int timeout;

    public void setListener(OnResult listener) {
        this.listener = listener;
    }

    public ReCaptchaController(Context context, OnResult listener, String key) {
        this.listener = listener;
        this.key = key;
        this.timeout = context.getResources().getInteger(R.integer.http_timeout);
    }

    public void execute(String response) {
        Single.defer(() -> {
            String host = "https://www.google.com/recaptcha/api/siteverify";
            // The form body carries the client's response token and the stored secret key.
            String param = "response=" + response + "&secret=" + key;
            // getHttpPost runs inside defer, so the blocking request starts on the subscribe
            // thread and not on the caller's.
            return Single.just(Functions.getInstance().getHttpPost(host, param, timeout));
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnApiResult());
    }

    //  OnResult INTERFACE
    public interface OnResult {
        /**
         * appName is the package name reported by the verify service; an empty string with false
         * means the request itself failed.
         */
        void onResult(String appName, boolean success);
    }

    // CLASS OnApiResult
    private class OnApiResult implements SingleObserver<String> {

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onSuccess(@NonNull String s) {
            if (listener != null) {
                JsonObject json = JsonFunctions.getJsonObject(s);
                // The result is reported whatever the package name is; comparing it with this app
                // is left to the listener.
                String app = JsonFunctions.getString(json, "apk_package_name");
                boolean v = JsonFunctions.getBoolean(json, "success");
                listener.onResult(app, v);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (listener != null) {
                listener.onResult("", false);
            }
        }
    }
}
