/*
 * Implements RoomView by forwarding each call to the activity returned by room.getRoom(), mostly
 * cast to BaseKKRoom. Most methods check hasRoom first and do nothing when the fragment or its
 * activity is null. setSelected, switchHoriFragment, showLoading, setStateWithCode and showContent
 * call getRoom without that check. Several method names differ from what they drive.
 * onTitleChanged sets the socket token, isLoading reports video playback, and isMuted reports the
 * activity finishing. Room events go to the activity's room callback.
 */
package com.galmeto.kkcommon.room.delegate;

import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.ijkplayer.PlayerManager;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomManager;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;

public class RoomDelegate implements RoomView {
    /**
     * The fragment whose getRoom() supplies the activity for every call.
     */
    BaseRoomFragment room;
    public RoomDelegate(BaseRoomFragment room) {
        this.room = room;
    }

    @Override
    public void setSelected(boolean selected) {
        ((BaseKKRoom) room.getRoom()).setPortrait(selected);
    }

    public void switchHoriFragment() {
        // In a room mode carrying flag two, this shows loading instead of switching.
        if (RoomConstants.RoomCategories.hasFlagTwo(room.getRoomMode())){
            showLoading();
            return;
        }

        // 2 is the horizontal room fragment
        if (RoomManager.getInstance().getRoom(2) == null) {
            // The message appears only in compat mode; otherwise the method returns silently.
            if (GlobalConfig.isCompat) {
                CommonUtil.showMessage(KKCommonApplication.getInstance(), "no hori fragment");
            }
            return;
        }

        // prepareHoriSwitch runs before switchToHori.
        room.getRoom().prepareHoriSwitch();
        room.getRoom().switchToHori();

        // The page stat is recorded only after a switch was requested.
        StatRemark.insertPage(room.getRoom(), "300", "221");
    }

    @Override
    public void refreshView() {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).showVideo();
        }
    }

    @Override
    public void refreshState() {
        if (hasRoom()) {
            room.getRoom().refreshLayout();
        }
    }

    @Override
    public void resetView() {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).hideVideo();
        }
    }

    @Override
    public void showLoading() {
        // prepareLoading runs before showLoading.
        room.getRoom().prepareLoading();
        room.getRoom().showLoading();
    }

    @Override
    public void setStateWithCode(boolean isFollowed, int code) {
        // When isFollowed is false the state is cleared and code is ignored.
        if (isFollowed) {
            room.getRoom().setState(code);
        } else {
            room.getRoom().clearState();
        }
    }

    @Override
    public void clearView() {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).onVideoPrepared();
        }
    }

    @Override
    public void hideLoading() {
        if (hasRoom()) {
            room.getRoom().hideLoading();
        }
    }

    @Override
    public void showError() {
        if (hasRoom()) {
            room.getRoom().showError();
        }
    }

    @Override
    public void showContent() {
        if (room.canShowPopup()) {
            room.getRoom().showContent();
        }
    }

    @Override
    public void hideContent() {
        if (hasRoom() && room.canShowPopup()) {
            room.getRoom().showContent();
        }
    }

    /** Sends the message on the room's socket. */
    @Override
    public void onTitleChanged(String message) {
        // A null message is ignored.
        if (message != null && hasRoom()) {
            ((BaseKKRoom) room.getRoom()).setSocketToken(message);
        }
    }

    @Override
    public String getTitle() {
        // Returns null when there is no room.
        return !hasRoom() ? null : ((BaseKKRoom) room.getRoom()).getEnterFrom();
    }

    @Override
    public boolean isLoading() {
        return hasRoom() && ((BaseKKRoom) room.getRoom()).isVideoPlaying();
    }

    @Override
    public boolean isMuted() {
        // No room counts as muted, as does a finishing activity.
        return !hasRoom() || ((BaseKKRoom) room.getRoom()).isFinishing();
    }

    @Override
    public void showToolbar() {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).getRoomCallback().onResume2();
        }
    }

    @Override
    public void setEnabledFlag(boolean isClickedChat) {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).getRoomCallback().setPanelOpen(isClickedChat);
        }
    }

    @Override
    public void setLocked(boolean keepAwake) {
        if (hasRoom()) {
            // keepAwake picks the start-time refresh; false falls back to the plain refresh, as in
            // setMuted.
            if (keepAwake) {
                ((BaseKKRoom) room.getRoom()).refreshRoomFragmentOnStart();
            } else {
                ((BaseKKRoom) room.getRoom()).refreshRoomFragment();
            }
        }
    }

    @Override
    public void setMuted(boolean navigated) {
        if (hasRoom()) {
            // navigated picks the resume-time refresh; false uses the plain refresh.
            if (navigated) {
                ((BaseKKRoom) room.getRoom()).refreshRoomFragmentOnResume();
            } else {
                ((BaseKKRoom) room.getRoom()).refreshRoomFragment();
            }
        }
    }

    @Override
    public void hideToolbar() {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).stopVideo();
        }
    }

    @Override
    public void setVisibleFlag(boolean fromProtocol) {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).setVideoVisible(fromProtocol);
        }
    }

    @Override
    public void setBackground(Drawable backgroundDrawable) {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).setBackground(backgroundDrawable);
        }
    }

    @Override
    public void onFailed(int messageID, String message) {
        // Failures go through the same onMessageReceived path as sendTypedMessage, with the id and
        // message unchanged.
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).getRoomCallback().onMessageReceived(messageID, message);
        }
    }

    public void onDataRefresh() {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).getRoomCallback().onDataRefresh();
        }
    }

    /** The screen stays on while the user is live on the mic. */
    @Override
    public void setMicLive(boolean live) {
        if (hasRoom()) {
            if (live) {
                // The flag lives on the activity window. Clearing it on false lets the screen
                // sleep again.
                room.getRoom().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                room.getRoom().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /** A PK shows the video in the PK layout; after it the room's own layout comes back. */
    @Override
    public void setPkMode(boolean pk) {
        if (hasRoom()) {
            if (pk) {
                PlayerManager.getInstance().setLayout(LayoutType.TYPE_VERT_PK);
            } else {
                room.getRoom().refreshLayout();
            }
        }
    }

    @Override
    public void onMicRequestBlocked() {
        if (hasRoom()) {
            CommonUtil.showToast(room.getRoom(), ResUtil.getStringByName("kk_disallow_mic_tip"));
        }
    }

    @Override
    public void sendTypedMessage(int type, String text) {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).getRoomCallback().onMessageReceived(type, text);
        }
    }

    @Override
    public void showPanel() {
        if (hasRoom()) {
            // Starts user login for the current room's id.
            CommonUtil.startUserLogin(room.getRoom(), ((BaseKKRoom) room.getRoom()).getRoomId());
        }
    }

    @Override
    public void showLoginDialog() {
        if (hasRoom()) {
            CommonUtil.showLogin(room.getRoom());
        }
    }

    public boolean hasRoom() {
        // Both checks are needed: the fragment may be null, or it may not be attached to an
        // activity.
        return room != null && room.getRoom() != null;
    }

    /** The fragment's view exists: the room's pending task can run now. */
    @Override
    public void onLoaded() {
        if (hasRoom()) {
            ((BaseKKRoom) room.getRoom()).releasePendingTask();
        }
    }

    // Room start and stop need nothing from the delegate, as in the other room listeners.
    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }
}
