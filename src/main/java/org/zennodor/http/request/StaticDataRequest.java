/*
 * Fetches static data with a GET request. The headers match Request's, plus the last-changed-data
 * time. When the driver is not logged in, the API key header is also added, so calls made without
 * a login still carry the key.
 */
package org.zennodor.http.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.zennodor.BuildConfigHelper;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.DriverHolder;

public class StaticDataRequest extends Request {
    public StaticDataRequest(Context context) {
        super(context);
    }

    @Override
    public METHOD getMethod() {
        return METHOD.GET;
    }

    @Override
    public Headers getHeaders() {
        Map<String, String> headers = new HashMap<>();

        DriverHolder driver = StaticVariables.getDriver();
        BuildConfigHelper configHelper = BuildConfigHelper.getInstance();

        // isLoggedIn is checked against this request's Context each time headers are built, so the
        // key follows the current login state.
        if (!driver.isLoggedIn(getContext())) {
            headers.put("key", configHelper.getApiKey());
        }

        headers.put("language", driver.getLanguage());
        headers.put("version", String.valueOf(configHelper.getVersionCode()));
        headers.put("device-id", driver.getDeviceId());
        // The last-changed time is sent as decimal text, taken from the shared StaticVariables
        // value when the headers are built.
        headers.put("last-changed-data-time", String.valueOf(StaticVariables.getLastChangedDataTime()));

        return Headers.of(headers);
    }

    @Override
    protected String getEndpoint() {
        return "/api/static-data";
    }
}
