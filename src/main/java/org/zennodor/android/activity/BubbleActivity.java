/*
 * Screen that inflates the bubble layout and places the order fragment, supplied by
 * fragmentController, into its main container.
 */
package org.zennodor.android.activity;

import android.os.Bundle;

import org.zennodor.R;
import org.zennodor.constants.EnumConstants;

public class BubbleActivity extends ControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);
        // This runs only on first creation; after recreation the fragment manager restores the
        // existing fragment instead of adding a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragmentController.getFragment(BubbleActivity.this, EnumConstants.FRAGMENT.ORDER, false, false)).commitNow();
        }
    }
}
