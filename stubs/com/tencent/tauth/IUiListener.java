// Stand-in for the QQ connect SDK's IUiListener: outcome of a QQ sign-in, share or query.
package com.tencent.tauth;

public interface IUiListener {
    /** response is the JSONObject that QQ answered with. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
