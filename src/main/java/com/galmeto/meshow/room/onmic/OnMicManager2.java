/*
 * Extends the room audience manager so that mic and page events change the listener's seats.
 * Members merged through mergeSeatInfo get increasing sequence numbers and are passed to the
 * listener. A mic state change removes that user's member. Toggling the mic or hiding the page
 * switches the seat mode passed to onSeatRemove. Of the mic callbacks, only toggle, message and
 * state-change do anything.
 */
package com.galmeto.meshow.room.onmic;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 连麦管理类
 */
public class OnMicManager2 extends RoomAudienceManager
        implements RoomEventListener.MicListener, RoomEventListener.PageListener {

    // 用于发送消息
    private final RoomView messageSender;

    HashMap<Long, Integer> seatIndexMap = new HashMap<>();
    /**
     * Static, so all instances share one counter starting at 1, and nothing here resets it.
     */
    static int nextSeq = 1;

    public OnMicManager2(Context ctx, View roomView, RoomView messageSender, RoomCallbacks.NobleListCallback nobleListCallback) {
        super(ctx, roomView, nobleListCallback);
        this.messageSender = messageSender;
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {
        super.onNewRoom(giftBundle);
        // Only the map is cleared, so numbering continues across rooms. After two seats in one
        // room, the first seat merged in the next room gets 3.
        seatIndexMap.clear();
    }

    public void mergeSeatInfo(RoomMember roomMember) {
        // Post-increment hands out the current value and then advances it. The same number goes on
        // the member and into the map under its user id, so merging the same user again overwrites
        // the map entry with a fresh number.
        roomMember.sortIndex2 = nextSeq++;
        seatIndexMap.put(roomMember.getUserId(), roomMember.sortIndex2);
        getListener().addSeat(roomMember);
    }

    @Override
    public void onMicIndexChanged(int nCarriedNum) {

    }

    /**
     * @param isActive true:连麦, false:结束连麦
     */
    @Override
    public void onMicToggled(boolean isActive) {
        if (isActive){
            // Active passes 2 and also sends the room-list query built by SnsMessages through
            // messageSender.onTitleChanged. Inactive passes only 1 and sends nothing.
            getListener().onSeatRemove(2);
            messageSender.onTitleChanged(SnsMessages.buildRoomListQueryMsg());

        } else {
            getListener().onSeatRemove(1);
        }
    }

    @Override
    public void onMicListUpdated(long leftUserId, ArrayList<Long> vecLeftUserList, ArrayList<Long> vecRightUserList) {

    }

    @Override
    public void onMicMessage(String picBugMsg) {
        // The message text plays no part. The call always uses the local user id from AppSettings.
        onUserVideoReady(AppSettings.getInstance().getUserId());
    }

    @Override
    public void onMicRoleChanged(int isLiveMode) {

    }

    @Override
    public void onMicStateChanged(long leftUserId, int leftSlot) {
        // The map entry is dropped, and the member found among online members by that id is
        // removed. leftSlot does not affect the outcome.
        Integer seatIndex = seatIndexMap.remove(leftUserId);
        RoomMember roomMember = findOnlineMemberById(leftUserId);
        removeSeatMember(roomMember);
    }

    @Override
    public void onMicReset() {

    }

    @Override
    public void onMicClosed() {

    }

    @Override
    public void onMicTextReceived(String videoBugMsg) {

    }

    @Override
    public void onMicSeatChanged(long enterUserId, int friendCount) {

    }

    /**
     * 暂停
     */
    @Override
    public void onHide() {
        super.onHide();
        // Pausing always returns to mode 1, and onShow does not restore mode 2.
        getListener().onSeatRemove(1);
    }

    /**
     * 恢复
     */
    @Override
    public void onShow() {
        super.onShow();
    }

    public void onUserVideoReady(long userId) {
        markOfflineById(userId);
    }
}
