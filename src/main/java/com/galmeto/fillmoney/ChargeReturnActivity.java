/*
 * Displays the charge-return layout under its title; the left button closes the screen, and the
 * right button and its text are hidden.
 */
package com.galmeto.fillmoney;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkfillmoney.R;

public class ChargeReturnActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charge_return_layout);
        initViews();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_charge_return_title);
        ImageView mBackBtn = (ImageView) findViewById(R.id.left_bt);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This screen has no right-hand action, so both the button and its label are removed from
        // the layout.
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.right_bt_text)).setVisibility(View.GONE);
    }
}
