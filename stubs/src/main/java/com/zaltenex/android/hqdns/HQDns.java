// Stand-in for the HTTP DNS client: resolves a host with the system resolver (InetAddress).
// a() is the instance and a(host) the address, or null when the host does not resolve. The web
// pages ask on the main thread, where Android forbids network calls, so the lookup runs on a
// thread of its own (at most 5 s).
package com.zaltenex.android.hqdns;

import java.net.InetAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class HQDns {

    private static final HQDns instance = new HQDns();

    public static HQDns a() {
        return instance;
    }

    public String a(final String host) {
        FutureTask<String> lookup = new FutureTask<>(() -> InetAddress.getByName(host).getHostAddress());
        new Thread(lookup, "HQDns").start();
        try {
            return lookup.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            lookup.cancel(true);
            return null;
        }
    }
}
