/*
 * A LinearLayout that consumes every touch reaching its own onTouchEvent, so taps on its empty
 * areas are not passed to views behind it. It can only be built with attributes.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AnswerPopLinearLayout extends LinearLayout {


    public AnswerPopLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerPopLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true claims the gesture when no child has taken it. Children still get each touch
     * first through normal dispatch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
