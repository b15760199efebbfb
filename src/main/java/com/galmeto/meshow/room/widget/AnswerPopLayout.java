/*
 * A RelativeLayout that consumes every touch reaching its own onTouchEvent. Taps on its empty
 * areas therefore never pass through to the views behind it.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AnswerPopLayout extends RelativeLayout {


    public AnswerPopLayout(Context context) {
        super(context);
    }

    public AnswerPopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerPopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true claims the gesture even when no child handled it. Children are still offered
     * each touch first, so their clicks keep working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
