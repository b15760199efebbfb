package com.galmeto.meshow.payee.verifyIdCard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 身份证审核结果页。Extras: "status" (idPicStatus: -1 not uploaded, 1 in review, 2 passed,
 * 3 failed; 302 contract already signed), and the optional "failReason" and "certName".
 * The views are built in code; a layout kk_verify_id_card_result with the ids verify_state,
 * verify_cert_name, verify_fail_reason and verify_finish would take their place.
 */
public class VerifyIdCardResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int status = getIntent().getIntExtra("status", -1);
        String failReason = getIntent().getStringExtra("failReason");
        String certName = getIntent().getStringExtra("certName");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        addText(root, getString(getStateText(status)));
        // 只显示有内容的姓名和失败原因
        if (!TextUtils.isEmpty(certName)) {
            addText(root, certName);
        }
        if (status == 3 && !TextUtils.isEmpty(failReason)) {
            addText(root, failReason);
        }
        TextView finishButton = addText(root, getString(R.string.kk_finish));
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
    }

    private int getStateText(int status) {
        switch (status) {
            case 1:
                return R.string.kk_verify_ing;
            case 2:
                return R.string.kk_verify_pass;
            case 3:
                return R.string.kk_verify_failed;
            case 302:
                return R.string.kk_already_sign;
            default:
                return R.string.kk_upload_now;
        }
    }

    private TextView addText(LinearLayout root, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = CommonUtil.dpToPx(15);
        view.setPadding(pad, pad, pad, pad);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
