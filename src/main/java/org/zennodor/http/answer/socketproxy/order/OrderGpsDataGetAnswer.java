/*
 * Reads the reply carrying GPS data for an order into an OrderGpsData and leaves the base class to
 * pass it to the callbacks.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.OrderGpsData;

public class OrderGpsDataGetAnswer extends SocketProxyAnswer<OrderGpsData> {
    public OrderGpsDataGetAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<OrderGpsData>> onSuccess, Answer.OnComplete onComplete) {
        super(context, onSuccess, onComplete);
    }

    @Override
    public BasicAnswerHolder<OrderGpsData> parser(String dataString) {
        // Uses the orders-history adapter instead of the general one, like OrdersHistoryAnswer, so
        // any adapters registered on it also apply here.
        return jsonBuilders.getOrdersHistoryAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<OrderGpsData>>() {
        }.getType());
    }
}
