/*
 * Confirms a coupon code against an order with a GET request. It uses the same URL pattern as the
 * code confirmation, but under the coupon path.
 */
package org.zennodor.http.request;

import android.content.Context;
import android.net.Uri;

public class CouponConfirmRequest extends Request {
    private String orderId;
    private String code;

    public CouponConfirmRequest(Context context, String orderId, String code) {
        super(context);
        this.orderId = orderId;
        this.code = code;
    }

    @Override
    protected String getEndpoint() {
        // For order 42 and code AB, the result is /api/driver/coupon/42/confirm?code=AB. Both
        // values are escaped by the builder.
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/coupon")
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
