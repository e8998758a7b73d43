package com.prilevel.androidtools.oauth2;

/**
 * Receives the result of an asynchronous OAuth2Client call, on the call's own thread.
 */
public interface OAuthResponseCallback {
    void onResponse(OAuthResponse response);
}
