// Stand-in for the Aliyun HTTPDNS SDK's HttpDnsService: host lookups and their settings.
package com.alibaba.sdk.android.httpdns;

public interface HttpDnsService {
    /** Whether a lookup may answer with a cached address past its lifetime when a new lookup fails. */
    void setExpiredIPEnabled(boolean enabled);

    void setPreResolveAfterNetworkChanged(boolean enabled);

    /** An IP address of the host, or null when it cannot be resolved. */
    String getIpByHostAsync(String host);
}
