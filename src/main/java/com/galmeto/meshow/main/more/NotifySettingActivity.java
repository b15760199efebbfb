package com.galmeto.meshow.main.more;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Notification settings opened from the settings and from MessageNotification.
 */
public class NotifySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_notify_setting);
        initTitleBar(R.string.more_setting_notify);
    }
}
