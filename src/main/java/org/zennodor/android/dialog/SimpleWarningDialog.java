/*
 * Shows the params title and message with one fixed OK button wired to the params click listener.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import org.zennodor.R;

public class SimpleWarningDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();

		if (getDialogParams() != null) {
			builder.setTitle(getDialogParams().getTitle());
			builder.setMessage(getDialogParams().getMessage());
			// There is no negative button, so OK is the only button.
			builder.setPositiveButton(R.string.ok, getDialogParams().getOnClickListener());
		}

		return builder.create();
	}

}
