/*
 * Handles the server answer that lists the driver's orders. It parses each order into the
 * OrderHolder map kept by the driver, updating existing holders by id. While parsing it notes an
 * offered new order and a prior order to show. It then takes the first order of the sorted list as
 * the active one to decide which notification to show and which status to report. Registered
 * listeners are then told through an Intent. offeringId and priorId are instance state reset on
 * each answer; formatOrdersList sets them and showNotification and reloadAdapter read them later
 * in the same synchronized call.
 */
package org.zennodor.protocol.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prilevel.androidtools.tools.JsonBuilders;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.TCPClient;
import org.zennodor.android.controller.NotificationController;
import org.zennodor.android.helper.ProtocolHelper;
import org.zennodor.android.holder.AnswerHolder;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.android.holder.TripDataHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.holder.order.OrderStatusHolder;
import org.zennodor.android.holder.order.OrdersHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.protocol.ConstantsProtocol;
import org.zennodor.protocol.MainProtocol;

public class OrdersListProtocol extends MainProtocol {

    /**
     * Id of the order being offered to the driver in the current answer, or null; reset at the
     * start of every answer.
     */
    private String offeringId = null;
    /**
     * Id of an order that isShowPriorOrder selected in the current answer, or null.
     */
    private String priorId = null;

    @Override
    public synchronized AnswerHolder formatAnswer(Context context, JsonObject object, TCPClient client) {
        // The base call sets the inherited answer and jsonObject used below. An error result
        // returns early and leaves the held orders untouched.
        super.formatAnswer(context, object, client);
        if (answer.getResult() != StatusCodes.NO_ERROR) return answer;

        JsonArray jsonOrders = JsonFunctions.getJsonArray(jsonObject, "orders");

        // Cleared before parsing so ids from an earlier answer never drive this answer's
        // notifications. With an empty list both stay null, and no notification or listener call
        // happens.
        offeringId = null;
        priorId = null;
        if (jsonOrders.size() > 0) {
            formatOrdersList(jsonOrders, getDriver().getOrders().get());

            OrderHolder activeOrder = null;
            // The first entry of the sorted list is treated as the active order.
            List<OrderHolder> orders = getDriver().getOrders().getSorted();
            if (orders.size() > 0) activeOrder = orders.get(0);

            // CANCELED is the fallback when no branch matches, and reloadAdapter treats it the
            // same as NEW.
            ConstantsProtocol.ORDER_STATUS st = ConstantsProtocol.ORDER_STATUS.ORDER_CANCELED;
            if (activeOrder != null) {
                OrderStatusHolder status = activeOrder.getStatus();
                // Checked before the new/boarded case, so an operator-assigned order that is not
                // in the encourage1 state shows the assigned notice and reports in progress.
                if (!status.isEncourage1() && status.isOperatorDriverAssigned()) {
                    showAssignedOrderNotify();
                    st = ConstantsProtocol.ORDER_STATUS.ORDER_IN_PROGRESS;
                } else if (status.isOrderNew() || status.isClientBoarded()) {
                    // Relies on the offeringId and priorId that formatOrdersList set just above.
                    showNotification();
                    st = ConstantsProtocol.ORDER_STATUS.ORDER_NEW;
                } else if (status.isOrderInProgress()) {
                    st = ConstantsProtocol.ORDER_STATUS.ORDER_IN_PROGRESS;
                }
            }
            reloadAdapter(st);
        }

        return answer;
    }

