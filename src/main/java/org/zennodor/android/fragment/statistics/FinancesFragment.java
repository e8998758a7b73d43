/*
 * Hosts the finance pages in a ViewPager2 with a tab strip above it. The order of the FRAGMENTS
 * list sets both the page order and which title from R.array.finances each tab gets. Each page
 * fragment is built by FragmentController from its enum constant. The page shown first comes from
 * the PAGE argument, which holds the name of one of those constants.
 */
package org.zennodor.android.fragment.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.List;

import org.zennodor.R;
import org.zennodor.android.controller.FragmentController;
import org.zennodor.android.fragment.MainFragment;
import org.zennodor.constants.EnumConstants;

public class FinancesFragment extends MainFragment {

    /**
     * Argument key whose value must be the exact name() of a FRAGMENT constant.
     */
    public static final String PAGE = "viewPagerPage";

    /**
     * Position in this list is the pager position, so the list must stay in the same order as the
     * title array.
     */
    private static final List<EnumConstants.FRAGMENT> FRAGMENTS = Arrays.asList(
            EnumConstants.FRAGMENT.FINANCES_SUMMARY,
            EnumConstants.FRAGMENT.FINANCES_GRAPH_INCOME,
            EnumConstants.FRAGMENT.FINANCES_ACTIVITY
    );

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.FINANCES;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_finances, container, false);
        setTitle(R.string.title_finances);
        return main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setUp(view);
    }

    private void setUp(View view) {
        final ViewPager2 viewPager = view.findViewById(R.id.pager);
        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);

        // Indexed by pager position, so the array needs an entry for every element of FRAGMENTS,
        // in the same order.
        final String[] titles = getResources().getStringArray(R.array.finances);

        // Built from this fragment, so the pages live in its child fragment manager and go with
        // it.
        viewPager.setAdapter(new PagerAdapter(this, FRAGMENTS));

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position])).attach();

        // smoothScroll is false, so the chosen tab opens directly with no animation through the
        // pages before it.
        viewPager.setCurrentItem(FRAGMENTS.indexOf(getTab()), false);
    }

    private EnumConstants.FRAGMENT getTab() {
        final Bundle arguments = getArguments();
        // The default is used when there are no arguments or no PAGE entry; a string that is not a
        // constant name makes valueOf throw IllegalArgumentException.
        return arguments != null ? EnumConstants.FRAGMENT.valueOf(arguments.getString(PAGE, EnumConstants.FRAGMENT.FINANCES_SUMMARY.name())) : EnumConstants.FRAGMENT.FINANCES_SUMMARY;
    }

    /**
     * A stateful adapter: pages that scroll far out of view can be destroyed and are rebuilt
     * through createFragment.
     */
    private static class PagerAdapter extends FragmentStateAdapter {

        private FragmentActivity fragmentActivity;

        private List<EnumConstants.FRAGMENT> fragments;

        public PagerAdapter(@NonNull Fragment fragment, List<EnumConstants.FRAGMENT> fragments) {
            super(fragment);
            // requireActivity throws if the fragment is detached; here it is called from setUp
            // during onViewCreated, when the fragment is attached.
            this.fragmentActivity = fragment.requireActivity();
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each call builds the page for the constant at that position, so the page at position
            // 2 is FINANCES_ACTIVITY.
            return FragmentController.getInstance().getFragment(
                    fragmentActivity,
                    fragments.get(position),
                    false,
                    false
            );
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
