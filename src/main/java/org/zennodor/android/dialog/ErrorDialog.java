/*
 * Builds an alert dialog that shows the title and message from the dialog params with an error
 * icon and one close button wired to the params click listener.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import org.zennodor.R;

public class ErrorDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();

		// Without params the builder is created bare, so the dialog has no title, message or
		// button.
		if (getDialogParams() != null) {
			builder.setTitle(getDialogParams().getTitle());
			builder.setMessage(getDialogParams().getMessage());
			builder.setIcon(R.drawable.ic_error);
			builder.setNegativeButton(R.string.close, getDialogParams().getOnClickListener());
		}

		return builder.create();
	}
}
