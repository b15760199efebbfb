package com.galmeto.meshow.room.UI.vert.mgr.date;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

/**
 * Thin wrapper that builds date-room protocol messages and sends them through the fragment's room
 * controller.
 */
public class DateMessageSender {

    RoomView roomSink;

    public DateMessageSender(DateVertFragment f) {
        // The cast fails at construction if the controller isn't a RoomView.
        roomSink = (RoomView) f.getRoomController();
    }

    public void sendApplyMic() {
        roomSink.sendMessage(SnsMessages.applyMic());
    }

    public void sendCancelApply() {
        roomSink.sendMessage(SnsMessages.cancelApply());
    }

    public void sendStartDate() {
        roomSink.sendMessage(SnsMessages.startDate());
    }

    public void sendChangeStage(int stage) {
        roomSink.sendMessage(SnsMessages.changeStage(stage));
    }

    /**
     * Always sends the logged-in user's own id.
     */
    public void sendLeaveSeat() {
        roomSink.sendMessage(SnsMessages.leaveSeat(CommonSettings.getInstance().getProfileC()));
    }

    public void sendInviteUser(long userId) {
        roomSink.sendMessage(SnsMessages.inviteUser(userId));
    }

    public void sendSelectGuest(int userId) {
        roomSink.sendMessage(SnsMessages.selectGuest(userId));
    }

    public void sendKickUser(long userId) {
        String msg = MessageJson.buildKickUser(userId);
        roomSink.sendMessage(msg);
    }

    public void sendLevelRequest(int level) {
        String msg = MessageJson.buildLevelRequest(level);
        roomSink.sendMessage(msg);
    }

    public void sendGenderRequest(int gender) {
        String msg = MessageJson.buildGenderRequest(gender);
        roomSink.sendMessage(msg);
    }

    /**
     * oldUserId is an int while newUserId is a long; both are passed through as given.
     */
    public void sendSwapUser(int oldUserId, long newUserId) {

        String msg = MessageJson.buildSwapUser(oldUserId, newUserId);

        roomSink.sendMessage(msg);
    }
}
