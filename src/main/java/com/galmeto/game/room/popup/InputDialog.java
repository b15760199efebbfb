/*
 * Dismisses the room input popup: content is released and a click reported, then the window is
 * dismissed and detached from its view.
 */
package com.galmeto.game.room.popup;

import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;

public class InputDialog extends RoomPopper {
    private final String tag = InputDialog.class.getSimpleName();

    public InputDialog(View anchor) {
        super(anchor);
    }

    @Override
    public void setSoftInputMode(int mode) {
        if (popupWindow != null) {
            popupWindow.setSoftInputMode(mode);
        }
    }

    @Override
    public void dismiss() {
        if (content != null) {
            content.release();
            reportClick();
            // Clearing content makes a repeated dismiss skip the release and the report.
            content = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow.setContentView(null);
        }
        touchCallback = null;
    }

}
