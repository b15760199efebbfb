package com.galmeto.meshow.account.findpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.retrievepw.ResetPassWordActivity;

/**
 * 通过账号找回密码：先登录该账号（UserLogin 对本页返回 RESULT_OK），再设置新密码。
 * It has no views of its own; a layout would only need the title bar.
 */
public class FindPwdIdActivity extends BaseActivity {

    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, UserLogin.class);
            intent.putExtra(UserLogin.loginFromKey, FindPwdIdActivity.class.getSimpleName());
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, ResetPassWordActivity.class));
        }
        finish();
    }
}
