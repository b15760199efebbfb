/*
 * Stacks two video SurfaceViews in a RelativeLayout: a full-size "big" one at child index 0 and a
 * small floating "little" one. A One2OneLittleCoverView sits on top of the little one and catches
 * touches. Dragging the cover moves the surface and cover together by editing margins clamped to
 * the screen. On release they snap to the nearer side, and a short movement instead swaps the two
 * surfaces and reports the surface that now counts as preview through ExchangeListener. A loading
 * view showing a cover URL or a blurred default avatar can sit behind or just above the big
 * surface. Each attach or detach of a surface is preceded by markRemoveOrAdd, and most child-list
 * changes run under surfaceLock.
 */
package com.galmeto.meshow.room.one.room;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.AppConfig;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.BitmapBlur;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.One2OneLittleCoverView;
import com.galmeto.meshow.room.widget.One2OneVideoLoadingView;

public class One2OneVideoLayout extends RelativeLayout {
    private static final String TAG = One2OneVideoLayout.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private One2OneVideoLoadingView loadingView;

    // 视频交换按钮
    private One2OneLittleCoverView littleCover;

    private SurfaceView bigSurface;

    private SurfaceView littleSurface;

    /**
     * Pixels kept free at the bottom of the screen while dragging, so the little window cannot be
     * pushed below this band.
     */
    private int bottomMargin = 0;

    /**
     * Smallest top margin allowed while dragging; applied after the bottom clamp, so it wins if
     * the two bounds cross.
     */
    private int minTop = 0;

    // 缩小后的状态
    private int littleStatus = -1;

    /**
     * Built once in init and attached to the cover each time the cover is added, because
     * removeLittleSurface detaches it.
     */
    private View.OnTouchListener touchListener;

    private Handler handler;

    /**
     * Distance from the grab point to the cover's margins at ACTION_DOWN, so the spot under the
     * finger stays fixed while moving.
     */
    int touchOffsetX;
    int touchOffsetY;

    /**
     * Last clamped position from ACTION_MOVE; ACTION_UP uses layoutX to choose the snap side.
     */
    int layoutX;
    int layoutY;

    /**
     * Raw coordinates at press and release, compared on ACTION_UP to tell a tap from a drag.
     */
    int downX;
    int downY;
    int upX;
    int upY;

    private Bitmap defaultAvatar;

    private ExchangeListener exchangeListener;

    private boolean isActor;

    /**
     * Guards the surface and loading-view fields and their add/remove steps; not every mutation
     * path takes it.
     */
    private Object surfaceLock = new Object();

    public One2OneVideoLayout(Context context) {
        this(context, null, 0);
    }

