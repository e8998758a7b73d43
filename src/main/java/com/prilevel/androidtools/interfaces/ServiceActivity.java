/*
 * Gives access to a bound Service, whether it is bound, and a TCPClient, each cast to the type the
 * caller expects.
 */
package com.prilevel.androidtools.interfaces;

import android.app.Service;

import com.prilevel.androidtools.network.TCPClient;

public interface ServiceActivity {

    @SuppressWarnings("unchecked")
    <T extends Service> T getService();

    boolean isServiceBound();

    @SuppressWarnings("unchecked")
    <T extends TCPClient<?, ?, ?>> T getTcpClient();
}
