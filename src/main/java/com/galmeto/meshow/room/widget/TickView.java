/*
 * A fixed 15dp square view that draws a tick as two stroked segments: down from a start point to a
 * middle point, then up to an end point, with all points set in dp by resetState. onDraw draws
 * only while drawing is set. In the straight phase it draws one segment from the start to
 * currentPoint; otherwise it draws the full first segment plus the second segment up to
 * currentPoint. slope and intercept describe the line through the middle and end points and are
 * computed once, after resetState has placed them. A pending reset is applied after a frame is
 * drawn, and detaching from the window cancels any timer.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

import java.util.Timer;

public class TickView extends View  {
    private static final String TAG = TickView.class.getSimpleName();
    Timer timer;
    private TickEndListener tickEndListener;

    private int width;
    private int height;
    private Paint paint;
    /**
     * Each point is an {x, y} pair in pixels, filled by resetState from dp values.
     */
    private float[] startPoint = new float[2];
    private float[] midPoint = new float[2];
    private float[] endPoint = new float[2];
    /**
     * slope (k) and intercept (b) of the line y = kx + b through midPoint and endPoint.
     */
    private float slope;
    private float intercept;
    private boolean drawing = false;
    /**
     * When set, resetState runs at the end of the next onDraw, after that frame has been drawn.
     */
    private boolean resetPending = false;
    private float[] currentPoint = new float[2];
    /**
     * True while the first stroke toward midPoint is drawn. False once the first stroke is
     * complete and the second runs from midPoint to currentPoint.
     */
    private boolean straight = true;

    private float progress;

    public TickView(Context context) {
        super(context);
        init();
    }

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTickEndListener(TickEndListener tickEndListener) {
        this.tickEndListener = tickEndListener;
    }

    private void init() {
        width = (int) dpToPx(15);
        height = (int) dpToPx(15);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.kk_474747));
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        // Must run before the slope math, because it sets the points used there.
        resetState();

        // With the dp values from resetState, k = (3 − 10) / (13 − 3) = −0.7 at any density, and b
        // = 10 + 0.7 × 3 = 12.1dp. That is 12.1 px at density 1.
        slope = (endPoint[1] - midPoint[1]) / (endPoint[0] - midPoint[0]);
        intercept = midPoint[1] - slope * midPoint[0];
        DebugLog.info(TAG, "k ==> " + slope + ", b ==> " + intercept);
    }

    private void resetState() {
        drawing = false;
        resetPending = false;
        straight = true;
        progress = 0f;
        startPoint[0] = 0;
        startPoint[1] = dpToPx(5);
        midPoint[0] = dpToPx(3);
        midPoint[1] = dpToPx(10);
        endPoint[0] = dpToPx(13);
        endPoint[1] = dpToPx(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden, so the view is always 15dp by 15dp. For
        // example, at density 2 that is 30 by 30 px.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing) {
            if (straight) {
                canvas.drawLine(startPoint[0], startPoint[1], currentPoint[0], currentPoint[1], paint);
            } else {
                canvas.drawLine(startPoint[0], startPoint[1], midPoint[0], midPoint[1], paint);
                canvas.drawLine(midPoint[0], midPoint[1], currentPoint[0], currentPoint[1], paint);
            }

            // Resetting after drawing lets the final frame appear before the state clears.
            // resetState itself does not request a redraw.
            if (resetPending) {
                resetState();
            }
        }
    }

    private float dpToPx(float dp) {
        // Multiplies by the screen density. Callers truncate the result to int for width and
        // height.
        return getResources().getDisplayMetrics().density * dp;
    }


    public interface TickEndListener {}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling discards any scheduled timer tasks, and nulling the field drops the reference
        // once the view leaves the window.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
