/*
 * Binds the exit and audience buttons of a room view to a PanelListener and shows or hides the top
 * layout. The constructor calls the overridable bindViews, so a subclass can replace the whole
 * binding, and that override runs before the subclass's own constructor body.
 */
package com.galmeto.meshow.push.panel;

import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;

// 带 退出直播 和 观众 按钮的面板
public class BottomPanel<T extends PanelContracts.PanelListener> extends BaseRoomPresenter
{
    /**
     * Set by bindViews; show and hide dereference it, so any override of bindViews must assign it.
     */
    protected View topLayout;

    public BottomPanel(View v, final T listener) {
        bindViews(v, listener);
    }

    protected void bindViews(View v, final T listener) {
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
    }

    @Override
    public void onNewRoom(GiftBundle room) {

    }

    public void show()
    {
        topLayout.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        topLayout.setVisibility(View.GONE);
    }
}
