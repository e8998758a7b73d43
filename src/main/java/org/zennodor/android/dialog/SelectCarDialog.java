/*
 * Lists the driver's cars in a recycler view so one can be picked, with the current car passed to
 * the adapter. The list is built only when params exist and the shared driver info has a positive
 * id. Taps on a row go to the params item listener. onStart shows a server error and finishes the
 * host activity when driver info is missing.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prilevel.androidtools.ui.RecyclerView;

import org.zennodor.ErrorMessages;
import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.adapter.SelectCarAdapter;
import org.zennodor.android.helper.RecyclerViewBuilder;
import org.zennodor.android.holder.DriverInfoHolder;

public class SelectCarDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();
		DriverInfoHolder driverInfo = driver.getDriverInfo();

		// Any failed check leaves the dialog without content; only missing driver info is handled
		// in onStart.
		if (getDialogParams() != null && driverInfo != null && driverInfo.getId() > 0) {
			View view = LayoutInflater.from(requireContext())
							.inflate(R.layout.dialog_select_car, null);
			RecyclerView recyclerView = view.findViewById(R.id.listView);
			// The adapter gets the car list, a click listener and the current car.
			SelectCarAdapter adapter = new SelectCarAdapter(
							driverInfo.getCars(), new CustomOnItemClickListener(), driverInfo.getCar());
			// The null argument and the vertical divider are passed to the shared builder, which
			// attaches the adapter.
			new RecyclerViewBuilder().build(requireContext(), recyclerView,
							null, R.drawable.divider_vertical, adapter);

			builder.setView(view);
			builder.setTitle(getDialogParams().getTitle());
			builder.setNegativeButton(R.string.close, getDialogParams().getOnClickListener());
		}

		return builder.create();
	}


	@Override
	public void onStart()
	{
		super.onStart();

		// Info that exists but has an id of zero or below yields an empty dialog that this check
		// does not close.
		if (driver.getDriverInfo() == null) {
			ErrorMessages.showErrorMessage(getControllerActivity(), StatusCodes.SERVER);
			this.dismiss();
			getControllerActivity().finish();
		}
	}


	/**
	 * Passes row clicks on to the params item listener, if one is set.
	 */
	private class CustomOnItemClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Passes this fragment's dialog and the row's which value rather than the dialog the
			// adapter passed in.
			if (getDialogParams().getItemOnClickListener() != null) {
				getDialogParams().getItemOnClickListener()
								.onClick(getDialog(), which);
			}
		}
	}

}
