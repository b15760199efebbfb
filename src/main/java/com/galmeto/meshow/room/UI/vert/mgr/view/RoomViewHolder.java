/*
 * Binds a root view to an L callback; also clears and releases.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

public interface RoomViewHolder<L> {
    public void bind(View rootView, final L callback);

    public void clear();

    public void release();
}
