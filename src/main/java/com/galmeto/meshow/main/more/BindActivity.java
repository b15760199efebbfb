package com.galmeto.meshow.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.retrievepw.ForgotPassWordActivity;

/**
 * Account binding opened from the settings with request code 10: the bound phone (the stored phone
 * that ApplyLiveHelper and the comment and IM screens check) and the password. Without a phone, its
 * row binds one through the identity check (ForgotPassWordActivity, phoneSmsType 40000025, whose
 * "from" marker is this screen's launch name plus "IDENTIFY_PHONE"); with one, PhoneNumActivity
 * shows and changes it. The password row changes the password (ResetPassword) or sets a first one
 * (SetPassword).
 */
public class BindActivity extends BaseActivity {
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_bind);
        initTitleBar(R.string.more_count_bind_phone);
        phoneText = (TextView) findViewById(R.id.bind_phone_text);
        findViewById(R.id.bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (TextUtils.isEmpty(AppSettings.getInstance().getBindPhone())) {
                    intent = new Intent(BindActivity.this, ForgotPassWordActivity.class);
                    intent.putExtra("from", BindActivity.class.getSimpleName() + "IDENTIFY_PHONE");
                    intent.putExtra("phoneSmsType", 40000025);
                } else {
                    intent = new Intent(BindActivity.this, PhoneNumActivity.class);
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.bind_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BindActivity.this,
                        AppSettings.getInstance().hasPassword() ? ResetPassword.class : SetPassword.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneText.setText(CommonUtil.maskSecret(AppSettings.getInstance().getBindPhone()));
    }
}
