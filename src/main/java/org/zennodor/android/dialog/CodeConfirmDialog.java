/*
 * Runs a phone-confirmation step for an order in two stages. The positive button first sends the
 * entered phone number to request a code. Once the phone field is locked and marked activated, the
 * same button sends the code typed across four fields for confirmation instead. If the server
 * answer needs no confirmation, the dialog closes at once through onConfirmed. A countdown timer,
 * sized from the order's code time, shows the seconds left; when it ends, or after a first
 * rejection, the neutral button appears so a new code can be requested. A second rejection
 * replaces this dialog with a reason picker, whose choice is reported through the same result
 * callback.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.network.HttpHelper;

import java.util.List;

import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.dialog.bottomsheet.SelectReasonDialog;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.ReasonHolder;
import org.zennodor.android.holder.order.OrderHolder;
import org.zennodor.http.answer.socketproxy.BasicOrderAnswer;
import org.zennodor.http.request.CodeConfirmRequest;
import org.zennodor.http.request.CodeSendRequest;

public class CodeConfirmDialog extends MainDialog
{
	/**
	 * Shared lock for scheduleCountDownTimer and cancelCountDownTimer, which both read and replace
	 * countDownTimer.
	 */
	private final Object lock = new Object[0];
	private CountDownTimer countDownTimer;
	
	private View viewCode;
	private EditText editPhone;
	private EditText editCode1;
	private EditText editCode2;
	private EditText editCode3;
	private EditText editCode4;
	private TextView textTime;
	
	private OrderHolder order;
	private List<ReasonHolder> reasons;
	/**
	 * Stays true until the first confirmation attempt ends in BasicOrderAnswer's second callback.
	 * It decides whether that outcome offers a retry or opens the reason picker.
	 */
	private boolean firstTime = true;
	
	//---------------------------------------------------------------------------------------------

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder dialogBuilder = createDialog();

		if(getDialogParams() != null) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_code_confirm, null);

			viewCode = view.findViewById(R.id.viewCode);
			editPhone = view.findViewById(R.id.editPhone);
			editCode1 = view.findViewById(R.id.editCode1);
			editCode2 = view.findViewById(R.id.editCode2);
			editCode3 = view.findViewById(R.id.editCode3);
			editCode4 = view.findViewById(R.id.editCode4);
			textTime = view.findViewById(R.id.textTime);

			order = getDialogParams().getOrder();
			reasons = getDialogParams().getReasons();

			dialogBuilder.setTitle(getDialogParams().getTitle());
			dialogBuilder.setView(view);
			setUpDialog(requireContext(), order);
			// The three buttons get null listeners here; their handling is wired in onStart
			// through setButtonOnClick and the listener stored in the dialog params.
			dialogBuilder.setPositiveButton(R.string.confirm, null);
			dialogBuilder.setNegativeButton(R.string.close, null);
			dialogBuilder.setNeutralButton(R.string.text_new_code, null);
		}
		
		return dialogBuilder.create();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		if(getDialogParams() != null) {
		    FragmentActivity activity = requireActivity();

			// The neutral button starts hidden and is shown again only by onConfirmCodeError with
			// showTryAgain or by the timer's onFinish.
			setNeutralVisibility(getDialog(), false);
			setButtonOnClick();
			getDialogParams().setOnClickListener((dialog, which) -> {
				clearFocus();

				switch (which) {
					case DialogInterface.BUTTON_POSITIVE -> onPositiveClick(activity, order);
					case DialogInterface.BUTTON_NEUTRAL -> onNeutralClick(activity, order);
					default -> dialog.dismiss();
				}
			});
		}
		else {
			// Without params none of the views were inflated in onCreateDialog, so the dialog is
			// closed rather than shown empty.
			dismissAllowingStateLoss();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Stops the countdown so its callbacks stop updating the views once the dialog is stopped.
		cancelCountDownTimer();
	}
	
	//---------------------------------------------------------------------------------------------
	
	private void setUpDialog(final Context context, final OrderHolder order)
	{
		editPhone.setText(order.getPhone());
		editPhone.setSelection(editPhone.length());
		// Pressing the keyboard's Done action in the phone field acts like the positive button.
		editPhone.setOnEditorActionListener((v, actionId, event) -> positiveClick(context, actionId, order));
		
		// Each watcher is given its neighbours: typing into a field moves focus forward and
		// emptying it moves focus back. The first field has no previous and the last has no next.
		editCode1.addTextChangedListener(new CustomTextWatcher(editCode1, null, editCode2));
		editCode2.addTextChangedListener(new CustomTextWatcher(editCode2, editCode1, editCode3));
		editCode3.addTextChangedListener(new CustomTextWatcher(editCode3, editCode2, editCode4));
		editCode4.addTextChangedListener(new CustomTextWatcher(editCode4, editCode3, null));
		editCode4.setOnEditorActionListener((v, actionId, event) -> positiveClick(context, actionId, order));
		
		textTime.setText(null);
	}
	
	private void onPositiveClick(final Context context, final OrderHolder order)
	{
		// The phone field's activated state is the stage flag: onRequestCode sets it after a
		// successful code request, and from then on the positive button confirms instead of
		// requesting again.
		if(editPhone.isActivated() == true) {
			confirmCodeClick(context, order);
		}
		else {
			requestCodeClick(context, order);
		}
	}

	private void onNeutralClick(final Context context, final OrderHolder order)
	{
		// Clears the old entry but keeps the keyboard open (closeKeyboard false) for the code that
		// follows.
		clearCode(context, false);
		requestCodeClick(context, order);
	}
	
	private void onRequestCode(final Context context, final OrderHolder order, final boolean requireConfirm)
	{
		// A fresh request hides the new-code button again until the next expiry or rejection.
		setNeutralVisibility(getDialog(), false);
		
		// Only the first successful request locks, activates and bolds the phone field; later
		// requests from the neutral button leave it as it is.
		if(editPhone.isActivated() == false) {
			editPhone.setEnabled(false);
			editPhone.setActivated(true);
			editPhone.setTypeface(editPhone.getTypeface(), Typeface.BOLD);
		}
		
		if(requireConfirm == true) {
			ToastHelper.makeText(context, R.string.msg_confirm_code_sent, Toast.LENGTH_SHORT).show();
			viewCode.setVisibility(View.VISIBLE);
			editCode1.requestFocus();
			// setCodeTime runs before scheduling because the timer's length is read from
			// order.getCodeTime().
			order.setCodeTime();
			
			scheduleCountDownTimer(order);
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editCode1, InputMethodManager.SHOW_IMPLICIT);
		}
		else {
			// When the server reports that no confirmation is needed, the dialog reports success
			// with a null reason and closes.
			onConfirmed(null);
		}
	}
	
	private void onConfirmCodeError(final Context context, final OrderHolder order, final boolean showTryAgain)
	{
		clearCode(context, true);
		
		// With showTryAgain the countdown stops, the display shows 0 and codeTime becomes -1. A
		// later confirm attempt then hits the expired check in confirmCodeClick.
		if(showTryAgain == true) {
			cancelCountDownTimer();
			textTime.setText(String.valueOf(0));
			setNeutralVisibility(getDialog(), true);
			order.setCodeTime(-1);
		}
	}
	
	private void onConfirmed(final ReasonHolder errorReason)
	{
		// Reports the outcome to the caller. The reason is null after a successful confirm or when
		// no confirmation is required; otherwise it is the reason chosen in SelectReasonDialog.
		getDialogParams().getOnDialogResult().showResult(getMode(), errorReason);
		dismiss();
	}
	
	//---------------------------------------------------------------------------------------------
	
	private boolean positiveClick(final Context context, final int actionId, final OrderHolder order)
	{
		// Only the Done action is consumed; returning false leaves every other action to the
		// default editor handling.
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			clearFocus();
			onPositiveClick(context, order);
			return true;
		}
		
		return false;
	}
	
	//---------------------------------------------------------------------------------------------

	private void requestCodeClick(final Context context, final OrderHolder order)
	{
		String phone = editPhone.getText().toString();
		
		// An invalid number only shows a toast and sends nothing. When BasicOrderAnswer runs its
		// second callback, the phone field gets focus back.
		if(Functions.getInstance().isValidPhoneNumber(phone, false) == true) {
			HttpHelper.getInstance().call(context, new CodeSendRequest(context, order.getId(), phone), new BasicOrderAnswer(context, answer -> {
				onRequestCode(context, order, answer.getData().getContent().isRequireConfirm());
			}, () -> {
				editPhone.requestFocus();
			}));
		}
		else {
			ToastHelper.makeText(context, R.string.msg_wrong_phone_number, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void confirmCodeClick(final Context context, final OrderHolder order)
	{
		String code = getCode();
		
		// The code is empty only when all four fields are empty. A partial entry such as "1", "2",
		// "", "4" is still sent, as "124".
		if(code.isEmpty() == true) {
			ToastHelper.makeText(context, R.string.msg_enter_confirm_code, Toast.LENGTH_SHORT).show();
			return;
        }
		
		// A code time of zero or less counts as expired. The entry is cleared and the keyboard
		// closed, but no retry button is shown here because showTryAgain is false.
		if (order.getCodeTime() <= 0) {
			ToastHelper.makeText(context, R.string.msg_confirm_code_expired, Toast.LENGTH_SHORT).show();
			onConfirmCodeError(context, order, false);
		}
		else {
			HttpHelper.getInstance().call(context, new CodeConfirmRequest(context, order.getId(), code), new BasicOrderAnswer(context, answer -> {
				onConfirmed(null);
			}, () -> {
				// The first failure clears the code and offers a new one. Any later failure opens
				// SelectReasonDialog, which calls onConfirmed with the chosen reason, and closes
				// this dialog.
				if(firstTime == true) {
					firstTime = false;
					
					onConfirmCodeError(context, order, true);
				}
				else {
					new SelectReasonDialog(reasons, this::onConfirmed).show(getParentFragmentManager(), "SelectCodeFailureReasonReason");
					dismiss();
				}
			}));
		}
	}

	//---------------------------------------------------------------------------------------------
	
	private void setNeutralVisibility(final AlertDialog dialog, final boolean visible)
	{
		// The button exists only once the dialog is showing, so calls made before that do nothing.
		if(dialog != null && dialog.isShowing() == true) {
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	private String getCode()
	{
		// Joins the four fields in order; an empty field adds nothing.
		return String.format("%s%s%s%s", editCode1.getText(), editCode2.getText(), editCode3.getText(), editCode4.getText());
	}

	private void clearCode(final Context context, final boolean closeKeyboard)
	{
		// Cleared from last to first so that each watcher moves focus one field back, ending on
		// editCode1, whose focus is then cleared.
		editCode4.setText(null);
		editCode3.setText(null);
		editCode2.setText(null);
		editCode1.setText(null);
		editCode1.clearFocus();
		
		if(closeKeyboard == true) {
			KeyboardHelper.hideKeyboard(context, editCode1);
		}
	}
	
	private void clearFocus()
	{
		editPhone.clearFocus();
		editCode1.clearFocus();
		editCode2.clearFocus();
		editCode3.clearFocus();
		editCode4.clearFocus();
	}
	
	private void scheduleCountDownTimer(final OrderHolder order)
	{
		synchronized(lock) {
			cancelCountDownTimer();
			
			// The timer runs for order.getCodeTime() milliseconds with one-second ticks. onTick
			// shows whole seconds left, e.g. 59400 ms becomes 59.
			countDownTimer = new CountDownTimer(order.getCodeTime(), 1000) {
				// The dialog is captured when the timer is created; both callbacks skip their work
				// if it is null or no longer showing.
				private AlertDialog dialog = getDialog();
				
				@Override
				public void onTick(long millisUntilFinished)
				{
					if(dialog != null && dialog.isShowing() == true) {
						textTime.setText(String.valueOf(millisUntilFinished / 1000));
					}
				}
				
				@Override
				public void onFinish()
				{
					if(dialog != null && dialog.isShowing() == true) {
						// On expiry the entry is cleared, the keyboard closed and the new-code
						// button shown.
						clearCode(dialog.getContext(), true);
						setNeutralVisibility(dialog, true);
					}
				}
			}.start();
		}
	}
	
	private void cancelCountDownTimer()
	{
		synchronized(lock) {
			if(countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------

    private static class CustomTextWatcher implements TextWatcher
    {
    	private EditText current;
    	private EditText previous;
    	private EditText next;
    	
    	//------------------------------------------------------------------------------------------

    	public CustomTextWatcher(EditText current, EditText previous, EditText next)
    	{
    		this.current = current;
    		this.previous = previous;
    		this.next = next;
    	}
    	
    	//------------------------------------------------------------------------------------------
    	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Selecting the whole text means the next key typed in this field replaces its
			// character instead of adding to it.
			current.selectAll();

			if(TextUtils.isEmpty(s) == true) {
				// activated marks whether the field currently holds a character.
				current.setActivated(false);

				if(previous != null) {
					previous.requestFocus();
				}
			}
			else {
				current.setActivated(true);

				if(next != null) {
					next.requestFocus();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{}

    }
	
}
