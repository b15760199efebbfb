package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;

/**
 * Wallet screen opened from the me menu; guests are sent to login before it. It shows the balance
 * that the me menu shows and leads on to the recharge screen.
 */
public class MyMoneyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_my_money);
        initTitleBar(R.string.kk_my_money);
        findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.startPaymentMethods(MyMoneyActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is read again on return from the recharge screen.
        ((TextView) findViewById(R.id.money)).setText(CommonUtil.formatNumber(AppSettings.getInstance().getCoinBalance()));
    }
}
