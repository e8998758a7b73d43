/*
 * Lists reasons as text rows and reports the tapped ReasonHolder through the OnReasonSelected
 * callback. The adapter keeps the caller's list and passes the one callback to every holder at
 * creation; each bind attaches a click listener for that row's reason.
 */
package org.zennodor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.zennodor.R;
import org.zennodor.android.holder.ReasonHolder;

public class ReasonsAdapter extends RecyclerView.Adapter<ReasonsAdapter.ViewHolder> {
    private final List<ReasonHolder> list;
    private OnReasonSelected onReasonSelected;

    public ReasonsAdapter(List<ReasonHolder> list, OnReasonSelected onReasonSelected) {
        this.list = list;
        this.onReasonSelected = onReasonSelected;
    }

    public List<ReasonHolder> getList() { return list; }
    public OnReasonSelected getOnReasonSelected() { return onReasonSelected; }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the row's root layout params aren't resolved against the
        // RecyclerView.
        View itemView = inflater.inflate(R.layout.list_item_reason, null);
        return new ViewHolder(itemView, onReasonSelected);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ReasonHolder reasonHolder = list.get(i);
        viewHolder.bind(reasonHolder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private OnReasonSelected onReasonSelected;
        private TextView textView;

        public ViewHolder(@NonNull View view, OnReasonSelected onReasonSelected) {
            super(view);
            // The root item view is kept so the whole row, not just the text, takes the click.
            this.view = view;
            this.onReasonSelected = onReasonSelected;
            textView = view.findViewById(R.id.textView);
        }

        void bind(ReasonHolder reasonHolder) {
            textView.setText(reasonHolder.getTitle());
            // Set on every bind, so a recycled row reports the reason it now shows.
            view.setOnClickListener(view -> onReasonSelected.onSelected(reasonHolder));
        }
    }

    /**
     * Callback that receives the reason a user tapped.
     */
    public interface OnReasonSelected {
        void onSelected(ReasonHolder reason);
    }

}
