/*
 * Wraps the subclass's main view in a full-size SwipeRefreshLayout and returns the wrapper as the
 * fragment's view. Subclasses must assign main before calling onCreateView here, and reach the
 * layout through getSwipeRefreshLayout.
 */
package org.zennodor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.ui.SwipeRefreshLayout;

public abstract class SwipeFragment extends MainFragment {
    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeLayout = new SwipeRefreshLayout(requireContext());

        swipeLayout.addView(main, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        main.setClickable(true);

        return swipeLayout;
    }

    /**
     * Null until onCreateView has run.
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeLayout;
    }
}
