/*
 * Builds its view as a DanmuToggleController and, each time the panel is shown again, resets the
 * danmu toggle to opened. It reports page type 2.
 */
package com.galmeto.meshow.room.UI.hori;

import android.view.View;

import com.galmeto.meshow.room.UI.hori.popup.DanmuToggleController;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

public class HoriControlPanel extends SimpleRoomPanel {


    @Override
    protected RoomViewHolder createView() {
        return createDanmuPanel();
    }

    public HoriControlPanel(View rootView, RoomCallbacks.VertTaskOwner owner) {
        super(rootView, owner);
    }


    @Override
    public int getPageType() {
        return 2;
    }

    /**
     * Protected so a subclass can supply another controller. setHidden casts the view back to
     * DanmuToggleController, so any override must return that type or a subclass.
     */
    protected DanmuToggleController createDanmuPanel() {
        return new DanmuToggleController();
    }

    @Override
    public void setHidden(boolean hidden) {
        // Only un-hiding acts. Hiding leaves the toggle as it is, and a view that is still null is
        // skipped.
        if (!hidden && view != null) {
            ((DanmuToggleController) view).resetDanmuState();
        }
    }

    @Override
    public void onBeforeShow() {

    }
}
