/*
 * Lets a horizontal list nested in a vertically scrolling parent keep its touch events, but only
 * when it holds more items than limitCount (5 by default).
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;


/**
 * 同时可以在ListView控件中实现横向滑动
 */
public class HomeHorizontalListView extends HorizontalListView {

    private int count;
    private int limitCount = 5;

    public HomeHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimitCount(int count) {
        this.limitCount = count;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 禁止父View拦截事件
        if (getParent() != null && count > limitCount) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
