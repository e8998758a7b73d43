/*
 * Callback that reports a service status as a SERVICE_STATUS value.
 */
package org.zennodor.android.interfaces;

import org.zennodor.constants.EnumConstants;

public interface OnServiceStatusChanged {
    void onServiceStatusChanged (EnumConstants.SERVICE_STATUS service_status);
}
