/*
 * Cancels an order with a PUT request. The order id, the current status value and the cancel
 * reason id all go into the path.
 */
package org.zennodor.http.request.order;

import android.content.Context;
import android.net.Uri;

import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.http.request.Request;

public class OrderCancelRequest extends Request {
    /**
     * The holder must have a cancel reason set before the endpoint is built.
     */
    private OrderHolder order;

    public OrderCancelRequest(Context context, OrderHolder order) {
        super(context);
        this.order = order;
    }

    @Override
    public METHOD getMethod() {
        return METHOD.PUT;
    }

    @Override
    protected String getEndpoint() {
        // For order a1, status 3 and reason 5, the path is /api/driver/order/a1/cancel/3/5.
        return Uri.EMPTY.buildUpon()
                .path("/api/driver/order")
                .appendPath(order.getId())
                .appendPath("cancel")
                .appendPath(String.valueOf(order.getStatus().get()))
                .appendPath(String.valueOf(order.getCancelReason().getId()))
                .build()
                .toString();
    }
}
