/*
 * Adapts the room gift manager to a one-to-one room: gifts are sent and title changes are
 * announced through PomeloMsgSender, and the gift panel is anchored to the popup holder's view.
 * showGiftMessage groups incoming gifts into combos, keeping the last gift's time and id between
 * calls. It adds one chat item per gift, carrying its batch number and combo count.
 */
package com.galmeto.meshow.room.one.room;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.chat.GiftComboMessage;
import com.galmeto.meshow.room.chat.GiftWinChatItem;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgSender;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;
import com.galmeto.meshow.struct.GiftInfo;

public class One2OneGiftNoticeManager extends RoomGiftManager {
    /**
     * mGiftBatch and mComboCount carry over between showGiftMessage calls; mLastSenderId holds the
     * previous gift's giftId.
     */
    private int mGiftBatch = 0;
    private int mComboCount = 1;
    private long mLastGiftTime = 0L;
    private int mLastSenderId = 0;
    private GiftInfo mLastGift = null;

    public One2OneGiftNoticeManager(Context context, View layoutView, RoomPopper popupController, RoomCallbacks.GiftCallback timeCallback, Dialog mainDialogRef, long ownerId, int roomSource) {
        super(context, layoutView, timeCallback, popupController, mainDialogRef, ownerId, roomSource);
    }

    @Override
    public int getPageType() {
        return 3;
    }

    @Override
    protected RoomEventListener createDefaultRoomCallback() {
        // Of these callbacks, only a title change does anything: its text is sent as a message.
        return new RoomEventListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onFailed(int reason, String content) {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onTitleChanged(String content) {
                PomeloMsgSender.send(content);
            }
        };
    }

    @Override
    protected VertRoomGiftPop2 createGiftPanel() {
        // Needs popupHolder to be set, since its anchor view is used for the layout.
        return new VertRoomGiftPop2(context, popupHolder.getAnchorView());
    }

    @Override
    public void refreshPopup() {
        // Refreshes only when the holder is showing and currently holds the gift panel, not some
        // other popup.
        if (popupHolder != null && popupHolder.isShowing() && popupHolder.getContent() instanceof VertRoomGiftPop2) {
            ((VertRoomGiftPop2) popupHolder.getContent()).refreshGiftList();
        }
    }

    @Override
    protected void sendGiftMessage(int giftId, long receiverId, int amount, boolean secret, boolean notify, long targetId, int count) {
        // Only the receiver, gift id and amount are forwarded; the secret, notify, target and
        // count arguments are not used here.
        PomeloMsgSender.sendGift(receiverId, giftId, amount);
    }

    public void showGiftMessage(Context context, GiftInfo gift, UserInfo2 sender, UserInfo2 receiver) {
        GiftComboMessage.LevelListener levelListener = new GiftComboMessage.LevelListener() {
            @Override
            public void onLevelChanged(int oldValue, int newValue) {
                // Combo level changes reported by the chat item drive the base class's progress
                // display.
                updateComboProgress(oldValue, newValue);
            }
        };

        mLastGift = gift;
        // the same gift within 3 seconds counts as a combo
        if (gift.time - mLastGiftTime > 3000L || mLastSenderId != gift.giftId) {
            mComboCount = 1;
            mGiftBatch++;
        } else {
            mComboCount++;
        }
        mLastGiftTime = gift.time;
        mLastSenderId = gift.giftId;

        // The batch number is passed as a string, so every gift in one combo shares it.
        GiftWinChatItem chatItem = new GiftWinChatItem(context, levelListener, roomId, sender, receiver,
                gift.count, gift.unitPrice, String.valueOf(mGiftBatch), gift.giftName, GiftManager.getInstance().getIconUrl(gift.giftId), gift.hitId, mComboCount);
        addChatRoomMessage(chatItem);
    }
}
