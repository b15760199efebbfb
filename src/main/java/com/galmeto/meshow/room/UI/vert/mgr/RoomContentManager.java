/*
 * Supplies a RoomPanelView as the content view of a VisitRecordManager and lets a back press with
 * hide set close that view's guide.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

public class RoomContentManager extends VisitRecordManager {

    private Context context;

    @Override
    protected RoomViewHolder createView() {
        // createContentView is the hook a subclass can override to supply another RoomPanelView.
        return createContentView();
    }

    public RoomContentManager(RoomView roomData, Context context, View rootView, RoomCallbacks.VertTaskOwner roomUi) {
        super(roomData, context, rootView, roomUi);
        this.context = context;
    }

    protected RoomPanelView createContentView() {
        return new RoomPanelView();
    }

    @Override
    public void onNewRoom(GiftBundle currentRoom) {
        super.onNewRoom(currentRoom);
    }

    @Override
    public boolean onBackPressed2(boolean hide) {
        // With hide set, the result is what dismissGuide returns; the cast relies on view being
        // the RoomPanelView made by createView.
        if (hide) {
            return ((RoomPanelView) view).dismissGuide();
        } else {
            return super.onBackPressed2(false);
        }
    }
}
