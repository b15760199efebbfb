/*
 * Controls the room's top bar. bind wires the exit, audience and share buttons to the task
 * callbacks and records the bar's resting translation; clear slides the bar back in and release
 * slides it out. Exit finishes the task at once unless a guide record ended under five minutes ago
 * and the exit-guide setting is on; in that case a full-screen guide overlay is added to the root
 * instead. The root view must be a RelativeLayout for the overlay to be added or removed.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.guide.UserGuideDb;
import com.galmeto.meshow.room.struct.TimeStat;

public class RoomTopPanel<T extends RoomCallbacks.VertTaskOwner> implements RoomViewHolder<T> {
    private View topLayout;
    private float topLayoutY;
    private RelativeLayout guideView;
    private T callback;
    private View rootView;

    @Override
    public void bind(View view, final T callback2) {
        this.rootView = view;
        this.callback = callback2;
        this.topLayout = view.findViewById(R.id.top_layout);
        // The resting offset that clear() and release() animate between it and -500.
        this.topLayoutY = this.topLayout.getTranslationY();

        View btnExit = view.findViewById(R.id.btn_exit);
        // Each button is optional; a layout without one just gets no listener for it.
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExitClick();
                }
            });
        }
        View btnAudience = view.findViewById(R.id.btn_audience);
        if (btnAudience != null) {
            btnAudience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback2.onTaskStart();
                }
            });
        }
        View btnShare = view.findViewById(R.id.btn_share);
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback2.onTaskCancel();
                }
            });
        }
    }

    @Override
    public void clear() {
        // While the app is paused the bar snaps back to its resting offset without animating.
        if (KKCommonApplication.getInstance().isPaused()) {
            this.topLayout.setTranslationY(this.topLayoutY);
            return;
        }
        // Slides the bar in over 300 ms from -500 to the resting offset; a bar already showing
        // still restarts from -500.
        ValueAnimator topAnim = ValueAnimator.ofFloat(-500.0f, this.topLayoutY);
        topAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RoomTopPanel.this.topLayout.setTranslationY(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        topAnim.setDuration(300L);
        topAnim.start();
    }

    @Override
    public void release() {
        // The reverse of clear(): 300 ms from the resting offset to -500, leaving the bar off
        // screen until clear() runs.
        ValueAnimator topAnim = ValueAnimator.ofFloat(this.topLayoutY, -500.0f);
        topAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RoomTopPanel.this.topLayout.setTranslationY(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        topAnim.setDuration(300L);
        topAnim.start();
    }

    public void onExitClick() {
        UserGuideDb guideDb = UserGuideDb.getInstance(this.rootView.getContext());
        // Looks up the guide record for the stored user id; with no record the task finishes at
        // once.
        TimeStat timeStat = guideDb.queryGuide(guideDb.getUserId());
        if (timeStat != null) {
            // Milliseconds since the record's end time; 300000 ms is five minutes. For example,
            // 400000 ms finishes the task, while 120000 ms with the guide setting on shows the
            // guide.
            long timeSpan = System.currentTimeMillis() - timeStat.endTime;
            if (timeSpan >= 300000) {
                this.callback.onTaskFinish();
            } else if (AppSettings.getInstance().isShowExitLiveRoomGuide()) {
                showGuide(this.rootView.getContext(), (RelativeLayout) this.rootView);
            } else {
                this.callback.onTaskFinish();
            }
        } else {
            this.callback.onTaskFinish();
        }
    }

    public void onDismiss() {
    }

    public void showGuide(Context context, final RelativeLayout rootView2) {
        // A new overlay is built only when none is showing, so repeated exit taps do not stack
        // overlays.
        if (this.guideView == null || !this.guideView.isShown()) {
            this.guideView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kk_guide_room_updown, null);
            this.guideView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.guideView.setBackgroundResource(R.color.kk_transparent_70);
            rootView2.addView(this.guideView);
            this.guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the overlay removes it and turns the setting off, so later exits
                    // skip the guide.
                    rootView2.removeView(RoomTopPanel.this.guideView);
                    AppSettings.getInstance().setShowExitLiveRoomGuide(false);
                }
            });
        }
    }

    public boolean dismissGuide() {
        // Returns true only when an overlay was showing and has been removed, with the setting
        // turned off as on a tap.
        if (this.guideView == null || !this.guideView.isShown()) {
            return false;
        }
        ((RelativeLayout) this.rootView).removeView(this.guideView);
        AppSettings.getInstance().setShowExitLiveRoomGuide(false);
        return true;
    }
}
