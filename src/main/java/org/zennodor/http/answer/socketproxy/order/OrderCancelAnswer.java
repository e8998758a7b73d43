/*
 * Handles the reply to cancelling an order. onSuccess stores the penalty on the driver and treats
 * NO_ERROR and DRIVER_ORDER_CANCEL_PENALTY as a completed cancel that removes the order locally.
 * The orders list listener is told about any other outcome. For failures that
 * functions.isCriticalStatus does not count as critical, the status is rewritten to NO_ERROR
 * before the base handling sees it.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;
import android.content.Intent;

import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.gson.reflect.TypeToken;

import org.zennodor.ErrorMessages;
import org.zennodor.StatusCodes;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.OrderData;

public class OrderCancelAnswer extends SocketProxyAnswer<OrderData> {
    private final SocketClientInterfaces<String> interfaces;

    public OrderCancelAnswer(Context context, Answer.OnComplete onComplete, SocketClientInterfaces<String> interfaces) {
        super(context, null, onComplete);
        this.interfaces = interfaces;
    }

    @Override
    public BasicAnswerHolder<OrderData> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<OrderData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<OrderData> basicAnswerHolder) {
        getDriver().setPenalty(basicAnswerHolder.getData().getPenalty());
        // A penalty cancel still counts as done. For example, DRIVER_ORDER_CANCEL_PENALTY removes
        // the order and then sends the penalty text to the list.
        if ((basicAnswerHolder.getStatus() == StatusCodes.NO_ERROR) || (basicAnswerHolder.getStatus() == StatusCodes.DRIVER_ORDER_CANCEL_PENALTY)) {
            getDriver().getOrders().remove(basicAnswerHolder.getData().getOrderId());
            reloadAdapter(basicAnswerHolder.getStatus());
        } else {
            // The listener is notified before the status can be overwritten below, so it gets the
            // real error code.
            reloadAdapter(basicAnswerHolder.getStatus());
            if (!functions.isCriticalStatus(basicAnswerHolder.getStatus())) {
                // Once rewritten, the base onSuccess and onComplete receive NO_ERROR instead of
                // the non-critical error.
                basicAnswerHolder.setStatus(StatusCodes.NO_ERROR);
            }
        }
        super.onSuccess(basicAnswerHolder);
    }

    /**
     * The message is chosen by status: a penalty message for DRIVER_ORDER_CANCEL_PENALTY, a
     * general error message for other failures, and nothing for NO_ERROR. A NO_ERROR intent is
     * never sent.
     */
    private void reloadAdapter(int status) {
        if (interfaces != null) {
            Intent intent =new Intent();
            if (status == StatusCodes.DRIVER_ORDER_CANCEL_PENALTY) {
                intent.putExtra("msgError", new ProtocolHelper(getContext(), getDriver()).getPenaltyMessage(status));
            } else if (status != StatusCodes.NO_ERROR) {
                intent.putExtra("msgError", ErrorMessages.getErrorMessage(getContext(), status));
            }
            if (status != StatusCodes.NO_ERROR) interfaces.notifyOnAnswered("OrdersListProtocol", intent);
        }
    }
}
