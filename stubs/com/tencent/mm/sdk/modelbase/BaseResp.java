// Stand-in for the WeChat SDK's BaseResp: common part of every response WeChat sends back.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** Result codes of a response. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
