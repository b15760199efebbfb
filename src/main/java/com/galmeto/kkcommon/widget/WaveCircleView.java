/*
 * Draws fading white rings that spread out from random points in the view. While running is true,
 * waveRunnable reposts itself every waveInterval and adds a ripple through maybeAddWave().
 * onDraw() paints each live ripple with a radius and alpha computed from its age, drops any older
 * than waveDuration, and keeps redrawing at about 25 frames per second while ripples remain. The
 * view size comes from onSizeChanged(), and the ripple math reads it on every frame.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WaveCircleView extends View {

    private long waveDuration = 10 * 1000;// 波纹持续时间
    private int maxRadius;// 圆最大半径
    private int minRadius = 1;// 圆最小半径
    private int height;// 控件高
    private int width;// 控件宽
    /**
     * Half of waveDuration, 5000 ms, so each ripple is still fading when the next one appears.
     */
    private int waveInterval = (int) (waveDuration / 2);
    private boolean running;
    private Interpolator interpolator = new LinearInterpolator();// 差值器
    private Paint paint;
    private List<Ripple> waves = new ArrayList<>();// 波纹集合
    private long lastWaveTime;// 最新的波纹出现时间
    private Context context;

    public WaveCircleView(Context context) {
        this(context, null);
    }

    public WaveCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(CommonUtil.dpToPxCtx(context, 4));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // The largest radius equals the shorter side, for example 200 for a 200 x 400 view, so
        // late rings can extend past the view's edges, where they are clipped.
        maxRadius = Math.min(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Ripple> iterator = waves.iterator();
        while (iterator.hasNext()) {
            Ripple ripple = iterator.next();
            // Age is checked against waveDuration on every frame. Expired ripples are removed
            // through the iterator, which lets the list empty and the redraw loop stop.
            if (System.currentTimeMillis() - ripple.startTime < waveDuration) {
                paint.setAlpha(ripple.getAlpha());
                canvas.drawCircle(ripple.getX(), ripple.getY(), ripple.getRadius(), paint);
            } else {
                iterator.remove();
            }
        }
        if (waves.size() > 0) {
            postInvalidateDelayed(1000 / 25);// 25fps
        }
    }

    private void maybeAddWave() {
        long currentTime = System.currentTimeMillis();
        // lastWaveTime starts at 0, so the first call always adds a ripple. invalidate() restarts
        // the frame loop in onDraw() if it had stopped.
        if (currentTime - lastWaveTime >= waveInterval) {
            Ripple ripple = new Ripple(getRandomX(), getRandomY());
            waves.add(ripple);
            invalidate();
            lastWaveTime = currentTime;
        }
    }

    Random random = new Random();

    private int getRandomX() {
        // nextInt(width + 1) yields 0 to width inclusive. The +1 keeps the bound positive before
        // onSizeChanged() sets a size, when every ripple lands at 0.
        randomX = random.nextInt(width + 1);
        return randomX;
    }

    private int getRandomY() {
        randomY = random.nextInt(height + 1);
        return randomY;
    }

    private int randomX;
    private int randomY;

    private class Ripple {
        private long startTime;// 波纹出现时间
        private int x;
        private int y;

        public Ripple(int x, int y) {
            this.startTime = System.currentTimeMillis();
            this.x = x;
            this.y = y;
        }

        /**
         * Fades linearly from 0x33 to 0 over waveDuration. For example, at 2.5 s the fraction is
         * 0.25 and the alpha is (int)(51 * 0.75) = 38.
         */
        public int getAlpha() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / waveDuration;
            return (int) (0x33 * (1 - interpolator.getInterpolation(percent)));
        }

        /**
         * Grows from minRadius to maxRadius. For example, at 2.5 s in a 200 x 400 view the radius
         * is 1 + 0.25 * 199 = 50.75. maxRadius is read on every frame, so a resize changes ripples
         * already on screen.
         */
        public float getRadius() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / waveDuration;
            return minRadius + interpolator.getInterpolation(percent) * (maxRadius - minRadius);
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }


    public boolean getRunning() {
        return running;
    }

    /**
     * Adds a ripple and reposts itself after waveInterval while running is true; once running is
     * false, it stops reposting.
     */
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                maybeAddWave();
                postDelayed(waveRunnable, waveInterval);
            }
        }
    };
}
