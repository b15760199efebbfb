/*
 * Base for a simple room panel whose subclass supplies the view holder; the constructor creates
 * and binds it, showPanel clears it and hidePanel releases it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

public abstract class SimpleRoomPanel<T extends RoomViewHolder> extends BaseRoomPresenter {
    protected T view;

    public SimpleRoomPanel(View rootView, RoomCallbacks.VertTaskOwner context) {
        view = createView();
        view.bind(rootView, context);
    }

    @Override
    public void onNewRoom(GiftBundle bp) {

    }

    public void showPanel() {
        view.clear();
    }

    public void hidePanel() {
        view.release();
    }

    protected abstract T createView();

}
