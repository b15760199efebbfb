/*
 * Reuses all of ActorChangeLoadingManager's overlay behaviour and only reports page type 2 to the
 * presenter base. Keyboard changes pass straight to the parent.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

public class ActorChangeLoadingVariant extends ActorChangeLoadingManager {
    public ActorChangeLoadingVariant(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public void onKeyboardChange(int keyboardHeight, int type) {
        super.onKeyboardChange(keyboardHeight, type);
    }
}
