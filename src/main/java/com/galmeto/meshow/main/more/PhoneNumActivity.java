package com.galmeto.meshow.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.retrievepw.ForgotPassWordActivity;
import com.galmeto.meshow.retrievepw.VerifyPhoneActivity;

/**
 * Bound phone number screen, started by name from CommonUtil (the "bind phone" dialog) and from the
 * account binding: with a bound phone it shows it and changes it (VerifyPhoneActivity checks the old
 * one, then the new one is bound); without one it binds one (ForgotPassWordActivity, phoneSmsType
 * 40000025). Its simple name is the "from" / "FromWhere" marker of the phone-change flow in
 * ForgotPassWordActivity, VerifyCodeActivity and VerifyPhoneActivity.
 */
public class PhoneNumActivity extends BaseActivity {
    private TextView phoneText;
    private Button changeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_phone_num);
        phoneText = (TextView) findViewById(R.id.phone_num_text);
        changeButton = (Button) findViewById(R.id.phone_num_change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = AppSettings.getInstance().getBindPhone();
                Intent intent;
                if (TextUtils.isEmpty(phone)) {
                    intent = new Intent(PhoneNumActivity.this, ForgotPassWordActivity.class);
                    intent.putExtra("phoneSmsType", 40000025);
                } else {
                    intent = new Intent(PhoneNumActivity.this, VerifyPhoneActivity.class);
                    intent.putExtra("phoneNum", phone);
                }
                startActivityForResult(intent, 1);
            }
        });
    }

    /** The bound phone as it stands each time the screen shows (a change made above it comes back without a result). */
    @Override
    protected void onResume() {
        super.onResume();
        String phone = AppSettings.getInstance().getBindPhone();
        String masked = TextUtils.isEmpty(phone) ? "" : CommonUtil.maskSecret(phone);
        initTitleBar(getString(R.string.kk_phone_num_title, masked));
        phoneText.setText(TextUtils.isEmpty(phone) ? "" : getString(R.string.kk_phone_num_is, masked));
        changeButton.setText(TextUtils.isEmpty(phone) ? R.string.kk_bind_phone : R.string.kk_phone_num_change);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
