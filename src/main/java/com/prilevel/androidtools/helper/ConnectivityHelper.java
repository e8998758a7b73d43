/*
 * Static checks and callbacks for network and location state. The network methods first check
 * ACCESS_NETWORK_STATE and, lacking it, either report the network as usable or do nothing, so
 * callers without the permission never see an offline result. registerNetworkCallback and
 * unregisterNetworkCallback must be paired with the same callback object.
 */
package com.prilevel.androidtools.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.core.content.ContextCompat;

public class ConnectivityHelper {

    /** Without the network state permission the network is assumed available. */
    public static boolean isNetworkAvailable(final Context context){
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED){
            final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // True as soon as the system tracks any network, even one without internet access or
            // not yet connected.
            return cm != null && cm.getAllNetworks().length > 0;
        }

        return true;
    }

    /** Without the network state permission or a connectivity service the network is assumed connected. */
    public static boolean isNetworkConnected(final Context context) {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null){
                Network activeNetwork = cm.getActiveNetwork();

                // No active network gives null capabilities and therefore false, unlike the
                // missing-permission and missing-service cases.
                NetworkCapabilities capabilities = activeNetwork != null ? cm.getNetworkCapabilities(activeNetwork) : null;

                // Only Wi-Fi, cellular and Ethernet count; an active network using only another
                // transport, such as Bluetooth, reports false.
                return capabilities != null && (
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                );
            }
        }

        return true;
    }

    public static void registerNetworkCallback(final Context context, final ConnectivityManager.NetworkCallback callback){
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // The callback hears only about networks that offer internet and are usable by
                // ordinary apps.
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .build();

                // Without the permission or the service nothing is registered, and the caller is
                // not told.
                cm.registerNetworkCallback(networkRequest, callback);
            }
        }
    }

    public static void unregisterNetworkCallback(final Context context, final ConnectivityManager.NetworkCallback callback){
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Meant for a callback passed to registerNetworkCallback; ConnectivityManager throws
            // IllegalArgumentException for one it does not hold.
            if (cm != null) cm.unregisterNetworkCallback(callback);
        }
    }

    public static boolean isLocationEnabled(final Context context){
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; the passive provider is not
        // considered.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsLocationEnabled(final Context context){
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationEnabled(final Context context){
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
