/*
 * Keeps the driver's set of reserved orders in step with the server. On a successful reply, the
 * order id is added to or removed from the reserved set according to the reply's reserved flag,
 * and then the base handling runs.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.android.holder.order.OrdersHolder;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.OrderData;

public class OrderReservationAnswer extends SocketProxyAnswer<OrderData> {
    public OrderReservationAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<OrderData>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<OrderData> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<OrderData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<OrderData> basicAnswerHolder) {
        // A failed reply leaves the reserved set unchanged.
        if (basicAnswerHolder.isSuccess()) {
            reserve(basicAnswerHolder.getData(), getDriver().getOrders());
        }
        super.onSuccess(basicAnswerHolder);
    }

    /**
     * The server's flag decides the result: true adds the id and false removes it, so the same
     * reply type is used both to reserve and to release.
     */
    private void reserve(OrderData orderData, OrdersHolder orders) {
        if (orderData.isReserved()) {
            orders.addReserved(orderData.getOrderId());
        } else {
            orders.removeReserved(orderData.getOrderId());
        }
    }
}
