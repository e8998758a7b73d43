/*
 * Logs out with a POST of an empty JSON object, using every other Request default.
 */
package org.zennodor.http.request;

import android.content.Context;

public class LogoutRequest extends Request {
    public LogoutRequest(Context context) {
        super(context);
    }

    @Override
    protected String getEndpoint() {
        return "/oauth2/logout";
    }
}
