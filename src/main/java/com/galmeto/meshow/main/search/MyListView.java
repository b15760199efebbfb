/*
 * ListView that lays out every row at full height and ignores all touches unless enabled.
 * SearchActivity flips that switch on each touch-down, so a tap that only closes the keyboard
 * never reaches a row.
 */
package com.galmeto.meshow.main.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {

    /**
     * Starts false, so every touch is swallowed until setCanScrol(true) is called.
     */
    private boolean canScroll;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // fit the size field. AT_MOST with this bound lets ListView add up the heights of all
        // rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setCanScrol(boolean canScrol) {
        this.canScroll = canScrol;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            // Returning true consumes the event without passing it to the list, so both clicks and
            // scrolls are ignored.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
