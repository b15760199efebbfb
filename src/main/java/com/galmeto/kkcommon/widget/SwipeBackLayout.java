package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose first child can be dragged sideways. A drag past a third of the width (or a fling)
 * finishes the swipe: the child slides out, the listener hears onSwipeFinished and the child is put
 * back in place for the new content. A shorter drag settles back.
 * RIGHT means the content was pulled to the left, towards what lies on its right (the next item);
 * LEFT means it was pulled to the right (the previous item).
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragDirectMode {
        HORIZONTAL
    }

    public enum SwipeDirection {
        LEFT, RIGHT
    }

    public interface OnSwipeBackListener {
        /**
         * @param fractionAnchor    how far the content is now, as a part of the width
         * @param fractionSecondary where the content rests: equal to fractionAnchor once it has settled
         */
        void onSwipeProgress(float fractionAnchor, float fractionSecondary, SwipeDirection direction);

        void onSwipeFinished(SwipeDirection direction);
    }

    private static final float FINISH_FRACTION = 1f / 3;

    private final ViewDragHelper dragHelper;
    private DragDirectMode dragDirectMode = DragDirectMode.HORIZONTAL;
    private OnSwipeBackListener listener;
    private boolean enablePullToBack = true;
    private boolean swipeAllowed = true;
    private boolean finishing;
    private SwipeDirection direction = SwipeDirection.RIGHT;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragDirectMode(DragDirectMode mode) {
        dragDirectMode = mode;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    /** Turns dragging on or off altogether. */
    public void setEnablePullToBack(boolean enable) {
        enablePullToBack = enable;
    }

    /** Vetoes (false) or allows the swipe in the direction being dragged; listeners call it from onSwipeProgress. */
    public void setSwipeAllowed(boolean allowed) {
        swipeAllowed = allowed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack || getChildCount() == 0) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enablePullToBack || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private float fractionOf(int left) {
        int width = getWidth();
        return width == 0 ? 0 : Math.abs(left) / (float) width;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return enablePullToBack && !finishing && child == getChildAt(0);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return dragDirectMode == DragDirectMode.HORIZONTAL ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragDirectMode != DragDirectMode.HORIZONTAL) {
                return 0;
            }
            if (left != 0) {
                direction = left < 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT;
            }
            swipeAllowed = true;
            if (listener != null) {
                listener.onSwipeProgress(fractionOf(left), 0, direction);
            }
            if (!swipeAllowed) {
                return 0;
            }
            int width = getWidth();
            return Math.max(-width, Math.min(width, left));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft();
            int width = getWidth();
            boolean fling = Math.abs(xvel) > dragHelper.getMinVelocity() && (xvel < 0) == (left < 0);
            int finalLeft = 0;
            if (left != 0 && swipeAllowed && (fractionOf(left) > FINISH_FRACTION || fling)) {
                finishing = true;
                finalLeft = left < 0 ? -width : width;
            }
            if (dragHelper.settleCapturedViewAt(finalLeft, 0)) {
                postInvalidateOnAnimation();
            } else {
                onViewDragStateChanged(ViewDragHelper.STATE_IDLE);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE || getChildCount() == 0) {
                return;
            }
            View child = getChildAt(0);
            if (finishing) {
                finishing = false;
                child.offsetLeftAndRight(-child.getLeft());
                if (listener != null) {
                    listener.onSwipeFinished(direction);
                }
            }
            if (listener != null) {
                float fraction = fractionOf(child.getLeft());
                listener.onSwipeProgress(fraction, fraction, direction);
            }
        }
    }
}
