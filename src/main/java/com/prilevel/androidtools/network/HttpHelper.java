/*
 * Runs HttpRequest descriptions through one shared OkHttpClient and feeds the response text to an
 * HttpAnswer. get blocks for the parsed value, while call delivers the result to the answer on the
 * main thread and can hold a Locker until the query ends. Both go through getQuery, which waits
 * the given delay, executes the request, refreshes the OAuth token and retries once on a 401, then
 * parses the body and reports success. Cookies persist across calls in one CookieManager, and
 * optional gzip compresses bodies in both directions.
 */
package com.prilevel.androidtools.network;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.OAuthController;
import com.prilevel.androidtools.exceptions.UnsupportedVersionException;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Locker;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

@SuppressWarnings("unused")
public class HttpHelper {

    /**
     * Process-wide instance; it stays null until setInstance is called, so getInstance can return
     * null.
     */
    private static HttpHelper instance = null;

    public static HttpHelper getInstance() {
        return instance;
    }

    public static void setInstance(HttpHelper instance) {
        HttpHelper.instance = instance;
    }

    private final OkHttpClient okHttpClient;
    private final CookieManager cookieManager;
    private boolean isGzip;

    public HttpHelper(Context context) {
        this(context, true);
    }

    public HttpHelper(Context context, boolean isGzip) {
        // Both fields must be set before the client is built, because getHttpClientBuilder reads
        // isGzip and wraps cookieManager in the cookie jar.
        this.isGzip = isGzip;
        this.cookieManager = new CookieManager();
        this.okHttpClient = getHttpClientBuilder(context).build();
    }

    /**
     * Blocks the calling thread until the delayed query finishes; any failure, including a 401 the
     * refresh cannot cure, is printed and turned into a null result.
     */
    public <T> T get(Context context, HttpRequest request, HttpAnswer<T> answer, int delay) {
        try {
            return getQuery(context, request, answer, delay, null).blockingGet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> T get(Context context, HttpRequest request, HttpAnswer<T> answer) {
        return get(context, request, answer, 0);
    }

    /**
     * The answer observes on the main thread. The locker is locked after subscribing, and
     * doFinally in getQuery unlocks it once the started query succeeds, fails or is disposed.
     */
    public <T> void call(Context context, HttpRequest request, HttpAnswer<T> answer, int delay, Locker locker) {
        getQuery(context, request, answer, delay, locker).observeOn(AndroidSchedulers.mainThread()).subscribe(answer);
        if (locker != null) {
            locker.lock();
        }
    }

    public <T> void call(Context context, HttpRequest request, HttpAnswer<T> answer, Locker locker) {
        call(context, request, answer, 0, locker);
    }

    public <T> void call(Context context, HttpRequest request, HttpAnswer<T> answer, int delay) {
        call(context, request, answer, delay, null);
    }

    public <T> void call(Context context, HttpRequest request, HttpAnswer<T> answer) {
        call(context, request, answer, null);
    }

    private <T> Single<T> getQuery(Context context, HttpRequest request, HttpAnswer<T> answer, int delay, Locker locker) {
        // defer makes executeQuery run at subscription, not when the chain is built. With
        // delaySubscription, even a delay of 0 moves the work onto a new thread. The timer is a
        // Completable: an Observable timer that fires before it is stored disposes its own task,
        // interrupting the query it runs.
        return Single.defer(() -> Single.just(executeQuery(request)))
                // On an authorization failure the token is refreshed and the query is run once more
                .onErrorResumeNext(throwable -> {
                    // Only failures from executeQuery reach this handler, since map comes after
                    // it, so a parser exception is passed on without a refresh. The retried query
                    // runs outside the handler, so a second 401 fails the Single.
                    if (isOAuth(throwable) && OAuthController.getInstance().isRefreshToken()) {
                        return refreshTokenAndExecuteQuery(context, request);
                    }
                    return Single.error(throwable);
                }).map(answer::parser).doOnSuccess(answer::doOnSuccess)
                .doFinally(() -> {
                    // The delay wraps the whole chain, so with delay 500 the timer fires on a new
                    // thread after 500 ms and executeQuery, parser and doOnSuccess run on that
                    // thread.
                    if (locker != null) {
                        locker.unlock();
                    }
                }).delaySubscription(Completable.timer(delay, TimeUnit.MILLISECONDS, Schedulers.newThread()));
    }

    public OkHttpClient.Builder getHttpClientBuilder(Context context) {
        // R.integer.http_timeout is read as milliseconds and applied to connect, read and write
        // alike.
        int timeout = context.getResources().getInteger(R.integer.http_timeout);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager));

        // Without gzip no interceptor is added and bodies pass through unchanged.
        if (isGzip) {
            builder.addInterceptor(new GzipRequestInterceptor());
        }

        return builder;
    }

