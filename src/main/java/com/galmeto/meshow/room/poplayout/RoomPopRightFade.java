/*
 * Configures an H5WebPage with the full screen width, a height taken from AppConfig.fallbackWidth,
 * and a visible title bar.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.room.R;

/**
 *  右进右出的H5页面
 */
public class RoomPopRightFade extends H5WebPage {
    @Override
    protected int getWebWidth() {
        return AppConfig.screenWidth;
    }

    @Override
    protected int getWebHeight() {
        return AppConfig.fallbackWidth;
    }

    @Override
    protected void hideTitleBar() {
        // This override leaves the title bar shown by setting it VISIBLE instead of hiding it.
        titleView.setVisibility(View.VISIBLE);
    }

    public RoomPopRightFade(Context context, long miniUserId, CloseListener closeListener) {
        super(context, miniUserId, closeListener);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.AnimationRightFade;
    }
}
