/*
 * Lists the supplied ReasonHolder entries in a RecyclerView and hands the tapped one to the
 * caller's OnReasonSelected before closing. The list marks a usable instance: without it nothing
 * is bound and onStart dismisses.
 */
package org.zennodor.android.dialog.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevel.androidtools.ui.RecyclerView;

import java.util.List;

import org.zennodor.R;
import org.zennodor.android.adapter.ReasonsAdapter;
import org.zennodor.android.helper.RecyclerViewBuilder;
import org.zennodor.android.holder.ReasonHolder;

public class SelectReasonDialog extends MainBottomSheetDialog {
    private List<ReasonHolder> list;
    private ReasonsAdapter.OnReasonSelected onReasonSelected;

    public SelectReasonDialog(List<ReasonHolder> list, ReasonsAdapter.OnReasonSelected onReasonSelected) {
        this.list = list;
        this.onReasonSelected = onReasonSelected;
    }

    /**
     * Recreation by the framework goes through this constructor and leaves list null.
     */
    public SelectReasonDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_reason, container, false);
        if (list != null) setUpDialog(view, view.getContext());
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (list == null) dismiss();
    }


    private void setUpDialog(View view, Context context) {
        RecyclerView recyclerView = view.findViewById(R.id.listView);
        // The adapter's item callback forwards the holder first and dismisses second, so the
        // caller receives the reason before dismiss is called.
        new RecyclerViewBuilder().build(context, recyclerView, null, R.drawable.divider_vertical, new ReasonsAdapter(list, holder -> {
                    onReasonSelected.onSelected(holder);
                    dismiss();
                }
        ));
        // Cancel closes the sheet without calling onReasonSelected.
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
    }

}
