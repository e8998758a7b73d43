/*
 * Shows a trip summary from the order in the params: a still-time label chosen by car type,
 * driving distance, remaining driving time, the full price, and the amount left to pay, under one
 * close button.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.holder.order.OrderHolder;

public class TripInfoDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();

		if (getDialogParams() != null) {
			//noinspection InflateParams
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trip_info, null);
			Functions functions = Functions.getInstance();
			// The order must be set in the params, since every field below reads it.
			OrderHolder order = getDialogParams().getOrder();
			TextView durationLabel = view.findViewById(R.id.textDurationLabel);
			TextView distance = view.findViewById(R.id.textDistance);
			TextView duration = view.findViewById(R.id.textDuration);
			TextView price = view.findViewById(R.id.textPrice);
			TextView payCash = view.findViewById(R.id.textPayCash);

			builder.setTitle(getDialogParams().getTitle());
			builder.setView(view);

			// Picks the non-taxi label text when the order's car type reports non-taxi.
			durationLabel.setText(getStillTimeResId(order));
			// Divides the driving distance by 1000, so 2500 is shown as 2.5.
			distance.setText(getString(R.string.template_distance, order.getDrivingDistance() / 1_000.));
			// The cast drops any fractional part, so 12.9 is passed as 12.
			duration.setText(getString(R.string.template_minutes, functions.formatMinutes((int) order.getDrivingStillTime())));
			price.setText(functions.formatPrice(order.getPrice()));
			// The pay-cash field shows the amount still left, not the full price shown above.
			payCash.setText(functions.formatPrice(order.getPriceLeft()));

			builder.setPositiveButton(R.string.close, getDialogParams().getOnClickListener());
		}

		return builder.create();
	}


	private int getStillTimeResId(OrderHolder order)
	{
		return order.getCarType().isNonTaxi() ? R.string.text_still_time_non_taxi : R.string.text_still_time;
	}

}
