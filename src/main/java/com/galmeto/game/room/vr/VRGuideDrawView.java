/*
 * Draws a two-segment white guide line that grows point by point, then writes the guide text above
 * the flat segment. setGuide supplies the text and three anchors, and the next onDraw with
 * non-empty text starts the animation once. getPoints samples both segments every 10 px. A Timer
 * task then appends one sample to the shared Path every 20 ms and asks for a redraw. When the
 * samples run out it sets textReady, so later draws add the text between the corner and end
 * anchors.
 */
package com.galmeto.game.room.vr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmeto.game.room.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * vr视角下的引导线绘制
 */
public class VRGuideDrawView extends View {
    private static final String TAG = VRGuideDrawView.class.getSimpleName();
    private Paint paint = new Paint();
    private Path path;
    /**
     * Single timer for the whole view; once cancelled a java.util.Timer cannot schedule again, and
     * lineStarted makes sure it is scheduled only once.
     */
    private Timer timer = new Timer();
    /**
     * Advanced only on the timer thread; index of the next sample to add to the path.
     */
    private int pointIndex = 0;
    private int pointCount = 0;
    private String text;
    private boolean lineStarted = false;
    private boolean hasText = false;
    /**
     * Written on the timer thread and read in onDraw on the UI thread, hence volatile.
     */
    private volatile boolean textReady = false;
    private AnchorPoint startPoint, cornerPoint, endPoint;

    public VRGuideDrawView(Context context) {
        super(context);
        path = new Path();
    }

    public VRGuideDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
    }

    public VRGuideDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw line
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        // The timer thread extends the path while the UI thread draws it, so both sides lock on
        // the path object.
        synchronized (path) {
            canvas.drawPath(path, paint);
        }
        // lineStarted is never cleared, so only the first draw after a non-empty setGuide starts
        // the animation.
        if (hasText && !lineStarted) {
            Log.d(TAG, "drawLine________" + this);
            lineStarted = true;
            startDrawAnimation();
        }
        //draw text
        if (textReady) {
            Log.d(TAG, "drawText****" + this + getText());
            drawText(canvas, getText(), cornerPoint.x, cornerPoint.y, endPoint.x);
        }

    }

    private String getText() {
        return text == null ? "" : text;
    }

    private void setText(String text) {
        this.text = text;
    }

    private void setPoints(AnchorPoint startPoint, AnchorPoint cornerPoint, AnchorPoint endPoint) {
        this.startPoint = startPoint;
        this.cornerPoint = cornerPoint;
        this.endPoint = endPoint;
    }
    public void setGuide(String text, AnchorPoint start, AnchorPoint corner, AnchorPoint end) {
        setText(text);
        setPoints(start, corner, end);
        // Empty or null text leaves hasText false, so neither the line nor the text is ever drawn.
        hasText = !TextUtils.isEmpty(text);
    }
    static class AnchorPoint {
        float x;
        float y;
        public AnchorPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
    private void startDrawAnimation() {
        final float[][] points = getPoints();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Stops at the end of the samples or at the first sample with a zero x or y; the
                // first accepted sample begins the path with moveTo.
                if (pointIndex < points.length && points[pointIndex][0] != 0f && points[pointIndex][1] != 0f) {
                    synchronized (path) {
                        if (pointIndex == 0) {
                            path.moveTo(points[pointIndex][0], points[pointIndex][1]);
                        } else {
                            path.lineTo(points[pointIndex][0], points[pointIndex][1]);

                        }
                    }
                    pointIndex++;
                    postInvalidate();
                } else {
                    //draw line text
                    Log.d(TAG, "isReadyToDrawText->" + textReady);
                    // Guarded so the final redraw and timer cancel happen once even if a tick is
                    // already queued.
                    if (!textReady) {
                        textReady = true;
                        postInvalidate();
                        timer.cancel();
                    }
                }
            }
        };
        // Waits 2000 ms, then adds one sample every 20 ms, so 30 samples take about 600 ms to
        // draw.
        timer.schedule(task, 2000, 20);
    }

    private void drawText(Canvas canvas, String text, float startX, float y, float endX) {
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        float textSize = getContext().getResources().getDimension(R.dimen.kk_text_dialog_size);
        paint.setTextSize(textSize);
        // Text sits 20 px above the flat segment, starting one text size left of its midpoint;
        // corner x 300, end x 400 and size 30 give x = 320.
        canvas.drawText(text, (endX + startX) / 2 - textSize, y - 20, paint);
    }

    private float[][] getPoints() {
        // With start (100,200), corner (300,100) and end x 400: 20 sloped samples with k = -5 (y
        // 200 down to 105), then 10 flat samples at x 300 to 390, y 100.
        int horPointCount = (int) (cornerPoint.x - startPoint.x) / 10;
        int verPointCount = (int) (endPoint.x - cornerPoint.x) / 10;
        pointCount = horPointCount + verPointCount;
        float[][] points = new float[pointCount][2];
        float k = (cornerPoint.y - startPoint.y) / horPointCount;
        for (int i = 0; i < horPointCount; i++) {
            points[i][0] = startPoint.x + i * 10;
            points[i][1] = startPoint.y + i * k;
        }
        for (int j = 0; j < verPointCount; j++) {
            points[horPointCount + j][0] = cornerPoint.x + 10 * j;
            points[horPointCount + j][1] = cornerPoint.y;
            if (points[horPointCount + j][0] >= endPoint.x) {
                break;
            }
        }
        return points;
    }
}
