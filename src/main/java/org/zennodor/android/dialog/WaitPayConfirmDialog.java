/*
 * Shows a waiting message that states the code expiry delay, rounded up to whole minutes, in an
 * inflated layout with no buttons.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.zennodor.Configs;
import org.zennodor.R;

public class WaitPayConfirmDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();

		if (getDialogParams() != null) {
			//noinspection InflateParams
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait_pay_confirm, null);
			TextView textView1 = view.findViewById(R.id.textView1);

			builder.setTitle(getDialogParams().getTitle());
			builder.setView(view);

			// Divides the delay by 60 and rounds up, so 150 becomes 2.5 and then 3.0; the double
			// is passed to the format string.
			textView1.setText(getString(R.string.msg_wait_pay_confirm,
							Math.ceil(Configs.getCodeExpireDelay() / 60.)));
		}

		return builder.create();
	}
}
