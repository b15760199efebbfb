// Stand-in for the IM SDK's TIMValueCallBack: outcome of an operation that returns a value.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
