/*
 * Login popup built on LiveFinishAndOpenBoxPop. It is not focusable, uses the login animation and
 * supplies a LiveFinishPopManager as its manager. dismissPopup forwards to the manager's open-box
 * click handler, and only when a manager exists.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.LiveFinishPopManager;
import com.galmeto.meshow.room.UI.vert.mgr.LiveShareBar;

public class LoginPopup extends LiveFinishAndOpenBoxPop {


    public LoginPopup(Context con, RoomPopper popupWindow, LiveShareBar.OnCloseListener listener) {
        super(con, popupWindow, listener);
        this.setFocusable(false);
    }

    @Override
    protected LiveShareBar createManager() {
        return new LiveFinishPopManager(context, contentView, loader, callback);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    public void dismissPopup() {
        if (manager != null)
            manager.onOpenBoxClicked();
    }

}
