// Stand-in for the Weibo SDK's request parameters (shortened name net.f).
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {
    private final String appKey;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public f(String appKey) {
        this.appKey = appKey;
    }

    /** Sets one parameter, replacing an earlier value of the same key. */
    public void a(String key, String value) {
        values.put(key, value);
    }
}
