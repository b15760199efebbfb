/*
 * Runs at the end of the hide animation that onEnlargeReset starts: it reports the mic as off,
 * clears the cover view and marks the enlarged view as not shown.
 */
package com.galmeto.meshow.room.UI.vert;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;

class PanelHiddenAnimEnd extends AnimatorListenerAdapter {
    final RoomPanelCallback callback;

    PanelHiddenAnimEnd(RoomPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.room.micPlayerManager.notifyMicState(false);
        callback.room.micPlayerManager.clearCoverView();
        callback.room.micStateListener.onEnlargeShown(false);
    }
}
