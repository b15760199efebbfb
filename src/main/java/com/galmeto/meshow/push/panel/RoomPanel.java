/*
 * Supplies a RoomPresenter as the panel's presenter. Subclasses can override createRoomPresenter
 * to give another RoomPresenter, which the PresenterPanel constructor then initialises.
 */
package com.galmeto.meshow.push.panel;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.push.panel.presenter.BasePresenter;
import com.galmeto.meshow.push.panel.presenter.RoomPresenter;

public class RoomPanel extends PresenterPanel
{
    @Override
    protected BasePresenter createPresenter() {
        return createRoomPresenter();
    }

    public RoomPanel(View panel , PanelContracts.NameClickListener listener,  Context context)
    {
        super(panel, listener, context);
    }

    protected RoomPresenter createRoomPresenter() {
        return new RoomPresenter();
    }
}
