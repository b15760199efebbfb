/*
 * Shows the start-play guide through the given RoomPopper, anchored top-right. show returns
 * silently if any dependency is null, dismisses whatever the popper is showing, and reuses one
 * guide view that it creates on first use.
 */
package com.galmeto.meshow.main.homeFrag;

import android.content.Context;
import android.view.Gravity;

import com.galmeto.kkcommon.popup.RoomPopper;

public class StartPlayGuideController {
    private StartPlayGuideView guide;
    private Context context;
    private OnGuideClickListener listener;
    private RoomPopper guideManager;

    public StartPlayGuideController(Context context, RoomPopper popupWindowManager, OnGuideClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.guideManager = popupWindowManager;
    }

    public void show() {
        if (context == null || guideManager == null || listener == null) {
            return;
        }

        if (guideManager.isShowing()) {
            guideManager.dismiss();
        }
        if (guide == null) {
            guide = new StartPlayGuideView(context, listener);
        }
        guideManager.setContent(guide);
        guideManager.showAlignedTop(Gravity.TOP | Gravity.RIGHT);
    }

    public interface OnGuideClickListener {
        void onGuideClick();
    }
}
