/*
 * Performs the two OAuth2 token calls, password and refresh. Each call builds a form from the
 * client's fields and extra parameters, copies the client's headers, and runs the POST
 * synchronously on a client derived from the client's OkHttpClient. Each call gets a fresh
 * AuthState, so the 401 retry sequence starts anew every time.
 */
package com.prilevel.androidtools.oauth2;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The token endpoint calls: a form POST of the client's fields and parameters to its URL.
 */
class Access {

    static OAuthResponse getToken(final OAuth2Client client) throws IOException {
        final Map<String, String> fields = client.getFieldsAsMap();
        // putIfAbsent lets a grant_type already set in the client's fields win over the default.
        fields.putIfAbsent("grant_type", "password");
        return execute(client, fields, AuthState.forAccessToken());
    }

    static OAuthResponse refreshAccessToken(final String refreshToken, final OAuth2Client client) throws IOException {
        final Map<String, String> fields = client.getFieldsAsMap();
        fields.putIfAbsent("grant_type", "refresh_token");
        // put, unlike the grant type, always replaces any refresh_token already in the fields with
        // the one passed in.
        fields.put("refresh_token", refreshToken);
        return execute(client, fields, AuthState.forRefreshToken());
    }

    private static OAuthResponse execute(final OAuth2Client client, final Map<String, String> fields,
                                         final AuthState state) throws IOException {
        final FormBody.Builder postBody = new FormBody.Builder();
        // Fields go in first and the extra parameters after, and both calls skip null or blank
        // values.
        Utils.postAddIfValid(postBody, fields);
        Utils.postAddIfValid(postBody, client.getParameters());

        final Request.Builder request = new Request.Builder()
                .url(client.getUrl())
                .post(postBody.build());
        // header() replaces any earlier header of the same name, so the last entry for a name
        // wins.
        for (final Map.Entry<String, String> header : client.getHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }

        // newBuilder keeps the base client's settings and adds an authenticator bound to this
        // call's AuthState, which steps through the credential sequence on each 401.
        final OkHttpClient okHttpClient = client.getOkHttpClient().newBuilder()
                .authenticator(Utils.getAuthenticator(client, state))
                .build();
        // OAuthResponse reads the body before the response is closed.
        try (Response response = okHttpClient.newCall(request.build()).execute()) {
            return new OAuthResponse(response);
        }
    }
}
