package com.prilevel.androidtools.oauth2;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * An OAuth2 token as the token endpoint returns it. expiresAt is the absolute expiry, set when the
 * endpoint's answer is first read and kept in the stored JSON.
 */
public class Token {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Lifetime in seconds.
     */
    @SerializedName("expires_in")
    private Long expiresIn;
    private String scope;
    /**
     * Milliseconds since the epoch.
     */
    @SerializedName("expires_at")
    private Long expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public String getScope() {
        return scope;
    }

    /**
     * A token without a lifetime never expires.
     */
    public boolean isExpired() {
        return expiresAt != null && System.currentTimeMillis() >= expiresAt;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Throws on malformed JSON.
     */
    public static Token fromJson(final String json) {
        final Token token = new Gson().fromJson(json, Token.class);
        if (token.expiresAt == null && token.expiresIn != null) {
            token.expiresAt = token.expiresIn * 1000 + System.currentTimeMillis();
        }
        return token;
    }
}
