/*
 * Package helpers for the OAuth2 request path: checking that a response is JSON, adding form
 * fields, and an OkHttp Authenticator that answers each 401 challenge with the next credential
 * stage from AuthState.
 */
package com.prilevel.androidtools.oauth2;

import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

class Utils {

    static boolean isJsonResponse(final ResponseBody body) {
        final MediaType mediaType = body.contentType();
        // MediaType.subtype drops parameters, so "application/json; charset=utf-8" passes, while
        // "application/problem+json" has subtype "problem+json" and fails.
        return mediaType != null && mediaType.subtype().equals("json");
    }

    static Authenticator getAuthenticator(final OAuth2Client client, final AuthState state) {
        return (route, response) -> {
            // OkHttp calls this once per 401 response, so each retry moves to the next stage:
            // username and password first, then client id and secret.
            state.nextState();
            String credential = "";
            if (state.isBasicAuth()) {
                credential = Credentials.basic(client.getUsername(), client.getPassword());
            } else if (state.isAuthorizationAuth()) {
                credential = Credentials.basic(client.getClientId(), client.getClientSecret());
            } else if (state.isFinalAuth()) {
                // Returning null tells OkHttp to stop retrying and hand the 401 response back to
                // the caller.
                return null;
            }
            return response.request().newBuilder().header("Authorization", credential).build();
        };
    }

    static void postAddIfValid(final FormBody.Builder postBody, final Map<String, String> map) {
        if (map == null) {
            return;
        }

        for (final Map.Entry<String, String> param : map.entrySet()) {
            if (isValid(param.getValue())) {
                postBody.add(param.getKey(), param.getValue());
            }
        }
    }

    /**
     * Whitespace-only counts as empty, so a scope of "  " is not posted.
     */
    private static boolean isValid(final String value) {
        return value != null && !value.trim().isEmpty();
    }
}
