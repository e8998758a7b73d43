/*
 * Collects a coupon code for an order and sends it, with the order id, as a CouponConfirmRequest.
 * The keyboard's Done action and the Confirm button both lead to onPositiveClick, which rejects
 * entries shorter than six characters with a toast. On the answer's first callback the dialog
 * reports a null result and closes. On its second callback it clears the field and refocuses it
 * for another try.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.network.HttpHelper;

import org.zennodor.R;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.http.answer.socketproxy.BasicOrderAnswer;
import org.zennodor.http.request.CouponConfirmRequest;

public class EnterCouponDialog extends MainDialog
{
	private EditText editText;
	
	private OrderHolder order;

	//---------------------------------------------------------------------------------------------

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder dialogBuilder = createDialog();

		if(getDialogParams() != null) {
			Context context = requireContext();
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_enter_coupon, null);

			dialogBuilder.setTitle(getDialogParams().getTitle());
			dialogBuilder.setView(view);
			
			editText = view.findViewById(R.id.editText);
			// The lambda reads the order field only when Done is pressed, so it sees the value
			// assigned a few lines below. Unlike the button path, this path does not clear focus
			// or hide the keyboard first.
			editText.setOnEditorActionListener((textView, actionId, event) -> {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					onPositiveClick(context, order);
					return true;
				}
				
				return false;
			});
			
			order = getDialogParams().getOrder();
			
			dialogBuilder.setPositiveButton(R.string.confirm, null);
			dialogBuilder.setNegativeButton(R.string.close, null);
		}
		
		return dialogBuilder.create();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		if(getDialogParams() != null) {
			FragmentActivity activity = requireActivity();
			
			setButtonOnClick();
			// Focus is cleared and the keyboard hidden before any button's action runs.
			getDialogParams().setOnClickListener((dialog, which) -> {
				editText.clearFocus();
				KeyboardHelper.hideKeyboard(activity, editText);
				
				if(which == DialogInterface.BUTTON_POSITIVE) {
					onPositiveClick(activity, order);
				}
				else {
					dialog.dismiss();
				}
			});
		}
		else {
			// Without params no views exist, so the dialog closes instead of showing.
			dismissAllowingStateLoss();
		}
	}
	
	//---------------------------------------------------------------------------------------------
	
	private void onPositiveClick(final Context context, final OrderHolder order)
	{
		// length counts characters, so an entry like "ABC12" (5) is rejected without a request.
		if(editText.length() < 6) {
			ToastHelper.makeText(context, R.string.msg_coupon_too_short, Toast.LENGTH_SHORT).show();
        }
		else {
			HttpHelper.getInstance().call(context, new CouponConfirmRequest(context, order.getId(), editText.getText().toString()),
			                              new BasicOrderAnswer(context, answer -> {
				                              getDialogParams().getOnDialogResult().showResult(getMode(), null);
				                              dismiss();
			                              }, () -> {
				                              editText.setText(null);
				                              editText.requestFocus();
			                              }));
		}
	}
}
