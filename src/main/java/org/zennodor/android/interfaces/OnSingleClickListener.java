/*
 * Accepts a click only if more than one second has passed since the last accepted click, and
 * passes it on to onSingleClick.
 */
package org.zennodor.android.interfaces;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

public interface OnSingleClickListener extends View.OnClickListener {

    long MIN_CLICK_INTERVAL = 1_000;
    /**
     * Interface fields are static, so every implementer shares this timestamp, and an accepted
     * click on one view blocks clicks on all of them for a second.
     */
    AtomicLong lastClickTime = new AtomicLong(0);

    void onSingleClick ( View view );

    @Override
    default void onClick(View v) {
        final long clickTime = SystemClock.elapsedRealtime();
        synchronized (this) {
            if (clickTime - lastClickTime.get() > MIN_CLICK_INTERVAL) {
                lastClickTime.set(clickTime);
                onSingleClick(v);
            }
        }
    }

}
