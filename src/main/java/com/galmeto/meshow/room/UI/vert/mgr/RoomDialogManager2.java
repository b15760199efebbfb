/*
 * Adds a rank popup to RoomDialogManager. The RankPopup2 is built on the first showMainDialog and
 * then reused, kept on the current room's user id, and filled or cleared by the list methods.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.rank.RankPopup2;

import java.util.List;

public class RoomDialogManager2 extends RoomDialogManager {

    private RankPopup2 dialog;

    private CustomProgressDialog dialogContainer;

    private RoomEventListener roomData3;

    public RoomDialogManager2(View content, Context context, RoomCallbacks.RankListener callback, CustomProgressDialog progressDialog, BaseRoomFragment roomFragment) {
        super(content, context, callback, roomFragment);
        this.context = context;
        this.dialogContainer = progressDialog;
        this.roomData3 = roomFragment.getRoomController();
    }

    @Override
    public void showMainDialog() {
        // currentRoom must already be set, since its user id is read when the popup is first
        // built.
        if (dialog == null) {
            // Built on first show with the current room's user id; later room changes update it
            // through onNewRoom.
            dialog = new RankPopup2(context, rootView, callback, roomData3, dialogContainer, currentRoom.getUserId());
        }
        dialog.show();
    }

    @Override
    public void onNewRoom(GiftBundle room) {
        super.onNewRoom(room);
        if (dialog != null && room != null) {
            dialog.setUserId(room.getUserId());
        }
    }

    @Override
    public void dismissAll() {
        // Only the rank popup is dismissed here, and only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showUserList(List<RoomMember> list) {
        // Before the first showMainDialog there is no popup, so the list is dropped; the same
        // holds for the list methods below.
        if (dialog != null) {
            dialog.showStarRank(list);
        }
    }

    public void showWaitingList(List<RoomMember> list) {
        if (dialog != null) {
            dialog.showRichRank(list);
        }
    }

    public void refreshDialog() {
        if (dialog != null) {
            dialog.clearStarRank();
        }
    }

    public void releaseDialog() {
        if (dialog != null) {
            dialog.clearRichRank();
        }
    }
}
