/*
 * Lets the user pick a date for a filter, starting from the DateTimeHolder passed as the init
 * value and capped at the current moment. Select reports a DateTimeHolder built from the picker's
 * year, month and day. Today reports new DateTimeHolder().getToday(), and Close calls the result
 * callback's cancel. Each of the three passes this dialog's mode.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.holder.DialogParamsHolder.OnDialogResult;

import org.zennodor.R;
import org.zennodor.android.holder.DialogParamsHolder;

public class DateFilterDialog extends MainDialog
{
	
	//---------------------------------------------------------------------------------------------

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder dialogBuilder = createDialog();

		if(getDialogParams() != null) {
			DialogParamsHolder dialogParams = getDialogParams();
			// The init value must be a DateTimeHolder, otherwise this cast throws.
			DateTimeHolder dateTime = (DateTimeHolder) dialogParams.getInitValue();
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_date_filter, null);
			
			dialogBuilder.setView(view);
			
			DatePicker datePicker = view.findViewById(R.id.datePicker);
			// Caps the picker at the present timestamp, so later dates can't be chosen.
			datePicker.setMaxDate(new DateTimeHolder().getTimestamp());
			datePicker.updateDate(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
			
			OnDialogResult onDialogResult = dialogParams.getOnDialogResult();
			dialogBuilder.setPositiveButton(R.string.select, (dialog, which) -> onDialogResult.showResult(getMode(), new DateTimeHolder(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth())));
			dialogBuilder.setNeutralButton(R.string.today, (dialog, which) -> onDialogResult.showResult(getMode(), new DateTimeHolder().getToday()));
			dialogBuilder.setNegativeButton(R.string.close, (dialog, which) -> onDialogResult.cancel(getMode()));
		}
		
		return dialogBuilder.create();
	}

}
