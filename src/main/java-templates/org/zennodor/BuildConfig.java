package org.zennodor;

/**
 * Build values, filled in from the pom's properties at build time (as Gradle's BuildConfig).
 */
public final class BuildConfig {
    public static final int VERSION_CODE = ${app.versionCode};
    public static final String VERSION_NAME = "${app.versionName}";
    public static final boolean DEBUG = ${app.debug};
    public static final String HTTPS_HOST = "${app.httpsHost}";
    public static final int HTTPS_PORT = ${app.httpsPort};
    public static final String SOCKET_HOST = "${app.socketHost}";
    public static final int SOCKET_PORT = ${app.socketPort};
    public static final String POLICY_DOMAIN = "${app.policyDomain}";
    public static final String OAUTH_CLIENT_ID = "${app.oauthClientId}";
    public static final String OAUTH_CLIENT_SECRET = "${app.oauthClientSecret}";
    public static final String API_KEY = "${app.apiKey}";

    private BuildConfig() {
    }
}
