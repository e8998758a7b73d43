/*
 * Base for the app's bottom-sheet dialogs. Once the content view exists, it opens the sheet fully
 * expanded and may cap its width. After layout, it sets the peek height to the sheet's measured
 * height.
 */
package org.zennodor.android.dialog.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class MainBottomSheetDialog extends BottomSheetDialogFragment {


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BottomSheetDialog dialog = (BottomSheetDialog)getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                // A peek height of 0 together with STATE_EXPANDED makes the sheet open at full
                // height instead of stopping at a partial peek.
                bottomSheetBehavior.setPeekHeight(0);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // The width cap is applied only where bottom_sheet_margin_start resolves to a
                // positive size in the current resource configuration.
                if (getResources().getDimensionPixelOffset(org.zennodor.R.dimen.bottom_sheet_margin_start) > 0) {
                    bottomSheetBehavior.setMaxWidth(getResources().getDimensionPixelOffset(org.zennodor.R.dimen.bottom_sheet_width));
                }
                // This is posted so it runs after layout, when getHeight returns the real height.
                // Collapsing then leaves the whole sheet visible rather than a shorter strip.
                bottomSheet.post(() -> bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight()));
            }
        }
    }
}
