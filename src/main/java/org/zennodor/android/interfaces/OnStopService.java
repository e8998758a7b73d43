/*
 * No-argument callback, invoked through onStopService.
 */
package org.zennodor.android.interfaces;

public interface OnStopService {
    void onStopService ();
}
