package com.galmeto.meshow.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Md5Util;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.LoginDatabase;
import com.galmeto.meshow.retrievepw.VerifyCodeActivity;
import com.galmeto.meshow.room.sns.HttpManager;

/**
 * Password change screen (the account binding's password row): the current and the new password go
 * out as HttpManager.requestResetPassword (10005027). Its simple name is the "FromWhere" marker of
 * the forgotten-password flow in VerifyCodeActivity, which its "forgot" row opens for the bound phone.
 */
public class ResetPassword extends BaseActivity implements MessageCenter.MessageListener {
    private EditText oldEdit;
    private EditText newEdit;
    private EditText againEdit;
    private CustomProgressDialog progressDialog;
    private String listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_reset_password);
        initTitleBar(R.string.kk_reset_pwd_new);
        oldEdit = (EditText) findViewById(R.id.reset_pwd_old);
        newEdit = (EditText) findViewById(R.id.reset_pwd_new);
        againEdit = (EditText) findViewById(R.id.reset_pwd_again);
        findViewById(R.id.reset_pwd_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        findViewById(R.id.reset_pwd_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResetPassword.this, VerifyCodeActivity.class);
                intent.putExtra("phone", AppSettings.getInstance().getBindPhone());
                intent.putExtra("phoneSmsType", 40000010);
                intent.putExtra("FromWhere", ResetPassword.class.getSimpleName());
                startActivity(intent);
            }
        });
        listenerId = MessageCenter.getInstance().registerListener(this);
    }

    private void commit() {
        String pwd = newEdit.getText().toString();
        CommonUtil.hideKeyboard(this, newEdit);
        if (!pwd.equals(againEdit.getText().toString())) {
            CommonUtil.showShortToast(this, getString(R.string.input_set_pwd_check));
        } else if (pwd.length() < 6) {
            CommonUtil.showShortToast(this, getString(R.string.pwd_length_tip, 6));
        } else if (CommonUtil.checkPassword(pwd, this)) {
            progressDialog = CommonUtil.showProgressDialog(this, null, getString(R.string.kk_title_set_password_loading), false, false);
            HttpManager.getInstance().requestResetPassword(oldEdit.getText().toString(), pwd);
        }
    }

    @Override
    public void onMsg(AppMessage msg) {
        if (msg.getMessageType() == 10005027) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (msg.getRc() == 0) {
                // the account login keeps md5(password) + account (StartKKLogin.getEncryptedCredential) as its
                // credential and saved login: where it holds the current password, the new one takes its place
                String account = AppSettings.getInstance().getLastAccount();
                if (account != null && (Md5Util.md5(msg.getHParam()) + account).equals(AppSettings.getInstance().getLoginToken())) {
                    String credential = Md5Util.md5(msg.getLParamStr()) + account;
                    AppSettings.getInstance().setLoginCredential(credential);
                    LoginDatabase.getInstance(getApplicationContext()).saveLoginAsync(account, credential, 40, 2);
                }
                CommonUtil.showShortToastById(this, R.string.kk_reset_pwd_success_tip);
                finish();
            } else {
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().unregisterListener(listenerId);
    }
}
