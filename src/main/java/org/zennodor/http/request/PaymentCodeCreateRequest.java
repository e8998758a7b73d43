/*
 * Asks the server to create a payment code for a whole-number amount, with a GET request.
 */
package org.zennodor.http.request;

import android.content.Context;
import android.net.Uri;

public class PaymentCodeCreateRequest extends Request {
    private final int amount;

    public PaymentCodeCreateRequest(Context context, int amount) {
        super(context);
        this.amount = amount;
    }

    @Override
    protected String getEndpoint() {
        // The int is written as plain decimal text. For example, 1500 gives
        // /api/driver/payment/code?amount=1500, and a negative amount keeps its minus sign.
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/payment/code")
                .appendQueryParameter("amount", String.valueOf(amount))
                .build()
                .toString();
    }

    @Override
    public METHOD getMethod() {
        return METHOD.GET;
    }
}
