/*
 * Sizes an H5WebPage to a fixed box derived from the screen width and gives it the login popup
 * animation.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.room.R;

/**
 * H5页面，宽度为屏幕宽度，高度为屏幕宽度的90%
 */
public class RoomPopNinetyPercent extends H5WebPage {

    @Override
    protected int getWebWidth() {
        return AppConfig.screenWidth;
    }

    @Override
    protected int getWebHeight() {
        // Multiplying before dividing keeps integer precision; a 1080 pixel wide screen gives 1080
        // * 9 / 10 = 972.
        return AppConfig.screenWidth * 9 / 10;
    }

    public RoomPopNinetyPercent(Context context, long miniUserId, CloseListener closeListener) {
        super(context, miniUserId, closeListener);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }


}
