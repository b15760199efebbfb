package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment2.RankRefreshListener;
import com.galmeto.meshow.room.UI.vert.mgr.view.GuardViewHolder;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

/**
 * Room view manager for vertical room mode.
 * <p>
 * Extends {@link VisitRecordManager} and overrides {@link #createView()}
 * to return a {@link GuardViewHolder} that supports back-press handling.
 */
public class RoomViewManager extends VisitRecordManager {

    private Context context;

    @Override
    protected RoomViewHolder createView() {
        // Returns the GuardViewHolder that onBackPressed2 casts viewHolder to in portrait mode.
        return createRoomView();
    }

    public RoomViewManager(RoomView roomView, Context context, View bottomBarView,
                           RankRefreshListener rankListener) {
        super(roomView, context, bottomBarView, rankListener);
        this.context = context;
    }

    /**
     * Creates the room view holder used by this manager: a {@link GuardViewHolder}
     * which supports back-press intercepting.
     *
     * @return a new GuardViewHolder instance
     */
    protected GuardViewHolder createRoomView() {
        return new GuardViewHolder();
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        super.onNewRoom(bundle);
    }

    @Override
    public boolean onBackPressed2(boolean isPortrait) {
        // In portrait mode the back press goes only to the guard holder, and the superclass is not
        // asked; the cast needs createView to have returned a GuardViewHolder.
        return isPortrait ? ((GuardViewHolder) view).dismissGuide() :
                super.onBackPressed2(isPortrait);
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

}
