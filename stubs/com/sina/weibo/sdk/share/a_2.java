// Stand-in for the Weibo SDK's share callback (shortened name share.a).
package com.sina.weibo.sdk.share;

public interface a_2 {
    /** The post went out. */
    void a();

    /** The user cancelled. */
    void c();

    /** The post failed. */
    void d();
}
