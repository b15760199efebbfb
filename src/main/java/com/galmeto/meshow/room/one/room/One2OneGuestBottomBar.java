/*
 * Guest version of the bottom bar: it labels the gift button, shows a connecting notice, and shows
 * the elapsed time followed by a free or priced label. Its camera-switch tap opens a
 * camera-settings popup, but only once the engine is pushing. That popup's status tap turns the
 * camera on or off through setCameraEnabled, depending on whether the engine reports recording.
 * Opening and closing of the popup are reported to an optional GuestActionListener.
 */
package com.galmeto.meshow.room.one.room;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgSender;
import com.galmeto.meshow.room.poplayout.CameraSettingPopView;

public class One2OneGuestBottomBar extends One2OneBottomBar {
    public interface GuestActionListener {
        void onGuestPopupOpened();

        void onGuestPopupClosed();
    }

    private GuestActionListener guestListener;
    private CameraSettingPopView guestPopup;

    public void setGuestListener(GuestActionListener listener) {
        guestListener = listener;
    }

    public One2OneGuestBottomBar(Context context, View parentView, RoomPopper controller, One2OneVideoManager videoManager, One2OneBottomActionListener actionListener) {
        super(context, parentView, controller, videoManager, actionListener);
        giftLabel.setText(context.getResources().getString(R.string.one2one_guest_gift_label_str));
    }

    public void showConnectingNotice() {
        noticeText.setText(context.getResources().getString(R.string.kk_one_2_one_room_status_connecting_tip));
        noticeText.startAnimation();
        // The time text stays hidden until the next live-time update makes it visible again.
        timeText.setVisibility(View.GONE);
        hangUpIcon.setImageResource(R.drawable.kk_one2one_hangup_btn);
    }

    public void resetNotice() {
        noticeText.setOtherText("");
        hangUpIcon.setImageResource(R.drawable.kk_one2one_hangup_btn);
    }

    @Override
    public void onCameraSwitchClick() {
        // isJoined is true only while the engine is pushing, so taps before joining do nothing.
        if (videoManager != null && videoManager.isJoined()) {
            showGuestPopup();
        }
    }

    private void showGuestPopup() {
        if (roomController != null) {
            // Dismisses whatever popup the shared controller is showing before swapping in the
            // camera settings.
            if (roomController.isShowing()) {
                roomController.dismiss();
            }

            // Created once and reused until release.
            if (guestPopup == null) {
                guestPopup = new CameraSettingPopView(context, true, guestPopupListener);
            }

            roomController.setContent(guestPopup);
            roomController.show();
            // Opening is reported here; closing is reported from the popup's onClose callback.
            if (guestListener != null) {
                guestListener.onGuestPopupOpened();
            }
        }
    }

    private CameraSettingPopView.CameraSettingListener guestPopupListener = new CameraSettingPopView.CameraSettingListener() {
        @Override
        public void onSwitchClick() {
            if (actionListener != null) {
                actionListener.onPopupConfirm();
            }
        }

        @Override
        public void onStatusClick() {
            if (videoManager != null) {
                // A recording engine leads to setCameraEnabled(false); otherwise
                // setCameraEnabled(true) is called.
                if (videoManager.isConnected()) {
                    setCameraEnabled(false);
                } else {
                    setCameraEnabled(true);
                }
            }
        }

        @Override
        public void onClose() {
            if (guestListener != null) {
                guestListener.onGuestPopupClosed();
            }
        }
    };

    @Override
    protected void updateLiveTime(final long currentTime) {
        // Posted again to timerHandler even though the tick already arrives on it, so the text
        // updates on a later pass of that looper; release nulls the handler, so this works only
        // before release.
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timeText.getVisibility() != View.VISIBLE) {
                    timeText.setVisibility(View.VISIBLE);
                }

                // Guest type 2 gets the free-experience suffix; any other type gets the price
                // label with guestPrice as text.
                if (guestType == 2) {
                    timeText.setText(CommonUtil.formatDuration(currentTime) + context.getResources().getString(R.string.kk_one2one_guest_free_exprience));
                } else {
                    timeText.setText(CommonUtil.formatDuration(currentTime) + context.getResources().getString(R.string.kk_one2one_guest_money_label, guestPrice + ""));
                }
                timeText.invalidate();
            }
        });
    }

    public void setCameraEnabled(boolean isEnable) {
        // true sends openCamera, sets push mode 0, stores video-enabled false, shows the small
        // camera cover and updates the popup with false; false sends closeCamera and sets each of
        // the others to its opposite. videoManager is used here without a null check, so this must
        // be called before release.
        if (isEnable) {
            PomeloMsgSender.openCamera();
            videoManager.setPushMode(0);
            PushSettings.getInstance().setVideoEnabled(false);
            videoManager.setLittleCameraCoverVisible(true);
            if (guestPopup != null) {
                guestPopup.updateState(false);
            }
        } else {
            PomeloMsgSender.closeCamera();
            videoManager.setPushMode(1);
            PushSettings.getInstance().setVideoEnabled(true);
            videoManager.setLittleCameraCoverVisible(false);
            if (guestPopup != null) {
                guestPopup.updateState(true);
            }
        }
    }

    @Override
    public void release() {
        // The base release runs first; the camera popup is then dropped along with the rest.
        super.release();
        guestPopup = null;
    }
}
