// Stand-in for the Weibo SDK's access token (shortened name auth.c): uid, token and lifetime of an authorization.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class c {
    private final String uid;
    private final String token;
    private final long expiresIn;

    /** expiresIn is the token's lifetime in milliseconds. */
    public c(String uid, String token, long expiresIn) {
        this.uid = uid;
        this.token = token;
        this.expiresIn = expiresIn;
    }

    /** True when the token is set and has a lifetime. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresIn > 0;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    /** Lifetime in milliseconds. */
    public long e() {
        return expiresIn;
    }
}