    /**
     * The cookie jar shares this CookieManager, so emptying its store drops every cookie the
     * client would send next.
     */
    public void clearCookies() {
        cookieManager.getCookieStore().removeAll();
    }

    private String executeQuery(HttpRequest request) throws Exception {
        // try-with-resources closes the response, so the body is read into a string before
        // leaving. The call runs synchronously on the current thread while Firebase Performance
        // Monitoring records it.
        try (Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(getRequest(request)))) {
            // A 401 becomes OAuthException only for OAuthToken requests; for other requests, and
            // for any status other than 401 and 426, the body text is returned, so for example a
            // 500 error page reaches the parser.
            if (response.code() == 401 && isOAuth(request)) {
                throw new OAuthException(new AuthenticatorException());
            }
            if (response.code() == 426) {
                throw new UnsupportedVersionException();
            }
            return response.body().string();
        }
    }

    private Single<String> refreshTokenAndExecuteQuery(Context context, HttpRequest request) {
        // Subscribing starts the refresh; once it emits, getRequest rebuilds the request, so the
        // authorization header comes from whatever token the request reports at that point.
        return OAuthController.getInstance()
                .refreshAccessToken(context)
                .map(response -> executeQuery(request));
    }

    private boolean isOAuth(HttpRequest request) {
        return (request instanceof OAuthToken);
    }

    /**
     * RxJava can wrap several errors in a CompositeException, so its members are searched for an
     * OAuthException as well.
     */
    private boolean isOAuth(Throwable throwable) {
        if (throwable instanceof OAuthException) {
            return true;
        }
        if (throwable instanceof CompositeException) {
            for (Throwable t : ((CompositeException) throwable).getExceptions()) {
                if (t instanceof OAuthException) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Caller headers are copied first; header() then replaces any entry of the same name, so
     * cache-control and, with gzip, Accept-Encoding override the caller's values.
     */
    private Request getRequest(HttpRequest request) {
        final Request.Builder builder = new Request.Builder()
                .headers(request.getHeaders())
                .header("cache-control", "no-cache");
        if (isGzip) {
            builder.header("Accept-Encoding", "gzip");
        }
        addAuthorization(request, builder);

        // GET is the default branch; DELETE is sent without a body, while POST and PUT send
        // getRequest().
        switch (request.getMethod()) {
            case POST:
                builder.url(request.getUrl()).post(request.getRequest());
                break;
            case PUT:
                builder.url(request.getUrl()).put(request.getRequest());
                break;
            case DELETE:
                builder.url(request.getUrl()).delete();
                break;
            default:
                builder.url(request.getUrl()).get();
                break;
        }

        return builder.build();
    }

    /**
     * Example: token type Bearer with access token abc gives the header value "Bearer abc".
     * Without a token or access token the request goes out with no authorization header.
     */
    private void addAuthorization(HttpRequest request, Request.Builder builder) {
        if (isOAuth(request)) {
            Token token = ((OAuthToken) request).getToken();
            if (token != null && token.getAccessToken() != null) {
                builder.header("authorization", String.format("%s %s", token.getTokenType(), token.getAccessToken()));
            }
        }
    }

    /**
     * Application interceptor that gzips outgoing bodies and unzips responses that carry a
     * Content-Encoding header.
     */
    private static class GzipRequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Request compressedFileRequest = originalRequest;
            RequestBody body = originalRequest.body();
            // A body that already names a Content-Encoding is left as it is, so it is never
            // compressed twice.
            if (body != null && originalRequest.header("Content-Encoding") == null) {
                compressedFileRequest = originalRequest.newBuilder()
                        .header("Accept-Encoding", "gzip")
                        .header("Content-Encoding", "gzip")
                        .method(originalRequest.method(), compress(body))
                        .build();
            }

            Response response = chain.proceed(compressedFileRequest);

            ResponseBody responseBody = response.body();
            // The check only tests that a Content-Encoding header exists; the body is then read
            // through GzipSource.
            if (responseBody != null && response.header("Content-Encoding") != null) {
                response = response.newBuilder()
                        .header("Content-Encoding", "gzip")
                        .body(decompress(responseBody))
                        .build();
            }

            return response;
        }

        private RequestBody compress(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The compressed size is unknown until the body is written, so -1 reports an
                    // unknown length and OkHttp streams the body chunked.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer; without it the server would
                    // receive a truncated stream.
                    gzipSink.close();
                }
            };
        }

        private ResponseBody decompress(final ResponseBody body) {
            return new ResponseBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // -1 because the unzipped size is not known in advance.
                    return -1;
                }

                @Override
                public BufferedSource source() {
                    return Okio.buffer(new GzipSource(body.source()));
                }
            };
        }
    }
}
