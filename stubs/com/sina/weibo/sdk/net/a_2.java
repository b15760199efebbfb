// Stand-in for the Weibo SDK's request runner (shortened name net.a): the Weibo API is not reached, so every request ends in an error.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** Reports on the main thread that the request could not be made. */
    public void a(final String url, f params, String method, final e listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.sina.weibo.sdk.b.a_2("Weibo API not reachable: " + url));
            }
        });
    }
}
