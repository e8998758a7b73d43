/*
 * Base for dialog fragments driven by a DialogParamsHolder. setDialogParams stores the holder and
 * copies its mode, and onStart closes the dialog when no holder was given. setButtonOnClick routes
 * the positive, negative and neutral buttons to the holder's click listener. getDialog casts, so
 * subclasses must build an AlertDialog, for example through createDialog.
 */
package com.prilevel.androidtools.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.prilevel.androidtools.activity.ControllerActivity;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

public abstract class MainDialog extends DialogFragment {

    public final static String TAG = "dialog";

    /**
     * Runs during construction, before a subclass's own fields are initialized, so getDefault must
     * not rely on them; setDialogParams later replaces this value.
     */
    private DIALOG_MODE	mode 			= getDefault();
    private DialogParamsHolder dialogParams;
    protected boolean isActive = false;

    public abstract DIALOG_MODE getDefault();

    public DIALOG_MODE getMode() {
        return mode;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog started without setDialogParams having been called is closed at once rather
        // than shown without parameters.
        if (dialogParams == null) dismissAllowingStateLoss();
        else isActive = true;
    }

    @Override
    public void onStop() {
        isActive = false;
        super.onStop();
    }

    @Override
    public AlertDialog getDialog() {
        return (AlertDialog) super.getDialog();
    }

    protected AlertDialog.Builder createDialog() {
        return new AlertDialog.Builder(getContext());
    }

    protected AlertDialog.Builder createDialog(int idStyle) {
        return new AlertDialog.Builder(getContext(), idStyle);
    }

    /**
     * Throws ClassCastException when the held parameters are of another type; null passes through.
     */
    protected <T extends DialogParamsHolder> T getDialogParams(Class<T> clazz) {
        return clazz.cast(dialogParams);
    }

    protected DialogParamsHolder getDialogParams(){
        return dialogParams;
    }

    public ControllerActivity<?> getControllerActivity(){
        return (ControllerActivity<?>) getActivity();
    }


    public void setDialogParams(DialogParamsHolder params){
        this.dialogParams = params;
        if(dialogParams != null) mode = dialogParams.getMode();
    }

    private void setButtonClick(final AlertDialog dialog, final int id){
        Button button = dialog.getButton(id);
        if(button != null){
            // Replacing the button's own listener means the dialog no longer closes by itself on
            // these clicks; the holder's listener decides.
            button.setOnClickListener(v -> getDialogParams().getOnClickListener().onClick(getDialog(), id));
        }
    }

    public void setButtonOnClick(){
        // Buttons exist only once the dialog is shown, so this belongs after onStart; with no
        // dialog or no parameters the fragment is dismissed instead.
        final AlertDialog dialog = getDialog();
        if(dialog != null && getDialogParams() != null){
            setButtonClick(dialog, DialogInterface.BUTTON_POSITIVE);
            setButtonClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            setButtonClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }
        else dismiss();
    }
}
