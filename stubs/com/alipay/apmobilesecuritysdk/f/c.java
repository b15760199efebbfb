// Stand-in for the device-security SDK's five-part device id (shortened name apmobilesecuritysdk.f.c); f.i builds and reads it.
package com.alipay.apmobilesecuritysdk.f;

public class c {
    private final String a;
    private final String b;
    private final String c;
    private final String d;
    private final String e;

    public c(String a, String b, String c, String d, String e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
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

    public String d() {
        return d;
    }

    public String e() {
        return e;
    }
}
