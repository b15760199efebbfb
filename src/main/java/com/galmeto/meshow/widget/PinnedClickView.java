/*
 * Extends RelativeLayout so that, on API 24 and later while the view is detached from a window,
 * post sends the runnable to a Handler on the main looper instead of the View queue.
 * removeCallbacks goes to that Handler under the same conditions; otherwise both calls defer to
 * the View methods.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PinnedClickView extends RelativeLayout {

    /**
     * Null until the first detached post on API 24 or later.
     */
    private Handler handler;

    public PinnedClickView(Context context) {
        super(context);
    }

    public PinnedClickView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public PinnedClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * API 24 及以上且未附加到窗口时，改用 Handler 投递任务
     */
    @Override
    public boolean post(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && null != action
                && !isAttachedToWindow()) {
            // The Handler binds to the main looper. Only the most recent Handler
            // is kept for removeCallbacks.
            handler = new Handler(Looper.getMainLooper());
            return handler.post(action);
        }
        // Null actions, older APIs and attached views all use View.post.
        return super.post(action);
    }

    @Override
    public boolean removeCallbacks(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && null != action
                && !isAttachedToWindow()
                && handler != null) {
            handler.removeCallbacks(action);
            // Returns true without checking whether the runnable was still pending.
            return true;
        }
        // A detached view with no Handler created yet also ends up here.
        return super.removeCallbacks(action);
    }

}
