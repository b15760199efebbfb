/*
 * A PopupWindow that turns its right-fade animation off while hidden and back on 400 ms after it
 * is shown. Dismissing it also stops any pending style change and destroys the presenter, if one
 * is set.
 */
package com.galmeto.meshow.push.popup;

import android.os.Handler;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.pkrank.PkRankPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

/**
 * 动画效果的PopupWindow
 * */
public class AnimatedPopup extends PopupWindow implements RoomEventListener.VisibilityListener {
    private Handler handler;
    private PkRankPresenter presenter;

    @Override
    public void onShow() {
        if (null == handler) {
            // Created lazily on the first onShow and bound to the calling thread's looper.
            handler = new Handler();
        }
        // Drops earlier posts, so quick repeated shows apply the style only once, 400 ms after the
        // last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                setAnimationStyle(R.style.AnimationRightFade);
                update();
            }
        }, 400);
    }

    @Override
    public void onHide() {
        // Style 0 disables window animations; update() applies the change to the window already on
        // screen.
        setAnimationStyle(0);
        update();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != presenter) {
            presenter.onDestroy();
        }
        if (null != handler) {
            // Keeps a queued style change from running after the window is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