    public One2OneVideoLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public One2OneVideoLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        // Bound to the main looper so the blurred avatar decoded on a background thread can be
        // applied to the view on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        inflater = LayoutInflater.from(this.context);
        minTop = CommonUtil.dpToPx(41);
        bottomMargin = CommonUtil.dpToPx(127);
        initTouchListener();

    }

    public void setExchangeListener(ExchangeListener listener) {
        this.exchangeListener = listener;
    }

    public void setIsActor(boolean isActor) {
        this.isActor = isActor;
    }

    private void initTouchListener(){
        if(touchListener == null){
            touchListener = new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed whenever the cover is not
                    // attached.
                    if (littleCover == null || indexOfChild(littleCover) < 0)
                        return false;

                    // Raw screen coordinates keep the offsets independent of the cover's own
                    // moving position.
                    final int x = (int) event.getRawX();
                    final int y = (int) event.getRawY();
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) littleCover.getLayoutParams();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Example: a press at raw x 500 on a cover with leftMargin 420 gives
                            // offset 80; moving to x 600 then yields a left margin of 520.
                            touchOffsetX = x - layoutParams.leftMargin;
                            touchOffsetY = y - layoutParams.topMargin;
                            downX = x;
                            downY = y;
                            ImLogger.info(TAG,"ACTION_DOWN " +
                                    "****** xDelta = " + touchOffsetX + " *** yDelta = " + touchOffsetY +
                                    " *** layoutParams.leftMargin = " + layoutParams.leftMargin + " *** layoutParams.topMargin = " + layoutParams.topMargin);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int xDistance = x - touchOffsetX;
                            int yDistance = y - touchOffsetY;
                            ImLogger.info(TAG,"ACTION_MOVE  1 " +
                                    "****** xDistance = " + xDistance + " *** yDistance = " + yDistance);

                            // Clamp order is: left/top to 0, then right and bottom edges, then
                            // minTop. Example: on a 1080-wide screen with a 360-wide cover, x is
                            // capped at 720.
                            if ((xDistance) <= 0)
                                xDistance = 0;
                            if ((yDistance) <= 0)
                                yDistance = 0;

                            if ((xDistance) > (AppConfig.screenWidth - layoutParams.width))
                                xDistance = (AppConfig.screenWidth - layoutParams.width);
                            if ((yDistance) > (AppConfig.screenHeight - layoutParams.height - AppConfig.statusBarHeight - bottomMargin)){
                                yDistance = (AppConfig.screenHeight - layoutParams.height - AppConfig.statusBarHeight - bottomMargin);
                            }
                            if ((yDistance) < minTop)
                                yDistance = minTop;

                            layoutX = xDistance;
                            layoutY = yDistance;
                            ImLogger.info(TAG,"ACTION_MOVE  2 " +
                                    "****** xDistance = " + xDistance + " *** yDistance = " + yDistance);
                            moveLittleCover(xDistance,yDistance);
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = x;
                            upY = y;
                            // Plain Euclidean distance in pixels between press and release; below
                            // 40 counts as a tap, even if ACTION_MOVE already nudged the cover.
                            double distance = Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY));
                            // a short drag counts as a tap and swaps the surfaces, otherwise snap to the nearer side
                            if (distance < 40) {
                                swapSurfaces();
                            } else {
                                // Equivalent to layoutX < (screenWidth - width) / 2. Example: on a
                                // 1080-wide screen with a 360 cover, the midpoint is 360, so
                                // layoutX 300 snaps left to 12dp and 400 snaps right.
                                if (layoutX * 2 < (AppConfig.screenWidth - layoutParams.width)) {
                                    ValueAnimator animator = ValueAnimator.ofInt(layoutX, CommonUtil.dpToPxCtx(context, 12));
                                    animateLittleCover(layoutParams,animator);
                                } else {
                                    ValueAnimator animator = ValueAnimator.ofInt(layoutX, AppConfig.screenWidth - layoutParams.width - CommonUtil.dpToPxCtx(context, 12));
                                    animateLittleCover(layoutParams, animator);
                                }
                            }
                            break;
                    }
                    return true;

                }
            };
        };
    }

    /**
     * Animates only leftMargin, writing each frame into the given params and then copying both
     * margins through moveLittleCover; the top margin stays where the drag left it.
     */
    protected void animateLittleCover(final RelativeLayout.LayoutParams params, ValueAnimator anim) {
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reapplies the final margins once the 300 ms run ends, so the last position is
                // set even if the last update frame was skipped.
                moveLittleCover(params.leftMargin, params.topMargin);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer) animation.getAnimatedValue();
                // moveLittleCover does nothing unless both the little surface and the cover are
                // attached.
                moveLittleCover(params.leftMargin, params.topMargin);
            }
        });
        anim.start();
    }

    /**
     * Only KkGLSurfaceView instances are flagged before being attached or detached; other
     * SurfaceViews pass through unchanged.
     */
    private void markRemoveOrAdd(SurfaceView surface){
        if(surface != null && surface instanceof KkGLSurfaceView) {
            KkGLSurfaceView glSurface = (KkGLSurfaceView) surface;
            glSurface.setIsRemoveOrAdd(true);
        }
    }

    /**
     * Ignores null. The previous big surface and the loading view are removed first. The new
     * surface goes in at index 0 without media-overlay z-order, so it stays under the little
     * surface, which uses media overlay.
     */
    public void setBigSurface(SurfaceView surfaceV) {
        ImLogger.info(TAG, "setBigSurface **** surfaceV = " + surfaceV);
        if (surfaceV != null) {
            removeBigSurface();
            synchronized (surfaceLock) {
                removeLoadingView();
                bigSurface = surfaceV;
                bigSurface.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                bigSurface.setZOrderMediaOverlay(false);
                markRemoveOrAdd(bigSurface);
                addView(bigSurface, 0);
            }
        }
    }

    /**
     * Resets littleStatus to -1 so resizeLittleSurface cannot skip placing the new surface even
     * when the status is unchanged.
     */
    public void setLittleSurface(SurfaceView surfaceV, int status) {
        ImLogger.info(TAG, "setLittleSurface **** surfaceV = " + surfaceV + " *** status = " + status);
        if (surfaceV != null) {
            removeLittleSurface();
            littleSurface = surfaceV;
            littleStatus = -1;
            resizeLittleSurface(status);
        }
    }

    /**
     * swapState flips on each completed swap and starts at LITTLE, so before any swap
     * getPreviewSurface returns the little surface; setLittleSurface does not reset it.
     */
    private static final int SWAP_STATE_BIG = 1;
    private static final int SWAP_STATE_LITTLE = 2;
    private int swapState = SWAP_STATE_LITTLE;


    public interface ExchangeListener{
        void onSurfaceExchanged(SurfaceView view);
    }


    /**
     * 视频推流交换
     */
    public void swapSurfaces() {
        // Both surfaces must be non-null and attached; otherwise nothing changes and the listener
        // is not called.
        if (littleSurface != null && bigSurface != null) {
            synchronized (surfaceLock) {
                if (indexOfChild(littleSurface) >= 0 && indexOfChild(bigSurface) >= 0) {
                    markRemoveOrAdd(littleSurface);
                    // Both are detached before re-adding so each returns with its new size and
                    // z-order. The big surface goes to index 0, the little one is appended, and
                    // the cover is added last to stay topmost for touches.
                    removeView(littleSurface);
                    markRemoveOrAdd(bigSurface);
                    removeView(bigSurface);

                    SurfaceView surfaceView = bigSurface;
                    bigSurface = littleSurface;
                    littleSurface = surfaceView;

                    switch (swapState) {
                        case SWAP_STATE_BIG:
                            swapState = SWAP_STATE_LITTLE;
                            break;
                        case SWAP_STATE_LITTLE:
                            swapState = SWAP_STATE_BIG;
                            break;
                        default:
                            break;
                    }

                    bigSurface.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    bigSurface.setZOrderMediaOverlay(false);
                    markRemoveOrAdd(bigSurface);
                    addView(bigSurface, 0);
                    removeLittleCover();
                    // The little window gets fresh default params, so after a swap it returns to
                    // the top-right spot whatever position it was dragged to.
                    littleSurface.setLayoutParams(createSurfaceLayoutParams(false));
                    if (indexOfChild(littleSurface) < 0) {
                        littleSurface.setZOrderMediaOverlay(true);
                        markRemoveOrAdd(littleSurface);
                        addView(littleSurface);
                    }
                    setLittleCover(createSurfaceLayoutParams(false));

                    if (exchangeListener != null) {
                        exchangeListener.onSurfaceExchanged(getPreviewSurface());
                    }
                }
            }
        }
    }

    /**
     * LITTLE maps to the little surface and BIG to the big one, following the surface that was
     * little before the first swap.
     */
    private SurfaceView getPreviewSurface() {
        return (swapState == SWAP_STATE_LITTLE) ? littleSurface : bigSurface;
    }

    /**
     * Writes the margins into the little surface's own LayoutParams and assigns that same object
     * to the cover, so afterwards both share one params instance.
     */
    public void moveLittleCover(int xDistance, int yDistance) {
        if (littleSurface != null && littleCover != null
                && indexOfChild(littleSurface) >= 0 && indexOfChild(littleCover) >= 0) {
            synchronized (surfaceLock) {
                LayoutParams layoutParams = (LayoutParams) littleSurface.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.leftMargin = xDistance;
                    layoutParams.topMargin = yDistance;
                    littleSurface.setLayoutParams(layoutParams);
                    littleCover.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Status 2 makes the little surface full size with no cover, so it cannot be dragged or tapped
     * to swap; any other status gives the small window with its cover.
     */
    public void resizeLittleSurface(int status) {
        // Repeating the same status does nothing; setLittleSurface clears the status so a new
        // surface is always placed.
        if (littleStatus != status) {
            littleStatus = status;
            ImLogger.info(TAG,"resizeLittleSurface   mLittleSurface = " + littleSurface);
            if(littleSurface != null) {
                // status 2 shows the little surface full screen
                if (status == 2) {
                    synchronized (surfaceLock) {
                        littleSurface.setLayoutParams(createSurfaceLayoutParams(true));

                        if (indexOfChild(littleSurface) < 0) {
                            littleSurface.setZOrderMediaOverlay(true);
                            markRemoveOrAdd(littleSurface);
                            addView(littleSurface);
                        }
                        removeLittleCover();
                    }
                } else {
                    synchronized (surfaceLock) {
                        littleSurface.setLayoutParams(createSurfaceLayoutParams(false));
                        if (indexOfChild(littleSurface) < 0) {
                            littleSurface.setZOrderMediaOverlay(true);
                            markRemoveOrAdd(littleSurface);
                            addView(littleSurface);
                        }
                        setLittleCover(createSurfaceLayoutParams(false));
                    }
                }
                // Layout is requested only when a little surface exists; a changed status with a
                // null surface is still recorded.
                requestLayout();
                invalidate();
            }
        }
    }

    public int getCurrentLittleSurfaceStatus(){
        return littleStatus;
    }

    /**
     * The cover is created lazily and reused. The params apply only when the cover is added; if it
     * is already attached, the call changes nothing.
     */
    public void setLittleCover(LayoutParams params){
        if(params ==null)
            return;
        if(littleCover == null) {
            littleCover = new One2OneLittleCoverView(context);
        }

        if( littleCover != null && indexOfChild(littleCover) < 0) {
            littleCover.setLayoutParams(params);
            addView(littleCover);

            if(touchListener != null){
                littleCover.setOnTouchListener(touchListener);
            }
        }
    }

    public void removeLittleCover(){
        if(littleCover != null && indexOfChild(littleCover) >= 0){
            removeView(littleCover);
        }
    }

    /**
     * Ignored while the cover is detached, so it has no effect in full-screen status 2.
     */
    public void setLittleCameraCloseCoverVisible(boolean visible){
        if(littleCover != null && indexOfChild(littleCover) >= 0){
            littleCover.setCameraCloseCoverVisibel(visible);
        }
    }

    /**
     * Full screen gives a 16:9 portrait size, centred when taller than the visible area;
     * otherwise a small window near the top right.
     */
    private LayoutParams createSurfaceLayoutParams(boolean fullScreen){
        LayoutParams surfaceParams = null;
        // Portrait 16:9 height from the screen width, with integer division; for example, 1080
        // gives 1920.
        int height = AppConfig.screenWidth*16/9;
        if(fullScreen){
            // When attached, the current params are reused, with the top-align rule and top margin
            // cleared.
            if(indexOfChild(littleSurface) >= 0) {
                surfaceParams = (LayoutParams) littleSurface.getLayoutParams();
                surfaceParams.width = AppConfig.screenWidth;
                surfaceParams.height = height;
                // Clears the top-align rule and top margin left by the small layout; the
                // ALIGN_PARENT_LEFT rule stays, and leftMargin is zeroed below.
                surfaceParams.addRule(ALIGN_PARENT_TOP, 0);
                surfaceParams.topMargin = 0;
            }else{
                surfaceParams = new LayoutParams(AppConfig.screenWidth, height);
            }

            // Example: on a 1080x1920 screen with a 72-pixel status bar, 1920 > 1848, so the
            // surface is centred with top and bottom margins of (1848 - 1920) / 2 = -36,
            // overflowing evenly.
            if (height > AppConfig.screenHeight - CommonUtil.getStatusBarHeight(context)){
                surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceParams.bottomMargin = (AppConfig.screenHeight - CommonUtil.getStatusBarHeight(context) - height)/2;
                surfaceParams.topMargin = (AppConfig.screenHeight - CommonUtil.getStatusBarHeight(context) - height)/2;
            }

            surfaceParams.leftMargin = 0;
        } else{
            // A 120x180 dp window. Example: at density 3 on a 1080-wide screen, leftMargin is 1080
            // - 36 - 360 = 684, placing the right edge 12dp from the screen edge.
            surfaceParams = new LayoutParams(CommonUtil.dpToPxCtx(context, 120), CommonUtil.dpToPxCtx(context, 180));

            surfaceParams.addRule(ALIGN_PARENT_TOP);
            surfaceParams.topMargin = CommonUtil.dpToPxCtx(context,50);

            surfaceParams.addRule(ALIGN_PARENT_LEFT);
            surfaceParams.leftMargin = AppConfig.screenWidth - CommonUtil.dpToPxCtx(context,12) - CommonUtil.dpToPx(120);
        }

        return surfaceParams;
    }

    /**
     * The loading view is reused and re-added at index 0, so it sits behind a big surface that is
     * already attached. With an empty URL, the first call decodes and blurs the default head image
     * off the main thread; later calls reuse the cached bitmap.
     */
    public void setLoadingView(String coverUrl){
        synchronized (surfaceLock) {
            removeLoadingView();
            if (loadingView == null) {
                loadingView = new One2OneVideoLoadingView(context);
                loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            loadingView.setLayoutParams(params);
            addView(loadingView, 0);

            if (TextUtils.isEmpty(coverUrl)) {
                if (defaultAvatar == null) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap srcBmp = BitmapFactory.decodeResource(getResources(), R.drawable.kk_user_head_default);
                            defaultAvatar = BitmapBlur.blur(srcBmp);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setImageBitmap(defaultAvatar);
                                }
                            });
                        }
                    });
                } else {
                    loadingView.setImageBitmap(defaultAvatar);
                }
            } else {
                loadingView.setLoadingUrl(coverUrl);
            }
        }
    }

    /**
     * Showing places the loading view as a cover over the big surface; hiding simply detaches it.
     */
    public void setBigCameraCloseCoverVisible(boolean visibel){
        if(visibel){
            showLoadingView();
        }else{
            hideLoadingView();
        }
    }

    private void showLoadingView() {
        synchronized (surfaceLock) {
            removeLoadingView();
            if (loadingView == null) {
                loadingView = new One2OneVideoLoadingView(context);
                loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            loadingView.setLayoutParams(params);
            // Computed after the loading view is detached, so it lands just above the big surface.
            // Example: big at 0 puts loading at 1, under the little surface and cover. A detached
            // big surface gives -1 + 1 = 0.
            int index = indexOfChild(bigSurface);
            index++;
            if (index > getChildCount()) {
                index = getChildCount();
            }
            if (index < 0) {
                index = 0;
            }
            addView(loadingView, index);
            loadingView.showCloseCover();
        }
    }

    private void hideLoadingView() {
        removeLoadingView();
    }

    public void removeLoadingView(){
        if(loadingView != null && indexOfChild(loadingView) >= 0){
            removeView(loadingView);
        }
    }

    /**
     * Also drops the loading view, and clears the field whether or not the surface was attached.
     */
    public void removeBigSurface(){
        synchronized (surfaceLock) {
            if(bigSurface != null && indexOfChild(bigSurface) >= 0){
                markRemoveOrAdd(bigSurface);
                removeView(bigSurface);
                removeLoadingView();
                bigSurface = null;
            } else {
                bigSurface = null;
            }
        }
    }

    /**
     * Also detaches the cover and its touch listener; the field is cleared in both branches.
     */
    public void removeLittleSurface(){
        if(littleSurface != null && indexOfChild(littleSurface) >= 0){
            synchronized (surfaceLock) {
                markRemoveOrAdd(littleSurface);
                removeView(littleSurface);
                littleSurface = null;
                if (littleCover != null) {
                    littleCover.setOnTouchListener(null);
                    if (indexOfChild(littleCover) >= 0)
                        removeView(littleCover);
                }
            }
        } else{
            littleSurface = null;
        }
    }

    public void removeSurfaces(){
        removeBigSurface();
        removeLittleSurface();
    }

    /**
     * Clears the cached avatar and drops pending main-thread posts, including a queued avatar
     * update; a background decode already running is not stopped here.
     */
    public void release(){
        context = null;
        defaultAvatar = null;
        handler.removeCallbacksAndMessages(null);
    }
}
