package com.galmeto.meshow.push.panel.presenter;

import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.panel.PanelContracts;

/**
 * Adds a line of program info (R.id.info) under the owner's name, for RoomTimerPanel.
 */
public class InfoPresenter extends BasePresenter
{
    protected TextView infoView;

    @Override
    public void init(View panel, PanelContracts.NameClickListener listener)
    {
        super.init(panel, listener);
        infoView = (TextView) panel.findViewById(R.id.info);
    }

    public void updateInfo(String info)
    {
        if (infoView != null)
            infoView.setText(info);
    }
}
