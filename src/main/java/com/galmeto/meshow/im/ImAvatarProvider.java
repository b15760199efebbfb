/*
 * Supplies the message adapter's fallback avatar drawable, chosen from a gender value.
 */
package com.galmeto.meshow.im;

import android.content.Context;

import com.galmeto.bangim.app.common.view.MessageAdapter;
import com.galmeto.meshow.room.R;

public class ImAvatarProvider extends MessageAdapter {
    public ImAvatarProvider(Context context) {
        super(context);
    }

    @Override
    public int getDefaultAvatarRes(int gender) {
        // Only gender 1 gets the men's avatar; every other value gets the women's.
        return gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
    }
}
