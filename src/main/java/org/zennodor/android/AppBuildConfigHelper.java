/*
 * Supplies the app's build values to BuildConfigHelper. Each getter returns the matching constant
 * of the BuildConfig generated from the pom at build time.
 */
package org.zennodor.android;

import org.zennodor.BuildConfig;
import org.zennodor.BuildConfigHelper;

/**
 * The build values of this app, taken from the generated BuildConfig.
 */
public class AppBuildConfigHelper extends BuildConfigHelper {

    @Override
    public int getVersionCode() {
        // These static final fields hold literals after generation, so they are compile-time
        // constants and are inlined into this class when it is compiled.
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public boolean isDebug() {
        // The build's debug flag, read from app.debug.
        return BuildConfig.DEBUG;
    }

    @Override
    public String getHttpsHost() {
        return BuildConfig.HTTPS_HOST;
    }

    @Override
    public String getOauthClientId() {
        return BuildConfig.OAUTH_CLIENT_ID;
    }

    @Override
    public String getOauthClientSecret() {
        return BuildConfig.OAUTH_CLIENT_SECRET;
    }

    @Override
    public String getSocketHost() {
        return BuildConfig.SOCKET_HOST;
    }

    @Override
    public int getHttpsPort() {
        return BuildConfig.HTTPS_PORT;
    }

    @Override
    public int getSocketPort() {
        return BuildConfig.SOCKET_PORT;
    }

    @Override
    public String getPolicyDomain() {
        // Returns the build's policy domain, as set by app.policyDomain.
        return BuildConfig.POLICY_DOMAIN;
    }

    @Override
    public String getApiKey() {
        return BuildConfig.API_KEY;
    }
}
