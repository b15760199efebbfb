package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.sns.HttpManager;

/**
 * Feedback screen opened from the settings (and as the user tab of ServiceCenter): the text and the
 * contact go to the server (HttpManager.feedback, 10004002); a success closes the screen.
 */
public class FeedBack extends BaseActivity implements MessageCenter.MessageListener {
    private EditText questionEdit;
    private EditText contactEdit;
    private CustomProgressDialog progressDialog;
    private String listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_feedback);
        initTitleBar(R.string.more_setting_feedback);
        questionEdit = (EditText) findViewById(R.id.feedback_question);
        questionEdit.setHint(R.string.more_setting_feedback_tips);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        findViewById(R.id.feedback_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        listenerId = MessageCenter.getInstance().registerListener(this);
    }

    private void commit() {
        String question = questionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            CommonUtil.showShortToastById(this, R.string.more_setting_feedback_tips);
            return;
        }
        CommonUtil.hideKeyboard(this, questionEdit);
        progressDialog = CommonUtil.showProgressDialog(this, null, getString(R.string.more_setting_feedback_committing), false, false);
        HttpManager.getInstance().feedback(question, contactEdit.getText().toString().trim(), 0, new DeviceInfo(this));
    }

    @Override
    public void onMsg(AppMessage msg) {
        if (msg.getMessageType() == 10004002) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (msg.getRc() == 0) {
                CommonUtil.showShortToastById(this, R.string.more_setting_feedback_commit_success);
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
