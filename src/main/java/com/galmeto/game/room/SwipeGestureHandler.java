/*
 * Turns touch gestures into SwipeCallback calls: the owner feeds touch events to the
 * GestureDetector returned by getDetector(), and this listener reports single taps and flings in
 * four directions. Only onSingleTapUp and onFling can report an event as handled.
 */
package com.galmeto.game.room;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;

public class SwipeGestureHandler implements OnGestureListener {

    private Context context;
    private GestureDetector detector;
    private SwipeCallback listener;
    
    public SwipeGestureHandler(Context context, SwipeCallback listener) {
        this.context = context;
        this.listener = listener;
        detector = new GestureDetector(this.context, this);
    }
    
    public GestureDetector getDetector() {
        return detector;
    }
    
    
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        return;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returns the callback's result, or false when no listener is set.
        boolean res = false;
        if (listener != null) {
            res = listener.onSingleTap();
        }
        
        return res;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        return;
    }
    /**
     * Fling thresholds in pixels: travel along the main axis must exceed 200 and drift on the
     * other axis must stay under 300; speed only needs to be nonzero.
     */
    private static final int FLING_MIN_DISTANCE = 200;
    private static final int FLING_MAX_DISTANCE = 300;
    private static final int FLING_MIN_VELOCITY = 0;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean res = false;
        
        // Either event may be null, and then no swipe is reported.
        if (e1 == null || e2 == null) {
            return false;
        }
        
        float lxv = e1.getX() - e2.getX();
        float rxv = e2.getX() - e1.getX();
        float uyv = e1.getY() - e2.getY();
        float dyv = e2.getY() - e1.getY();
        
        // Directions are tested in the order left, right, up, down, and the first match wins.
        // Example: from (500,400) to (250,450), x falls by 250 (more than 200) and y drifts 50
        // (less than 300), so it is a left swipe; a diagonal of 250 on both axes also counts as
        // left.
        if (lxv > FLING_MIN_DISTANCE
                && Math.abs(uyv) < FLING_MAX_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            if (listener != null) {
                listener.onSwipeLeft();
            }
            // The fling counts as handled even when no listener is set.
            res = true;
        } else if(rxv > FLING_MIN_DISTANCE 
                && Math.abs(dyv) < FLING_MAX_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            if (listener != null) {
                listener.onSwipeRight();
            }
            res = true;    
        } else if (uyv > FLING_MIN_DISTANCE
                && Math.abs(lxv) < FLING_MAX_DISTANCE
                && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            if (listener != null) {
                listener.onSwipeUp();
            }
            
            res = true;
        } else if(dyv > FLING_MIN_DISTANCE
                && Math.abs(rxv) < FLING_MAX_DISTANCE
                && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            if (listener != null) {
                listener.onSwipeDown();
            }
            res = true;
        }
        
        
        return res;
    }

    /**
     * onSingleTap's result becomes the return value of onSingleTapUp; each onFling call invokes at
     * most one of the swipe methods.
     */
    public interface SwipeCallback {
        public boolean onSingleTap();
        public void onSwipeLeft();
        public void onSwipeRight();
        public void onSwipeUp();
        public void onSwipeDown();
    }
}
