/*
 * Previews the previous or next room during a vertical swipe in an ImageView: it shows the
 * neighbour's blurred thumbnail, slides it in by scrolling its content and draws the room name on
 * top. A caller feeds slideScroll while the finger moves and onSlipUp when it lifts. Past
 * slipThreshold the preview animates fully in and the neighbour is reported through SlipListener;
 * otherwise it animates back out. init supplies the neighbours, warms Glide's caches and arms the
 * view, and after a switch ready stays false until init runs again. state records the active
 * direction and is shared by scrolling, drawing and fading.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * 实现“上下滑”手势的相关View
 *
 */
public class SlipView extends ImageView {
    //滑动状态
    enum SlipState {
        none,
        next,
        prev
    }

    private String tag = SlipView.class.getSimpleName();
    /**
     * Distance in px, from 180 dp, that a release must exceed to switch rooms; it is static and
     * public, so all instances share it.
     */
    public static int slipThreshold = CommonUtil.dpToPx(180);

    /**
     * Neighbouring rooms from init; a null side disables swiping in that direction.
     */
    private RoomNode prevItem, nextItem;
    /**
     * Set into the view after the fade-out so the last thumbnail does not linger.
     */
    private Drawable blankDrawable = new ColorDrawable(Color.parseColor("#000000"));
    private SlipState state = SlipState.none;
    protected SlipListener listener;

    private BlurTransformation blurTransform;
    private Context context;
    /**
     * Set by init and cleared when a switch completes; slideScroll refuses to move until it is set
     * again.
     */
    protected boolean ready;
    /**
     * Time of the last completed switch, used by the one-second guard in slideScroll.
     */
    protected long lastSlipTime;

    Paint textPaint;

