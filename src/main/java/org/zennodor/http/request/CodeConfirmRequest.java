/*
 * Confirms an order's code with a GET request. The order id and the code go into the URL; headers,
 * base address and token come from Request.
 */
package org.zennodor.http.request;

import android.content.Context;
import android.net.Uri;

public class CodeConfirmRequest extends Request {
    private String orderId;
    private String code;

    public CodeConfirmRequest(Context context, String orderId, String code) {
        super(context);
        this.orderId = orderId;
        this.code = code;
    }

    @Override
    protected String getEndpoint() {
        // Uri.Builder escapes the segment and the query value. For example, order 42 and code 7
        // give /api/driver/code/42/confirm?code=7.
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/code")
                .appendPath(orderId).appendPath("confirm")
                .appendQueryParameter("code", code)
                .build()
                .toString();
    }

    @Override
    public METHOD getMethod() {
        return METHOD.GET;
    }
}
