/*
 * Runs OAuth token requests through OAuth2Client and delivers the OAuthResponse to an OAuthAnswer
 * on the main thread. A request carrying an OAuthToken refreshes its token with the stored refresh
 * token, and one carrying OAuthAuthorize asks for a new token with username and password. The
 * public getQuery returns the bare Single, while call adds the delay, the Locker release and the
 * main-thread hop, then subscribes the answer. An unsuccessful response becomes an error carrying
 * its OAuthException.
 */
package com.prilevel.androidtools.network;

import android.content.Context;

import com.prilevel.androidtools.interfaces.oauth.OAuthAuthorize;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuth2Client;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public class OAuthHelper {

    /**
     * Process-wide instance, null until setInstance runs.
     */
    private static OAuthHelper instance = null;

    public static OAuthHelper getInstance() {
        return instance;
    }

    public static void setInstance(OAuthHelper instance) {
        OAuthHelper.instance = instance;
    }

    /**
     * Locks the locker right after subscribing; doFinally in the private getQuery unlocks it when
     * the started query ends.
     */
    public void call(Context context, OAuthRequest request, OAuthAnswer answer, int delay, Locker locker) {
        getQuery(context, request, answer, delay, locker).subscribe(answer);
        if (locker != null) {
            locker.lock();
        }
    }

    public void call(Context context, OAuthRequest request, OAuthAnswer answer, Locker locker) {
        call(context, request, answer, 0, locker);
    }

    public void call(Context context, OAuthRequest request, OAuthAnswer answer, int delay) {
        call(context, request, answer, delay, null);
    }

    public void call(Context context, OAuthRequest request, OAuthAnswer answer) {
        call(context, request, answer, null);
    }

    /**
     * defer postpones the network call until subscription, so each subscriber sends its own
     * request; doOnSuccess passes only successful responses to the answer.
     */
    public synchronized Single<OAuthResponse> getQuery(Context context, OAuthRequest request, OAuthAnswer answer) {
        return Single.defer(() -> {
            OAuthResponse response = getResponse(context, request);
            if (response.isSuccessful()) {
                return Single.just(response);
            } else {
                return Single.error(response.getOAuthException());
            }
        }).doOnSuccess(answer::doOnSuccess);
    }

    /**
     * With Schedulers.single() the timer and the blocking request that follows it run on one
     * shared thread, so delayed OAuth queries run one after another.
     */
    private synchronized Single<OAuthResponse> getQuery(Context context, OAuthRequest request, OAuthAnswer answer, int delay, Locker locker) {
        return getQuery(context, request, answer)
                .doFinally(() -> {
                    if (locker != null) {
                        locker.unlock();
                    }
                })
                // A Completable timer, as in HttpHelper, so the request is not interrupted
                .delaySubscription(Completable.timer(delay, TimeUnit.MILLISECONDS, Schedulers.single()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public OkHttpClient getHttpClient(Context context) {
        // Each call builds a fresh OkHttpClient with default settings, sharing nothing with
        // HttpHelper's client, its cookies or its gzip interceptor.
        return new OkHttpClient();
    }

    private synchronized OAuthResponse getResponse(Context context, OAuthRequest request) throws IOException {
        OAuth2Client.OAuth2ClientBuilder builder = OAuth2Client.builder()
                .clientId(request.getClientId())
                .clientSecret(request.getClientSecret())
                .url(request.getUrl())
                .scope(request.getScope())
                .grantType(request.getGrantType())
                .parameters(request.getParameters())
                .headers(request.getHeaders())
                .okHttpClient(getHttpClient(context));
        // OAuthToken is checked first, so a request implementing both interfaces takes the refresh
        // path. Any other request yields a response built from an IllegalArgumentException, with
        // no network call.
        if (request instanceof OAuthToken) {
            return builder.build().refreshAccessToken(((OAuthToken) request).getToken().getRefreshToken());
        } else if (request instanceof OAuthAuthorize) {
            OAuthAuthorize oAuthAuthorize = (OAuthAuthorize) request;
            builder.username(oAuthAuthorize.getUsername()).password(oAuthAuthorize.getPassword());
            return builder.build().requestAccessToken();
        }
        return new OAuthResponse(new IllegalArgumentException());
    }
}
