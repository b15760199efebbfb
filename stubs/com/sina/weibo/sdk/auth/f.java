// Stand-in for the Weibo SDK's authorization error (shortened name auth.f).
package com.sina.weibo.sdk.auth;

public class f extends com.sina.weibo.sdk.b.a_2 {
    public f(String message) {
        super(message);
    }

    /** The error text. */
    public String a() {
        return getMessage();
    }
}
