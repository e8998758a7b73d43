/*
 * Reads the reply carrying the driver's order history into an OrdersData and leaves the base class
 * to pass it to the callbacks.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.OrdersData;

public class OrdersHistoryAnswer extends SocketProxyAnswer<OrdersData> {
    public OrdersHistoryAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<OrdersData>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<OrdersData> parser(String dataString) {
        // Needs the orders-history adapter, not the general one, to read OrdersData.
        return jsonBuilders.getOrdersHistoryAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<OrdersData>>() {
        }.getType());
    }
}
