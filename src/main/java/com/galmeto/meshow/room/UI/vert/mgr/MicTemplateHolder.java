/*
 * Adds mic-event handling to the GiftDisplayManager base. When the mic template changes to an id
 * that MicTemplateManager reports as special, the gift player is moved to an 83dp top margin. All
 * other listener methods are empty.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.ArrayList;

public class MicTemplateHolder extends GiftDisplayManager implements RoomEventListener.MicListener {


    public MicTemplateHolder(Context context, View view, long timePerlOngs, int loveInter, RoomCallbacks.RoomMgrCallback moneyTrees, boolean timess) {
        super(context, view, timePerlOngs, loveInter, moneyTrees, timess);
    }

    @Override
    public void onMicIndexChanged(int newType) {
        // A non-special template, or a null gift player, leaves the current margin unchanged, so a
        // margin set here is not undone by this method.
        if (MicTemplateManager.isSpecialTemplateId(newType) && giftPlayer != null) {
            giftPlayer.setTopMargin(CommonUtil.dpToPx(83.0F));
        }
    }

    @Override
    public void onMicToggled(boolean openMic) {

    }

    @Override
    public void onMicListUpdated(long userId, ArrayList<Long> pos, ArrayList<Long> userIds) {

    }

    @Override
    public void onMicMessage(String name) {

    }

    @Override
    public void onMicRoleChanged(int userIndex) {

    }

    @Override
    public void onMicStateChanged(long star, int state) {

    }

    @Override
    public void onMicReset() {

    }

    @Override
    public void onMicClosed() {

    }

    @Override
    public void onMicTextReceived(String text) {

    }

    @Override
    public void onMicSeatChanged(long userId, int eventId) {

    }
}
