/*
 * Wraps one HTTP token response. The constructor parses a JSON body into a Token on success, or
 * into an OAuthException on an error status. The getters forward to the token and return null when
 * none was parsed.
 */
package com.prilevel.androidtools.oauth2;

import java.io.IOException;

import okhttp3.Response;

public class OAuthResponse {

    private OAuthException exception;
    private Response response;
    private boolean isJsonParsed;
    private Token token;
    private String responseBody;
    private Long expiresAt;

    public Token getToken() {
        return token;
    }

    public boolean isJsonParsed() {
        return isJsonParsed;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    protected OAuthResponse(Response response) throws IOException {
        this.response = response;
        // A missing or non-JSON body leaves token, exception and responseBody null, so
        // isSuccessful stays false even for an HTTP 200.
        if (response == null || response.body() == null || !Utils.isJsonResponse(response.body())) {
            return;
        }

        // OkHttp bodies can be read only once, so the text is kept for getBody and for both
        // parsers.
        this.responseBody = response.body().string();
        if (response.isSuccessful()) {
            token = Token.fromJson(this.responseBody);
            isJsonParsed = true;

            if (token.getExpiresIn() != null) {
                // expires_in is in seconds; for example 3600 adds 3,600,000 ms to the current
                // clock time.
                this.expiresAt = token.getExpiresIn() * 1000 + System.currentTimeMillis();
            }
        } else {
            try {
                this.exception = OAuthException.fromJson(this.responseBody);
                this.exception.setCode(response.code());
                isJsonParsed = true;
            } catch (Exception e) {
                // An error body that fails to parse still yields an exception carrying the status,
                // with isJsonParsed false.
                this.exception = new OAuthException(e);
                this.exception.setCode(response.code());
                isJsonParsed = false;
            }
        }
    }

    /**
     * Used for transport failures, so getCode and getHttpResponse return null and isSuccessful
     * returns false.
     */
    public OAuthResponse(Exception exception) {
        this.response = null;
        this.exception = new OAuthException(exception);
    }

    public boolean isSuccessful() {
        return response != null && response.isSuccessful() && isJsonParsed;
    }

    public Integer getCode() {
        return response != null ? response.code() : null;
    }

    public Long getExpiresIn() {
        return token != null ? token.getExpiresIn() : null;
    }

    /**
     * With no parsed token the response counts as expired, so callers request a new one.
     */
    public boolean isExpired() {
        return token == null || token.isExpired();
    }

    public String getTokenType() {
        return token != null ? token.getTokenType() : null;
    }

    public String getRefreshToken() {
        return token != null ? token.getRefreshToken() : null;
    }

    public String getAccessToken() {
        return token != null ? token.getAccessToken() : null;
    }

    public String getScope() {
        return token != null ? token.getScope() : null;
    }

    public String getBody() {
        return responseBody;
    }

    public OAuthException getOAuthException() {
        return exception;
    }

    public Response getHttpResponse() {
        return response;
    }
}
