// Stand-in for the identity-check SDK's ZmAuthManager: no verification service is reached, so every verification ends as cancelled.
package com.zmauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZmAuthManager {
    /** errCode sent with an outcome when the verification service could not be reached. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private static final ZmAuthManager INSTANCE = new ZmAuthManager();

    private Context context;
    private ZmAuthListener listener;

    public static ZmAuthManager getInstance() {
        return INSTANCE;
    }

    /** Sets the manager up for this context; a context that is a listener also receives the outcome. */
    public void init(Context context) {
        this.context = context;
        if (context instanceof ZmAuthListener) {
            this.listener = (ZmAuthListener) context;
        }
    }

    public void setListener(ZmAuthListener listener) {
        this.listener = listener;
    }

    /**
     * The outcome goes, on the main thread after the caller's current work, to whichever listener is
     * set by then: cancelled, not passed.
     */
    public void startVerify(Activity activity, String bizNo, String merchantId, String extra) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ZmAuthListener current = listener;
                if (current != null) {
                    current.onResult(true, false, ERROR_SERVICE_UNAVAILABLE);
                }
            }
        });
    }
}
