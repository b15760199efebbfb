// Stand-in for the Weibo SDK's TextObject: the text part of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {
    /** Link the post points to. */
    public String a;
    /** Short description. */
    public String d_3;
    /** Text of the post. */
    public String g;
}
