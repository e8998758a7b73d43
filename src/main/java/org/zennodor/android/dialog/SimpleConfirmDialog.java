/*
 * Shows the params title and message with positive and negative buttons whose labels come from the
 * params.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class SimpleConfirmDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();

		if (getDialogParams() != null) {
			builder.setTitle(getDialogParams().getTitle());
			builder.setMessage(getDialogParams().getMessage());
			// Both buttons share one listener, which must tell them apart by the which argument.
			builder.setPositiveButton(getDialogParams().getPositiveResId(),
							getDialogParams().getOnClickListener());
			builder.setNegativeButton(getDialogParams().getNegativeResId(),
							getDialogParams().getOnClickListener());
		}

		return builder.create();
	}

}
