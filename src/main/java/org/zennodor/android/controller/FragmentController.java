/*
 * Maps the app's FRAGMENT constants to new fragment instances for the library's
 * FragmentController. The base class calls getFragment whenever it needs a fragment for a type,
 * and every call returns a fresh object, never a cached one.
 */
package org.zennodor.android.controller;

import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.interfaces.FRAGMENT;

import org.zennodor.android.fragment.NewsFragment;
import org.zennodor.android.fragment.PreferencesFragment;
import org.zennodor.android.fragment.TaxiOnMapFragment;
import org.zennodor.android.fragment.TaximeterFragment;
import org.zennodor.android.fragment.order.OrderCurrentFragment;
import org.zennodor.android.fragment.order.OrderFragment;
import org.zennodor.android.fragment.order.OrderHistoryFragment;
import org.zennodor.android.fragment.order.OrdersHistoryFragment;
import org.zennodor.android.fragment.order.OrdersPriorFragment;
import org.zennodor.android.fragment.statistics.FinancesActivityFragment;
import org.zennodor.android.fragment.statistics.FinancesFragment;
import org.zennodor.android.fragment.statistics.FinancesGraphIncomeFragment;
import org.zennodor.android.fragment.statistics.FinancesSummaryFragment;
import org.zennodor.constants.EnumConstants;

/**
 * The app's fragment table: each FRAGMENT constant gives a new instance of the fragment whose
 * get() returns that constant.
 */
public class FragmentController extends com.prilevel.androidtools.controller.FragmentController {

    /**
     * The result is a new instance on each call, so the caller owns it and no state carries over
     * between calls.
     */
    @Override
    protected MainFragment getFragment(FRAGMENT fragmentType) {
        // fragmentType must be a constant of the app's FRAGMENT enum, or the cast throws
        // ClassCastException.
        switch ((EnumConstants.FRAGMENT) fragmentType) {
            case PREFERENCES:
                return new PreferencesFragment();
            case NEWS:
                return new NewsFragment();
            case ORDERS_HISTORY:
                return new OrdersHistoryFragment();
            case ORDERS_PRIOR:
                return new OrdersPriorFragment();
            case ORDER_HISTORY:
                return new OrderHistoryFragment();
            case ORDER_CURRENT:
                return new OrderCurrentFragment();
            case ORDER:
                return new OrderFragment();
            case TAXIMETERS:
                return new TaximeterFragment();
            case FINANCES:
                return new FinancesFragment();
            case FINANCES_SUMMARY:
                return new FinancesSummaryFragment();
            case FINANCES_GRAPH_INCOME:
                return new FinancesGraphIncomeFragment();
            case FINANCES_ACTIVITY:
                return new FinancesActivityFragment();
            // TAXI_ON_MAP shares the default branch, so any constant without its own case,
            // including one added to the enum later, opens the map fragment instead of failing.
            case TAXI_ON_MAP:
            default:
                return new TaxiOnMapFragment();
        }
    }
}
