/*
 * Provides a transparent RelativeLayout whose top padding is a fraction of AppConfig.screenWidth.
 * The fraction comes from the percent attribute and can be changed with setPercent.
 * applyPaddingTop writes the value into View's padding field by reflection, and the setPadding
 * override stops later padding calls from replacing it.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

import java.lang.reflect.Field;

public class PercentLayout extends RelativeLayout {
    private float percent;

    private String logTag = PercentLayout.class.getSimpleName();

    private int newPaddingTop;

    public PercentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        TypedArray array = context.getResources().obtainAttributes(attrs, R.styleable.PercentLayout);
        // If the attribute is absent, the fraction defaults to 0.75.
        percent = array.getFloat(R.styleable.PercentLayout_percent, 0.75f);
        array.recycle();
        applyPaddingTop();


        setBackgroundColor(Color.TRANSPARENT);
    }

    private void applyPaddingTop() {
        // Example: screenWidth 1080 with percent 0.75 gives 810px; the cast drops any fraction.
        newPaddingTop = (int) (AppConfig.screenWidth * percent);
        DebugLog.info(logTag, "mNewPaddingTop ==> " + newPaddingTop);

        // Writes the top padding directly, bypassing setPadding
        Field field = null;
        try {
            // If the lookup or the write throws, the stack trace is printed and the top padding
            // stays as it was.
            field = View.class.getDeclaredField("mPaddingTop");
            field.setAccessible(true);

            field.setInt(this, newPaddingTop);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setPercent(float percent) {
        // An equal value returns early and skips the relayout.
        if (percent == this.percent) {
            return;
        }
        this.percent = percent;
        applyPaddingTop();
        // The padding is written straight to the field, so requestLayout is needed for the new
        // value to take effect.
        requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The top padding is always kept at newPaddingTop; the other sides are applied as passed.
        super.setPadding(left, newPaddingTop, right, bottom);
    }
}
