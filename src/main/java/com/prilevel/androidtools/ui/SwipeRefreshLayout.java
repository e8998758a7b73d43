/*
 * A SwipeRefreshLayout that decides whether a pull can start a refresh by checking a view given to
 * setView, not its own child.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    private View view = null;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // False, letting a refresh start, when no view is set, it is not VISIBLE, or it is already
        // at its top.
        return view != null && view.getVisibility() == View.VISIBLE && view.canScrollVertically(-1);
    }

    public void setView(View view) {
        this.view = view;
    }
}
