/*
 * Shows one withdrawal record read from the launching intent: amount, status, type, account, apply
 * time and id. If the intent carries no record under the expected key, the layout stays as
 * inflated.
 */
package com.galmeto.meshow.payee.payeeRecord;

import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.GetWithdrawList;

public class PayeeRecordDetailsActivity extends BaseActivity {
    private GetWithdrawList.WithdrawListBean bean;
    /**
     * Stays null unless withdrawStatus is 1, 2 or 3. Unlike the list row, status 2 here shows the
     * success text.
     */
    private String statusText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee_record_details);
        // This is the same key PayeeRecordActivity uses when it puts the record in the intent.
        bean = (GetWithdrawList.WithdrawListBean) getIntent().getSerializableExtra(GetWithdrawList.class.getSimpleName());
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.kk_imactor_account_record));
        // withdrawId goes through String.valueOf because an int passed straight to setText would
        // be read as a string resource id. applyTime is scaled by 1000 as a long, as in the list
        // row.
        if (bean != null) {
            switch (bean.withdrawStatus) {
                case 1:
                    statusText = getString(R.string.kk_payee_record_status_ing);
                    break;
                case 2:
                    statusText = getString(R.string.kk_payee_record_status_success);
                    break;
                case 3:
                    statusText = getString(R.string.kk_payee_record_status_failed);
                    break;
            }

            ((TextView)findViewById(R.id.kk_payee_record_details_values)).setText(RoomCommonUtils.formatAmount(bean.withdrawAmount));
            ((TextView)findViewById(R.id.kk_payee_record_details_status)).setText(statusText);
            ((TextView)findViewById(R.id.kk_payee_record_details_type)).setText(bean.withdrawType);
            ((TextView)findViewById(R.id.kk_payee_record_details_account)).setText(bean.withdrawAccount);
            ((TextView)findViewById(R.id.kk_payee_record_details_time)).setText(RoomCommonUtils.formatDateTime(bean.applyTime* 1000l));
            ((TextView)findViewById(R.id.kk_payee_record_details_id)).setText(String.valueOf(bean.withdrawId));
        }
    }
}
