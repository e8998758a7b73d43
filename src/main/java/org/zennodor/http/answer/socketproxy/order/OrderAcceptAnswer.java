/*
 * Handles the reply to accepting an order. onSuccess first copies the reply's penalty onto the
 * driver for any status. reloadAdapter then either clears the reserved order id or sends a penalty
 * message to the orders list, and the base handling runs last.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;
import android.content.Intent;

import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.gson.reflect.TypeToken;

import org.zennodor.StatusCodes;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.OrderData;

/**
 * Never has a success callback. The base handling reports errors, and onComplete gets the
 * server's status.
 */
public class OrderAcceptAnswer extends SocketProxyAnswer<OrderData> {
    /**
     * Listener for the orders list. It is null when the one-argument constructor is used.
     */
    private final SocketClientInterfaces<String> interfaces;

    public OrderAcceptAnswer(Context context, Answer.OnComplete onComplete, SocketClientInterfaces<String> interfaces) {
        super(context, null, onComplete);
        this.interfaces = interfaces;
    }

    public OrderAcceptAnswer(Context context) {
        this(context, null, null);
    }

    @Override
    public BasicAnswerHolder<OrderData> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<OrderData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<OrderData> basicAnswerHolder) {
        // Runs for every status, not only for success, so the driver's penalty is refreshed even
        // when the accept fails.
        getDriver().setPenalty(basicAnswerHolder.getData().getPenalty());
        reloadAdapter(basicAnswerHolder.getStatus(), basicAnswerHolder.getData());
        super.onSuccess(basicAnswerHolder);
    }

    private void reloadAdapter(int status, OrderData orderData) {
        if (status == StatusCodes.NO_ERROR) {
            // The reservation is cleared only when the accepted order is already in the driver's
            // orders. If it is missing, the reserved id stays set.
            if (getDriver().getOrders().get(orderData.getOrderId()) != null) {
                StaticVariables.setOrderIdReserved(null);
            }
        } else {
            // Any status other than NO_ERROR is turned into a penalty message for that status and
            // put in the msgError extra.
            Intent intent = new Intent();
            intent.putExtra("msgError", new ProtocolHelper(getContext(), getDriver()).getPenaltyMessage(status));
            // The list is told only when a listener exists.
            if (interfaces != null) interfaces.notifyOnAnswered("OrdersListProtocol", intent);
        }
    }

}
