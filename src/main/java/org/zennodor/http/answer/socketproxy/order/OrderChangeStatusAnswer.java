/*
 * Applies a status change from the server to the order held locally for the driver. On a
 * successful reply, changeStatus updates the stored order. When the new status is CLIENT_RELEASED,
 * it also copies the final fare figures and removes the order once payment is confirmed. The
 * orders list listener is notified only when changeStatus reports a change, and the base handling
 * runs afterwards in every case.
 */
package org.zennodor.http.answer.socketproxy.order;

import android.content.Context;

import com.prilevel.androidtools.network.SocketClientInterfaces;
import com.google.gson.reflect.TypeToken;

import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.SocketProxyAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.holder.OrderData;
import org.zennodor.protocol.ConstantsProtocol;

public class OrderChangeStatusAnswer extends SocketProxyAnswer<OrderData> {
    private final SocketClientInterfaces<String> interfaces;

    public OrderChangeStatusAnswer(Context context, Answer.OnSuccess<BasicAnswerHolder<OrderData>> onSuccess, Answer.OnComplete onComplete, SocketClientInterfaces<String> interfaces) {
        super(context, onSuccess, onComplete);
        this.interfaces = interfaces;
    }

    @Override
    public BasicAnswerHolder<OrderData> parser(String dataString) {
        return jsonBuilders.getAdapter().fromJson(dataString, new TypeToken<BasicAnswerHolder<OrderData>>() {
        }.getType());
    }

    @Override
    public void onSuccess(BasicAnswerHolder<OrderData> basicAnswerHolder) {
        if (basicAnswerHolder.isSuccess() && changeStatus(basicAnswerHolder.getData())) {
            // interfaces is used here without a null check, so a listener is needed whenever a
            // status change is applied.
            interfaces.notifyOnAnswered("OrdersListProtocol", basicAnswerHolder.getStatus(), null);
        }
        super.onSuccess(basicAnswerHolder);
    }

    private boolean changeStatus(OrderData orderData) {
        final OrderHolder orderHolder = getDriver().getOrders().get(orderData.getOrderId());
        // If the order is unknown or its status already matches, nothing is changed and false is
        // returned, so a repeated reply neither notifies nor recalculates.
        if (orderHolder != null && (orderHolder.getStatus().get() != orderData.getOrderStatus())) {
            orderHolder.getStatus().set(orderData.getOrderStatus());
            // The release branch checks the new-status field, not the status value just stored.
            if (orderData.getOrderNewStatus() == ConstantsProtocol.ORDER_STATUS.CLIENT_RELEASED.getValue()) {
                // Values of zero or less keep what is held locally. For example, a server price of
                // 0 with a local 150 keeps 150, while a zero price-left falls back to 0.
                orderHolder.setPrice(getValue(orderData.getOrderPrice(), orderHolder.getPrice()));
                orderHolder.setPriceLeft(getValue(orderData.getOrderPriceLeft(), 0));
                orderHolder.setDrivingDistance(getValue(orderData.getOrderDistance(), orderHolder.getDrivingDistance()));
                orderHolder.setDrivingStillTime(getValue(orderData.getOrderStillTime(), orderHolder.getDrivingStillTime()));
                orderHolder.setPayConfirmed(orderData.isPayConfirmed());
                if (orderHolder.isPayConfirmed()) {
                    // The order is removed from the map, but the local reference is still used for
                    // the price calculator check below.
                    getDriver().getOrders().remove(orderData.getOrderId());
                }
            }
            new ProtocolHelper(getContext(), getDriver()).checkPriceCalculator(orderHolder, false);
            return true;
        }
        return false;
    }

    /**
     * Returns value when it is positive, otherwise currentValue. For example, getValue(12.5, 3)
     * gives 12.5 and getValue(0, 3) gives 3.
     */
    private double getValue(double value, double currentValue) {
        return value > 0 ? value : currentValue;
    }

}
