/*
 * A RecyclerView that swaps itself with an optional empty view. setAdapter moves an adapter data
 * observer to each new adapter, and when it reports a change, an adapter with no items shows the
 * empty view and hides the list; otherwise the reverse.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private androidx.recyclerview.widget.RecyclerView.AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        // Only onChanged is overridden, so the check runs on notifyDataSetChanged and on every
        // setAdapter call. Nothing changes while the adapter or empty view is null.
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if ( adapter != null && emptyView != null ) {
                if ( adapter.getItemCount() == 0 ) {
                    emptyView.setVisibility(View.VISIBLE);
                    // An id of 0 or below skips the animation; otherwise it restarts each time an
                    // empty adapter reports a change.
                    if(emptyViewAnimId > 0) {
                        emptyView.startAnimation(AnimationUtils.loadAnimation(getContext(), emptyViewAnimId));
                    }
                    RecyclerView.this.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    RecyclerView.this.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private View emptyView;
    private int emptyViewAnimId;

    /**
     * setAdapter registers and unregisters whichever observer this field holds when it runs.
     */
    public void setEmptyObserver(androidx.recyclerview.widget.RecyclerView.AdapterDataObserver emptyObserver) {
        this.emptyObserver = emptyObserver;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEmptyViewAnimId(int emptyViewAnimId) {
        this.emptyViewAnimId = emptyViewAnimId;
    }

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer leaves the adapter this one replaces.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }

        // Applies the check at once for the new adapter; an empty view set afterwards takes effect
        // only on the next change notification.
        emptyObserver.onChanged();
    }
}
