/*
 * Draws a fixed circle plus three rings that grow from 1.0 to 1.4 times its radius while fading
 * out, repeating every 800 ms. start() creates a Wave per ring, and startWave gives each one
 * radius and alpha animators. Those animators write into waves by index and invalidate, and onDraw
 * paints from these fields only while active. stop() cancels the animators and clears the list.
 * restartDelayed schedules that stop 600 ms later through the handler, and a new start() cancels
 * it. Detaching drops pending messages and stops.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DateWave extends ImageView {

    /**
     * With the default size of 60 dp, the radius is 30 dp.
     */
    public static final int DEFAULT_SIZE = CommonUtil.dpToPx(60.0F);
    public static final int STROKE_WIDTH = CommonUtil.dpToPx(2.0F);

    protected Paint paint;

    /**
     * running and active are set and cleared together, and start() returns early if either is set.
     */
    protected boolean running;
    protected boolean active;

    /**
     * 中间静止的高光
     */
    public int radius;

    /**
     * 容器的宽高
     */
    protected int areaWidth, areaHeight;

    /**
     * 当前尺寸
     */
    public int size;

    /**
     * 水波圆的顶部距离
     */
    public int topGap = CommonUtil.dpToPx(25.0F);

    /**
     * 居中的 X 轴偏移
     */
    public int offsetX;

    /// 当前等待释放到 同时最多三个
    protected List<Wave> waves;

    /**
     * Created on the thread that builds the view, so message 10 runs stop() on that thread's
     * looper.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                stop();
            }
        }
    };

    /**
     * Each ring has its own Paint, so its alpha can differ from the other rings and from the
     * centre circle.
     */
    public static class Wave {
        public Paint paint;
        public int radius;
        public int alpha;
        public ValueAnimator radiusAnimator;
        public ValueAnimator alphaAnimator;
    }

    public DateWave(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        waves = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        setSize(DEFAULT_SIZE);
    }

    public void setTopGap(int gap) {
        topGap = gap;
        invalidate();
    }

    /**
     * At screenWidth 1080 and size 180 px, this gives radius 90, areaWidth 270, areaHeight 405 and
     * offsetX 45. The screen width is read only when setSize runs, so the area does not follow
     * later changes.
     */
    protected void setSize(int size) {
        this.size = size;

        // 半径为尺寸的一半
        radius = this.size / 2;

        // 宽为屏宽的 1/4，高为屏宽的 3/8
        areaWidth = (int) (AppConfig.screenWidth / 4f);
        areaHeight = (int) ((AppConfig.screenWidth * 3f / 4f) / 2f);

        offsetX = (int) ((areaWidth - this.size) / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always takes the area size computed in setSize.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(areaWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Gender 1 is blue, anything else pink. Existing rings are recolored too, and rings made later
     * by start() take the same colour.
     */
    public void setCicleGender(int gender) {

        int color;
        if (gender == 1) {
            color = Color.parseColor("#2ABDFF");
        } else {
            color = Color.parseColor("#FF2A7C");
        }

        paint.setColor(color);
        for (Wave wave : waves) {
            wave.paint.setColor(color);
        }
        invalidate();
    }

    // -- API

    /**
     * 开始水波动画
     */
    public void start() {
        // Removing a pending stop first means a start() within 600 ms of restartDelayed keeps an
        // already running wave going.
        handler.removeMessages(10);

        if (active || running) {
            return;
        }

        // start 的时候先 stop 一下
        stop();

        // 初始化三个圈
        for (int i = 0; i < 3; i++) {
            Wave wave = new Wave();
            Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            _paint.setColor(paint.getColor());
            _paint.setStrokeWidth(STROKE_WIDTH);
            _paint.setStyle(Paint.Style.STROKE);
            wave.paint = _paint;
            wave.radius = radius;
            waves.add(wave);

            // Each wave must be in the list before startWave is called, because startWave looks it
            // up by index.
            startWave(i);
        }

        running = true;
        active = true;
    }

    /**
     * 延迟停止
     */
    public void restartDelayed() {
        // Does nothing when not running, so no stop message is queued for an idle wave.
        if (running) {
            handler.sendEmptyMessageDelayed(10, 600);
        }
    }

    // Internal Animators

    public void stop() {
        // 清除三个 waves
        for (Wave wave : waves) {
            // Cancelling stops the update listeners, which would otherwise call waves.get(index)
            // on the cleared list.
            if (wave.radiusAnimator != null) {
                wave.radiusAnimator.cancel();
            }

            if (wave.alphaAnimator != null) {
                wave.alphaAnimator.cancel();
            }
        }

        waves.clear();

        active = false;
        running = false;

        invalidate();
    }

    protected void startWave(final int index) {

        // 半径放大
        ValueAnimator radiusAnim = ValueAnimator.ofFloat(1f, 1.4f);
        radiusAnim.setDuration(800);
        radiusAnim.setInterpolator(new DecelerateInterpolator());
        radiusAnim.setRepeatCount(ValueAnimator.INFINITE);
        // Rings start 0, 100 and 200 ms apart. The start delay applies to the first run only, and
        // the shared 800 ms period keeps the stagger on every repeat.
        radiusAnim.setStartDelay(index * 100);
        radiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                waves.get(index).radius = (int) (value * radius);

                invalidate();
            }
        });
        radiusAnim.start();

        // 线条消失
        ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
        alphaAnim.setDuration(800);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setStartDelay(index * 100);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                waves.get(index).alpha = value;

                invalidate();
            }
        });
        alphaAnim.start();

        // Stored on the wave after starting, so stop() can cancel both animators.
        Wave item = waves.get(index);
        item.radiusAnimator = radiusAnim;
        item.alphaAnimator = alphaAnim;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (active) {
            canvas.save();

            // After translating by offsetX and topGap, the circles are centred at (radius,
            // radius). With offsetX 45, topGap 75 and radius 90, the centre is at (135, 165) in
            // the view.
            canvas.translate(offsetX, topGap);

            // 中间静止圆
            canvas.drawCircle(radius, radius, radius, paint);

            for (Wave wave : waves) {
                wave.paint.setAlpha(wave.alpha);
                canvas.drawCircle(radius, radius, wave.radius, wave.paint);
            }

            canvas.restore();
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending stop message, since stop() runs here anyway.
        handler.removeCallbacksAndMessages(null);
        stop();
    }

}
