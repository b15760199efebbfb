/*
 * Forwards each click on the anchor view to the click callback's onViewClicked and does nothing
 * when the callback is null; the room lifecycle hooks are empty.
 */
package com.galmeto.meshow.room.UI.hori;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class ViewClickBinder extends BaseRoomPresenter {
    public ViewClickBinder(Context context, View anchorView, final RoomCallbacks.ClickCallback callback) {
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onViewClicked();
                }
             }
        });
    }


    @Override
    public void onDestroy2() {

    }

    @Override
    public void onNewRoom(GiftBundle bundle) {

    }
}
