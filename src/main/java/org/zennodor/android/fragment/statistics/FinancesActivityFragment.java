/*
 * Shows the driver's activity figures as percentages in a swipe-to-refresh page. Cached stats from
 * the driver are drawn as soon as the view exists. The dashboards are then fetched again on every
 * start and on every pull-down, and each answer redraws the same five fields from the driver's
 * stats.
 */
package org.zennodor.android.fragment.statistics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.zennodor.R;
import org.zennodor.android.fragment.SwipeFragment;
import org.zennodor.android.holder.StatsHolder;
import org.zennodor.constants.EnumConstants;

public class FinancesActivityFragment extends SwipeFragment {

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.FINANCES_ACTIVITY;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_activity, container, false);
        main = super.onCreateView(inflater, container, savedInstanceState);
        return main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setUp runs first so the refresh layout is bound to this view before anything else uses
        // it; fillData then shows the cached figures without waiting for the network.
        setUp(requireContext(), view);
        fillData(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the figures are reloaded
        // each time the page becomes visible.
        getDashboards(requireContext(), main);
    }

    private void setUp(Context context, View view) {
        getSwipeRefreshLayout().setView(view);
        // The lambda keeps the context and view from onViewCreated, so each pull-down redraws that
        // same view.
        getSwipeRefreshLayout().setOnRefreshListener(() -> getDashboards(context, view));
    }

    private void fillData(View view) {
        // Each getter's value goes through functions.formatPercents before it is shown.
        final StatsHolder stats = getDriver().getStats();
        ((TextView) view.findViewById(R.id.textActivityOrder)).setText(functions.formatPercents(stats.getActivity()));
        ((TextView) view.findViewById(R.id.textActivityDay)).setText(functions.formatPercents(stats.getActivityDay()));
        ((TextView) view.findViewById(R.id.textDurationWithoutOrder)).setText(functions.formatPercents(stats.getDurationWithoutOrder()));
        ((TextView) view.findViewById(R.id.textOrderLongDistance)).setText(functions.formatPercents(stats.getOrderLongDistance()));
        ((TextView) view.findViewById(R.id.textPeakBonus)).setText(functions.formatPercents(stats.getPeakBonus()));
    }

    /**
     * On success fillData reads the driver's stats again rather than the answer holder. After every
     * answer the refresh indicator is stopped.
     */
    private void getDashboards(Context context, View view) {
        // The three-argument getDashboards is the inherited overload; this two-argument one only
        // adds the progress start and the two callbacks.
        startProgress();

        getDashboards(context,
                holder -> fillData(view),
                status -> getSwipeRefreshLayout().setRefreshing(false));
    }
}
