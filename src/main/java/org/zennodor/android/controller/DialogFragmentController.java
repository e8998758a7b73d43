/*
 * Maps the app's dialog modes to dialog classes for the library's DialogFragmentController. The
 * base class asks getDialog for the DialogFragment that matches the params' mode, and
 * getMainDialog for the app's own MainDialog type. A caller builds the controller with make and
 * then shows the dialog through the base class. Each case hands a dialog class and the same params
 * to the inherited build method.
 */
package org.zennodor.android.controller;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

import org.zennodor.android.dialog.CodeConfirmDialog;
import org.zennodor.android.dialog.ConfirmOrderPriorDialog;
import org.zennodor.android.dialog.DateFilterDialog;
import org.zennodor.android.dialog.EditTaximeterDialog;
import org.zennodor.android.dialog.EnterCouponDialog;
import org.zennodor.android.dialog.ErrorDialog;
import org.zennodor.android.dialog.GetPasswordDialog;
import org.zennodor.android.dialog.MainDialog;
import org.zennodor.android.dialog.PaymentCodeCreateDialog;
import org.zennodor.android.dialog.PaymentCodePreviewDialog;
import org.zennodor.android.dialog.PolicyDialog;
import org.zennodor.android.dialog.SelectCarDialog;
import org.zennodor.android.dialog.SimpleConfirmDialog;
import org.zennodor.android.dialog.SimpleWarningDialog;
import org.zennodor.android.dialog.TripInfoDialog;
import org.zennodor.android.dialog.WaitPayConfirmDialog;
import org.zennodor.constants.EnumConstants;

/**
 * The app's dialog table: the params' DIALOG_MODE picks the dialog class of the same name.
 * Usage: make(params, fragmentManager).show().
 */
public class DialogFragmentController extends com.prilevel.androidtools.controller.DialogFragmentController {

    /**
     * The constructor is private so that instances are made only through make.
     */
    private DialogFragmentController(DialogParamsHolder dialogParams, FragmentManager fragmentManager) {
        super(dialogParams, fragmentManager);
    }

    /**
     * Factory that pairs the params with the FragmentManager the dialog is shown on.
     */
    public static DialogFragmentController make(DialogParamsHolder dialogParams, FragmentManager fragmentManager) {
        return new DialogFragmentController(dialogParams, fragmentManager);
    }

    /**
     * Called by the base controller with the mode taken from the params. A null result means that
     * mode has no dialog.
     */
    @Override
    protected DialogFragment getDialog(DIALOG_MODE mode, DialogParamsHolder dialogParams) {
        // The cast requires the mode to be a constant of the app's DIALOG_MODE enum. Any other
        // DIALOG_MODE implementation throws ClassCastException here, before any case is checked.
        switch ((EnumConstants.DIALOG_MODE) mode) {
            // Each case passes the class of the same name to build together with the unchanged
            // params. Adding a mode therefore needs both a new constant and a case here, or the
            // default returns null for it.
            case ERROR:
                return build(ErrorDialog.class, dialogParams);
            case POLICY:
                return build(PolicyDialog.class, dialogParams);
            case SIMPLE_CONFIRM:
                return build(SimpleConfirmDialog.class, dialogParams);
            case SIMPLE_WARNING:
                return build(SimpleWarningDialog.class, dialogParams);
            case CAR_SELECTION:
                return build(SelectCarDialog.class, dialogParams);
            case DATE_FILTER:
                return build(DateFilterDialog.class, dialogParams);
            case EDIT_TAXIMETER:
                return build(EditTaximeterDialog.class, dialogParams);
            case ENTER_COUPON:
                return build(EnterCouponDialog.class, dialogParams);
            case TRIP_INFO:
                return build(TripInfoDialog.class, dialogParams);
            case WAIT_PAY_CONFIRM:
                return build(WaitPayConfirmDialog.class, dialogParams);
            case CODE_CONFIRM:
                return build(CodeConfirmDialog.class, dialogParams);
            case GET_PASSWORD:
                return build(GetPasswordDialog.class, dialogParams);
            case CONFIRM_ORDER_PRIOR:
                return build(ConfirmOrderPriorDialog.class, dialogParams);
            case PAYMENT_CODE_CREATE:
                return build(PaymentCodeCreateDialog.class, dialogParams);
            case PAYMENT_CODE_PREVIEW:
                return build(PaymentCodePreviewDialog.class, dialogParams);
            // Reached by any constant without a case, for example UNKNOWN.
            default:
                // UNKNOWN has no dialog: nothing is shown.
                return null;
        }
    }

    /**
     * Gives the base controller an instance of the app's MainDialog type, created anew on each
     * call.
     */
    @Override
    protected com.prilevel.androidtools.dialog.MainDialog getMainDialog() {
        return new MainDialog();
    }
}
