/*
 * A RelativeLayout whose height is always forced to a stored pixel value, whatever height spec the
 * parent passes. That value starts as the percent attribute (default 0.75) times
 * AppConfig.screenWidth and can later be changed with setHeight.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.room.R;

public class CustomHeightLayout extends RelativeLayout {
    private int height;

    public CustomHeightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getResources().obtainAttributes(attrs, R.styleable.PercentLayout);
        float percent = a.getFloat(R.styleable.PercentLayout_percent, 0.75f);
        // With percent 0.75 and a screen width of 1080, the height is 810 px, truncated to int.
        height = (int) (percent * AppConfig.screenWidth);
        a.recycle();

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged; the height is always EXACTLY the stored value.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setHeight(int height) {
        // Requests layout only when the value actually changes.
        if(height != this.height) {
            this.height = height;
            requestLayout();
        }
    }

    public int getmHeight() {
        return height;
    }
}
