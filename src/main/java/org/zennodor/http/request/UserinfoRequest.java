/*
 * Loads the user's info with a GET request to the userinfo path. All other parts come from the
 * Request defaults.
 */
package org.zennodor.http.request;

import android.content.Context;

import com.prilevel.androidtools.interfaces.HttpRequest;

public class UserinfoRequest extends Request {
    public UserinfoRequest(Context context) {
        super(context);
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }

    @Override
    protected String getEndpoint() {
        return "/api/userinfo";
    }
}
