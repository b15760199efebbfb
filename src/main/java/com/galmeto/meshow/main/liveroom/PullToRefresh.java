/*
 * Implements a pull-down-to-refresh container. The inflated status bar is child 0 and the wrapped
 * list or scroll view is child 1, and both are shifted by one shared negative offset.
 * dispatchTouchEvent feeds each event to the gesture detector, whose onScroll grows offset and
 * picks a pulling or ready state. On finger up, finishPull starts FlingRunnable, which moves
 * offset step by step through onPull and redraws through updateLayout. When the bar is fully shown
 * in the refreshing state, the listener's onRefresh runs and a timeout is armed; finishRefresh or
 * that timeout then returns the content to the top.
 */
package com.galmeto.meshow.main.liveroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * Child order matters: initViews adds the bar first, so the caller's content must be the second
 * child, and layout and gesture code read children 0 and 1 by index.
 */
public class PullToRefresh extends FrameLayout implements OnGestureListener {

    /**
     * onPulling runs on qualifying drag steps, onRelease whenever a fling back to the top starts,
     * and onRefresh once the bar settles at full height after a release past it.
     */
    public interface PullToRefreshListener {
        void onPulling();

        void onRelease();

        void onRefresh();
    }

    private static final String TAG = PullToRefresh.class.getSimpleName();
    /** 当前下拉刷新动画的状态: 无 */
    private static final int ANIM_NONE = 1;
    /** 当前下拉刷新动画的状态: 下拉过程中 */
    private static final int ANIM_PULLING = 2;
    /** 当前下拉刷新动画的状态: 释放刷新中 */
    private static final int ANIM_RELEASE = 3;
    /** 当前下拉刷新动画的状态: 释放到刷新 */
    private static final int ANIM_TO_REFRESH = 4;
    /** 当前下拉刷新动画的状态: 刷新中 */
    private static final int ANIM_REFRESHING = 5;
    /** 当前下拉刷新动画的状态: 刷新中（已从ANIM_REFRESHING改过来) */
    private static final int ANIM_RELEASING = 6;

    /** 向上箭头动画 */
    private RotateAnimation flipUpAnim;
    /** 向下箭头动画 */
    private RotateAnimation flipDownAnim;
    /** 是否箭头向上标识位 */
    private boolean arrowUp = true;
    /** 是否在滚动标识位 */
    private boolean scrolling;

    /** 触摸事件处理器 */
    private GestureDetector gestureDetector;
    /** 需要进行平滑滚动的处理器 */
    private FlingRunnable flingRunner;
    protected FrameLayout contentFrame;

    /** 下拉刷新状态条高度 */
    private int barHeight = (int) (AppConfig.density * 66f);
    private ProgressBar progressBar;
    /** 下拉刷新状态条文字显示区域 */
    private TextView titleText;
    /** 更新时间 */
    private String updateDate;
    /** 下拉箭头 */
    private ImageView arrowImage;
    /** 下拉刷新加载动画Image */
    private ImageView loadingImage;
    /** 下拉刷新加载动画 */
    private AnimationDrawable loadingAnim;
    /**
     * Vertical displacement in pixels: 0 at rest and negative while pulled. The content top sits
     * at -offset and the bar top at -barHeight - offset, so offset -100 with a 132 px bar puts the
     * content at 100 and the bar at -32.
     */
    private int offset;
    /** 内容区域的顶部内边距 */
    private int paddingTop = 0;
    /**
     * onScroll sets PULLING or TO_REFRESH. Finger up turns PULLING into RELEASE and TO_REFRESH
     * into REFRESHING. onPull turns REFRESHING into RELEASING once the bar is fully shown.
     * finishRefresh sets NONE while the content is displaced.
     */
    private int state;
    private PullToRefreshListener listener;
    /** 加载动画右边箭头-加载成功和失败时变成对号和叉号 */
    private AnimationDrawable loadingAnimRight;

    /**
     * Watchdog for the current refresh; any earlier one is removed before a new one is posted.
     */
    private Runnable timeoutRunnable;

    /**
     * The watchdog is posted at timeout - 500, that is 4500 ms after a refresh starts.
     */
    private long timeout = 5 * 1000;

    private long lastRefreshTime = 0;

    /**
     * Cleared when a refresh starts and set by finishRefresh, so the watchdog can tell whether the
     * refresh already ended.
     */
    private boolean refreshFinished = false;

