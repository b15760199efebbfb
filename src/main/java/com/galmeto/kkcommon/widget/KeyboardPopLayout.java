/*
 * Reports keyboard visibility and height to an OnKeyboardListener from inside onMeasure. When
 * enabled (a special device model) and the measured height passes DeviceUtils.isInRange, every
 * second counted measure toggles a tri-state flag and reports a fixed height of 831. A
 * configuration change makes it skip counting the next such measure. Otherwise it compares the
 * measured height with a window height taken from the visible display frame or the display size
 * and reports the difference. hide() and show() set the flag directly, so the next toggle
 * continues from the value they set.
 */
package com.galmeto.kkcommon.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DeviceUtils;

public class KeyboardPopLayout extends LinearLayout
{
    private boolean enabled;

    static int sDefaultOffset = 0;
    /**
     * Counts in-range measures that were not skipped. Only odd values toggle, so reports come on
     * the second, fourth and later measures.
     */
    private int measureCount = 0; //测量次数
    /**
     * Set after a configuration change so that the in-range measure it triggers does not shift the
     * odd and even pairing of measureCount.
     */
    private boolean skipNextMeasure; //跳过下一次测量

    public KeyboardPopLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        enabled = DeviceUtils.isSpecialModel();
    }

    public KeyboardPopLayout(Context context) {
        this(context, null);
    }

    private OnKeyboardListener listener;
    /**
     * Null until the first toggle. The listener always receives the negation of this value.
     */
    private Boolean keyboardShown = null;

    public void setListener(OnKeyboardListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.debug("hsw", "keyboard == " + newConfig);
        if (enabled) {
            skipNextMeasure = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        DebugLog.debug("hsw", "keyboard == onMeasure h=" + height + ",fullheight=" + AppConfig.fallbackWidth + ",status=" + AppConfig.gridWidth);

        if(enabled && DeviceUtils.isInRange(height)) {
            if (skipNextMeasure) {
                skipNextMeasure = false;
            } else {
                // Trace from fresh: count 0 reports nothing. Count 1 sets false and reports (true,
                // 831). Count 2 reports nothing. Count 3 sets true and reports (false, 831).
                if ((measureCount & 1) == 1) {
                    if (keyboardShown == null) {
                        // Starting from false makes the listener first receive shown, since it gets
                        // the negated value.
                        keyboardShown = false;
                    } else {
                        keyboardShown = !keyboardShown;
                    }
                    if (listener != null) {
                        listener.onKeyboardChanged(! keyboardShown, 831); //固定高度
                    }
                }
                measureCount ++;
            }
        } else {
            Rect r = new Rect();
            // Nothing is reported on this path unless the context is an Activity.
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                View parent = activity.getWindow().getDecorView();
                parent.getWindowVisibleDisplayFrame(r);
                int windowHeight = 0;      //窗口高度
                int top = r.top;
                int bottom = r.bottom;
                // Only an exact ADJUST_RESIZE, or ADJUST_RESIZE combined with STATE_HIDDEN, takes
                // this branch. There the window height is the larger of the measured height and
                // the display height. Any other mode value uses the height of the visible frame.
                if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE ||
                        activity.getWindow().getAttributes().softInputMode == (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
                    Point realSize = new Point();
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    display.getSize(realSize);
                    windowHeight = height > realSize.y ? height : realSize.y;
                } else {
                    windowHeight = bottom - top;
                }
                // Example: a window of 2000 with a measured height of 1200 gives 800, which
                // exceeds 128, so it reports (true, 800). A measured height of 1950 gives 50, so
                // it reports (false, 50). Negative differences are not reported.
                int bottomBar = windowHeight - height;
                if (bottomBar >= 0 && listener != null) {
                    listener.onKeyboardChanged(bottomBar > 128, bottomBar);
                }
            }
        }
    }

    public void hide() {
        // With the flag set to true, the next toggle flips it to false and so reports shown.
        keyboardShown = true;
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        // With the flag set to false, the next toggle flips it to true and so reports hidden.
        keyboardShown = false;
        setVisibility(View.VISIBLE);
    }

    public interface OnKeyboardListener
    {
        // 软键盘状态改变后的回调
        void onKeyboardChanged(boolean isShow, int keyboardHeight);
    }

}
