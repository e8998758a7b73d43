package com.prilevel.androidtools.interfaces.oauth;

import java.util.Map;

/**
 * One call to an OAuth2 token endpoint. Null or blank values are left out of the form.
 */
public interface OAuthRequest {
    String getClientId();

    String getClientSecret();

    String getUrl();

    String getScope();

    String getGrantType();

    Map<String, String> getParameters();

    Map<String, String> getHeaders();
}
