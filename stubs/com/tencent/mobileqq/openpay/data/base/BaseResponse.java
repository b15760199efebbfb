// Stand-in for the QQ wallet SDK's BaseResponse: common part of every answer from the QQ client.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public String apiName;
    /** 0 when the operation succeeded. */
    public int retCode = -1;
    public String retMsg;
}
