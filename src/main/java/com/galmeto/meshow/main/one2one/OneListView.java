/*
 * Tracks which way the finger drags the list and tells a ScrollListener when the list switches
 * between up and down modes, and how far the first item has scrolled off the top.
 * dispatchTouchEvent records the direction and whether the finger is still. onScroll combines that
 * with a scroll distance beyond AppConfig.fallbackWidth to fire onScrollUp or onScrollDown once
 * per switch. onScrollStateChanged sends onScrollDown when the list stops within fallbackWidth.
 * The list registers itself as its own scroll listener.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.widget.ScrollDistanceListView;

/**
 * 自定义listview
 * 
 */
public class OneListView extends ScrollDistanceListView implements AbsListView.OnScrollListener {

    /**
     * True when the last counted move went toward the top of the screen, meaning raw Y decreased.
     */
    private boolean scrollUp;

    
	private ScrollListener l;
    private float lastRawY;

    /**
     * Holds 0 for none, 1 for up and 2 for down during the current drag.
     */
    private int scrollDirection = 0; // 默认不下拉
    
    /**
     * The mode last reported to the listener: 1 after onScrollUp and 2 after onScrollDown.
     * Starting at 2 means the first report can only be onScrollUp.
     */
    private int scrollMode = 2;
    
    private boolean fingerStill;

    private int firstChildHeight;
    private View firstChild;

    public int scrollState;
    
    public OneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setScrollListener(ScrollListener s) {
        l = s;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float rawY = ev.getRawY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            fingerStill = false;
            lastRawY = 0;
            break;
        case MotionEvent.ACTION_UP:
            fingerStill = false;
            lastRawY = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // The first move after a down or up, or any move of 4 pixels or less, only stores the
            // position and marks the finger still, so onScroll ignores direction for it. Example:
            // with lastRawY at 500, rawY 503 counts as still, while rawY 490 sets scrollUp.
            if (lastRawY == 0 || Math.abs(rawY - lastRawY) <= 4f) {
                fingerStill = true;
                lastRawY = rawY;
                return super.dispatchTouchEvent(ev);
            }
            fingerStill = false;
            if (rawY >= lastRawY) {
                scrollUp = false;
            } else {
                scrollUp = true;
            }
            lastRawY = rawY;
            break;
        }
        
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // 数据停止滑动监听
        if (scrollState == SCROLL_STATE_IDLE) {
            //check当前listview的距离差
            if (getScrollDistance() < AppConfig.fallbackWidth && scrollMode != 2) {
                l.onScrollDown();
                scrollMode = 2;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // check第一次滑动开始时候的方向
        if (l != null && !fingerStill) {
            if (getScrollDistance() > AppConfig.fallbackWidth) {
                if (scrollUp) {// 上
                    // 每次方向从static变到动的时候调用
                    if (scrollDirection != 1 && scrollMode != 1) {
                        l.onScrollUp();
                        scrollMode = 1;
                    }
                    scrollDirection = 1;
                } else {// 下
                    if (scrollDirection != 2 && scrollMode != 2) {
                        l.onScrollDown();
                        scrollMode = 2;
                    }
                    scrollDirection = 2;
                }
            } else {
                 // Coming back within fallbackWidth clears the direction, so the next drag out can
                 // fire again.
                 scrollDirection = 0;
            } 
        }

        if (l != null) {
            if (firstVisibleItem == 0) {
                // The first child view is looked up and measured once, the first time item 0 is
                // visible, and reused after that.
                if (firstChild == null) {
                    firstChild = getChildAt(0);
                    if (firstChild != null)
                        firstChildHeight = firstChild.getHeight();
                }
                if (firstChild != null) {
                    // Example: a top of -150 with a height of 300 gives a progress of 0.5, and a
                    // fully visible item gives 0.
                    float progress = Math.abs((float) firstChild.getTop()) / firstChildHeight;
                    l.onScrollProgress(progress);
                }
            } else {
                // Sent on every scroll callback while item 0 is not the first visible item.
                l.onLeaveTop();
            }
        }
    }

    public interface ScrollListener {

        void onLeaveTop();

        void onScrollUp();

        void onScrollProgress(float progress);

        void onScrollDown();
    }

}
