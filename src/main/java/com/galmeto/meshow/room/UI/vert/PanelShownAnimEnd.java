package com.galmeto.meshow.room.UI.vert;

import android.animation.Animator;

import com.galmeto.kkcommon.util.AnimatorEndAdapter;

/**
 * After the enlarge view animates in, it reports the mic state as shown and ends full mode.
 */
class PanelShownAnimEnd extends AnimatorEndAdapter {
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
