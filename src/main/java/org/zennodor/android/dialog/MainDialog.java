/*
 * Base dialog for this package that fixes the shared library dialog to this app's types.
 * Subclasses receive the current driver holder when they are created, a default mode of UNKNOWN,
 * the controller activity cast to its app class, and dialog params typed as DialogParamsHolder.
 */
package org.zennodor.android.dialog;

import com.prilevel.androidtools.interfaces.DIALOG_MODE;

import org.zennodor.android.StaticVariables;
import org.zennodor.android.activity.ControllerActivity;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.android.holder.DriverHolder;
import org.zennodor.constants.EnumConstants;

public class MainDialog extends com.prilevel.androidtools.dialog.MainDialog {

	/**
	 * Read once when the dialog object is constructed and shared with subclasses in this package,
	 * which read driver info from it.
	 */
	DriverHolder driver = StaticVariables.getDriver();


	@Override
	public DIALOG_MODE getDefault()
	{
		return EnumConstants.DIALOG_MODE.UNKNOWN;
	}


	@Override
	public ControllerActivity<?> getControllerActivity()
	{
		// The cast throws if the host activity is not a ControllerActivity.
		return (ControllerActivity<?>) super.getControllerActivity();
	}


	@Override
	protected DialogParamsHolder getDialogParams()
	{
		return super.getDialogParams(DialogParamsHolder.class);
	}

}
