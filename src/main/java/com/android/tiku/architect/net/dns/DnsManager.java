package com.android.tiku.architect.net.dns;

import android.text.TextUtils;

import com.zaltenex.android.hqdns.HQDns;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves hosts through the HTTP DNS client (HQDns), for pages that failed to load through the
 * system resolver. The host cache keeps the hosts that needed it with the address found, so that
 * later loads of the same host go to the address at once.
 */
public class DnsManager {

    private static final DnsManager instance = new DnsManager();

    private final HostCache hostCache = new HostCache();

    public static DnsManager getInstance() {
        return instance;
    }

    public HostCache getHostCache() {
        return hostCache;
    }

    /**
     * Asks the HTTP DNS for the host's address; null when it has none. Waits for the answer.
     */
    public String getIpByHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            String ip = HQDns.a().a(host);
            DnsLog.log("dns " + host + " -> " + ip);
            return TextUtils.isEmpty(ip) ? null : ip;
        } catch (RuntimeException e) {
            DnsLog.logError(e);
            return null;
        }
    }

    public static class HostCache {

        private final ConcurrentHashMap<String, String> ips = new ConcurrentHashMap<>();

        /**
         * The address kept for the host, or null.
         */
        public String getIp(String host) {
            return host == null ? null : ips.get(host);
        }

        public void putIp(String host, String ip) {
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                ips.put(host, ip);
            }
        }

        public List<String> getHosts() {
            return new ArrayList<>(ips.keySet());
        }
    }
}
