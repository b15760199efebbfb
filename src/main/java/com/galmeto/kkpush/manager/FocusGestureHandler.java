package com.galmeto.kkpush.manager;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.kkcommon.util.DebugLog;

/**
 * Turns raw touches on a view into tap-to-focus and pinch-to-zoom callbacks. Setting the touch
 * listener replaces any listener the view already had.
 */
public class FocusGestureHandler {

    private View view;

    private FocusListener listener;

    public FocusGestureHandler(View view) {
        this.view = view;
        this.view.setOnTouchListener(touchListener);
    }

    public void setFocusListener(FocusListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        view = null;
    }

    public interface FocusListener {
        public void onTouchDown(MotionEvent motionEvent);

        public void onZoom(float gain);

        public void onFocus(float x, float y);
    }

    private float lastDistance= 0.0f;

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float startDistance;
        int downX;
        int downY;
        int upX;
        int upY;


        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            int x = (int) motionEvent.getRawX();
            int y = (int) motionEvent.getRawY();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                startDistance = 0;
                // lastDistance is reset at each new touch, so direction changes from the previous
                // gesture are ignored.
                lastDistance = 0f;

                downX = x;
                downY = y;
                if (null != listener) {
                    listener.onTouchDown(motionEvent);
                    DebugLog.info("RoomMobileLiveFocusing", "settingFocus");
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                //两点触摸
                if (motionEvent.getPointerCount() == 2) {
                    //滑动距离
                    float moveDistanceX = motionEvent.getX(0) - motionEvent.getX(1);
                    float moveDistanceY = motionEvent.getY(0) - motionEvent.getY(1);
                    float moveDistance = (float) Math.sqrt(moveDistanceX * moveDistanceX + moveDistanceY * moveDistanceY);

                    // The first two-finger move only records the starting distance, and no zoom is
                    // reported for it.
                    if (startDistance == 0) {
                        startDistance = moveDistance;
                    } else if (moveDistance - startDistance >= 10 || moveDistance - startDistance <= -10) {

                        float scale = moveDistance / startDistance;

                        // When the pinch reverses direction, the baseline is reset to the current
                        // distance. Scale then restarts at 1, so zoom does not jump back.
                        if (lastDistance > 0 && ((moveDistance < lastDistance && scale > 1) || (moveDistance > lastDistance && scale < 1))) {
                            startDistance = moveDistance;
                            scale = moveDistance / startDistance;
                        }

                        if (null != listener) {
                            listener.onZoom(scale);
                        }

                        lastDistance = moveDistance;
                    }

                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                upX = x;
                upY = y;
                double distance = Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY));
                // A release within 40 pixels of the down point counts as a tap. Focus uses the raw
                // screen coordinates of the down event.
                if (distance < 40) {
                    //聚焦动作
                    if (null != listener) {
                        listener.onFocus(downX, downY);
                    }
                }
            }
            // Always consumes the event, so the view's own click handling never runs.
            return true;
        }
    };
}
