package com.galmeto.kkcommon.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe-to-clear touch handling for a room screen. A horizontal drag moves the target view (the
 * layer with the room's controls) along with the finger; released past a third of its width it
 * goes fully aside and the screen is full screen, otherwise it springs back. In full screen a drag
 * the other way brings the layer back. Vertical drags are left to subclasses.
 */
public class BaseTouchListener implements View.OnTouchListener {
    private static final int TOUCH_SLOP = 50;

    protected final View targetView;
    private ScreenHelper.FullScreenListener fullScreenListener;
    private boolean fullScreen;
    private boolean cleared;
    private boolean slideEnabled = true;
    private boolean touchEnabled = true;
    private float downX, downY;
    private boolean dragging;

    public BaseTouchListener(View targetView) {
        this.targetView = targetView;
    }

    public void setFullScreenListener(ScreenHelper.FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    /** Puts the layer in place (false) or aside (true); the listener hears of a change only. */
    public void setFullScreen(boolean fullScreen) {
        boolean changed = this.fullScreen != fullScreen;
        this.fullScreen = fullScreen;
        if (targetView != null) {
            targetView.scrollTo(fullScreen ? -getWidth() : 0, 0);
        }
        if (changed && fullScreenListener != null) {
            fullScreenListener.onFullScreenChanged(fullScreen);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** While cleared by the owner the layer is held aside by it, and drags do not move it; in full screen the drag back does. */
    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public void setSlideEnabled(boolean enabled) {
        this.slideEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    private int getWidth() {
        int width = targetView != null ? targetView.getWidth() : 0;
        return width > 0 ? width : com.galmeto.kkcommon.AppConfig.screenWidth;
    }

    /** Returns true while a horizontal drag is handled here. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!touchEnabled || !slideEnabled || cleared && !fullScreen || targetView == null) {
            dragging = false;
            return false;
        }
        float dx = event.getRawX() - downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = event.getRawY() - downY;
                    // Only a drag towards the other state counts: right to clear, left to restore.
                    boolean towards = fullScreen ? dx < 0 : dx > 0;
                    if (towards && Math.abs(dx) > TOUCH_SLOP && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    int offset = fullScreen ? Math.min(0, (int) dx) : Math.max(0, (int) dx);
                    targetView.scrollTo(-(fullScreen ? getWidth() + offset : offset), 0);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean passed = event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3;
                    setFullScreen(passed ? !fullScreen : fullScreen);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
