/*
 * Lets the driver pick a credit amount, either a preset radio option or a typed custom value, and
 * requests a payment code for it. A radio listener keeps the chosen amount and whether the custom
 * text field is shown and in use. On the positive button the amount is taken from the field when
 * custom is chosen, checked against the configured minimum and maximum, and sent if it is in
 * range. The answer's data is handed to the params result callback together with the dialog mode.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.network.HttpHelper;

import org.zennodor.Configs;
import org.zennodor.ErrorMessages;
import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.StatusCodes;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.http.answer.PaymentCodeCreateAnswer;
import org.zennodor.http.request.PaymentCodeCreateRequest;

public class PaymentCodeCreateDialog extends MainDialog {

	/**
	 * Custom amount field; it is visible only while the custom radio option is selected.
	 */
	private TextView editCreditValueCustom;
	/**
	 * True while the custom option is selected; on the positive click it decides whether the
	 * amount is read from the text field.
	 */
	private boolean isCreditValueCustom = false;
	/**
	 * Zero until a radio option is chosen, so a positive tap before any choice is checked as zero
	 * against the range.
	 */
	private int creditsAmount = 0;
	/**
	 * Both limits are read once from Configs when the dialog object is constructed.
	 */
	private int driverPaymentAmountMin = Configs.getDriverPaymentAmountMin();
	private int driverPaymentAmountMax = Configs.getDriverPaymentAmountMax();


	/**
	 * Each preset option hides the custom field and stores its amount, for example the 10-credit
	 * option sets 10.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (group, checkedId) -> {
		if (checkedId == R.id.radio5Credits) {
			setUpCreditValueCustom(false);
			creditsAmount = 5;
		} else if (checkedId == R.id.radio10Credits) {
			setUpCreditValueCustom(false);
			creditsAmount = 10;
		} else if (checkedId == R.id.radio15Credits) {
			setUpCreditValueCustom(false);
			creditsAmount = 15;
		} else if (checkedId == R.id.radio20Credits) {
			setUpCreditValueCustom(false);
			creditsAmount = 20;
		} else if (checkedId == R.id.radioCustomCredits) {
			// Reset so no preset value is kept; the real amount is read from the text field on the
			// positive click.
			creditsAmount = 0;
			setUpCreditValueCustom(true);
		}
	};


	/**
	 * Field initializers run at construction, so btnOnClickListener is already set when it is
	 * stored below.
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();
		DialogParamsHolder dialogParams = getDialogParams();

		if (dialogParams != null) {
			// The button click handler goes into the params, and the buttons below get no listener
			// of their own; onStart calls setButtonOnClick.
			dialogParams.setOnClickListener(btnOnClickListener);

			//noinspection InflateParams
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_code_create, null);
			builder.setTitle(dialogParams.getTitle());
			builder.setView(view);

			// Binds the field and radio group and hides the custom field until that option is
			// chosen.
			setUpDialog(view);

			// Button labels come from the caller's params rather than fixed strings.
			builder.setPositiveButton(dialogParams.getPositiveResId(), null);
			builder.setNegativeButton(dialogParams.getNegativeResId(), null);
		}

		return builder.create();
	}


	@Override
	public void onStart()
	{
		// Set before super.onStart so the soft keyboard starts hidden when the dialog window
		// appears.
		Window window = requireDialog().getWindow();
		if (window != null) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onStart();

		setButtonOnClick();
	}


	@Override
	public void onStop()
	{
		// Hides the keyboard the custom field may have opened so it does not stay up after the
		// dialog goes away.
		KeyboardHelper.hideKeyboard(requireContext(), editCreditValueCustom, 0);
		super.onStop();
	}


	/**
	 * Runs for any button; only the positive one validates and sends.
	 */
	private DialogInterface.OnClickListener btnOnClickListener = (dialog, which) -> {
		KeyboardHelper.hideKeyboard(requireContext(), editCreditValueCustom, 0);

		if (which == DialogInterface.BUTTON_POSITIVE) {
			// A custom entry that toInt cannot parse, such as empty text, falls back to 0 and is
			// then checked against the range like any other amount.
			if (isCreditValueCustom) {
				creditsAmount = Functions.getInstance().toInt(
								editCreditValueCustom.getText().toString(), 0);
			}

			// Both limits are inclusive: an amount equal to the minimum or the maximum is sent.
			if (creditsAmount < driverPaymentAmountMin || creditsAmount > driverPaymentAmountMax) {
				String errorMessage = ErrorMessages.getErrorMessage(getContext(), StatusCodes.WRONG_AMOUNT);
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			} else {
				sendRequest();
			}
		}

		// Reached on every path, so the dialog closes after a sent request, after the range error
		// message, and on the negative button.
		dialog.dismiss();
	};


	/**
	 * Uses the amount stored by the click handler; it must run after that value is final.
	 */
	private void sendRequest()
	{
		Context context = requireContext();
		// When the answer arrives, its data and this dialog's mode go to the params result
		// callback, which the caller must have set.
		HttpHelper.getInstance().call(context, new PaymentCodeCreateRequest(context, creditsAmount),
						new PaymentCodeCreateAnswer(context, holder -> getDialogParams().getOnDialogResult()
										.showResult(getMode(), holder.getData())));
	}


	/**
	 * Must run before any radio change, because the listener uses the custom field found here.
	 */
	private void setUpDialog(final View view)
	{
		editCreditValueCustom = view.findViewById(R.id.editCreditValue);
		RadioGroup radioAddCredits = view.findViewById(R.id.radioAddCredits);
		radioAddCredits.setOnCheckedChangeListener(onCheckedChangeListener);

		// The custom field starts hidden and not in use until the custom option is picked.
		setUpCreditValueCustom(false);
	}


	/**
	 * Showing the field focuses it and opens the keyboard; hiding it closes the keyboard, clears
	 * focus and removes it from the layout.
	 */
	private void setUpCreditValueCustom(final boolean isCreditValueCustom)
	{
		if (isCreditValueCustom) {
			editCreditValueCustom.setVisibility(View.VISIBLE);

			editCreditValueCustom.requestFocus();
			KeyboardHelper.showKeyboard(requireContext(), editCreditValueCustom);
		} else {
			KeyboardHelper.hideKeyboard(requireContext(), editCreditValueCustom, 0);
			editCreditValueCustom.clearFocus();
			editCreditValueCustom.setVisibility(View.GONE);
		}

		// Stored last so the flag always matches the field's visibility.
		this.isCreditValueCustom = isCreditValueCustom;
	}

}
