// Stand-in for the WeChat SDK's BaseReq: common part of every request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Caller-chosen id that WeChat echoes back in the matching response. */
    public String transaction;
}
