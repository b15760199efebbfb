package com.galmeto.meshow.main.more;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Bound phone number screen, started by name from CommonUtil. Its simple name is the "from" /
 * "FromWhere" marker of the phone-change flow in ForgotPassWordActivity, VerifyCodeActivity and
 * VerifyPhoneActivity.
 */
public class PhoneNumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_phone_num);
        initTitleBar(R.string.kk_phone_num_title);
    }
}
