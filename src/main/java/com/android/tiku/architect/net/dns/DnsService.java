package com.android.tiku.architect.net.dns;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Refreshes in the background the addresses of the hosts that DnsManager's cache keeps, then
 * stops. The application stops it when the app exits.
 */
public class DnsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DnsManager manager = DnsManager.getInstance();
                for (String host : manager.getHostCache().getHosts()) {
                    String ip = manager.getIpByHost(host);
                    if (ip != null) {
                        manager.getHostCache().putIp(host, ip);
                    }
                }
                stopSelf(startId);
            }
        }, "dns-refresh");
        thread.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
