/*
 * Portrait room manager whose content view is built by createContentView as a RoomInfoTapView.
 * Back presses from the screen are answered by that view's dismissGuide, and all others by
 * VisitRecordManager.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoTapView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

public class PortraitRoomManager
        extends VisitRecordManager {
    private Context context;

    @Override
    protected RoomViewHolder createView() {
        return createContentView();
    }

    public PortraitRoomManager(RoomView room, Context context, View headerView,
                               RoomCallbacks.VertTaskOwner owner) {
        super(room, context, headerView, owner);
        this.context = context;
    }

    protected RoomInfoTapView createContentView() {
        return new RoomInfoTapView();
    }


    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        super.onNewRoom(roomInfo);
    }


    @Override
    public boolean onBackPressed2(boolean fromScreen) {
        boolean goForeground = false;

        if (fromScreen) {
            // The cast throws ClassCastException if view is not a RoomInfoTapView; createView here
            // yields one through createContentView, so an override of that method should keep
            // returning this type.
            goForeground = ((RoomInfoTapView) view).dismissGuide();
        } else {
            goForeground = super.onBackPressed2(fromScreen);
        }

        return goForeground;
    }

}
