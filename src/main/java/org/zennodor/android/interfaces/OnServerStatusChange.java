/*
 * Callback that reports a server status as a plain int code.
 */
package org.zennodor.android.interfaces;

public interface OnServerStatusChange {
    void onServerStatusChange (int status);
}
