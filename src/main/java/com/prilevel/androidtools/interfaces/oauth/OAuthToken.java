package com.prilevel.androidtools.interfaces.oauth;

import com.prilevel.androidtools.oauth2.Token;

/**
 * A request carrying a token: an HTTP request sends it as authorization, a token request
 * refreshes it.
 */
public interface OAuthToken {
    Token getToken();
}
