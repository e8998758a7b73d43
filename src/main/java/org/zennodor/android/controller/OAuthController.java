package org.zennodor.android.controller;

import android.content.Context;

import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.network.OAuthHelper;
import com.prilevel.androidtools.oauth2.Token;

import org.zennodor.http.oauth.OAuthAccessTokenRequest;
import org.zennodor.http.oauth.OAuthRefreshTokenRequest;

/**
 * The app's token requests. getInstance and setInstance are the library's, so the instance set
 * here is also the one HttpHelper refreshes through.
 */
public class OAuthController extends com.prilevel.androidtools.controller.OAuthController {

    public OAuthController(Context context, OAuthHelper helper) {
        super(context, helper);
    }

    @Override
    protected OAuthRequest getAccessTokenRequest(String username, String password) {
        return new OAuthAccessTokenRequest(username, password);
    }

    @Override
    protected OAuthRequest getRefreshAccessTokenRequest(Token token) {
        return new OAuthRefreshTokenRequest(token);
    }
}
