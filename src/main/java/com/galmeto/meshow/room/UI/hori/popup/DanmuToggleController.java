/*
 * Top-panel view for the landscape danmu and scale buttons. It keeps a danmuOpened flag that each
 * danmu click flips; the click also swaps the button background to match and reports the new
 * state. resetDanmuState forces the flag back to opened and reports that as well. bind must run
 * before resetDanmuState, because it finds the button that the reset uses.
 */
package com.galmeto.meshow.room.UI.hori.popup;

import android.view.View;
import android.widget.ImageView;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomTopPanel;

public class DanmuToggleController  extends RoomTopPanel<RoomCallbacks.VertTaskOwner> {
    private ImageView danmuButton;
    private View scaleButton;
    private RoomCallbacks.DanmuListener danmuListener;

    /**
     * True means danmu is on. For example, a click while true sets it to false, shows the closed
     * selector and reports false.
     */
    private boolean danmuOpened = true;

    @Override
    public void bind(View rootView, RoomCallbacks.VertTaskOwner owner) {
        super.bind(rootView, owner);
        // The danmu and scale clicks reach the owner only when it also listens for them.
        final RoomCallbacks.DanmuListener callback = owner instanceof RoomCallbacks.DanmuListener ? (RoomCallbacks.DanmuListener) owner : null;
        danmuListener = callback;
        danmuButton = rootView.findViewById(R.id.btn_danmu);
        scaleButton = rootView.findViewById(R.id.btn_scale);
        danmuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                danmuOpened = !danmuOpened;
                if (danmuOpened) {
                    danmuButton.setBackgroundResource(R.drawable.kk_hori_danmu_opened_selector);
                } else {
                    danmuButton.setBackgroundResource(R.drawable.kk_hori_danmu_closed_selector);
                }
                if (callback != null) {
                    callback.onDanmuToggle(danmuOpened);
                }
            }
        });
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onScaleClick();
                }
            }
        });
    }

    public void resetDanmuState() {
        danmuOpened = true;
        danmuButton.setBackgroundResource(R.drawable.kk_hori_danmu_opened_selector);
        // Reports even when the state was already opened, so the listener receives true on every
        // reset.
        if (danmuListener != null) {
            danmuListener.onDanmuToggle(danmuOpened);
        }
    }
}