    private void formatOrdersList(JsonArray jsonOrders, OrdersHolder.Orders orders) {

        ProtocolHelper helper = new ProtocolHelper(context, getDriver());
        for (int i = 0; i < jsonOrders.size(); i++) {
            JsonObject jsonOrder = JsonFunctions.getJsonObject(jsonOrders, i);

            // An order already held is updated in place, so a screen holding it sees the change.
            OrderHolder order = orders.get(JsonFunctions.getString(jsonOrder, "id"));
            if (order == null) order = new OrderHolder();
            order.setId(JsonFunctions.getString(jsonOrder, "id"));
            order.setAddressFrom(getAddress(JsonFunctions.getJsonObject(jsonOrder, "addressFrom")));
            order.setAddressTo(getAddress(JsonFunctions.getJsonObject(jsonOrder, "addressTo")));
            order.setComments(JsonFunctions.getString(jsonOrder, "comments"));
            order.setAttributes(JsonFunctions.getInt(jsonOrder, "attributesIds"));
            order.setPassengersCount(JsonFunctions.getInt(jsonOrder, "passengersCount"));
            order.setArrivalTime(JsonFunctions.getLong(jsonOrder, "arrivalTime"));
            order.setDelayed(JsonFunctions.getBoolean(jsonOrder, "delayed"));
            order.getStatus().set(JsonFunctions.getLong(jsonOrder, "status"));
            order.setDistance(JsonFunctions.getDouble(jsonOrder, "distance"));
            order.setTimeToArrive(JsonFunctions.getInt(jsonOrder, "timeToArrive"));
            order.setCreateTime(JsonFunctions.getLong(jsonOrder, "createTime"));
            order.setCarType(helper.getCarType(JsonFunctions.getJsonObject(jsonOrder, "carType")));
            order.setDeviceId(JsonFunctions.getString(jsonOrder, "deviceId"));
            // Selection is sticky: once true it stays true, and a taken order becomes selected.
            order.setSelected(order.isSelected() || order.getStatus().isTaked());
            order.setPenalty(JsonFunctions.getBoolean(jsonOrder, "penalty"));
            order.setOffering(JsonFunctions.getBoolean(jsonOrder, "offering"));
            order.setWorker(getWorker(JsonFunctions.getJsonObject(jsonOrder, "clientCompanyWorker")));
            order.setPrice(JsonFunctions.getDouble(jsonOrder, "price"));
            order.setApproximatePrice(JsonFunctions.getDouble(jsonOrder, "approximatePrice"));
            helper.setPrices(order.getPrices(), JsonFunctions.getJsonObject(jsonOrder, "prices"));
            order.setOpenNavigation(functions.isNavigationOpenAutomatic(context));
            order.setTripData(getTripData(JsonFunctions.getJsonObject(jsonOrder, "tripData")));
            setDrivingParams(helper, JsonFunctions.getJsonObject(jsonOrder, "params"), order);

            // When several orders qualify, the last one in the array wins. For example, with new
            // offering orders A then B, offeringId ends as B. An order counts toward priorId only
            // if it is not an offered new order.
            if (order.isOffering() && order.getStatus().isOrderNew()) {
                offeringId = order.getId();
                // Also published globally, so code outside this protocol can see the offered id.
                StaticVariables.setOrderIdOffered(offeringId);
            } else if (isShowPriorOrder(order)) priorId = order.getId();

            // Runs after prices, taximeter and params are all set on the order.
            helper.checkPriceCalculator(order, false);

            // Keyed by id. Orders missing from this answer are not removed here.
            orders.put(order.getId(), order);
        }
    }

    /**
     * Copies the per-order driving fields from the nested "params" object onto the order.
     */
    private void setDrivingParams(ProtocolHelper helper, JsonObject params, OrderHolder order) {
        order.setPhone(JsonFunctions.getString(params, "alternativePhone"));
        order.setDrivingDistance(JsonFunctions.getDouble(params, "distance"));
        order.setDrivingStillTime(JsonFunctions.getDouble(params, "stillTime"));
        order.setTaximeter(getTaximeter(helper, JsonFunctions.getJsonObject(params, "taximeter")));
    }

    /**
     * Returns null when the answer has no taximeter. Otherwise it builds a new holder, which
     * replaces the order's previous taximeter.
     */
    private TaximeterHolder getTaximeter(ProtocolHelper helper, JsonObject jsonTaximeter) {
        if (jsonTaximeter != null) {
            TaximeterHolder taximeter = new TaximeterHolder();
            taximeter.setId(JsonFunctions.getInt(jsonTaximeter, "id"));
            helper.setPrices(taximeter, JsonFunctions.getJsonObject(jsonTaximeter, "prices"));
            return taximeter;
        }

        return null;
    }

    private TripDataHolder getTripData(JsonObject jsonData) {
        // Trip data is mapped field by field by the shared Gson adapter.
        return JsonBuilders.getInstance().getAdapter().fromJson(jsonData, TripDataHolder.class);
    }

    /**
     * Does nothing when no listener is registered under this protocol's name. For an in-progress
     * status the Intent goes out without the offering and prior ids.
     */
    private void reloadAdapter(ConstantsProtocol.ORDER_STATUS status) {
        if (interfaces.getOnAnswered("OrdersListProtocol").size() > 0) {
            Intent intent = new Intent();
            if (status != ConstantsProtocol.ORDER_STATUS.ORDER_IN_PROGRESS) {
                intent.putExtra("offeringId", offeringId);
                intent.putExtra("priorId", priorId);
            }
            interfaces.notifyOnAnswered("OrdersListProtocol", intent);
        }
    }

    /**
     * An offering order takes precedence over a prior one, and nothing is shown when both ids are
     * null.
     */
    private void showNotification() {
        if (offeringId != null) {
            Bundle extras = new Bundle();
            extras.putString("offeringId", offeringId);

            // The extras carry offeringId so the notification is tied to the offered order.
            NotificationController.getInstance().showNotification(context, EnumConstants.NOTIFICATION_CHANNEL.ORDER_FORCE, R.drawable.ic_notify_new_order, context.getString(R.string.title_notification), context.getString(R.string.text_force_order), context.getString(R.string.text_force_order), -1, extras);
        } else if (priorId != null) showPriorOrderNotify(priorId);
    }
}
