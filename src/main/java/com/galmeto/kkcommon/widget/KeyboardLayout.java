/*
 * Reports soft keyboard shown or hidden to a single listener by watching this layout's own
 * measured and laid-out height. On devices flagged by DeviceUtils.isSpecialModel, each measure
 * whose height passes DeviceUtils.isInRange flips a toggle, reports it and resizes an optional
 * adjust view. onSizeChanged infers the state from height jumps larger than 150 px. Both paths
 * call the same listener, so on flagged devices one keyboard change can produce reports from each.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DeviceUtils;

/**
 * A RelativeLayout that reports soft keyboard show/hide through its size changes.
 */
public class KeyboardLayout extends RelativeLayout {

    private boolean mShowKeyboard = false;

    private OnSizeChangedListener mListener;

    private View adjustView;

    /**
     * Null until the first in-range measure. That pass sets it to true and then flips it to false,
     * so the first report the listener gets is shown (true).
     */
    private Boolean pendingToggle = null;
    private boolean isSpecialDevice = false; //是否为特殊设备

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        isSpecialDevice = DeviceUtils.isSpecialModel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        DebugLog.debug("KeyboardLayoutTAG", "onMeasure h="+h);
        // Trace: the first in-range measure goes null→true→false, reports true and sets the adjust
        // height to 831. The second goes false→true, reports false and sets it to 0.
        if(isSpecialDevice && DeviceUtils.isInRange(h)) {
            if(pendingToggle == null) pendingToggle = true;
            pendingToggle = !pendingToggle;
            if (mListener != null) {
                mListener.onKeyboardStateChanged(! pendingToggle);
            }
            if (adjustView != null) {
                adjustView.getLayoutParams().height = !pendingToggle ? 831 : 0;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DebugLog.debug("KeyboardLayoutTAG","w----"+w+"h-----"+h+"oldW-----"+oldw+"oldh----"+oldh);
        // On flagged devices, heights above 2110 skip the size-delta logic entirely and leave the
        // decision to onMeasure.
        if(isSpecialDevice && h > 2110) return;
        // oldw and oldh are 0 on the first layout, so the initial sizing is not read as a keyboard
        // change.
        if (mListener != null && oldw != 0 && oldh != 0) {
            // Example: oldh 1800 to h 1000 is a drop of 800, so shown. 1000 to 1800 is hidden.
            // Changes of 150 or less keep the previous state, because both middle branches only
            // set true when it is already true. The listener is called on every size change that
            // passes the guard, even when the state did not change.
            if (oldh - h > 150) {//键盘弹了出来
                mShowKeyboard = true;
            } else if (h < oldh && mShowKeyboard) {
                mShowKeyboard = true;
            } else if (h - oldh > 150) {
                mShowKeyboard = false;
            } else if (h > oldh && mShowKeyboard) {
                mShowKeyboard = true;
            }
            mListener.onKeyboardStateChanged(mShowKeyboard);

            DebugLog.debug("KeyboardLayoutTAG", "mShowKeyboard-----      " + mShowKeyboard);
        }

    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    public interface OnSizeChangedListener {
        void onKeyboardStateChanged(boolean shown);
    }

    public void setAdjustView(View adjustView) {
        this.adjustView = adjustView;
    }
}