    public PullToRefresh(Context context) {
        super(context);
        initViews();
        initGesture();
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initGesture();
    }

    /**
     * 初始化下拉刷新控件
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initGesture();
    }

    /**
     * The gesture detector sees every event before the children do, so onScroll can change offset
     * on the same move the list receives.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This is the result when children are skipped: during RELEASING no event reaches them,
        // and the return reports whether a fling is running.
        boolean ret = scrolling;
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // 完成触碰事件
            case MotionEvent.ACTION_CANCEL:
                // 拖出屏幕
            case MotionEvent.ACTION_POINTER_2_UP:
                // Finger up decides the outcome: a pull within the bar height snaps back, and a
                // pull past it settles at the bar and refreshes.
                if (state == ANIM_PULLING) {
                    state = ANIM_RELEASE;
                }
                if (state == ANIM_TO_REFRESH) {
                    state = ANIM_REFRESHING;
                }
                // 完成下拉刷新,对位置进行微调
                finishPull();
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 1 && getChildAt(1).getTop() != 0) {
                    // 继续滚动过程刷新.
                    updateLayout();
                }
            default:
                break;
        }
        // While RELEASING the children receive no events at all.
        if (state != ANIM_RELEASING) {
            ret = super.dispatchTouchEvent(event);
        }
        // 继续scrolling.
        if (getChildCount() > 1 && getChildAt(1).getTop() != 0) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(event);
            updateLayout();
        }
        return ret;
    }

    /**
     * Long press is disabled so a finger held still during a pull never reaches onLongPress.
     */
    private void initGesture() {
        gestureDetector = new GestureDetector(this);
        flingRunner = new FlingRunnable();
        state = ANIM_NONE;
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * 在拖动过程中更新下拉刷新效果
     */
    private void updateLayout() {
        View box = getChildAt(0);
        View content = getChildAt(1);
        int top;
        int boxTop;
        if (updateDate == null) {
            updateDate = "";
        }
        switch (state) {
            // No break here: the bar is hidden and both animations are stopped, then the pulling
            // case below shows the bar again at the new position. animStopped keeps the animations
            // from restarting in this same pass, so they resume on the next pulling update.
            case ANIM_NONE:// 初始状态, 停止加载动画
                if (box.getVisibility() != View.INVISIBLE) {
                    box.setVisibility(View.INVISIBLE);
                }
                if (loadingAnim != null && loadingAnim.isRunning()) {
                    loadingAnim.stop();
                    DebugLog.debug(TAG, "animationDrawable.stop()");
                }
                if (loadingAnimRight != null && loadingAnimRight.isRunning()) {
                    loadingAnimRight.stop();
                    DebugLog.debug(TAG, "animationDrawableRight.stop()");
                }
                animStopped = true;
            case ANIM_PULLING: // 拉还没有到刷新界限
            case ANIM_RELEASE:
                top = content.getTop();
                // Moves by the difference so the content top ends at -offset whatever it was
                // before; for example, top 40 and offset -100 give a move of 60, ending at 100.
                content.offsetTopAndBottom(-offset - top);
                if (box.getVisibility() != View.VISIBLE) {
                    box.setVisibility(View.VISIBLE);
                }
                boxTop = box.getTop();
                box.offsetTopAndBottom(-barHeight - offset - boxTop);
                titleText.setText(getContext().getResources().getString(R.string.pull_to_refresh));
                progressBar.setVisibility(View.INVISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                if (loadingAnim != null && !loadingAnim.isRunning() && !animStopped) {
                    loadingAnim.start();
                    DebugLog.debug(TAG, "animationDrawable.start()");
                }
                if (loadingAnimRight != null && !loadingAnimRight.isRunning() && !animStopped) {
                    loadingAnimRight.start();
                    DebugLog.debug(TAG, "animationDrawableRight.start()");
                }
                animStopped = false;
                // Cleared so that a later ANIM_REFRESHING pass knows the previous pass was not the
                // ready state.
                releasing = false;
                // 箭头翻转
                if (!arrowUp) {
                    arrowUp = true;
                    arrowImage.setAnimation(flipDownAnim);
                    flipDownAnim.start();
                }
                break;

            // Falls through into ANIM_TO_REFRESH. The loading animations are stopped only if the
            // previous pass did not set releasing.
            case ANIM_REFRESHING:// 动画执行过程中
                if (loadingAnim != null && loadingAnim.isRunning() && !releasing) {
                    loadingAnim.stop();
                    DebugLog.debug(TAG, "animationDrawable.stop()");
                }
                if (loadingAnimRight != null && loadingAnimRight.isRunning() && !releasing) {
                    loadingAnimRight.stop();
                    DebugLog.debug(TAG, "animationDrawableRight.stop()");
                }
            case ANIM_TO_REFRESH:// 已经可以进行刷新
                top = content.getTop();
                content.offsetTopAndBottom(-offset - top);
                if (box.getVisibility() != View.VISIBLE) {
                    box.setVisibility(View.VISIBLE);
                }
                boxTop = box.getTop();
                box.offsetTopAndBottom(-barHeight - offset - boxTop);
                titleText.setText(getResources().getString(R.string.release_to_refresh));
                progressBar.setVisibility(View.INVISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
                // 箭头翻转
                if (arrowUp) {
                    arrowUp = false;
                    arrowImage.setAnimation(flipUpAnim);
                    flipUpAnim.start();
                }
                // Marks that the ready layout was shown, which the refreshing case checks.
                releasing = true;
                break;

            // offset stays fixed here because onPull adds no fling steps in this state; the bar
            // shows the progress bar and refreshing text with the arrow removed.
            case ANIM_RELEASING:// 刷新过程中
                top = content.getTop();
                content.offsetTopAndBottom(-offset - top);
                boxTop = box.getTop();
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (arrowImage.getVisibility() != View.INVISIBLE) {
                    arrowImage.setVisibility(View.INVISIBLE);
                }
                titleText.setText(getResources().getString(R.string.kk_refreshing));
                box.offsetTopAndBottom(-barHeight - offset - boxTop);
                if (box.getVisibility() != View.VISIBLE) {
                    box.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                break;
            default:
                break;
        }
        invalidate();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // In the layout editor nothing is built and these fields stay null; onLayout skips its
        // work there too.
        if (isInEditMode()) {
            return;
        }
        Context context = getContext();
        // The arrow rotates about its centre in 200 ms and keeps its end angle, so it stays turned
        // until the opposite rotation runs.
        flipUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnim.setInterpolator(new LinearInterpolator());
        flipUpAnim.setDuration(200);
        flipUpAnim.setFillAfter(true);

        flipDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnim.setInterpolator(new LinearInterpolator());
        flipDownAnim.setDuration(200);
        flipDownAnim.setFillAfter(true);

        // Inflated without a parent and added first, the bar becomes child 0. It stays invisible
        // until a pull begins.
        View v = LayoutInflater.from(context).inflate(R.layout.kk_room_update_bar, null);
        v.setVisibility(View.INVISIBLE);
        addView(v);

        arrowImage = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ScaleType scaleType = ScaleType.FIT_CENTER;
        arrowImage.setScaleType(scaleType);
        arrowImage.setLayoutParams(params);
        arrowImage.setImageResource(R.drawable.kk_room_update_arrow_down);
        arrowImage.setScaleType(ScaleType.CENTER_INSIDE);

        contentFrame = (FrameLayout) getChildAt(0).findViewById(R.id.iv_content);
        contentFrame.setBackgroundColor(getResources().getColor(R.color.kk_group_grey));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
        int padding = (int) (12f * AppConfig.density);
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setLayoutParams(lp);

        // 加载动画
        loadingImage = new ImageView(context);
        contentFrame.addView(loadingImage);
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mlp.topMargin = CommonUtil.dpToPxCtx(getContext(), 10);
        loadingImage.setLayoutParams(mlp);
        loadingImage.setImageResource(R.drawable.kk_room_update_anim);
        // The cast requires the drawable resource to be an animation list; updateLayout starts and
        // stops it.
        loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
        loadingImage.setVisibility(View.VISIBLE);

        // Looked up through this view's tree, which at this point holds only the bar.
        loadingAnimRight = (AnimationDrawable) ((ImageView) findViewById(R.id.right_content)).getDrawable();
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            if (!isInEditMode()) {
                View box = getChildAt(0);
                View content = getChildAt(1);

                // 排版内容
                paddingTop = content.getPaddingTop();
                // The bar sits just above the content, shifted by the content's top padding. With
                // offset 0 it spans -barHeight + paddingTop to paddingTop, while the content is
                // moved down by -offset.
                box.layout(0, -barHeight - offset + paddingTop, getMeasuredWidth(), -offset + paddingTop);
                content.layout(0, -offset, getMeasuredWidth(), getMeasuredHeight() - offset);
            }
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Ends a refresh, whether called by the owner or by the watchdog. If the content is still
     * displaced, it sets ANIM_NONE and flings back to 0; in that state onPull keeps adding steps
     * because scrolling is true.
     */
    public void finishRefresh(String date) {
        refreshFinished = true;
        System.currentTimeMillis();
        updateDate = date;
        if (offset != 0) {
            state = ANIM_NONE;
            animateBack();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Handles a drag only while the content is at its top: a list's first visible child top equals
     * paddingTop, or a ScrollView's scrollY is 0. Mostly horizontal moves are ignored.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View content = getChildAt(1);
        if (getChildCount() != 0) {
            // 处理手势滑动--List
            if (content instanceof AbsListView) {
                if (((AbsListView) content).getChildAt(0) != null) {
                    int childTop = ((AbsListView) content).getChildAt(0).getTop();
                    if (childTop == paddingTop && Math.abs(distanceX) > Math.abs(distanceY)) {
                        return false;
                    }
                    if (childTop == paddingTop && ((AbsListView) content).getChildAt(0) != null && ((AbsListView) content).getChildAt(0).getTop() >= paddingTop) {
                        // distanceY is the previous position minus the current one, so a drag down
                        // is negative. Halving it adds resistance, and the int compound assignment
                        // truncates toward zero: a 40 px drag moves offset by -20, a 3 px drag by
                        // -1.
                        offset += distanceY / 2;
                        // Clamped at 0, so pushing up never moves the content above its rest
                        // position.
                        if (offset > 0) {
                            offset = 0;
                        }

                        // Up to the bar height counts as pulling, and beyond it a release will
                        // refresh. At density 2 the bar is 132 px, so offset -132 is pulling and
                        // -133 is ready.
                        if (Math.abs(offset) <= barHeight) {
                            state = ANIM_PULLING;
                        } else {
                            state = ANIM_TO_REFRESH;
                        }

                        if (offset < 0 && listener != null) {
                            listener.onPulling();
                        }

                        updateLayout();
                    }
                }
            }
            // 处理手势滑动--ScrollView
            else if (content instanceof ScrollView) {
                int scrollY = ((ScrollView) content).getScrollY();
                if (scrollY == 0 && Math.abs(distanceX) > Math.abs(distanceY)) {
                    return false;
                }
                if (scrollY == 0 && ((ScrollView) content).getChildAt(0) != null && ((ScrollView) content).getScrollY() == 0) {
                    offset += distanceY / 2;
                    if (offset > 0) {
                        offset = 0;
                    }

                    if (Math.abs(offset) <= barHeight) {
                        state = ANIM_PULLING;
                    } else {
                        state = ANIM_TO_REFRESH;
                    }

                    // Unlike the list branch, this reports onPulling even when offset is still 0.
                    if (listener != null) {
                        listener.onPulling();
                    }

                    updateLayout();
                }
            }
        }

        // dispatchTouchEvent ignores the detector's result, so this return value has no effect on
        // event delivery.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * 用户抬起对下拉刷新的操作
     */
    private boolean finishPull() {
        // With no pull there is nothing to animate; dispatchTouchEvent ignores the return value.
        if (offset >= 0) {
            return true;
        }
        switch (state) {
            case ANIM_RELEASE:// 安全区域内
                // A release inside the bar height normally snaps back to 0. If the offset is
                // already under barHeight, the state stays ANIM_RELEASE so that onPull still
                // adds the fling's steps to offset.
                if (Math.abs(offset) < barHeight) {
                    state = ANIM_RELEASE;
                }
                animateBack();
                break;
            case ANIM_REFRESHING:// 刷新中
                state = ANIM_REFRESHING;
                // Settles at -barHeight, where onPull starts the refresh.
                animateToRefresh();
                break;
            default:
                break;
        }
        return false;
    }

    /** 恢复初始位置 */
    private void animateBack() {
        // A fling of -offset brings offset back to 0; from -200 the steps add up to +200.
        flingRunner.fling(-offset, 700);
        if (listener != null) {
            listener.onRelease();
        }
    }

    /** 恢复到进行刷新时的位置 */
    private void animateToRefresh() {
        // The target is -barHeight: with offset -200 and a 132 px bar the fling moves 68 and ends
        // at -132.
        flingRunner.fling(-offset - barHeight, 700);
    }

    /** 平滑滚动过程中被调用 */
    public void onPull(float d, boolean finished) {
        if (state != ANIM_NONE) {
            // In ANIM_REFRESHING this means the bar is fully shown, so the refresh starts and the
            // state becomes RELEASING, which stops further offset changes.
            if (!finished && state == ANIM_REFRESHING) {
                state = ANIM_RELEASING;
                // Without a listener the state still becomes RELEASING but no watchdog is armed,
                // so only finishRefresh ends it.
                if (listener != null) {
                    refreshFinished = false;
                    lastRefreshTime = System.currentTimeMillis();
                    // Any earlier watchdog is removed so that only one timeout waits per refresh.
                    if (timeoutRunnable != null) {
                        removeCallbacks(timeoutRunnable);
                        timeoutRunnable = null;
                    }
                    if (null == timeoutRunnable) {
                        timeoutRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // If finishRefresh has not run by then, it shows the no-network
                                // toast and ends the refresh with an empty date.
                                if (!refreshFinished) {
                                    CommonUtil.showLongToast(CommonSettings.getInstance().getContext(), CommonSettings.getInstance().getContext().getString(R.string.kk_home_error_no_network));
                                    finishRefresh("");
                                }
                            }
                        };
                    }
                    postDelayed(timeoutRunnable, timeout - 500);
                    listener.onRefresh();
                }
            }

            if (state == ANIM_REFRESHING || state == ANIM_RELEASE) {
                offset += d;
            }
        } else if (scrolling) {
            offset += d;
        }
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Set by the ANIM_NONE pass so its fall-through does not restart the loading animations; the
     * same pass clears it again.
     */
    private boolean animStopped = false;

    /**
     * True after a TO_REFRESH pass and false after a pulling pass; the refreshing case reads it
     * before stopping the animations.
     */
    private boolean releasing = false;

    /**
     * 设置Pull To Refresh listener
     * 
     * @param pullToRefreshListener
     */
    public void setUpdateHandle(PullToRefreshListener pullToRefreshListener) {
        listener = pullToRefreshListener;
    }

    public PullToRefreshListener getUpdateHandle() {
        return listener;
    }

    /** 下拉刷新平滑滚动 */
    class FlingRunnable implements Runnable {
        /** 平滑移动控制器 */
        private Scroller scroller;
        /** Y记录位置 */
        private int lastPos;

        public FlingRunnable() {
            Context context = getContext();
            scroller = new Scroller(context);
        }

        /** 移除当前的 FlingRunnable，避免多重执行其他行为 */
        private void cancel() {
            // Drops any pending frame, so two flings never drive offset at the same time.
            PullToRefresh.this.removeCallbacks(this);
        }

        /**
         * Each frame reads the Scroller's x, which runs from 0 to -distance, and passes the change
         * since the last frame to onPull, so the steps add up to the fling distance.
         */
        @Override
        public void run() {
            // Computed before this step is applied. The refresh therefore starts on a frame that
            // begins with offset exactly barHeight away, which is the extra frame posted after the
            // scroll reports its final position.
            boolean finish = Math.abs(offset) != barHeight;
            Scroller scroller = this.scroller;
            boolean more = scroller.computeScrollOffset();
            int newPos = scroller.getCurrX();
            // For a positive distance the scroll runs toward negative x, so the steps are
            // positive; positions 0, -30 and -68 give steps 30 and 38.
            int diff = lastPos - newPos;
            onPull(diff, finish);
            updateLayout();

            if (more) {
                lastPos = newPos;
                PullToRefresh.this.post(this);
            } else {
                // After the last frame, scrolling stays true only if offset was not at barHeight;
                // dispatchTouchEvent and onPull both read it.
                scrolling = finish;
                PullToRefresh.this.removeCallbacks(this);
            }
        }

        /** 在指定时间内平滑滚动指定距离 */
        public void fling(int distance, int duration) {
            // A zero distance becomes -1, so the scroll still moves 1 px and its steps add up to
            // -1.
            int f = distance == 0 ? distance - 1 : distance;
            cancel();
            lastPos = 0;
            scroller.startScroll(0, 0, -f, 0, duration);
            // Set before the first frame, so onPull accepts steps in ANIM_NONE during this fling.
            scrolling = true;
            PullToRefresh.this.post(this);
        }
    }
}
