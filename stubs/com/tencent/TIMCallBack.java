// Stand-in for the IM SDK's TIMCallBack: outcome of an operation that returns no value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
