/*
 * Edits the four tariff prices of a taximeter object taken from the dialog params and sends the
 * changed values through the socket proxy. Each price field validates itself as the user types.
 * The Save button checks all four again, in order, before writing them into the same taximeter
 * object and sending the change request. The dialog reports a null result and closes only when
 * TaximeterChangeAnswer invokes its callback.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.network.HttpHelper;

import java.util.Locale;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.holder.TaximeterHolder;
import org.zennodor.http.answer.socketproxy.TaximeterChangeAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public class EditTaximeterDialog extends MainDialog
{
	private EditText editBoardingPrice;
	private EditText editPrice;
	private EditText editExtPrice;
	private EditText editStillPrice;
	
	private TaximeterHolder taximeter;
	
	/**
	 * Hides the keyboard for every field on any button press. Only the positive button then goes
	 * on to validation; any other button just dismisses.
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			KeyboardHelper.hideKeyboard(getActivity(), editBoardingPrice);
			KeyboardHelper.hideKeyboard(getActivity(), editPrice);
			KeyboardHelper.hideKeyboard(getActivity(), editExtPrice);
			KeyboardHelper.hideKeyboard(getActivity(), editStillPrice);
			
			if(which == DialogInterface.BUTTON_POSITIVE) {
				onPositiveClick();
			}
			else {
				dialog.dismiss();
			}
		}
	};
	
	//---------------------------------------------------------------------------------------------

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder dialogBuilder = createDialog();

		if(getDialogParams() != null) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_taximeter, null);
			
			dialogBuilder.setTitle(getDialogParams().getTitle());
			dialogBuilder.setView(view);
			taximeter = (TaximeterHolder) getDialogParams().getInitValue();
			setUpDialog(view);
			// Null listeners here; button handling is wired in onStart through setButtonOnClick
			// and onClickListener.
			dialogBuilder.setPositiveButton(R.string.save, null);
			dialogBuilder.setNegativeButton(R.string.close, null);
		}
		
		return dialogBuilder.create();
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		if(getDialogParams() != null) {
			setButtonOnClick();
			getDialogParams().setOnClickListener(onClickListener);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	private void setUpDialog(View view)
	{
		editBoardingPrice = view.findViewById(R.id.editBoardingPrice);
		editPrice = view.findViewById(R.id.editPrice);
		editExtPrice = view.findViewById(R.id.editExtPrice);
		editStillPrice = view.findViewById(R.id.editStillPrice);
		
		// The watchers are attached before the initial setText calls, so a stored price at or
		// below zero shows its error as soon as the dialog opens.
		editBoardingPrice.addTextChangedListener(new PriceTextWatcher(editBoardingPrice));
		editPrice.addTextChangedListener(new PriceTextWatcher(editPrice));
		editExtPrice.addTextChangedListener(new PriceTextWatcher(editExtPrice));
		editStillPrice.addTextChangedListener(new PriceTextWatcher(editStillPrice));
		
		// Locale.ENGLISH gives a dot decimal separator whatever the device locale, with two
		// decimals, e.g. 12.5 becomes "12.50".
		editBoardingPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeter.getBoardingPrice()));
		editPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeter.getPrice()));
		editExtPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeter.getExternalPrice()));
		editStillPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeter.getStillPrice()));
		
		// Places the cursor after the prefilled text in each field.
		editBoardingPrice.setSelection(editBoardingPrice.length());
		editPrice.setSelection(editPrice.length());
		editExtPrice.setSelection(editExtPrice.length());
		editStillPrice.setSelection(editStillPrice.length());
	}
	
	//---------------------------------------------------------------------------------------------
	
	private boolean isCorrectPrice(final EditText editText)
	{
		return Functions.getInstance().toDouble(editText.getText().toString(), 0) > 0;
	}

	private void fillTaximeter()
	{
		// Writes straight into the taximeter object from the params, so that object holds the new
		// prices before the request is sent.
		taximeter.setBoardingPrice(Functions.getInstance().toDouble(editBoardingPrice.getText().toString(), 0));
		taximeter.setPrice(Functions.getInstance().toDouble(editPrice.getText().toString(), 0));
		taximeter.setExternalPrice(Functions.getInstance().toDouble(editExtPrice.getText().toString(), 0));
		taximeter.setStillPrice(Functions.getInstance().toDouble(editStillPrice.getText().toString(), 0));
	}
	
	private void onPositiveClick()
	{
		// The checks stop at the first bad field, so one click marks at most one error.
		if(isCorrectPrice(editBoardingPrice) == false) {
			editBoardingPrice.setError(getString(R.string.error_enter_price));
		}
		else if(isCorrectPrice(editPrice) == false) {
			editPrice.setError(getString(R.string.error_enter_price));
		}
		else if(isCorrectPrice(editExtPrice) == false) {
			editExtPrice.setError(getString(R.string.error_enter_price));
		}
		else if(isCorrectPrice(editStillPrice) == false) {
			editStillPrice.setError(getString(R.string.error_enter_price));
		}
		else {
			fillTaximeter();
			Context context = requireContext();
			// The result is reported and the dialog dismissed only inside the answer's callback.
			HttpHelper.getInstance().call(context, new SocketProxyRequest(context, QueryProtocol.getTaximetersChangeJson(taximeter)), new TaximeterChangeAnswer(context, answerHolder -> {
				getDialogParams().getOnDialogResult().showResult(getMode(), null);
				dismiss();
			}));
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	private class PriceTextWatcher implements TextWatcher
	{
		/**
		 * Non-static so it can use the dialog's isCorrectPrice and getString.
		 */
		private EditText editText;
		
		public PriceTextWatcher(EditText editText)
		{
			this.editText = editText;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Re-validates on every change, setting or clearing the error so it matches the
			// current text.
			if(isCorrectPrice(editText) == true) {
				editText.setError(null);
			}
			else {
				editText.setError(getString(R.string.error_enter_price));
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{}
		
	}
	
}
