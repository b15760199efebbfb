package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.AppSettings;

/**
 * Room state manager — holds the room info and resets room state flags.
 */
public class RoomStateManager extends BaseRoomPresenter {

    /**
     * Stored but not read in the shown code.
     */
    private final Context context;
    private GiftBundle roomInfo;

    public RoomStateManager(Context context) {
        this.context = context;
    }

    @Override
    public void onNewRoom(GiftBundle info) {
        this.roomInfo = info;
    }

    /** Reset first recharge guide flag */
    public void resetFlag() {
        AppSettings.getInstance().setFirstRechargeGuideShown(false);
    }
}
