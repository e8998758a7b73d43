/*
 * Offers three actions for one order in a bottom sheet: dialing its phone number, opening
 * navigation to it through NavigationHelper, and cancelling through a caller-supplied listener.
 * Each action closes the sheet after it runs. The cancel button appears only for certain order
 * statuses.
 */
package org.zennodor.android.dialog.bottomsheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.zennodor.R;
import org.zennodor.android.helper.NavigationHelper;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.android.holder.order.OrderStatusHolder;

public class OrderMoreDialog extends MainBottomSheetDialog {
    private OrderHolder order;
    private OnCancelClickListener onCancelClickListener;

    public OrderMoreDialog(OrderHolder order, OnCancelClickListener onCancelClickListener) {
        this.order = order;
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * Used when the framework recreates the fragment. The order stays null, so no views are wired
     * and onStart dismisses the sheet.
     */
    public OrderMoreDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order_more, container, false);
        if (order != null) setUpDialog(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (order == null) dismiss();
    }

    private void setUpDialog(View view) {
        view.findViewById(R.id.btnCall).setOnClickListener(v -> {
            call();
            dismiss();
        });
        view.findViewById(R.id.btnNavigate).setOnClickListener(v -> {
            new NavigationHelper(requireContext(), order).openNavigation();
            dismiss();
        });
        OrderStatusHolder statusHolder = order.getStatus();
        View btnCancel = view.findViewById(R.id.btnCancel);
        // The button is visible only while the order is in progress and either isEncourage1 is
        // false or isEncourage2 is true. For example, an order in progress with encourage1 true
        // and encourage2 false gives GONE.
        btnCancel.setVisibility(statusHolder.isOrderInProgress() && (!statusHolder.isEncourage1() || statusHolder.isEncourage2()) ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(v -> {
            onCancelClickListener.onClick();
            dismiss();
        });
    }


    private void call() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            // If starting it throws, the exception is caught here and the click handler still
            // dismisses the sheet.
            callIntent.setData(Uri.parse("tel:" + order.getPhone()));
            startActivity(callIntent);
        } catch (Exception e) {

        }
    }


    public interface OnCancelClickListener {
        void onClick();
    }
}
