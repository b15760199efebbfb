package com.galmeto.meshow.room.UI.vert.mgr.date;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;

/**
 * Thin wrapper that builds date-room protocol messages and sends them through the fragment's room
 * controller.
 */
public class DateMessageSender {

    RoomView roomSink;

    public DateMessageSender(DateVertFragment f) {
        // The cast fails at construction if the controller isn't a RoomView.
        roomSink = f.getRoomController();
    }

    /**
     * Mic state as the seat shows it: 0 closed, 1 open.
     */
    public void sendCountMessage(int audioOpen) {
        roomSink.sendMessage(MessageJson.requestAudioState(audioOpen));
    }

    /**
     * Asks for the seat list (the reply comes back under the same tag).
     */
    public void sendInviteMessage() {
        roomSink.sendMessage(MessageJson.requestAnchorStart());
    }

    public void sendNameMessage(long roomId) {
        roomSink.sendMessage(MessageJson.requestUserInfo(roomId));
    }

    /**
     * Applies for the mic again.
     */
    public void reapplyMic() {
        roomSink.sendMessage(MessageJson.requestJoinSeat(CommonSettings.getInstance().getProfileC()));
    }

    /**
     * Gives up a granted mic: the logged-in user's live state goes back to 0.
     */
    public void sendRejectMessage() {
        roomSink.sendMessage(MessageJson.requestLiveState(CommonSettings.getInstance().getProfileC(), 0));
    }

    /**
     * Always sends the logged-in user's own id.
     */
    public void sendCurrentUserMessage() {
        roomSink.sendMessage(MessageJson.requestLeaveSeat(CommonSettings.getInstance().getProfileC()));
    }

    public void takeSeat(int position) {
        roomSink.sendMessage(MessageJson.requestSeatPosition(position));
    }

    /**
     * Submits the guest picked in the seat list.
     */
    public void sendUserMessage(long userId) {
        roomSink.sendMessage(MessageJson.requestUserMute(userId));
    }

    /**
     * Accepts an invite to the given seat.
     */
    public void sendDistanceMessage(int position) {
        roomSink.sendMessage(MessageJson.requestAcceptPosition(position));
    }

    /**
     * Refuses an invite to the given seat.
     */
    public void sendAgeMessage(int position) {
        roomSink.sendMessage(MessageJson.requestRejectPosition(position));
    }

    /**
     * Bids price for a seat; mode goes out as the position.
     */
    public void sendCombinedMessage(int mode, long price) {
        roomSink.sendMessage(MessageJson.requestAmountPosition(mode, price));
    }
}
