// Stand-in for the QQ connect SDK's UserInfo: no QQ client is there, so a profile request ends in an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final Context context;
    private final Tencent tencent;

    public UserInfo(Context context, Tencent tencent) {
        this.context = context;
        this.tencent = tencent;
    }

    /** Fetches the signed-in user's QQ profile; here the listener always gets an error on the main thread. */
    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(Tencent.ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            }
        });
    }
}
