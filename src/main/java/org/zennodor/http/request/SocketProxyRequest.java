/*
 * Forwards a JSON object built by the caller as a POST body to a socket proxy endpoint. The
 * isPublic flag chooses both the path and whether an API key header is added. The headers repeat
 * the base set and add the last-changed-data time.
 */
package org.zennodor.http.request;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.zennodor.BuildConfigHelper;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.DriverHolder;

public class SocketProxyRequest extends Request {
    private JsonObject jsonObject;

    /**
     * Set once in the constructor; it controls both the headers and the path.
     */
    private boolean isPublic;

    public SocketProxyRequest(Context context, JsonObject jsonObject, boolean isPublic) {
        super(context);
        this.jsonObject = jsonObject;
        this.isPublic = isPublic;
    }

    public SocketProxyRequest(Context context, JsonObject jsonObject) {
        // Without the flag the call is private: it goes to /api/socketProxy and has no key header.
        this(context, jsonObject, false);
    }

    @Override
    public Headers getHeaders() {
        Map<String, String> headers = new HashMap<>();

        DriverHolder driver = StaticVariables.getDriver();
        BuildConfigHelper configHelper = BuildConfigHelper.getInstance();

        // Only public calls send the API key. For example, isPublic set to true gives
        // /api/public/socketProxy with a key header.
        if (isPublic) {
            headers.put("key", configHelper.getApiKey());
        }

        headers.put("language", driver.getLanguage());
        headers.put("version", String.valueOf(configHelper.getVersionCode()));
        headers.put("device-id", driver.getDeviceId());
        headers.put("last-changed-data-time", String.valueOf(StaticVariables.getLastChangedDataTime()));

        return Headers.of(headers);
    }

    @Override
    protected String getEndpoint() {
        return isPublic ? "/api/public/socketProxy" : "/api/socketProxy";
    }

    @Override
    protected JsonObject getJson() {
        // The caller's object is returned as it is, not copied, so changes made before the body is
        // built are sent.
        return jsonObject;
    }
}
