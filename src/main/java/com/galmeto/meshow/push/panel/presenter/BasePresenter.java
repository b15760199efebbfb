package com.galmeto.meshow.push.panel.presenter;

import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.panel.PanelContracts;

/**
 * Shows the broadcaster's room on a panel view; PresenterPanel calls it on the main thread only.
 * The name view (R.id.name) shows the owner's nickname and passes clicks to the listener.
 */
public abstract class BasePresenter
{
    protected View panel;
    protected TextView nameView;
    protected PanelContracts.NameClickListener listener;
    protected GiftBundle room;
    protected int index;
    protected int flag;

    public void init(View panel, PanelContracts.NameClickListener listener)
    {
        this.panel = panel;
        this.listener = listener;
        nameView = (TextView) panel.findViewById(R.id.name);
        if (nameView != null)
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BasePresenter.this.listener != null)
                        BasePresenter.this.listener.onNameClick();
                }
            });
    }

    public void showRoom(GiftBundle room)
    {
        this.room = room;
        if (nameView != null && room != null)
            nameView.setText(room.getNickname());
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public int getFlag()
    {
        return flag;
    }
}
