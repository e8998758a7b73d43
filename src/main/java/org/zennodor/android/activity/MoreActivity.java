/*
 * Hosts a single fragment chosen by the serializable "fragment" extra, passing the remaining
 * intent extras on to that fragment. It finishes at once if the extra is missing. The home
 * indicator finishes the activity directly, whereas the back key first lets the fragment and the
 * fragment back stack handle it.
 */
package org.zennodor.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.google.android.material.navigation.NavigationView;

import org.zennodor.R;
import org.zennodor.android.helper.DrawerIndicatorHelper;
import org.zennodor.constants.EnumConstants;

public class MoreActivity extends TaksiServiceActivity<NavigationView>{

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setUpActionBar();
        drawerIndicatorHelper = new DrawerIndicatorHelper(this, menuFrame, findViewById(android.R.id.home), false,
                v -> finish());

        // A missing or null extra closes the activity before any fragment is created.
        EnumConstants.FRAGMENT fragmentId = getFragment();
        if (fragmentId == null)
            finish();
        else {
            fragmentController.changeFragment(this,
                    fragmentController.getFragment(this, fragmentId, getIntent().getExtras(), true, false),
                    fragmentId, false, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
             back();
             return true;
        }

        return false;
    }

    /**
     * Removing the BELOW rule detaches mainFragment from the view it was placed under, so it can
     * extend into that area.
     */
    @Override
    public void setFullscreen() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)findViewById(R.id.mainFragment).getLayoutParams();

        param.removeRule(RelativeLayout.BELOW);
    }

    private EnumConstants.FRAGMENT getFragment() {
        return (EnumConstants.FRAGMENT)getIntent().getSerializableExtra("fragment");
    }

    /**
     * The activity finishes only when the fragment does not consume the press and there is no
     * earlier fragment to return to.
     */
    private void back() {
        if (!fragmentController.isFragmentBackPressed(this))
            if (!fragmentController.backFragment(this, false))
                finish();
    }
}
