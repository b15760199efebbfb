package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that also hands every touch it receives to a listener of its own (set with
 * {@link #setSelfTouchListener}) before scrolling, e.g. to hide the keyboard when the page
 * is dragged. The listener cannot consume the touch.
 */
public class TouchScrollView extends ScrollView {

    private OnTouchListener selfTouchListener;

    public TouchScrollView(Context context) {
        super(context);
    }

    public TouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelfTouchListener(OnTouchListener listener) {
        this.selfTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (selfTouchListener != null) {
            selfTouchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
