/*
 * A ViewPager that advances pages automatically on a timer, with a reflected-in DurationScroller
 * controlling transition time, and that reports page selections to a PageSwitchListener.
 * switchRunnable reposts itself on handler every duration ms, wrapping from the last of viewCount
 * pages to the first, until switchCount reaches maxSwitch. Switching begins from startSwitch or,
 * when autoStart is set, on attach; every pending post is removed on detach. During touch
 * interception, horizontal drags claim the gesture from the parent and, unless touchToStop is set,
 * reschedule the next switch.
 */
package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.DurationScroller;

import java.lang.reflect.Field;

public class CustomViewPager extends PageEnabledViewPager {

    private Context context;
    private Field scrollerField;
    private DurationScroller scroller;

    private PageSwitchListener pageSwitchListener;
    /**
     * Page count used to detect the last page for wraparound; set through setViewCount.
     */
    private int viewCount = 0;
    /**
     * Delay in milliseconds between automatic advances, 5 s by default.
     */
    private long duration = 5000;
    /**
     * Number of automatic advances allowed, effectively unlimited by default; set to 0 once the
     * limit is reached, which keeps switching stopped until setMaxSwitch is called again.
     */
    private int maxSwitch = Integer.MAX_VALUE;
    private boolean autoStart = false;
    private boolean touchToStop;
    private float downX;
    private float downY;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private int switchCount;
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if (switchCount < maxSwitch){
                if(getCurrentItem() == viewCount - 1) {
                    setCurrentItem(0);
                } else {
                    setCurrentItem(getCurrentItem() + 1);
                }
                // Removes any other queued copy of this runnable before reposting, so at most one
                // advance stays scheduled.
                stopSwitch();
                handler.postDelayed(this, duration);
                switchCount++;
            }else {
                // Limit reached: no repost, and with maxSwitch 0 both later runs and touch
                // restarts fall into the stop path.
                maxSwitch = 0;
                switchCount = 0;
            }

        }
    };



    public CustomViewPager(Context context) {
        super(context);
        this.context = context;

        initScroller();

    }


    public void setDuration(long duration){
        this.duration = duration;
    }

    public void setTouchToStop(boolean touchToStop){
        this.touchToStop = touchToStop;
    }

    public void setMaxSwitch(int max){
        this.maxSwitch = max;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initScroller();
    }

    private void initScroller(){
        try {
            // Replaces ViewPager's private mScroller with a DurationScroller using a decelerating
            // curve and a 400 ms transition; if reflection fails, the exception is only printed
            // and the default scroller stays in place.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new DurationScroller(context, new DecelerateInterpolator());
            scroller.setDuration(400);
            scrollerField.set(this, scroller);


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Forwards every page selection, whether from a swipe or an automatic advance, to the
        // custom listener.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //切换监听
                if (pageSwitchListener != null) {
                    pageSwitchListener.onPageSwitched(CustomViewPager.this, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setCustomPageChangeListener(PageSwitchListener listener){
        this.pageSwitchListener = listener;
    }

    public void setViewCount(int n){
        viewCount = n;
    }

    public void setFixedDuration(int n){
        // Sets the transition time in milliseconds on the scroller created in initScroller.
        scroller.setDuration(n);
    }

    public void setAutoStartSwitch(boolean start){
        autoStart = start;
    }

    public void startSwitch(){
        if(handler == null) return;
        DebugLog.verbose("CustomViewPager", "startSwitch");
        // Schedules only the first advance; the runnable reschedules itself afterward.
        handler.postDelayed(switchRunnable, duration);

    }

    public void stopSwitch(){
        if(handler == null) return;
        handler.removeCallbacks(switchRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(autoStart) {
            DebugLog.verbose("CustomViewPager", "onAttachedToWindow");
            if(handler == null) return;
            handler.postDelayed(switchRunnable, duration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler == null) return;
        DebugLog.verbose("CustomViewPager", "onDetachedFromWindow");
        // Clears every pending callback and message, stopping auto-switching while detached;
        // reattaching restarts it only when autoStart is set.
        handler.removeCallbacksAndMessages(null);
    }

    public interface PageSwitchListener {
        void onPageSwitched(CustomViewPager parentView, int position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a single-page adapter the pager leaves the gesture to the parent; otherwise it
        // immediately asks the parent not to intercept.
        if (getParent() != null) {
            if (getAdapter() != null && getAdapter().getCount() == 1) {
                return super.onInterceptTouchEvent(ev);
            }

            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are kept so later moves can be compared against the
                // touch-down point.
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getRawX();
                float moveY = ev.getRawY();
                // Horizontal-dominant movement keeps the gesture here and resets the switch delay;
                // for a move of dx 40 and dy 10 this branch runs. Vertical-dominant movement hands
                // the gesture back to the parent and is not intercepted.
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    stopSwitch();
                    // Unless touchToStop is set, each horizontal MOVE event reschedules switching
                    // and counts one toward maxSwitch; once the count reaches the limit, switching
                    // stays stopped.
                    if (!touchToStop){
                        if(maxSwitch == 0 || switchCount >= maxSwitch){
                            maxSwitch = 0;
                            switchCount = 0;
                        }else {
                            startSwitch();
                            switchCount++;
                        }

                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
