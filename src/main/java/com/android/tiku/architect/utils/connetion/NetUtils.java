/*
 * Tells whether the device has an active network, answering false when the context or the service
 * is missing.
 */
package com.android.tiku.architect.utils.connetion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetUtils {

    /**
     * Whether a network is connected (or connecting) now.
     */
    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        // Queried through the application context.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connecting counts as connected; no active network gives false.
        return info != null && info.isConnectedOrConnecting();
    }
}
