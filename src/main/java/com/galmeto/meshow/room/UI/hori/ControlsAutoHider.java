/*
 * Slides the landscape room's top and bottom control bars out of view and back, and hides them
 * again a few seconds after they are shown. Two animators, each built on first use, move the
 * views. A handler delivers the delayed hide, and the hidden and autoHideEnabled flags record the
 * state left by the last finished animation. Callers drive it through enterFullscreen, setHidden,
 * hideBars and showBars, and onDestroy2 drops any pending hide.
 */
package com.galmeto.meshow.room.UI.hori;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;

public class ControlsAutoHider extends BaseRoomPresenter {
    private Context context;
    private View rootView;
    private View topContent;
    private View bottomContent;
    private View top2Layout;
    private boolean hidden;


    @Override
    public int getPageType() {
        return 2;
    }


    public ControlsAutoHider(Context context, View contentView) {
        this.context = context;
        rootView = contentView;
        topContent = rootView.findViewById(R.id.top_move_content);
        // The top bar falls back to the room info view when the layout has no top move content;
        // the bottom and second top views have no fallback.
        if (topContent == null) {
            topContent = rootView.findViewById(R.id.base_roominfo_view);
        }
        bottomContent = rootView.findViewById(R.id.bottom_move_content);
        top2Layout = rootView.findViewById(R.id.top_2_layout);
    }

    public void enterFullscreen() {
        // Any pending auto-hide is dropped first. With auto-hide on, the bars are hidden now;
        // otherwise bars left hidden are shown again. The window then goes fullscreen with the
        // navigation bar hidden.
        cancelAutoHide();
        if (autoHideEnabled) {
            hideBars();
        } else if (hidden) {
            showBars();
        }

        ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private ValueAnimator hideAnimator;
    public void hideBars() {
        // A running hide animation is not restarted, and the animator built on first use is
        // reused.
        if (hideAnimator == null || !hideAnimator.isRunning()) {
            if (hideAnimator == null) {
                hideAnimator = ValueAnimator.ofFloat(0, -CommonUtil.dpToPx(85));
                hideAnimator.setDuration(350);
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float translationY = (Float)animation.getAnimatedValue();
                        if (translationY != null) {
                            // The top views move up and the bottom view moves down by the same
                            // amount: halfway through, a value of -42.5 dp puts the top views at
                            // -42.5 dp and the bottom view at +42.5 dp.
                            topContent.setTranslationY(translationY);
                            top2Layout.setTranslationY(translationY);
                            bottomContent.setTranslationY(-translationY);
                        }
                    }
                });
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the bars are hidden, auto-hide is turned off and any queued hide is
                        // dropped, so the bars stay hidden until showBars runs.
                        hidden = true;
                        autoHideEnabled = false;
                        cancelAutoHide();
                    }
                });
            }
            hideAnimator.start();
        }
    }
    private ValueAnimator showAnimator;
    public void showBars() {
        if (showAnimator == null || !showAnimator.isRunning()) {
            if (showAnimator == null) {
                showAnimator = ValueAnimator.ofFloat(-CommonUtil.dpToPx(85), 0);
                showAnimator.setDuration(350);
                showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float translationY = (Float) animation.getAnimatedValue();
                        if (translationY != null) {
                            topContent.setTranslationY(translationY);
                            top2Layout.setTranslationY(translationY);
                            bottomContent.setTranslationY(-translationY);
                        }
                        // This runs on every frame. Each call cancels and requeues the hide, so
                        // the 3 s delay effectively starts from the last frame of the show
                        // animation.
                        scheduleAutoHide();
                    }
                });
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Re-enables auto-hide for later setHidden and enterFullscreen calls.
                        autoHideEnabled = true;
                        hidden = false;
                    }
                });
            }
            showAnimator.start();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 is the delayed hide posted by scheduleAutoHide.
            switch (msg.what) {
                case 10:
                    hideBars();
                    break;
            }
        }
    };

    private void scheduleAutoHide() {
        cancelAutoHide();
        handler.sendEmptyMessageDelayed(10, 3000);
    }

    private void cancelAutoHide() {
        if (handler.hasMessages(10)) {
            handler.removeMessages(10);
        }
    }

    private boolean autoHideEnabled = true;

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {

    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        // Here hidden is the parameter: true with auto-hide on queues the 3 s hide, and any other
        // case cancels it.
        if (hidden && autoHideEnabled) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

}
