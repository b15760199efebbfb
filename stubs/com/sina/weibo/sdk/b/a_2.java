// Stand-in for the Weibo SDK's exception type (shortened name b.a): a failed Weibo request or authorization.
package com.sina.weibo.sdk.b;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
