/*
 * Callback that receives a LocationHolder through its onLocationChanged method.
 */
package org.zennodor.android.interfaces;

import org.zennodor.android.holder.LocationHolder;

public interface OnLocationChanged {
    void onLocationChanged (LocationHolder locationHolder);
}
