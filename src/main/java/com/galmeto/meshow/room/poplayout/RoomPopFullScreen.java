/*
 * Popup content based on LoginPopupContent whose default width is the full screen width.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;

import com.galmeto.kkcommon.AppConfig;

public class RoomPopFullScreen extends LoginPopupContent {

    public RoomPopFullScreen(Context context) {
        super(context);
    }

    @Override
    public int getDefaultWidth() {
        return AppConfig.screenWidth;
    }
}
