/*
 * Runs at the end of the slide animation that onEnlargeTouched starts: it shows the cover view and
 * marks the enlarged view as shown.
 */
package com.galmeto.meshow.room.UI.vert;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;

class PanelSlideAnimEnd extends AnimatorListenerAdapter {
    final RoomPanelCallback callback;

    PanelSlideAnimEnd(RoomPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.room.micPlayerManager.showCoverView();
        callback.room.micStateListener.onEnlargeShown(true);
    }
}
