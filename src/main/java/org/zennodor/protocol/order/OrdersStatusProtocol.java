package org.zennodor.protocol.order;

import android.content.Context;
import android.content.Intent;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.zennodor.StatusCodes;
import org.zennodor.android.TCPClient;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.AnswerHolder;
import org.zennodor.android.holder.ReasonHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.holder.order.OrdersHolder;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.protocol.MainProtocol;

/**
 * Handles the server's order statuses: the answer to the OrdersStatus query and the pushes sent
 * when the server changes an order. Each element is {id, status[, cancelReasonId][, payConfirmed]}.
 * Held orders are changed in place, so open screens see the new status; listeners of the orders
 * list are then notified.
 */
public class OrdersStatusProtocol extends MainProtocol {

    @Override
    public synchronized AnswerHolder formatAnswer(Context context, JsonObject object, TCPClient client) {
        super.formatAnswer(context, object, client);
        // On a non-zero result, orders and listeners are left untouched.
        if (answer.getResult() != StatusCodes.NO_ERROR) return answer;

        JsonArray jsonOrders = JsonFunctions.getJsonArray(jsonObject, "orders");
        ProtocolHelper helper = new ProtocolHelper(context, getDriver());
        OrdersHolder orders = getDriver().getOrders();
        for (int i = 0; i < jsonOrders.size(); i++) {
            JsonObject jsonOrder = JsonFunctions.getJsonObject(jsonOrders, i);
            String id = JsonFunctions.getString(jsonOrder, "id");
            OrderHolder order = orders.get(id);
            // Orders this app does not hold are skipped.
            if (order == null) continue;

            long status = JsonFunctions.getLong(jsonOrder, "status");
            if (status <= 0) {
                // The order is gone or was given to another driver: an open screen of it closes.
                orders.remove(id);
                continue;
            }

            order.getStatus().set(status);
            if (order.getStatus().isOrderCanceled() && JsonFunctions.has(jsonOrder, "cancelReasonId")) {
                order.setCancelReason(getCancelReason(context, JsonFunctions.getInt(jsonOrder, "cancelReasonId")));
            }
            if (order.getStatus().isClientReleased() && JsonFunctions.getBoolean(jsonOrder, "payConfirmed")) {
                order.setPayConfirmed(true);
            }
            // Like the cancel and release answers, a canceled or paid order leaves the list; the
            // open screen keeps its holder and shows the end of the order.
            if (order.getStatus().isOrderCanceled() || order.isPayConfirmed()) {
                orders.remove(id);
            }
            helper.checkPriceCalculator(order, false);
        }

        if (interfaces.getOnAnswered("OrdersListProtocol").size() > 0) {
            interfaces.notifyOnAnswered("OrdersListProtocol", new Intent());
        }

        return answer;
    }

    private ReasonHolder getCancelReason(Context context, int reasonId) {
        for (ReasonHolder reason : MainDBAdapter.getInstance(context).getCancelReasons()) {
            if (reason.getId() == reasonId) {
                return reason;
            }
        }
        return null;
    }
}
