/*
 * Contract for room header views: bind attaches the views and callback first, then user info,
 * follow state and online count are pushed in.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public interface RoomInfoView {
    void bind(View rootView, RoomCallbacks.RoomInfoCallback callback);

    void setUserInfo(GiftBundle info);

    void hideFollow();

    void showFollow();

    void setOnlineCount(int count);
}
