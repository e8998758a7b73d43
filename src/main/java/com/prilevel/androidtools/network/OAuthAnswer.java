package com.prilevel.androidtools.network;

import com.prilevel.androidtools.interfaces.HttpOnSuccess;
import com.prilevel.androidtools.oauth2.OAuthResponse;

import io.reactivex.rxjava3.core.SingleObserver;

/**
 * Observer of a token request, with the same hook as HttpAnswer but nothing to parse.
 */
public abstract class OAuthAnswer implements SingleObserver<OAuthResponse> {
    private HttpOnSuccess<OAuthResponse> onSuccess;

    public void setOnSuccess(HttpOnSuccess<OAuthResponse> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Runs on the request thread, before the observer's onSuccess.
     */
    public void doOnSuccess(OAuthResponse value) {
        if (onSuccess != null) {
            onSuccess.doOnSuccess(value);
        }
    }
}
