package com.galmeto.meshow.main.more;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * IM settings opened from the settings (request code 1) and from the IM views.
 */
public class ImSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_im_setting);
        initTitleBar(R.string.more_setting_im);
    }
}
