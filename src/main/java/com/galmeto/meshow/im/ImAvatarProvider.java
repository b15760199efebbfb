package com.galmeto.meshow.im;

import android.content.Context;

import com.galmeto.bangim.app.common.view.AvatarProvider;
import com.galmeto.meshow.room.R;

public class ImAvatarProvider extends AvatarProvider {
    public ImAvatarProvider(Context context) {
        super(context);
    }

    @Override
    public int getAvatarResId(int gender) {
        // Gender 1 gets the male avatar; every other value, including unknown ones, gets the
        // female one.
        return gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
    }
}
