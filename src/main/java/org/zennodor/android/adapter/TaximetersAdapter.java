/*
 * Lists taximeter tariffs with four prices each, an edit button and a selection radio. The adapter
 * keeps the caller's list and hands both callbacks to every holder at creation; each bind wires
 * edit clicks and row clicks to that row's TaximeterHolder. The checked state is only read here,
 * so the selection on screen changes only after the holders are updated and the rows rebound.
 */
package org.zennodor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevel.androidtools.interfaces.OnItemClickListener;

import java.util.List;
import java.util.Locale;

import org.zennodor.R;
import org.zennodor.android.holder.TaximeterHolder;

public class TaximetersAdapter extends RecyclerView.Adapter<TaximetersAdapter.ViewHolder> {
    private List<TaximeterHolder> list;
    /**
     * Called with the row's taximeter when its edit button is tapped.
     */
    private OnItemClickListener<TaximeterHolder> onEditClickListener;
    /**
     * Called with the row's taximeter when the row body is tapped.
     */
    private OnItemClickListener<TaximeterHolder> onSelectClickListener;

    public TaximetersAdapter(List<TaximeterHolder> list, OnItemClickListener<TaximeterHolder> onEditClickListener, OnItemClickListener<TaximeterHolder> onSelectClickListener) {
        this.list = list;
        this.onEditClickListener = onEditClickListener;
        this.onSelectClickListener = onSelectClickListener;
    }

    public List<TaximeterHolder> getList() { return list; }

    public OnItemClickListener<TaximeterHolder> getOnEditClickListener() {
        return onEditClickListener;
    }

    public OnItemClickListener<TaximeterHolder> getOnSelectClickListener() {
        return onSelectClickListener;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public TaximetersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.list_item_taximeter, null);
        return new ViewHolder(onEditClickListener, onSelectClickListener, itemView);
    }

    @Override
    public void onBindViewHolder(TaximetersAdapter.ViewHolder viewHolder, int i) {
        TaximeterHolder taximeterHolder = list.get(i);
        viewHolder.bind(taximeterHolder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private OnItemClickListener<TaximeterHolder> onEditClickListener;
        private OnItemClickListener<TaximeterHolder> onSelectClickListener;

        private View mainContent;
        private LinearLayout layoutData;
        private TextView textBoardingPrice;
        private TextView textPrice;
        private TextView textExtPrice;
        private TextView textStillPrice;
        private View btnEdit;
        private RadioButton btnSelect;

        public ViewHolder(OnItemClickListener<TaximeterHolder> onEditClickListener, OnItemClickListener<TaximeterHolder> onSelectClickListener, @NonNull View view) {
            super(view);
            this.onEditClickListener = onEditClickListener;
            this.onSelectClickListener = onSelectClickListener;

            mainContent = view.findViewById(R.id.mainContent);
            layoutData = view.findViewById(R.id.layoutData);
            textBoardingPrice = view.findViewById(R.id.textBoardingPrice);
            textPrice = view.findViewById(R.id.textPrice);
            textExtPrice = view.findViewById(R.id.textExtPrice);
            textStillPrice = view.findViewById(R.id.textStillPrice);
            btnEdit = view.findViewById(R.id.btnEdit);
            btnSelect = view.findViewById(R.id.btnSelect);
        }

        void bind(TaximeterHolder taximeterHolder) {
            // Locale.ENGLISH always gives a dot separator and two decimals, whatever the device
            // locale: 12.5 shows as "12.50".
            textBoardingPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeterHolder.getBoardingPrice()));
            textPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeterHolder.getPrice()));
            textExtPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeterHolder.getExternalPrice()));
            textStillPrice.setText(String.format(Locale.ENGLISH, "%.2f", taximeterHolder.getStillPrice()));
            // INVISIBLE, not GONE, keeps the button's space, so editable and fixed rows line up.
            btnEdit.setVisibility(taximeterHolder.isEditable() ? View.VISIBLE : View.INVISIBLE);
            // Attached even when the button is hidden; an invisible view takes no taps.
            btnEdit.setOnClickListener(view -> onEditClickListener.onItemClickListener(taximeterHolder));
            // Checked state comes only from isChecked; this adapter never changes it in response
            // to a tap.
            btnSelect.setChecked(taximeterHolder.isChecked());
            // Inactive tariffs hide the radio but keep its space. The row-body click is still
            // wired below, so the select callback can still fire for them.
            btnSelect.setVisibility(!taximeterHolder.isActive() ? View.INVISIBLE : View.VISIBLE);
            // The row's selected state and the divider below both follow isChecked, so a checked
            // row is styled as a whole.
            mainContent.setSelected(taximeterHolder.isChecked());
            mainContent.setOnClickListener(view -> onSelectClickListener.onItemClickListener(taximeterHolder));
            // The divider drawable is swapped on every bind, so a recycled row never keeps the
            // accent divider of a previously checked tariff.
            layoutData.setDividerDrawable(ContextCompat.getDrawable(itemView.getContext(), taximeterHolder.isChecked() ? R.drawable.divider_taximeter_accent : R.drawable.divider_horizontal));
        }
    }

}
