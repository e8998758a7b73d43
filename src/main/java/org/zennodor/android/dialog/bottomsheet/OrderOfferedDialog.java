/*
 * Presents a newly offered order, laid out by OrderUIHelper. The sheet closes when either of that
 * helper's two status callbacks fires, or when the order disappears from the driver's order list.
 * The listener for OrdersListProtocol answers on the OrderHelper's socket interfaces is added in
 * onStart and removed in onStop, so it is registered only between start and stop.
 */
package org.zennodor.android.dialog.bottomsheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevel.androidtools.network.SocketClientInterfaces;

import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.helper.OrderHelper;
import org.zennodor.android.helper.OrderUIHelper;

public class OrderOfferedDialog extends MainBottomSheetDialog {

    private OrderHelper orderHelper;

    public OrderOfferedDialog(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    /**
     * Framework recreation path: without an OrderHelper no UI is set up, and onStart dismisses the
     * sheet.
     */
    public OrderOfferedDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order_offered, container, false);
        if (orderHelper != null) setUpDialog(view, view.getContext(), orderHelper);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (orderHelper == null) dismiss();
        else {
            // The same listener instance must be passed to removeOnAnswered in onStop, which is
            // why it is held in a final field.
            orderHelper.getInterfaces().addOnAnswered("OrdersListProtocol", onOrdersListChanged);
        }
    }

    @Override
    public void onStop() {
        if (orderHelper != null) {
            orderHelper.getInterfaces().removeOnAnswered("OrdersListProtocol", onOrdersListChanged);
        }
        super.onStop();
    }

    private void setUpDialog(View view, Context context, OrderHelper orderHelper) {
        new OrderUIHelper(orderHelper).setUpOrderNew(context, view, getParentFragmentManager(), status -> dismiss(), status -> dismiss());
    }


    private final SocketClientInterfaces.OnSocketClientAnswered<?> onOrdersListChanged = new SocketClientInterfaces.OnSocketClientAnswered<Intent>() {
        final private Object lock = new Object[]{};

        @Override
        public void showResults(SocketClientInterfaces.Answer<Intent> answer) {
            synchronized (lock) {
                // Each answer rechecks the driver's orders map by this order's id. A null lookup
                // means the offer is gone, so the sheet dismisses.
                if (StaticVariables.getDriver().getOrders().get(orderHelper.getOrder().getId()) == null) {
                    dismiss();
                }
            }
        }

        @Override
        public void showResultsInBackground(SocketClientInterfaces.Answer<Intent> answer) {

        }
    };
}
