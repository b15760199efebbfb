/*
 * HoriControlPanel variant for the portrait room whose panel is a RoomInfoClickView, created when
 * createView calls createDanmuPanel; everything else is inherited.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

import com.galmeto.meshow.room.UI.hori.HoriControlPanel;
import com.galmeto.meshow.room.UI.hori.popup.DanmuToggleController;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoClickView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

public class PortraitRoomViewManager
        extends HoriControlPanel {

    @Override
    protected RoomViewHolder createView() {
        return createDanmuPanel();
    }

    public PortraitRoomViewManager(View rootView, RoomCallbacks.VertTaskOwner owner) {
        super(rootView, owner);
    }

    @Override
    protected DanmuToggleController createDanmuPanel() {
        return new RoomInfoClickView();
    }
}
