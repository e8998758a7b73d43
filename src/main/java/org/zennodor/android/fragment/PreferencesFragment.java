/*
 * Hosts the settings screen: inflates a container layout, sets the title, and on each start puts a
 * new PrefsFragment into the container.
 */
package org.zennodor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zennodor.R;
import org.zennodor.constants.EnumConstants;

public class PreferencesFragment extends MainFragment {
    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.PREFERENCES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_preferences, container, false);

        setTitle(R.string.title_settings);

        return main;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each onStart replaces any earlier child with a fresh PrefsFragment; commit runs
        // asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.mainFragment, new PrefsFragment()).commit();
    }
}
