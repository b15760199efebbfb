/*
 * Shows a user's verified name and ID number in masked form, taken from a UserVerifyInfo that
 * arrives as a serializable intent extra keyed by that class's simple name.
 */
package com.galmeto.meshow.zmcert;

import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.struct.UserVerifyInfo;

public class DisplayPersonalActivity extends BaseActivity {
    private TextView nameTv;
    private TextView cardIdTv;
    private UserVerifyInfo userVerifyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_display_personal);
        userVerifyInfo = (UserVerifyInfo) getIntent().getSerializableExtra(UserVerifyInfo.class.getSimpleName());
        showInfo();
    }

    /**
     * Looks up the views and sets the masked text once; nothing updates it afterwards.
     */
    private void showInfo() {
        title(getString(R.string.kk_apply_persoanl_title));
        nameTv = (TextView) findViewById(R.id.bank_card_name_content);
        cardIdTv = (TextView) findViewById(R.id.card_id_content);
        nameTv.setText(maskName(userVerifyInfo.certName));
        cardIdTv.setText(maskCardNo(userVerifyInfo.certNo));
    }

    /**
     * Every character but the last becomes an asterisk, so a three-character name shows two
     * asterisks and its last character; an empty name gives an empty string.
     */
    private String maskName(String certName) {
        StringBuilder maskBuilder = new StringBuilder();
        for (int index = 0; index < certName.length(); index++) {
            if (index < certName.length()
                    - 1) {
                maskBuilder.append("*");
            } else {
                maskBuilder.append(certName.charAt(index));
            }
        }
        return maskBuilder.toString();
    }

    /**
     * Keeps the first and last characters and masks the rest, so "123456" becomes "1****6"; a
     * one-character number is returned as it is.
     */
    private String maskCardNo(String certNo) {
        StringBuilder maskBuilder = new StringBuilder();
        for (int index = 0; index < certNo.length(); index++) {
            if (index == 0
                    || index == certNo.length()
                    - 1) {
                maskBuilder.append(certNo.charAt(index));
            } else {
                maskBuilder.append("*");
            }
        }
        return maskBuilder.toString();
    }
}
