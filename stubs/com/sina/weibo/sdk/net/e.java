// Stand-in for the Weibo SDK's request listener (shortened name net.e).
package com.sina.weibo.sdk.net;

public interface e {
    /** The response body. */
    void a(String response);

    void a(com.sina.weibo.sdk.b.a_2 error);
}
