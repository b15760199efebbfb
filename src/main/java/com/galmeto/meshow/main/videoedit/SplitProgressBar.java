package com.galmeto.meshow.main.videoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Recording progress of a short video, split into the segments recorded so far. The bar fills
 * from the left up to the recorded time out of 30 s (the recording limit of ShortVideoActivity),
 * and a thin gap is drawn at the end of every kept segment.
 */
public class SplitProgressBar extends View {

    private static final long MAX_TIME = 30 * 1000L;

    private final Paint progressPaint = new Paint();
    private final Paint markPaint = new Paint();
    private final ArrayList<Long> marks = new ArrayList<Long>();
    private long progress;

    public SplitProgressBar(Context context) {
        this(context, null);
    }

    public SplitProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.parseColor("#ffe94e"));
        markPaint.setColor(Color.WHITE);
    }

    /** Recorded time in ms; the bar is redrawn up to it. */
    public void setProgress(long time) {
        progress = Math.max(0, Math.min(time, MAX_TIME));
        invalidate();
    }

    /**
     * Ends a segment at time (ms). show false keeps the segment without drawing its gap.
     */
    public void setProgressMark(long time, boolean show) {
        progress = Math.max(0, Math.min(time, MAX_TIME));
        marks.add(show ? progress : -progress);
        invalidate();
    }

    /** Drops the time recorded after the last segment end, so the bar goes back to it. */
    public void revertProgress() {
        progress = marks.isEmpty() ? 0 : Math.abs(marks.get(marks.size() - 1));
        invalidate();
    }

    public void reset() {
        marks.clear();
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width * (float) progress / MAX_TIME, height, progressPaint);
        float gap = Math.max(1f, getResources().getDisplayMetrics().density);
        for (Long mark : marks) {
            if (mark > 0) {
                float x = width * (float) mark / MAX_TIME;
                canvas.drawRect(x - gap, 0, x, height, markPaint);
            }
        }
    }
}
