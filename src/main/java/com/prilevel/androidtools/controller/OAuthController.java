/*
 * Holds the current OAuth token, loaded from preferences at construction, and obtains new ones by
 * sending requests to an OAuthHelper; subclasses build those requests in getAccessTokenRequest and
 * getRefreshAccessTokenRequest. Each login or refresh path registers an OnSuccess hook that
 * replaces the in-memory token and persists it, so memory and preferences agree after a successful
 * call. getToken and the callback-based refresh share one lock. A static holder exposes a shared
 * instance, which is null until setInstance is called.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.interfaces.HttpOnSuccess;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.network.OAuthAnswer;
import com.prilevel.androidtools.network.OAuthHelper;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class OAuthController {
    private static OAuthController instance;

    public static OAuthController getInstance() {
        return instance;
    }

    public static void setInstance(OAuthController instance) {
        OAuthController.instance = instance;
    }

    private OAuthHelper helper;
    private Token token;
    /**
     * A private monitor for token refresh. Java monitors are reentrant, so getToken can call
     * refreshAccessToken while already holding it.
     */
    private final Object lock = new Object[0];

    protected OAuthHelper getHelper() {
        return helper;
    }

    /**
     * Returns the cached token without checking expiry; it is null if nothing was ever saved.
     */
    public Token getToken() {
        return token;
    }

    public OAuthController(Context context, OAuthHelper helper) {
        this.helper = helper;
        this.token = new PreferencesController(context).getOAuthToken();
    }

    public Token getToken(Context context, boolean refreshIfExpired) {
        synchronized (lock) {
            // Without a saved token (first start) there is nothing to refresh, and null is returned.
            if (refreshIfExpired && token != null && token.isExpired()) {
                // The refresh starts with a new Locker while the lock is held; the token returned
                // below is whatever the field holds once helper.call returns.
                refreshAccessToken(context, new CustomOAuthAnswer(context), new Locker());
            }
            return token;
        }
    }
    public Token getToken(Context context) {
        return getToken(context, true);
    }
    /**
     * True only when a token exists and its refresh token is non-null and non-empty.
     */
    public boolean isRefreshToken() {
        return token != null && !TextUtils.isEmpty(token.getRefreshToken());
    }
    /**
     * Runs without the lock; the answer's success hook is replaced so that a successful login
     * stores the new token.
     */
    public void requestAccessToken(Context context, String username, String password, OAuthAnswer answer) {
        answer.setOnSuccess(new OnSuccess(context));
        this.helper.call(context, getAccessTokenRequest(username, password), answer);
    }
    public void refreshAccessToken(Context context, OAuthAnswer answer, Locker locker) {
        synchronized (lock) {
            answer.setOnSuccess(new OnSuccess(context));
            // Holding the lock makes this call and getToken's expiry check run one at a time.
            this.helper.call(context, getRefreshAccessTokenRequest(token), answer, locker);
        }
    }
    public void refreshAccessToken(Context context, OAuthAnswer answer) {
        // A null Locker is passed through to the locking overload.
        refreshAccessToken(context, answer, null);
    }
    public Single<OAuthResponse> refreshAccessToken(Context context) {
        // Returns the helper's Single without subscribing and without taking the lock, so the
        // caller decides when the request runs.
        return this.helper.getQuery(context, getRefreshAccessTokenRequest(token), new CustomOAuthAnswer(context));
    }

    protected abstract OAuthRequest getAccessTokenRequest(String username, String password);
    protected abstract OAuthRequest getRefreshAccessTokenRequest(Token token);

    // CLASS CUSTOMOAUTHANSWER

    private class CustomOAuthAnswer extends OAuthAnswer {
        CustomOAuthAnswer(Context context) {
            setOnSuccess(new OnSuccess(context));
        }
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onSuccess(@NonNull OAuthResponse oAuthResponse) {

        }

        @Override
        public void onError(@NonNull Throwable e) {

        }
    }

    protected class OnSuccess implements HttpOnSuccess<OAuthResponse> {
        private Context context;

        public OnSuccess(Context context) {
            this.context = context;
        }

        @Override
        public void doOnSuccess(OAuthResponse response) {
            // Writes the field first and then persists the same token as JSON, so a later start
            // loads what getToken now returns.
            token = response.getToken();
            new PreferencesController(context).setOAuthToken(token);
        }
    }
}
