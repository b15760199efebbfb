/*
 * Runs a callback when a finger lifts on the root view. The user-info and input areas get an empty
 * click listener, so touches there are consumed by those views and do not reach the root's
 * handler.
 */
package com.galmeto.meshow.room.answer;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.meshow.room.R;

/**
 * 触摸事件处理器：根视图上抬起手指时执行回调
 */
public class AnswerTouchHandler {

    private View rootView;
    private Runnable touchUpCallback;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 空实现，用于拦截点击
        }
    };

    public void setTouchUpCallback(Runnable callback) {
        this.touchUpCallback = callback;
    }

    public AnswerTouchHandler(View view) {
        this.rootView = view;
        bindTouchListener();
        View userInfoLayout = rootView.findViewById(R.id.user_info_layout);
        View inputLayout = rootView.findViewById(R.id.input_layout);
        // Both views are used without null checks, so the layout must contain user_info_layout and
        // input_layout.
        userInfoLayout.setOnClickListener(emptyClickListener);
        inputLayout.setOnClickListener(emptyClickListener);
    }

    private void bindTouchListener() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Claiming DOWN makes the view receive the rest of the gesture, including
                        // UP.
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (touchUpCallback != null) {
                            touchUpCallback.run();
                        }
                    // UP falls through here after the callback and returns false.
                    default:
                        return false;
                }
            }
        });
    }

}
