// Stand-in for the Weibo SDK's authorization listener (shortened name auth.e).
package com.sina.weibo.sdk.auth;

public interface e {
    /** Authorization done; token holds the result. */
    void a(c token);

    /** The user cancelled. */
    void a();

    void a(f error);
}
