/*
 * Collects a username and phone number and sends a password request through the shared HTTP
 * helper. The dialog is built from an inflated layout whose username field is prefilled from the
 * params tag. Typing into the fields, pressing the keyboard's Done action and tapping the positive
 * button all end in the same validation method. A request goes out only when the username is
 * non-empty and the phone passes the shared phone check. The dialog closes itself once the
 * request's answer callback runs.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.network.HttpHelper;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.http.answer.socketproxy.GetPasswordAnswer;
import org.zennodor.http.request.GetPasswordRequest;

public class GetPasswordDialog extends MainDialog {

	/**
	 * Both fields are assigned only when params exist, so later code that reaches them assumes
	 * onCreateDialog took that branch.
	 */
	private EditText editUsername;
	private EditText editPhone;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();

		if (getDialogParams() != null) {
			//noinspection InflateParams
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_get_password, null);
			// The tag is read later as the initial username, so the caller must put a String or
			// null there.
			builder.setTitle(getDialogParams().getTitle());
			builder.setView(view);

			editUsername = view.findViewById(R.id.editUsername);
			editPhone = view.findViewById(R.id.editPhone);

			// Runs after both fields are found, because it writes to and focuses them.
			setUpDialog(requireContext());

			// The buttons get no listener here; clicks are handled through what onStart sets up,
			// which can tell the positive button from the others.
			builder.setPositiveButton(R.string.send, null);
			builder.setNegativeButton(R.string.close, null);
		}

		return builder.create();
	}


	@Override
	public void onStart()
	{
		super.onStart();

		if (getDialogParams() != null) {
			final FragmentActivity activity = requireActivity();

			// onStart runs after onCreateDialog, so the fields used in the listener below are
			// already bound.
			setButtonOnClick();
			// Every click first clears focus and hides the keyboard; the positive button then
			// validates and sends, while any other button just dismisses.
			getDialogParams().setOnClickListener((dialog, which) -> {
				editPhone.clearFocus();
				KeyboardHelper.hideKeyboard(activity, editPhone);

				if (which == DialogInterface.BUTTON_POSITIVE) {
					onPositiveClick(activity);
				} else {
					dialog.dismiss();
				}
			});
		} else {
			// A dialog built without params has no content or fields, so it is closed at once; the
			// state-loss variant avoids a crash if the state is already saved.
			this.dismissAllowingStateLoss();
		}
	}


	private void setUpDialog(final Context context)
	{
		// A null tag leaves the field empty, which then moves focus to the username field below.
		editUsername.setText((String) getDialogParams().getTag());
		editUsername.setSelection(editUsername.length());

		// Done on the phone field acts like the positive button, so the last field can submit
		// without a tap.
		editPhone.setOnEditorActionListener((v, actionId, event) -> {
			boolean handled = false;

			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onPositiveClick(context);
				handled = true;
			}

			return handled;
		});

		// Focus lands on the first field that needs input, for example the phone field when the
		// username was prefilled.
		if (TextUtils.isEmpty(editUsername.getText())) {
			editUsername.requestFocus();
		} else {
			editPhone.requestFocus();
		}
	}


	private void onPositiveClick(final Context context)
	{
		String username = editUsername.getText().toString();
		String phone = editPhone.getText().toString();

		// The username is checked first, so an empty username and a bad phone show only the
		// username message.
		if (username.isEmpty()) {
			ToastHelper.makeText(context, R.string.msg_enter_username, Toast.LENGTH_SHORT).show();
			return;
		}

		// On success the answer's callback dismisses the dialog; a failed or pending request
		// leaves it open for another try.
		if (Functions.getInstance().isValidPhoneNumber(phone)) {
			HttpHelper.getInstance().call(context, new GetPasswordRequest(context, username, phone),
							new GetPasswordAnswer(context, holder -> dismiss()));
		} else {
			ToastHelper.makeText(context, R.string.msg_wrong_phone_number, Toast.LENGTH_SHORT).show();
		}
	}

}
