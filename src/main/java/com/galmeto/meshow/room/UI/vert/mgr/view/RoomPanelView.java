/*
 * Exit-tip view typed to the date fragment's seat action callback; bind passes straight to the
 * base class.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.UI.vert.DateVertFragment;

public class RoomPanelView extends ExitTipView<DateVertFragment.SeatActionCallback> {

    @Override
    public void bind(View rootView, DateVertFragment.SeatActionCallback dialogCallback) {
        super.bind(rootView, dialogCallback);
    }

}
