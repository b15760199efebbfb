package com.galmeto.meshow.room.poplayout;

import android.content.Context;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.LiveShareBar;
import com.galmeto.meshow.room.UI.vert.mgr.OpenBoxPopManager;

/**
 * Result popup of the room treasure box: the opened box with its prize cards, driven by
 * {@link OpenBoxPopManager}.
 */
public class RoomMgrPopLayout extends LiveFinishAndOpenBoxPop {

    public RoomMgrPopLayout(Context context, RoomPopper popper, LiveShareBar.OnCloseListener listener) {
        super(context, popper, listener);
    }

    @Override
    protected LiveShareBar createManager() {
        return new OpenBoxPopManager(context, contentView, loader, callback);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    /**
     * Drops the pending reveal steps and the saved share image (what the default dismiss listener
     * does, for callers that set their own).
     */
    public void refreshView() {
        if (manager != null) {
            manager.onDestroyView();
        }
    }

    /** Removes the prize cards. */
    public void pauseRoom() {
        if (manager != null) {
            ((OpenBoxPopManager) manager).clearGiftViews();
        }
    }

    /** Stops the box animations and lets go of their images. */
    public void resumeRoom() {
        if (manager != null) {
            ((OpenBoxPopManager) manager).releaseImages();
        }
    }

    public void onResume() {
        if (manager != null) {
            manager.onShow();
        }
    }

    public void onPause() {
        if (manager != null) {
            manager.onHide();
        }
    }
}
