/*
 * Base for the API calls. Subclasses give an endpoint path and may override the method, the JSON
 * body or the headers. The HttpRequest and OAuthToken interfaces expose the full URL, method,
 * headers, body and token to whatever sends the call. The headers read the shared driver from
 * StaticVariables, and the token is read from preferences through the Context held here.
 */
package org.zennodor.http.request;

import android.content.Context;

import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.Token;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.zennodor.BuildConfigHelper;
import org.zennodor.Functions;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.DriverHolder;

public abstract class Request implements HttpRequest, OAuthToken {
    private Context context;


    public Request(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Subclasses override this to send fields. Without an override, the body is the empty object
     * {}.
     */
    protected JsonObject getJson() {
        return new JsonObject();
    }

    @Override
    public String getUrl() {
        // Only the subclass path is supplied here; Functions turns it into the complete address.
        return Functions.getInstance().getUrl(getEndpoint());
    }

    @Override
    public METHOD getMethod() {
        return METHOD.POST;
    }

    @Override
    public Headers getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // The driver is used without a null check, so StaticVariables must hold a driver before
        // any headers are built.
        DriverHolder driver = StaticVariables.getDriver();
        BuildConfigHelper configHelper = BuildConfigHelper.getInstance();

        headers.put("language", driver.getLanguage());
        // The version code is sent as decimal text.
        headers.put("version", String.valueOf(configHelper.getVersionCode()));
        headers.put("device-id", driver.getDeviceId());

        return Headers.of(headers);
    }

    @Override
    public RequestBody getRequest() {
        // getJson is called anew each time a body is made, so the body reflects the request's
        // fields at that moment.
        return RequestBody.create(new Gson().toJson(getJson()), MediaType.parse("application/json"));
    }

    protected abstract String getEndpoint();


    @Override
    public Token getToken() {
        // A new PreferencesController is created on each call, so no token is kept inside this
        // object.
        return new PreferencesController(this.context).getOAuthToken();
    }
}
