/*
 * Offers four fixed time values, 3, 6, 10 and 15, plus a cancel button, and passes the chosen
 * number to OnTimeSelected. A single static OnClick listener is shared by the four time buttons
 * and translates each button id into its value before closing the sheet.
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

public class SelectTimeDialog extends MainBottomSheetDialog {
    private OnTimeSelected onTimeSelected;

    public SelectTimeDialog(OnTimeSelected onTimeSelected) {
        this.onTimeSelected = onTimeSelected;
    }

    /**
     * No-arg path used on recreation: onTimeSelected stays null, so setUpDialog is skipped and
     * onStart dismisses.
     */
    public SelectTimeDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_time, container, false);
        if (onTimeSelected != null) setUpDialog(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (onTimeSelected == null) dismiss();
    }


    private void setUpDialog(View view) {
        OnClick onClick = new OnClick(this, onTimeSelected);
        view.findViewById(R.id.btnTime3).setOnClickListener(onClick);
        view.findViewById(R.id.btnTime6).setOnClickListener(onClick);
        view.findViewById(R.id.btnTime10).setOnClickListener(onClick);
        view.findViewById(R.id.btnTime15).setOnClickListener(onClick);
        // Cancel dismisses without invoking the callback.
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
    }

    public interface OnTimeSelected {
        void onSelected(int time);
    }

    private static class OnClick implements View.OnClickListener {
        private DialogFragment dialog;
        private OnTimeSelected onTimeSelected;

        public OnClick(DialogFragment dialog, OnTimeSelected onTimeSelected) {
            this.dialog = dialog;
            this.onTimeSelected = onTimeSelected;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // For example, btnTime10 yields onSelected(10); the value comes from the branch, not
            // from the button's text.
            if (id == R.id.btnTime3) onTimeSelected.onSelected(3);
            else if (id == R.id.btnTime6) onTimeSelected.onSelected(6);
            else if (id == R.id.btnTime10) onTimeSelected.onSelected(10);
            else if (id == R.id.btnTime15) onTimeSelected.onSelected(15);

            // Dismissal follows every click, including one from a view whose id matches no branch.
            dialog.dismiss();
        }
    }
}
