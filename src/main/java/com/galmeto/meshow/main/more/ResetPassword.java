package com.galmeto.meshow.main.more;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Password reset screen. Its simple name is the "FromWhere" marker of the forgotten-password
 * flow in VerifyCodeActivity.
 */
public class ResetPassword extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_reset_password);
        initTitleBar(R.string.kk_reset_pwd_new);
    }
}
