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
    protected TextView countView;

    @Override
    public void init(View panel, PanelContracts.NameClickListener listener)
    {
        super.init(panel, listener);
        infoView = (TextView) panel.findViewById(R.id.info);
        countView = (TextView) panel.findViewById(R.id.sale_count);
    }

    /** Shows the program sale's remaining stock (R.id.sale_count). */
    public void updateCount(long count)
    {
        if (countView != null) {
            countView.setText(String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
        }
    }

    public void updateInfo(String info)
    {
        if (infoView != null)
            infoView.setText(info);
    }
}
