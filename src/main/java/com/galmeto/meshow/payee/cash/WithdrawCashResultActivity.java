/*
 * Shows the confirmation after a successful withdrawal, using the amount and card number that
 * WithdrawCashActivity put in the Intent, with the back button hidden and OK finishing the screen.
 */
package com.galmeto.meshow.payee.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

public class WithdrawCashResultActivity extends BaseActivity {
    private final String TAG = WithdrawCashResultActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_actor_withdraw_cash_result);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.left_bt).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_imactor_take_money);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An absent card number is shown as empty text, and an absent amount as 0.
        String cardNum = getIntent().getStringExtra("cardnum");
        int amount = getIntent().getIntExtra("amount", 0);

        ((TextView)findViewById(R.id.amount)).setText(amount + "");
        ((TextView)findViewById(R.id.card_num)).setText(String.format(getString(R.string.kk_payee_withdraw_result_card_num),
                cardNum == null ? "" : cardNum
        ));
    }
}
