/*
 * Carries an OAuth error read from a JSON error body by Gson, where the keys error,
 * error_description and error_uri fill the fields. It can also wrap a thrown cause when no body
 * could be parsed.
 */
package com.prilevel.androidtools.oauth2;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth error exception class
 */

public class OAuthException extends Exception {
    private String error;
    @SerializedName("error_description")
    private String errorDescription;
    @SerializedName("error_uri")
    private String errorUri;
    /**
     * Set by OAuthResponse after parsing, so it holds the HTTP status even if the body carried its
     * own code key.
     */
    private int code;

    public OAuthException() {
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorUri() {
        return errorUri;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public OAuthException(Throwable cause) {
        super(cause);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static OAuthException fromJson(final String json) {
        return new Gson().fromJson(json, OAuthException.class);
    }
}
