// Stand-in for the Weibo SDK's SsoHandler: single sign-on through the Weibo client, which is never there, so every authorization ends in an error.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.e;
import com.sina.weibo.sdk.auth.f;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /** Reports on the main thread that the Weibo client is missing. */
    public void authorize(final e listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new f("Weibo is not installed"));
            }
        });
    }

    /**
     * Takes the result of the Weibo client's sign-on screen. authorize never opens that screen, so
     * no result here is ever for this handler.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
