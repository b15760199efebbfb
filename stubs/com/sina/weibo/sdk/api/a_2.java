// Stand-in for the Weibo SDK's multi-part message (shortened name api.a): text and picture of one post.
package com.sina.weibo.sdk.api;

public class a_2 {
    public TextObject a;
    public ImageObject b;
}
