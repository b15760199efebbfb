package com.galmeto.meshow.main.more;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Phone binding screen, opened from the settings with request code 10. Its launch name plus
 * "IDENTIFY_PHONE" marks the identity check in ForgotPassWordActivity and VerifyCodeActivity.
 */
public class BindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_bind);
        initTitleBar(R.string.more_count_bind_phone);
    }
}
