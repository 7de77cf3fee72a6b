/*
 * Keeps one shared receiver that tracks whether the device is online and logs a line only when a
 * connectivity broadcast flips that state.
 */
package com.android.tiku.architect.utils.connetion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.tiku.architect.utils.LogUtils;

/**
 * The one receiver of connectivity changes that the home screens register; it logs each change
 * between connected and disconnected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static ConnectivityReceiver instance;

    /**
     * Starts as connected, so a first broadcast while online logs nothing but one while offline
     * logs a disconnect.
     */
    private boolean connected = true;

    public static synchronized ConnectivityReceiver instance() {
        if (instance == null) {
            instance = new ConnectivityReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only connectivity broadcasts count.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean nowConnected = NetUtils.isNetConnected(context);
        // Repeated broadcasts of the same state change nothing.
        if (nowConnected != connected) {
            connected = nowConnected;
            LogUtils.i(this, "network " + (nowConnected ? "connected" : "disconnected"));
        }
    }
}
