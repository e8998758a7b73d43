package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's shadow of Activity, over Robolectric's, for what the system does with the app's task:
 * finishAffinity finishes the app's screens under this one too (Robolectric's finishes only this
 * one), and a finishing screen is not recreated, as the system relaunches none; it is destroyed.
 */
@Implements(Activity.class)
public class ShadowActivityInTask extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        Device.finishUnder(activity);
    }

    @Implementation
    @Override
    protected void recreate() {
        if (!activity.isFinishing()) super.recreate();
    }
}
