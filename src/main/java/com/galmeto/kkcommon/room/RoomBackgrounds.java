/*
 * Maps a room type to a background image by resource name: types 14 and 16 each have their own
 * image, and every other type, 0 included, gets a shared default. One method returns the resource
 * id and the other returns the drawable, so both switches have to list the same names to stay in
 * step.
 */
package com.galmeto.kkcommon.room;

import android.graphics.drawable.Drawable;

import com.galmeto.kkcommon.util.ResUtil;

public class RoomBackgrounds {
    public static int getBackgroundResId(int type) {
        switch (type) {
            case 14:
                return ResUtil.getDrawableId("kk_date_vert_fragment_background");
            case 16:
                return ResUtil.getDrawableId("kk_doll_live_bg");
            default:
                return ResUtil.getDrawableId("kk_meshow_vert_bg");
        }
    }
    public static Drawable getBackgroundDrawable(int type) {
        switch (type) {
            case 14:
                return ResUtil.getDrawable2("kk_date_vert_fragment_background");
            case 16:
                return ResUtil.getDrawable2("kk_doll_live_bg");
            default:
                return ResUtil.getDrawable2("kk_meshow_vert_bg");
        }
    }
}
