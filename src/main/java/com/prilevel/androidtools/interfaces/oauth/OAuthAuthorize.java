package com.prilevel.androidtools.interfaces.oauth;

/**
 * A token request made with the user's credentials (password grant).
 */
public interface OAuthAuthorize {
    String getUsername();

    String getPassword();
}
