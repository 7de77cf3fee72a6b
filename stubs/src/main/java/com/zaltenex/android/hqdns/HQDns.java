// Stand-in for the HTTP DNS client: resolves a host with the system resolver (InetAddress).
// a() is the instance and a(host) the address, or null when the host does not resolve.
package com.zaltenex.android.hqdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HQDns {

    private static final HQDns instance = new HQDns();

    public static HQDns a() {
        return instance;
    }

    public String a(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