    public SlipView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets context, the blur and the text paint. With the other constructors
     * context stays null, so image loads and fading are skipped and onDraw draws no name.
     */
    public SlipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Blur radius 15, shared by preloads and visible loads so both request the same
        // transformation.
        blurTransform = new BlurTransformation(context, 15);
        // Skipped in the layout editor; textPaint then stays null and onDraw returns early.
        if (!isInEditMode()) {
            setDrawingCacheEnabled(true);
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(40f);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
        }

    }

    public SlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 滑动滚动屏幕
     *
     * @param scrollY 滑动的y偏移
     * @return 是否允许滚动
     */
    public synchronized boolean slideScroll(int scrollY) {
        //未初始化完成或距上次切换不足1秒则不允许滚动
        if (!ready || System.currentTimeMillis() - lastSlipTime < 1000)
            return false;

        // The first call of a gesture picks the direction from the sign of scrollY and loads that
        // neighbour's thumbnail; later calls only move within the chosen direction until onSlipUp
        // resets state.
        if (state == SlipState.none) {
            if (scrollY > 0) {
                if (prevItem == null)
                    return false;

                if (getAnimation() != null)
                    clearAnimation();

                state = SlipState.prev;

                if (scrollY <= 0)
                    scrollY = 0;
                // Offsets run from the screen width down to 0 as the finger moves. With a width of
                // 1080 and a drag of 200 the content is scrolled to 880, so the bottom 200 px of
                // the preview appear at the top edge.
                this.scrollTo(0, AppConfig.getScreenWidth() - scrollY);

                DebugLog.debug(tag, "scrollY =" + scrollY + ",to previous");
                if (TextUtils.isEmpty(prevItem.roomThumbSmall))
                    setImageResource(R.color.kk_black_100);
                else
                    setImg(prevItem.roomThumbSmall);
            } else {
                if (nextItem == null)
                    return false;
                if (getAnimation() != null)
                    clearAnimation();

                state = SlipState.next;
                DebugLog.debug(tag, "scrollY =" + scrollY + ",to mext");

                if (scrollY >= 0)
                    scrollY = 0;
                // Mirror of the previous case: an upward drag of -200 scrolls to -1080 + 200 =
                // -880, putting the preview's top 200 px at the bottom edge.
                this.scrollTo(0, -AppConfig.getScreenWidth() - scrollY);

                if (TextUtils.isEmpty(nextItem.roomThumbSmall))
                    setImageResource(R.color.kk_black_100);
                else
                    setImg(nextItem.roomThumbSmall);
            }

            // The view becomes visible only after the first offset has been applied, so it never
            // appears unshifted.
            if (state != SlipState.none) {
                showView();
            }
        } else if (state == SlipState.prev) {
            // A drag that reverses past its start is clamped to 0, keeping the preview just off
            // screen instead of letting it cross to the other side.
            if (scrollY <= 0)
                scrollY = 0;
            this.scrollTo(0, AppConfig.getScreenWidth() - scrollY);
        } else if (state == SlipState.next) {
            if (scrollY >= 0)
                scrollY = 0;
            this.scrollTo(0, -AppConfig.getScreenWidth() - scrollY);
        }

        return true;
    }

    /**
     * Fetches the thumbnail with the same blur and full disk caching but into no view, sized to
     * the view or, before layout, to the screen width, so the later setImg for the same URL has
     * less to fetch.
     */
    private void preloadImage(String url) {
        if (null != context) {
            DebugLog.debug(tag, "preload img url = " + url + "\nwidth = " + getWidth() + " height = " + getHeight());
            int width = getWidth() == 0 ? AppConfig.screenWidth : getWidth();
            int height = getHeight() == 0 ? AppConfig.getScreenWidth() : getHeight();
            Glide.with(context).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new Transformation[]{blurTransform})
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            DebugLog.debug(tag, "onResourceReady model = " + model + "\nisFromCache = " + isFromMemoryCache);
                            return false;
                        }
                    })
                    .preload(width, height);
        }
    }

    private void setImg(String url) {
        if (null != context) {
            DebugLog.debug(tag, "setImg url = " + url);
            DebugLog.debug(tag, "setImg width = " + getWidth() + " height = " + getHeight());
            // Shows the blurred thumbnail in this view with a color placeholder until it loads;
            // the listener only logs and returns false, so Glide still sets the image.
            Glide.with(context).load(url)
                    .placeholder(R.color.kk_black_100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new Transformation[]{blurTransform})
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            DebugLog.debug(tag, "model = " + model + "\nisFromCache = " + isFromMemoryCache);
                            return false;
                        }
                    })
                    .into(this);
        }
    }

    /**
     * 手指离开屏幕后屏幕滚动逻辑
     * 当手势上滑一定距离，切换到下一个
     * 当手势下滑一定距离，切换到上一个
     *
     * @param ydet 上滑下滑的y坐标跨度
     */
    public void onSlipUp(float ydet) {
        // Called on release with the total drag. Only a drag past slipThreshold commits; a smaller
        // drag in the same direction animates the preview back off screen, and a drag back past
        // the start does nothing.
        DebugLog.debug(tag, "scrollUP ,ydet=" + ydet);

        if (state == SlipState.prev) {
            if (ydet > slipThreshold) {
                // Animates over 250 ms from the current offset to 0, fully covering the view, and
                // only then hands the previous room to the listener.
                animateScroll((int) (AppConfig.getScreenWidth() - ydet), 0, 250, new AnimEndListener() {
                    @Override
                    public void onFinished() {
                        if (null != listener) {
                            // Clearing ready and stamping the time blocks new swipes until init is
                            // called again for the new room.
                            ready = false;
                            lastSlipTime = System.currentTimeMillis();
                            listener.onPrevItem(prevItem, null);
                            // The fade works because state was already set to none at the end of
                            // onSlipUp and again by animateScroll before this runs; hideWithFade
                            // does nothing while a direction is active.
                            hideWithFade();
                        }
                    }
                });
            } else if (ydet > 0 && state == SlipState.prev) {
                animateScroll((int) (AppConfig.getScreenWidth() - ydet), AppConfig.getScreenWidth(), 250, null);
            }
        } else if (state == SlipState.next) {
            if (-ydet > slipThreshold) {
                animateScroll((int) (-AppConfig.getScreenWidth() - ydet), 0, 250, new AnimEndListener() {
                    @Override
                    public void onFinished() {
                        if (null != listener) {
                            ready = false;
                            lastSlipTime = System.currentTimeMillis();
                            listener.onNextItem(nextItem, null);
                            hideWithFade();
                        }
                    }
                });
            } else if (-ydet > 0 && state == SlipState.next) {
                animateScroll((int) (-AppConfig.getScreenWidth() - ydet), -AppConfig.getScreenWidth(), 250, null);
            }
        }

        // Reset right away so a new gesture can pick a direction without waiting for the
        // animation.
        state = SlipState.none;
    }

    /**
     * Called for each new room: it replaces the neighbours, preloads their thumbnails, fades any
     * visible preview and re-enables swiping.
     */
    public void init(RoomNode prev, RoomNode next) {
        DebugLog.verbose(tag, "init : " + prev + " , " + next);
        DebugLog.verbose(tag, "init : width = " + getWidth() + " height = " + getHeight());
        prevItem = prev;
        nextItem = next;
        preloadImages();
        hideWithFade();
        ready = true;
    }

    public synchronized void hideWithFade() {
        DebugLog.verbose(tag, "hide , mIsSlip = " + state);
        // Skipped mid-gesture, when the view is not shown, or after release(); at the end of the
        // 750 ms fade the image is replaced by the blank drawable and the view is set to GONE.
        if (state == SlipState.none && isShown() && null != context) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);
            anim.setDuration(750);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setImageDrawable(blankDrawable);
                    setVisibility(View.GONE);
                }
            });

            startAnimation(anim);
        }
    }

    public void setSlipListener(SlipListener listener) {
        this.listener = listener;
    }

    private void preloadImages() {
        if (prevItem != null)
            preloadImage(prevItem.roomThumbSmall);
        if (nextItem != null)
            preloadImage(nextItem.roomThumbSmall);
    }

    private void showView() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Dropping the context stops later Glide loads and fades.
     */
    public void release() {
        context = null;
    }

    /**
     * Drives scrollTo from start to end; when the animation ends it resets state and then runs the
     * optional callback.
     */
    protected void animateScroll(int start, int end, int duration, final AnimEndListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                SlipView.this.scrollTo(0, value);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = SlipState.none;
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                DebugLog.verbose(tag, "onAnimationCancel");
            }
        });
        animator.start();
    }

    public interface SlipGestureListener {
        boolean onSlipScroll(float xdet);

        void onSlipEnd(float xdet);
    }

    public interface AnimEndListener {
        void onFinished();
    }

    /**
     * This class passes null as snapshotBitmap in both calls.
     */
    public interface SlipListener {
        void onNextItem(RoomNode next, Bitmap snapshotBitmap);

        void onPrevItem(RoomNode prev, Bitmap snapshotBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = textPaint;
        try {
            // Draws only while a direction is active; any exception during drawing is ignored.
            if (paint == null || state == null || state == SlipState.none)
                return;
            if (state == SlipState.next && nextItem != null) {
                String roomname = nextItem.roomName;
                float tsliena = textPaint.measureText(roomname);
                // The name is centred horizontally on the screen width, near the top for the next
                // room and at fallbackWidth minus 145 for the previous one.
                canvas.drawText(roomname, AppConfig.screenWidth / 2 - tsliena / 2, 100, paint);
            } else if (state == SlipState.prev && prevItem != null) {
                String roomname = prevItem.roomName;
                float tsliena = textPaint.measureText(roomname);
                canvas.drawText(roomname, AppConfig.screenWidth / 2 - tsliena / 2, AppConfig.fallbackWidth - 145, paint);
            }

        } catch (Exception e) {
        }
    }

}
