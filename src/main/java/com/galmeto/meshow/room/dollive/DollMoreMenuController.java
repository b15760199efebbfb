/*
 * Shows a share/help menu inside the room popup. The menu view is made on the first show and
 * reused after that. A popup that is already showing is dismissed before the menu is set as its
 * content and shown again.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;

import com.galmeto.kkcommon.popup.RoomPopper;

public class DollMoreMenuController {
    private Context context;
    private RoomPopper popup;
    private DollMoreMenuView moreMenu;
    private MoreMenuListener listener;
    
    public DollMoreMenuController(RoomPopper popup, Context context, MoreMenuListener listener) {
        this.popup = popup;
        this.context = context;
        this.listener = listener;
    }
    
    public void show() {
        // If any dependency given to the constructor is null, the call returns without showing
        // anything.
        if (context == null || popup == null || listener == null) {
            return;
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }
        
        if (moreMenu == null) {
            moreMenu = new DollMoreMenuView(context, popup, listener);
        }
        popup.setContent(moreMenu);
        popup.show();
    }
    
    public interface MoreMenuListener {
        void onShare();
        void onHelp();
    }
}
