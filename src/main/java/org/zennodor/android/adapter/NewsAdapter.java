/*
 * Shows news items as cards, each with a formatted creation date-time and its text. The adapter
 * keeps the caller's list itself rather than a copy, so the caller's changes appear once the
 * adapter is notified. Unread items set the card's selected state.
 */
package org.zennodor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.List;

import org.zennodor.R;
import org.zennodor.android.holder.NewsHolder;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    /**
     * The caller's list, shared by reference; item count and binding both read it directly.
     */
    private List<NewsHolder> list;

    public NewsAdapter(List<NewsHolder> list) {
        this.list = list;
    }

    public List<NewsHolder> getList() { return list; }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the item's root layout params are not resolved against
        // the RecyclerView.
        @SuppressLint("InflateParams") View itemView = inflater.inflate(R.layout.list_item_news, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewsAdapter.ViewHolder viewHolder, int i) {
        NewsHolder newsHolder = list.get(i);
        viewHolder.bind(newsHolder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView textDate;
        private TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.layoutData);
            textDate = itemView.findViewById(R.id.textDate);
            textView = itemView.findViewById(R.id.textView);
        }

        void bind(NewsHolder newsHolder) {
            // Set on every bind, both true and false, so a recycled card never keeps the state of
            // the item it last showed.
            cardView.setSelected(newsHolder.isNew());
            // The raw creation time is wrapped in DateTimeHolder only so it can be turned into one
            // combined date-time string.
            DateTimeHolder dateTimeHolder = new DateTimeHolder(newsHolder.getCreatedAt());
            textDate.setText(dateTimeHolder.getDateTimeString());
            textView.setText(newsHolder.getText());
        }
    }

}
