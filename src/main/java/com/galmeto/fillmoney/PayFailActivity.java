package com.galmeto.fillmoney;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkfillmoney.R;

/**
 * Result page after a failed recharge (kk_charge_fail_layout) under the charge-result title; the
 * back arrow closes it.
 */
public class PayFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charge_fail_layout);

        TextView titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_charge_result);
        findViewById(R.id.left_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
