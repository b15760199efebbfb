/*
 * Wires the guard button inside a room top panel so that a tap asks the bound listener to refresh
 * the rank; the base binding runs first.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment2;

public class GuardViewHolder extends RoomTopPanel<VertRoomFragment2.RankRefreshListener> {

    private View guardButton;

    @Override
    public void bind(View view, final VertRoomFragment2.RankRefreshListener listener) {
        super.bind(view, listener);

        guardButton = view.findViewById(R.id.btn_guard);
        // Layouts without btn_guard are tolerated: the field stays null and no click handler is
        // set.
        if (guardButton != null) {
            guardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRankRefresh();
                }
            });
        }
    }
}
