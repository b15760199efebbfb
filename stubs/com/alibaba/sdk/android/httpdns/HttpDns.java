// Stand-in for the Aliyun HTTPDNS SDK's HttpDns: one lookup service per account, resolving through the system resolver (InetAddress).
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class HttpDns {
    private static final Map<String, HttpDnsService> SERVICES = new HashMap<String, HttpDnsService>();

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = SERVICES.get(accountId);
        if (service == null) {
            service = new SystemResolverService();
            SERVICES.put(accountId, service);
        }
        return service;
    }

    /** Keeps each answer for a minute. */
    static class SystemResolverService implements HttpDnsService {
        private static final long TTL_MS = 60 * 1000;

        private final Map<String, String> addresses = new HashMap<String, String>();
        private final Map<String, Long> expiries = new HashMap<String, Long>();
        private boolean expiredIPEnabled;
        private boolean preResolveAfterNetworkChanged;

        @Override
        public synchronized void setExpiredIPEnabled(boolean enabled) {
            expiredIPEnabled = enabled;
        }

        @Override
        public synchronized void setPreResolveAfterNetworkChanged(boolean enabled) {
            preResolveAfterNetworkChanged = enabled;
        }

        @Override
        public synchronized String getIpByHostAsync(String host) {
            Long expiry = expiries.get(host);
            if (expiry != null && expiry > System.currentTimeMillis()) {
                return addresses.get(host);
            }
            try {
                String ip = InetAddress.getByName(host).getHostAddress();
                addresses.put(host, ip);
                expiries.put(host, System.currentTimeMillis() + TTL_MS);
                return ip;
            } catch (UnknownHostException e) {
                return expiredIPEnabled ? addresses.get(host) : null;
            }
        }
    }
}
