// Stand-in for the device-security SDK's report data (shortened name b.a.a.c.a.c): the fields of a device report.
package com.alipay.b.a.a.c.a;

import java.util.Map;

public class c {
    private final String os;
    private final String apdid;
    private final String pubApdid;
    private final String priApdid;
    private final String token;
    private final String umidToken;
    private final String version;
    private final String lastTime;
    private final Map<String, String> dataMap;

    public c(String os, String apdid, String pubApdid, String priApdid, String token, String umidToken,
             String version, String lastTime, Map<String, String> dataMap) {
        this.os = os;
        this.apdid = apdid;
        this.pubApdid = pubApdid;
        this.priApdid = priApdid;
        this.token = token;
        this.umidToken = umidToken;
        this.version = version;
        this.lastTime = lastTime;
        this.dataMap = dataMap;
    }

    public String a() {
        return os;
    }

    public String b() {
        return apdid;
    }

    public String c() {
        return pubApdid;
    }

    public String d() {
        return priApdid;
    }

    public String e() {
        return token;
    }

    public String f() {
        return umidToken;
    }

    public String g() {
        return version;
    }

    public String h() {
        return lastTime;
    }

    public Map<String, String> i() {
        return dataMap;
    }
}
