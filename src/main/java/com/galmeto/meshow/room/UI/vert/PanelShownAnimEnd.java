/*
 * Runs at the end of onEnlargeReset's animation back to the last region: it reports the mic as on
 * and marks the enlarged view as not shown.
 */
package com.galmeto.meshow.room.UI.vert;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;

class PanelShownAnimEnd extends AnimatorListenerAdapter {
    final RoomPanelCallback callback;

    PanelShownAnimEnd(RoomPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.room.micPlayerManager.notifyMicState(true);
        callback.room.micStateListener.onEnlargeShown(false);
    }
}
