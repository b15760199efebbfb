/*
 * A control pad for a doll machine, inflated from a layout. It has four direction buttons that
 * report press and release through DollControlCallback, a grab button, and two toggles whose
 * on/off state is kept in danmaState and faceState. Direction touches pass through moveDirection,
 * which either keeps the pad's own directions or rotates them a quarter turn. A DollProgressView
 * runs the countdown: each tick updates the time label, and its end notifies the callback and
 * hides the label. The callback should be set with setCallBack first, because most actions are
 * skipped while it is null.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.DollProgressView;

public class DollControlView extends FrameLayout implements View.OnClickListener{
    private ImageView leftButton, rightButton, upButton, downButton;
    private View grabLayout;
    private View danmaView;
    private View closeFaceView;
    private DollProgressView progressView;
    private TextView timeView;
    private DollControlCallback callback;
    /**
     * 0 keeps the pad's own directions and 1 rotates them; only toggleDirection changes it.
     */
    private int moveDirection = 0;
    /**
     * 0 means the danma toggle is off and 1 means on; it changes only in onClick, and only when a
     * callback is set.
     */
    private int danmaState = 0;
    /**
     * 0 makes isFaceEnabled true and lets a click call onFaceOn; 1 is set after that call, and the
     * next click calls onFaceOff and returns it to 0.
     */
    private int faceState = 0;
    public DollControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the layout's views inside this FrameLayout, so
        // initViews can find them by id right afterwards.
        LayoutInflater.from(context).inflate(R.layout.kk_doll_control_layout, this, true);
        initViews();
    }

    public void setCallBack(DollControlCallback callBack) {
        this.callback = callBack;
    }

    /**
     * 开始倒计时
     */
    public void startProgress() {
        if(progressView != null) {
            progressView.startAnimation();
        }
    }
    /**
     * 切换方向
     */
    public void toggleDirection() {
        // Only the values 0 and 1 are flipped; any other value would be left as it is.
        if(moveDirection == 0) {
            moveDirection = 1;
        } else if(moveDirection == 1) {
            moveDirection = 0;
        }
    }

    /**
     * 方向是否按照正常方向
     */
    private boolean isDirectionForward() {
        return moveDirection == 0;
    }

    /**
     * 触发关闭笑脸
     */
    public void triggerCloseFace() {
        // The programmatic click goes through onClick, so it still needs a callback that reports
        // the face as not disabled and control as allowed; when both pass, it calls onFaceOn and
        // sets faceState to 1.
        if(isFaceEnabled()) {
            closeFaceView.performClick();
        }
    }

    /**
     * 弹幕是否关闭
     */
    private boolean isDanmaOff() {
        return danmaState == 0;
    }

    /**
     * 笑脸是否开启
     */
    public boolean isFaceEnabled() {
        return faceState == 0;
    }
    private void initViews() {
        leftButton = (ImageView)findViewById(R.id.left);
        upButton = (ImageView)findViewById(R.id.up);
        rightButton = (ImageView) findViewById(R.id.right);
        downButton = (ImageView) findViewById(R.id.down);
        grabLayout = findViewById(R.id.grab_layout);
        danmaView = findViewById(R.id.danma);
        closeFaceView = findViewById(R.id.close_face);
        timeView = (TextView) findViewById(R.id.time);
        // The time label stays hidden until the first countdown tick makes it visible.
        timeView.setVisibility(GONE);
        // Direction buttons act only through the touch listener; onClick has no branch for their
        // ids.
        leftButton.setOnTouchListener(touchListener);
        upButton.setOnTouchListener(touchListener);
        rightButton.setOnTouchListener(touchListener);
        downButton.setOnTouchListener(touchListener);
        grabLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        danmaView.setOnClickListener(this);
        closeFaceView.setOnClickListener(this);
        progressView = (DollProgressView) findViewById(R.id.progress);
        progressView.setTimeUpListener(new DollProgressView.TimeUpListener() {
            @Override
            public void onTimeUp() {
                if(callback != null) {
                    callback.onTimeUp();
                }
                // The label is hidden once time is up, and the next tick shows it again.
                timeView.setVisibility(GONE);
            }

            @Override
            public void onTick(int second) {
                if(!timeView.isShown()) {
                    timeView.setVisibility(VISIBLE);
                }
                // Shows the seconds remaining out of 30 with a trailing quote mark; for example, a
                // tick of 12 prints 18".
                timeView.setText((30 - second) + "\"");
            }
        });
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // With no callback, returning false lets the view handle the event itself. Otherwise
            // the listener returns true for every event, which consumes it, so the buttons' own
            // click handling never runs.
            if(callback == null) {
                return false;
            }
            int id = view.getId();
            switch (motionEvent.getAction()) {
                // A press starts one move in the mapped direction, and the move lasts until
                // stopMove is called on release.
                case MotionEvent.ACTION_DOWN:
                    // Reversed mode rotates the pad: left sends down, up sends left, right sends
                    // up and down sends right.
                    if(isDirectionForward()) {
                        if(id == R.id.left) {
                            callback.moveLeft();
                        } else if(id == R.id.up) {
                            callback.moveUp();
                        } else if(id == R.id.right) {
                            callback.moveRight();
                        } else if(id == R.id.down) {
                            callback.moveDown();
                        }
                    } else {
                        if(id == R.id.left) {
                            callback.moveDown();
                        } else if(id == R.id.up) {
                            callback.moveLeft();
                        } else if(id == R.id.right) {
                            callback.moveUp();
                        } else if(id == R.id.down) {
                            callback.moveRight();
                        }
                    }
                    view.setSelected(true);
                    break;
                // Both ACTION_UP and ACTION_CANCEL stop movement and clear the pressed look.
                case MotionEvent.ACTION_UP:
                    callback.stopMove();
                    view.setSelected(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    callback.stopMove();
                    view.setSelected(false);
                    break;
            }
            return true;
        }
    };
    public void stopProgress() {
        if(progressView != null) {
            // Stopping uses reset here, while a grab uses abort on the same progress view.
            progressView.reset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The grab goes to the callback first and then aborts the countdown; the abort runs even
        // when there is no callback.
        if(id == R.id.grab_layout) {
            if(callback != null) {
                callback.onGrab();
            }
            progressView.abort();
        } else if(id == R.id.danma) {
            if(callback != null) {
                // State and selection change together with the callback call, so nothing flips
                // while no callback is set.
                if(isDanmaOff()) {
                    callback.onDanmaOn();
                    danmaView.setSelected(true);
                    danmaState = 1;
                } else {
                    callback.onDanmaOff();
                    danmaView.setSelected(false);
                    danmaState = 0;
                }
            }
        } else if(id == R.id.close_face) {
            if(callback != null) {
                // If the face is disabled, a toast is shown and the state is left unchanged; if
                // control is not allowed, the click does nothing at all.
                if (callback.isFaceDisabled()) {
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_you_have_disable_face));
                } else if (callback.isControllable()){
                    if (isFaceEnabled()) {
                        callback.onFaceOn();
                        closeFaceView.setSelected(true);
                        faceState = 1;
                    } else {
                        callback.onFaceOff();
                        closeFaceView.setSelected(false);
                        faceState = 0;
                    }
                }
            }
        }
    }

    /**
     * Receives every action from the pad. Each move is followed by stopMove on release, and
     * isControllable and isFaceDisabled decide whether the face toggle may change.
     */
    public static interface DollControlCallback {
        void moveLeft();
        void moveUp();
        void moveRight();
        void moveDown();
        void stopMove();
        void onGrab();
        void onTimeUp();
        void onDanmaOn();
        void onDanmaOff();
        void onFaceOff();
        void onFaceOn();
        boolean isControllable();
        boolean isFaceDisabled();
    }
}
