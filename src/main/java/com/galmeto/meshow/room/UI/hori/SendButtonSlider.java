/*
 * Bottom bar controller for the landscape room: taps on the send-danmu button go to the callback's
 * onSendDanmu, and the button can slide out and back. Chat listener registration and badge updates
 * do nothing here.
 */
package com.galmeto.meshow.room.UI.hori;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BottomBarController;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class SendButtonSlider extends BottomBarController {

    private View sendDanmuButton;

    public SendButtonSlider(Context context, View parentView, final RoomCallbacks.DanmuCallback callback) {
        super(context, parentView, callback);
        sendDanmuButton = parentView.findViewById(R.id.send_danmu);
        sendDanmuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSendDanmu();
            }
        });
    }

    @Override
    protected void registerChatListener() {
    }

    @Override
    protected void updateChatBadge(int count) {

    }

    private ObjectAnimator slideOutAnimator;
    public void startShakeAnimation() {
        if (slideOutAnimator == null || !slideOutAnimator.isRunning()) {
            if (slideOutAnimator == null) {
                // Moves the button 104 dp to the left of its resting place over 250 ms,
                // accelerating. A slide already running is not restarted, and the animator is
                // reused.
                slideOutAnimator = ObjectAnimator.ofFloat(sendDanmuButton, "translationX", 0, -CommonUtil.dpToPx(104));
                slideOutAnimator.setInterpolator(new AccelerateInterpolator());
                slideOutAnimator.setDuration(250);
            }
            slideOutAnimator.start();
        }
    }

    private ObjectAnimator slideInAnimator;
    public void requestMoreReceiveState() {
        if (slideInAnimator == null || !slideInAnimator.isRunning()) {
            if (slideInAnimator == null) {
                // The reverse of the slide-out, from -104 dp back to 0 with the same timing.
                slideInAnimator = ObjectAnimator.ofFloat(sendDanmuButton, "translationX", -CommonUtil.dpToPx(104), 0);
                slideInAnimator.setInterpolator(new AccelerateInterpolator());
                slideInAnimator.setDuration(250);
            }
            slideInAnimator.start();
        }
    }
}
