/*
 * Replaces BottomPanel's button binding with one that also sends taps on the room info view to the
 * listener's onUpdate.
 */
package com.galmeto.meshow.push.panel;

import android.view.View;

import com.galmeto.meshow.push.R;

// 在退出和观众按钮之外，还响应房间信息点击的面板
public class RoomInfoPanel extends BottomPanel<PanelContracts.ListenerBase>
{
    public RoomInfoPanel(View v, PanelContracts.ListenerBase listener) {
        super(v, listener);
    }

    @Override
    protected void bindViews(View v, final PanelContracts.ListenerBase listener) {
        // The base bindViews is not called, so this override must repeat the top layout and both
        // button bindings.
        topLayout = v.findViewById(R.id.top_layout);

        v.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit();
            }
        });

        v.findViewById(R.id.btn_audience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAudience();
            }
        });

        View roomView = v.findViewById(com.galmeto.meshow.room.R.id.base_roominfo_view);
        // The room info view is optional; without it, only exit and audience are bound.
        if(roomView != null)
            roomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUpdate();
                }
            });
    }
}
