/*
 * Handles the reply to hiding an order. A successful reply removes the order from the driver's
 * orders and, when a listener exists, tells the orders list before the base handling runs.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;

import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.gson.reflect.TypeToken;

import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.OrderData;

public class OrderHideAnswer extends SocketProxyAnswer<OrderData> {
    /**
     * Null when built with the one-argument constructor, and then the list is not notified.
     */
    private final SocketClientInterfaces<String> interfaces;
    public OrderHideAnswer(Context context, Answer.OnComplete onComplete, SocketClientInterfaces<String> interfaces) {
        super(context, null, onComplete);
        this.interfaces = interfaces;
    }
    public OrderHideAnswer(Context context) {
        this(context, null, null);
    }

    @Override
    public BasicAnswerHolder<OrderData> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<OrderData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<OrderData> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess()) {
            // Removal depends only on isSuccess and on the order id in the reply.
            getDriver().getOrders().remove(basicAnswerHolder.getData().getOrderId());
            if (interfaces != null) {
                interfaces.notifyOnAnswered("OrdersListProtocol", basicAnswerHolder.getStatus(), null);
            }
        }
        super.onSuccess(basicAnswerHolder);
    }
}
