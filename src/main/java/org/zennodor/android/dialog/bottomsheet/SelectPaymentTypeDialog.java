/*
 * Lets the user choose a payment type (standard, client company or coupon) and reports it through
 * OnPaymentTypeSelected. The three payment buttons share one OnClick listener, which maps the
 * clicked view's id to a ConstantsProtocol.PAYMENT_TYPE, calls back, then dismisses. The cancel
 * button only dismisses. The standard option is hidden unless the caller passes isShowFull.
 */
package org.zennodor.android.dialog.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.zennodor.R;
import org.zennodor.protocol.ConstantsProtocol;

public class SelectPaymentTypeDialog extends MainBottomSheetDialog {
    private OnPaymentTypeSelected onPaymentTypeSelected;
    /**
     * When false, only the contract and coupon buttons remain visible.
     */
    private boolean isShowFull;

    public SelectPaymentTypeDialog(OnPaymentTypeSelected onPaymentTypeSelected, boolean isShowFull) {
        this.onPaymentTypeSelected = onPaymentTypeSelected;
        this.isShowFull = isShowFull;
    }

    /**
     * Kept for fragment recreation. With no callback, the view stays unwired and onStart closes
     * the sheet.
     */
    public SelectPaymentTypeDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_release_client, container, false);
        if (onPaymentTypeSelected != null) setUpDialog(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (onPaymentTypeSelected == null) dismiss();
    }

    private void setUpDialog(View view) {
        View btnStandard = view.findViewById(R.id.btnPayStandard);
        btnStandard.setVisibility(isShowFull ? View.VISIBLE : View.GONE);
        OnClick onClick = new OnClick(this, onPaymentTypeSelected);
        btnStandard.setOnClickListener(onClick);
        view.findViewById(R.id.btnPayContract).setOnClickListener(onClick);
        view.findViewById(R.id.btnPayCoupon).setOnClickListener(onClick);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
    }

    public interface OnPaymentTypeSelected {
        void onSelected(ConstantsProtocol.PAYMENT_TYPE paymentType);
    }

    /**
     * Static and holding the dialog and callback explicitly, so one instance can serve all three
     * buttons without an implicit outer reference.
     */
    private static class OnClick implements View.OnClickListener {
        private DialogFragment dialog;
        private OnPaymentTypeSelected onPaymentTypeSelected;

        public OnClick(DialogFragment dialog, OnPaymentTypeSelected onPaymentTypeSelected) {
            this.dialog = dialog;
            this.onPaymentTypeSelected = onPaymentTypeSelected;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // For example, a tap on btnPayContract calls onSelected(CLIENT_COMPANY), after which
            // the sheet closes. An id matching none of the branches only closes it.
            if(id == R.id.btnPayStandard) onPaymentTypeSelected.onSelected(ConstantsProtocol.PAYMENT_TYPE.STANDARD);
            else if(id == R.id.btnPayContract) onPaymentTypeSelected.onSelected(ConstantsProtocol.PAYMENT_TYPE.CLIENT_COMPANY);
            else if(id == R.id.btnPayCoupon) onPaymentTypeSelected.onSelected(ConstantsProtocol.PAYMENT_TYPE.COUPON);
            dialog.dismiss();
        }
    }
}
