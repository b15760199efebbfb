// Stand-in for the device-security SDK's three-part device id (shortened name apmobilesecuritysdk.f.b), taken over by f.i.
package com.alipay.apmobilesecuritysdk.f;

public class b_2 {
    private final String a;
    private final String b;
    private final String c;

    public b_2(String a, String b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }

    public String c() {
        return c;
    }
}
