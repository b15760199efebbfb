package com.galmeto.meshow.account.findpwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.account.StartKKLogin;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.more.CustomerServiceActivity;
import com.galmeto.meshow.retrievepw.ForgotPassWordActivity;

/**
 * 找回密码方式选择：通过手机号找回、通过账号找回，或找回失败时联系客服。
 * The rows are built in code; a layout kk_find_pwd_type with the ids find_pwd_by_phone,
 * find_pwd_by_id and find_pwd_failed would take their place.
 */
public class FindPwdTypeActivity extends BaseActivity implements View.OnClickListener, ResultCallback<BaseParser> {

    private String listenerId;
    private TextView phoneRow;
    private TextView idRow;
    private TextView failedRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneRow = addRow(root, getString(R.string.kk_phone_num_find_pwd));
        idRow = addRow(root, getString(R.string.kk_find_pwd_reset_apply_tip));
        failedRow = addRow(root, getString(R.string.kk_find_pwd_failed_btn_tip));
        setContentView(root);
        listenerId = TaskManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().unregister(listenerId);
    }

    /** Closes with the other login screens on -65528 (the password reset's end). */
    @Override
    public void onResult(BaseParser result) {
        if (result.getStatus() == -65528) {
            finish();
        }
    }

    private TextView addRow(LinearLayout root, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = CommonUtil.dpToPx(15);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(this);
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void onClick(View v) {
        if (v == phoneRow) {
            // 与登录页的忘记密码入口相同的手机号验证
            Intent intent = new Intent(this, ForgotPassWordActivity.class);
            intent.putExtra("from", StartKKLogin.class.getSimpleName());
            intent.putExtra("phoneSmsType", 40000010);
            intent.putExtra(UserLogin.loginFromKey, getIntent().getStringExtra(UserLogin.loginFromKey));
            startActivity(intent);
        } else if (v == idRow) {
            startActivity(new Intent(this, FindPwdIdActivity.class));
        } else if (v == failedRow) {
            // CustomerServiceActivity shows the find-password-failed wording for this caller.
            Intent intent = new Intent(this, CustomerServiceActivity.class);
            intent.putExtra("From", FindPwdTypeActivity.class.getSimpleName());
            startActivity(intent);
        }
    }
}
