/*
 * Shows a blurred thumbnail of a neighbouring room while switching rooms and hides it again.
 * bindItems stores the previous and next rooms and preloads their thumbnails with the same blur
 * and cache options setImg uses, then hides the view. slipToRoom asks a RandomRoomPicker for a
 * room, scrolls the content in over 250 ms and, once the scroll ends, reports the picked room to
 * the SlipListener and hides itself. slipDirection gates hide: it only runs while the value is
 * none, and animateScroll puts it back to none before its finish callback.
 */
package com.galmeto.game.room.vr;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.Transformation;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.galmeto.game.room.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.RoomNodeManager;
import com.galmeto.kkcommon.util.CommonUtil;

public class VRSlipView extends ImageView {
    private String TAG = VRSlipView.class.getSimpleName();
    /**
     * Set by bindItems and cleared after a successful slip, so it tells whether the neighbour
     * rooms belong to the current position.
     */
    protected boolean isBound;
    private RoomNode prevItem;
    private RoomNode nextItem;
    /**
     * Opaque black drawable swapped in when the fade-out finishes, so the view does not keep the
     * old blurred image.
     */
    private Drawable placeholder = new ColorDrawable(Color.parseColor("#000000"));
    protected SlipListener slipListener;
    enum SlipDirection {
        none,
        next,
        prev,
    }
    /**
     * hide does nothing unless this is none; animateScroll resets it when a scroll ends.
     */
    private SlipDirection slipDirection = SlipDirection.none;
    protected long lastSlipTime;
    private Context context;

    public interface SlipListener {
        void onSlipResult(RoomNode room, Bitmap bmp);
    }

    private BlurTransformation blurTransformation;
    /**
     * 180 dp converted to pixels once, when the class is loaded.
     */
    public static int slipDistance = CommonUtil.dpToPx(180.0F);
    public VRSlipView(Context context) {
        super(context);
    }

    public VRSlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor stores the context and builds the blur (radius 15) that hide, setImg
     * and preloadImage use.
     */
    public VRSlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        blurTransformation = new BlurTransformation(context, 15);
        if (!isInEditMode()) {
            setDrawingCacheEnabled(true);
        }
    }

    /**
     * 加载某个房间的缩略房间图像
     */
    public void loadRoomById(long roomId) {
        DebugLog.verbose(TAG, "onCreate : " + roomId);
        // An id that RoomNodeManager does not know leaves the current image unchanged.
        RoomNode roomNode = RoomNodeManager.getInstance().findRoomNode(roomId);
        if (roomNode != null) {
            setImg(roomNode.roomThumbSmall);
        }
    }
    /**
     * 在使用前初始化
     */
    public void bindItems(RoomNode prev, RoomNode next) {
        DebugLog.verbose(TAG, "init : " + prev + " , " + next);
        prevItem = prev;
        nextItem = next;
        // Preloading happens before hide so the thumbnails are fetching while the view is gone.
        preloadImages();
        hide();
        isBound = true;
    }
    public synchronized void hide() {
        DebugLog.verbose(TAG, "hide , mIsSlip = " + slipDirection);

        if (slipDirection == SlipDirection.none) {
            // Fades out over 750 ms only when the view is currently shown, and switches to the
            // placeholder when the fade ends; visibility goes to GONE right away either way.
            if (isShown()) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, com.galmeto.kkcommon.R.anim.kk_fade_out);
                fadeOutAnimation.setDuration(750);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setImageDrawable(placeholder);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                startAnimation(fadeOutAnimation);
            }

            setVisibility(GONE);
        }
    }
    public void setSlipListener(SlipListener listener) {
        slipListener = listener;
    }
    private void preloadImages() {
        if (prevItem != null) {
            preloadImage(prevItem.roomThumbSmall);
        }

        if (nextItem != null) {
            preloadImage(nextItem.roomThumbSmall);
        }
    }
    public void reset() {
    }
    public interface OnSlipFinishedListener {
        void onFinished();
    }
    protected void animateScroll(int from, int to, int duration, final OnSlipFinishedListener listener) {
        // Animates a vertical scroll offset; from -fallbackWidth to 0 the content moves from that
        // many pixels down back to its normal position.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    scrollTo(0, val);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset before the listener runs, so a hide called from onFinished passes its none
                // check; a cancelled ValueAnimator also reaches onAnimationEnd, so cancel resets
                // it too.
                slipDirection = SlipDirection.none;
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.verbose(TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }
    private void preloadImage(String url) {
        DebugLog.debug(TAG, "preload img url = " + url + "\nwidth = " + getWidth() + " height = " + getHeight());
        // Before layout the view size is 0, so both dimensions fall back to the screen width,
        // giving a square preload.
        int width = (getWidth() == 0 ? AppConfig.screenWidth : getWidth());
        int height = (getHeight() == 0 ? AppConfig.getScreenWidth() : getHeight());
        Glide.with(context).load(url)
                .placeholder(R.color.kk_black_100)
                .diskCacheStrategy( DiskCacheStrategy.ALL)
                .bitmapTransform(new Transformation[]{blurTransformation})
                .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false in both callbacks leaves Glide's normal handling of the load
                // result in place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                DebugLog.debug(TAG, "onResourceReady model = " + model + "\nisFromCache = " + isFromMemoryCache);
                return false;
            }
        }).preload(width, height);
    }
    private void setImg(String url) {
        DebugLog.debug(TAG, "setImg url = " + url);
        DebugLog.debug(TAG, "setImg width = " + getWidth() + " height = " + getHeight());
        Glide.with(context).load(url)
                .placeholder(R.color.kk_black_100)
                .diskCacheStrategy( DiskCacheStrategy.ALL)
                .bitmapTransform(new Transformation[]{blurTransformation})
                .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                DebugLog.debug(TAG, "model = " + model + "\nisFromCache = " + isFromMemoryCache);
                return false;
            }
        }).into(this);
    }
    public void slipToRoom(long roomId) {
        RandomRoomPicker picker = new RandomRoomPicker();
        picker.setListener(new RandomRoomPicker.OnRoomPickedListener() {
            @Override
            public void onRoomPicked(RoomNode room) {
                // A null pick is reported at once with a null room and bitmap; the scroll still
                // runs, but its end callback reports nothing for a null room.
                if (room == null) {
                    slipListener.onSlipResult(null, null);
                }
                animateScroll(-AppConfig.fallbackWidth, 0, 250, new OnSlipFinishedListener() {
                    @Override
                    public void onFinished() {
                        // On success the view is marked unbound and the slip time recorded before
                        // the listener gets the room (with no bitmap) and the view hides.
                        if (slipListener != null && room != null) {
                            isBound = false;
                            lastSlipTime = System.currentTimeMillis();
                            slipListener.onSlipResult(room, null);
                            hide();
                        }
                    }
                });
            }
        });
        // The pick arrives later through the listener set above.
        picker.requestRooms(roomId);
    }
}
