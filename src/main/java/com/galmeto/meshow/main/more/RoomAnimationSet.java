package com.galmeto.meshow.main.more;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Room animation settings opened from the settings.
 */
public class RoomAnimationSet extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_room_anim);
        initTitleBar(R.string.more_room_anim);
    }
}
