/*
 * Holds the client credentials, token endpoint and request options for an OAuth2 token request,
 * built through OAuth2ClientBuilder. The package-private getters feed Access and Utils, which
 * perform the HTTP exchange. Each token request comes in a blocking form that throws IOException
 * and a callback form that runs it on a new thread. The callback form turns any exception into an
 * OAuthResponse, so the callback receives a result for both success and failure. Most fields have
 * no setters here, so a built client only changes through the constructor.
 */
package com.prilevel.androidtools.oauth2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OAuth2Client {

    private final String clientId;
    private final String clientSecret;
    private final String url;
    private final OkHttpClient okHttpClient;
    private String scope;
    private String grantType;
    private String username;
    private String password;
    private Map<String, String> parameters;
    private Map<String, String> headers;

    /**
     * Package-private so instances come from the builder; no field is checked, so any of them may
     * be null.
     */
    OAuth2Client(final String clientId, final String clientSecret, final String url,
                 final OkHttpClient okHttpClient, final String scope, final String grantType,
                 final String username, final String password, final Map<String, String> parameters,
                 final Map<String, String> headers) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.url = url;
        this.okHttpClient = okHttpClient;
        this.scope = scope;
        this.grantType = grantType;
        this.username = username;
        this.password = password;
        this.parameters = parameters;
        this.headers = headers;
    }

    public static OAuth2ClientBuilder builder() {
        return new OAuth2ClientBuilder();
    }

    String getClientId() {
        return this.clientId;
    }

    String getClientSecret() {
        return this.clientSecret;
    }

    String getUrl() {
        return this.url;
    }

    String getScope() {
        return this.scope;
    }

    String getGrantType() {
        return this.grantType;
    }

    String getUsername() {
        return this.username;
    }

    String getPassword() {
        return this.password;
    }

    public OAuthResponse refreshAccessToken(String refreshToken) throws IOException {
        // An unset grant type is sent as refresh_token for this call only (Access fills it in), so
        // a later requestAccessToken on the same client still sends password.
        return Access.refreshAccessToken(refreshToken, this);
    }

    /**
     * The callback runs on the background thread, not the caller's, so Android code must switch
     * threads before touching views.
     */
    public void refreshAccessToken(String refreshToken, OAuthResponseCallback callback) {
        new Thread(() -> {
            try {
                final OAuthResponse response = refreshAccessToken(refreshToken);
                callback.onResponse(response);
            } catch (Exception e) {
                // Catching Exception instead of only IOException also routes runtime failures to
                // the callback, wrapped in an OAuthException.
                callback.onResponse(new OAuthResponse(e));
            }
        }).start();
    }

    public OAuthResponse requestAccessToken() throws IOException {
        // An unset grant type is sent as password for this call only.
        return Access.getToken(this);
    }

    /**
     * Same threading rules as the callback form of refreshAccessToken: a new thread per call and
     * errors wrapped into the response.
     */
    public void requestAccessToken(OAuthResponseCallback callback) {
        new Thread(() -> {
            try {
                callback.onResponse(requestAccessToken());
            } catch (Exception e) {
                callback.onResponse(new OAuthResponse(e));
            }
        }).start();
    }

    /**
     * When none was given, every call returns a fresh OkHttpClient, so there is no shared
     * connection pool between requests.
     */
    OkHttpClient getOkHttpClient() {
        if (this.okHttpClient == null)
            return new OkHttpClient();
        return this.okHttpClient;
    }

    /**
     * A null map yields a new empty map each call, so entries put into the returned map are not
     * kept.
     */
    Map<String, String> getParameters() {
        if (this.parameters == null)
            return new HashMap<>();
        return this.parameters;
    }

    Map<String, String> getHeaders() {
        if (this.headers == null)
            return new HashMap<>();
        return this.headers;
    }

    /**
     * Null credentials are stored as null values; Utils.postAddIfValid leaves out null and blank
     * values when building a form body.
     */
    Map<String, String> getFieldsAsMap() {
        final Map<String, String> map = new HashMap<>();
        map.put("client_id", getClientId());
        map.put("client_secret", getClientSecret());
        map.put("grant_type", getGrantType());
        map.put("scope", getScope());
        map.put("username", getUsername());
        map.put("password", getPassword());
        return map;
    }

    /**
     * Each setter stores its value and returns the builder for chaining; build passes every field
     * through with no defaults or checks.
     */
    public static class OAuth2ClientBuilder {
        private String clientId;
        private String clientSecret;
        private String url;
        private OkHttpClient okHttpClient;
        private String scope;
        private String grantType;
        private String username;
        private String password;
        private Map<String, String> parameters;
        private Map<String, String> headers;

        OAuth2ClientBuilder() {
        }

        /**
         * Each call creates a new client that shares the builder's map and OkHttpClient references
         * instead of copying them.
         */
        public OAuth2Client build() {
            return new OAuth2Client(this.clientId, this.clientSecret, this.url, this.okHttpClient, this.scope, this.grantType, this.username, this.password, this.parameters, this.headers);
        }

        public OAuth2ClientBuilder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public OAuth2ClientBuilder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public OAuth2ClientBuilder grantType(String grantType) {
            this.grantType = grantType;
            return this;
        }

        public OAuth2ClientBuilder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public OAuth2ClientBuilder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public OAuth2ClientBuilder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public OAuth2ClientBuilder password(String password) {
            this.password = password;
            return this;
        }

        public OAuth2ClientBuilder scope(String scope) {
            this.scope = scope;
            return this;
        }

        @Override
        public String toString() {
            return "OAuth2Client.OAuth2ClientBuilder(clientId=" + this.clientId + ", clientSecret=" + this.clientSecret + ", url=" + this.url + ", okHttpClient=" + this.okHttpClient + ", scope=" + this.scope + ", grantType=" + this.grantType + ", username=" + this.username + ", password=" + this.password + ", parameters=" + this.parameters + ", headers=" + this.headers + ")";
        }

        public OAuth2ClientBuilder url(String url) {
            this.url = url;
            return this;
        }

        public OAuth2ClientBuilder username(String username) {
            this.username = username;
            return this;
        }
    }
}
