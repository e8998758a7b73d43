/*
 * Asks the server to send a code for an order to a phone number, using a GET request whose URL
 * carries both values.
 */
package org.zennodor.http.request;

import android.content.Context;
import android.net.Uri;

public class CodeSendRequest extends Request {
    private String orderId;
    private String phone;

    public CodeSendRequest(Context context, String orderId, String phone) {
        super(context);
        this.orderId = orderId;
        this.phone = phone;
    }

    @Override
    protected String getEndpoint() {
        // appendQueryParameter percent-encodes the value, so a phone of +123 is sent as
        // phone=%2B123 after /api/driver/code/42.
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/code")
                .appendPath(orderId)
                .appendQueryParameter("phone", phone)
                .build()
                .toString();
    }

    @Override
    public METHOD getMethod() {
        return METHOD.GET;
    }
}
