/*
 * RelativeLayout that keeps measuring itself at the first non-zero height it was given, and
 * records the requested height of each measure pass. At layout, it compares the first and last
 * recorded heights with that full height. From this it reports the keyboard as shown, hidden or
 * changed, passing the space below the last height.
 */
package com.galmeto.game.main.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ResizeLayout extends RelativeLayout {

    /**
     * Zero means the full height is not known yet. Once it is set, it never changes.
     */
    private int fullHeight = 0;
    private Context context;
    private OnResizeListener resizeListener;

    /**
     * Requested heights collected since the last layout, in order.
     */
    private ArrayList<Integer> measuredHeights = new ArrayList<Integer>();

    public interface OnResizeListener {
        void onKeyboardShown(int bottom);

        void onKeyboardHidden(int bottom);

        void onKeyboardChanged(int bottom);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (fullHeight == 0) {
            // A first call with h of 0 leaves the field at zero, so the next size change sets it.
            fullHeight = h;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the size from the incoming spec, not the result of measuring, and an UNSPECIFIED
        // mode is recorded as 0.
        int height = resolveSize(heightMeasureSpec);

        measuredHeights.add(height);
        if (fullHeight != 0) {
            //use full height as height
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // Keeps the incoming mode but forces the size, so the children are measured at the
            // full height even after the window shrinks.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(fullHeight, mode);
            super.onMeasure(widthMeasureSpec, heightSpec);
        } else {
            //fall back to default
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        //two or more measures since the last layout may mean the keyboard was shown or hidden
        if (measuredHeights.size() >= 2) {
            //get the first and last layout
            int firstHeight = measuredHeights.get(0);
            int lastHeight = measuredHeights.get(measuredHeights.size() - 1);
            //space taken below the last measured height
            int bottom = fullHeight - lastHeight;

            // For example, with a full height of 1800: measures of 1800 then 1100 count as shown
            // with bottom 700, 1100 then 1800 count as hidden with bottom 0, and 1100 then 1000
            // count as changed with bottom 800. The hidden case always passes 0.
            if (firstHeight == fullHeight && lastHeight == fullHeight) {
                //full height throughout, no keyboard change
            } else if (firstHeight == fullHeight) {
                //hidden to shown
                if (resizeListener != null) {
                    resizeListener.onKeyboardShown(bottom);
                }
            } else if (lastHeight == fullHeight) {
                //shown to hidden
                if (resizeListener != null) {
                    resizeListener.onKeyboardHidden(bottom);
                }
            } else {
                //from height A to height B
                if (resizeListener != null) {
                    resizeListener.onKeyboardChanged(bottom);
                }
            }

            // Clearing makes the next layout judge only the measures taken after this one.
            measuredHeights.clear();
        } else {
            // Zero or one measure since the last layout reports nothing, and the lone entry is
            // dropped.
            measuredHeights.clear();
        }
    }

    private int resolveSize(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        switch (mode) {
            default:
            // Any unknown mode falls through to the same result as UNSPECIFIED.
            case View.MeasureSpec.UNSPECIFIED:
                return 0;

            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                return size;
        }
    }

    /**
     * Only one listener is kept. Passing null turns the callbacks off.
     */
    public void setOnResizeListener(OnResizeListener l) {
        resizeListener = l;
    }

}
