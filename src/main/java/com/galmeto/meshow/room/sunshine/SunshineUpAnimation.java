/*
 * A layout that keeps start and end coordinates, with endX 16 past startX and endY 82 past startY.
 * setStartX recomputes endX to keep that gap, so 40 gives 56, while endY stays 102.
 */
package com.galmeto.meshow.room.sunshine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 光线上升动画
 */
public class SunshineUpAnimation extends RelativeLayout {

    private int startX = 25;// 开始横坐标
    private int startY = 20;// 开始竖坐标
    private int endX = startX + 16;// 结束横坐标
    private int endY = startY + 82;// 结束竖坐标

    private Context mContext;

    public SunshineUpAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setStartX(int startX) {
        this.startX = startX;
        endX = this.startX + 16;
    }

}
