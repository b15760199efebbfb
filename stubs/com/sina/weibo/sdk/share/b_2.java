// Stand-in for the Weibo SDK's share handler (shortened name share.b): with no Weibo client to post through, every share fails.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** Registers the app with the Weibo client; there is none, so nothing is registered. */
    public boolean a() {
        return false;
    }

    /**
     * Posts through the Weibo client. As it is missing, the activity, when it takes share
     * callbacks, is told on the main thread that the share failed.
     */
    public void a(com.sina.weibo.sdk.api.a_2 message, boolean clientOnly) {
        if (!(activity instanceof a_2)) {
            return;
        }
        final a_2 callback = (a_2) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.d();
            }
        });
    }

    /**
     * Reads the Weibo client's answer out of an intent. Only the client writes such answers, so
     * no intent here holds one.
     */
    public void a(Intent intent, a_2 callback) {
    }
}
