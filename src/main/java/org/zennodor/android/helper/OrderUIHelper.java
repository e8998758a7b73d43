/*
 * Fills a new-order card from the OrderHelper's order and wires its accept and reject buttons.
 * Accepting takes the trip duration rounded up to minutes, or asks the driver through
 * SelectTimeDialog when there is no trip data, and then calls OrderHelper.acceptOrder. Rejecting
 * asks for confirmation and then hides the order on the server. Both buttons first cancel the
 * ORDER_FORCE notification.
 */
package org.zennodor.android.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.controller.NotificationController;

import java.util.Locale;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.dialog.bottomsheet.SelectTimeDialog;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.Answer;
import org.zennodor.ui.AddressesView;

public class OrderUIHelper {
    private final Functions functions = Functions.getInstance();
    private final NotificationController notificationController = NotificationController.getInstance();
    /**
     * Supplies both the order being displayed and the server actions the buttons trigger.
     */
    private OrderHelper orderHelper;

    public OrderUIHelper(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    /**
     * Duration shows an "unknown" template when trip data is missing. Distance is divided by 1000
     * before formatting, so 2500 is shown as 2.5.
     */
    public void setUpOrderNew(
            final Context context,
            final View view,
            final FragmentManager fragmentManager,
            final Answer.OnComplete accept,
            final Answer.OnComplete reject
    ) {
        final OrderHolder order = orderHelper.getOrder();
        setUpAddressAndComment(view);
        functions.setAttributes(context, view.findViewById(R.id.listAttributes), order);
        ((TextView) view.findViewById(R.id.textDuration)).setText(
                order.getTripData() == null ? context.getString(R.string.template_duration_unknown)
                        : context.getString(R.string.template_duration_in_minutes,
                        functions.getMinutes(order.getTripData().getDuration())));
        TextView textDistance = view.findViewById(R.id.textDistance);
        textDistance.setText(context.getString(R.string.template_distance,
                order.getTripDistance() / 1000.0));
        // Holds whichever view is made visible. That is the price view when an approximate price
        // is positive, otherwise the multiplier view.
        TextView multiplier;
        if (order.getApproximatePrice() > 0) {
            TextView price = view.findViewById(R.id.textPrice);
            price.setText(functions.getPrice(order.getApproximatePrice()));
            multiplier = price;
        } else {
            multiplier = view.findViewById(R.id.textMultiplier);
            // Locale.ENGLISH keeps a dot as the decimal separator, so 1.5 is shown as "x 1.50" on
            // every device locale.
            multiplier.setText(
                    String.format(Locale.ENGLISH, "x %.2f", order.getMultiplier()));
        }
        multiplier.setVisibility(View.VISIBLE);
        // Penalty orders tint both the distance text and its compound drawables blue.
        if (order.isPenalty()) {
            int color = context.getColor(R.color.blue);
            textDistance.setTextColor(color);
            TextViewCompat.setCompoundDrawableTintList(
                    textDistance,
                    ColorStateList.valueOf(color)
            );
        }
        view.findViewById(R.id.btnSubmit).setOnClickListener(v -> acceptOrder(order, fragmentManager,
                answer -> {
                    // The button is disabled once any answer arrives. NO_ERROR or a critical
                    // status counts as accepted, and anything else goes to reject. reject is
                    // called without a null check.
                    v.setEnabled(false);
                    if (answer == StatusCodes.NO_ERROR || functions.isCriticalStatus(answer)) {
                        if (accept != null) {
                            accept.onComplete(answer);
                        }
                    } else {
                        reject.onComplete(answer);
                    }
                }));
        // Rejection needs confirmation in a dialog. Only the positive button hides the order, and
        // reject then runs as the hide completion, after the server answers.
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            notificationController.cancel(EnumConstants.NOTIFICATION_CHANNEL.ORDER_FORCE.getId());
            DialogFragmentController.make(new DialogParamsHolder()
                            .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                            .setTitle(context.getString(R.string.title_confirm))
                            .setMessage(context.getString(R.string.msg_order_reject))
                            .setPositiveResId(R.string.reject)
                            .setNegativeResId(R.string.close)
                            .setOnClickListener((dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    orderHelper.hideOrder(reject);
                                }
                            }),
                    fragmentManager
            ).show();
        });
    }

    /**
     * The comment view's visibility is decided from its text after setting it, so a null or empty
     * comment hides it.
     */
    public void setUpAddressAndComment(final View view) {
        OrderHolder order = orderHelper.getOrder();
        AddressesView addressesView = view.findViewById(R.id.layoutAddressFromTo);
        addressesView.setAddressFrom(order.getAddressFrom());
        addressesView.setAddressTo(order.getAddressTo());
        addressesView.setAddressToVisibility(orderHelper.isAddressToVisible());
        TextView commentView = view.findViewById(R.id.textComment);
        commentView.setText(order.getComments());
        commentView.setVisibility(TextUtils.isEmpty(commentView.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The ORDER_FORCE notification is dismissed before a time is chosen or the request is sent.
     */
    private void acceptOrder(
            final OrderHolder order,
            final FragmentManager fragmentManager,
            final Answer.OnComplete accept
    ) {
        notificationController.cancel(EnumConstants.NOTIFICATION_CHANNEL.ORDER_FORCE.getId());
        if (order.getTripData() == null) {
            new SelectTimeDialog(time -> orderHelper.acceptOrder(time, accept))
                    .show(fragmentManager, "SelectTime");
        } else {
            // Duration is divided by 60 and rounded up to whole minutes, so 125 gives 2.08 and
            // sends 3.
            orderHelper.acceptOrder((int) Math.ceil(order.getTripData().getDuration() / 60f), accept);
        }
    }
}
