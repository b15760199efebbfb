/*
 * Shows a business-services menu whose two rows both open MyOrderActivity, with a different
 * key_type for each. Each click then records a page statistic under group 638. The buy row uses
 * code 63801 with type 1, and the business row uses 63802 with type 2. The back button only
 * finishes this activity.
 */
package com.galmeto.meshow.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;

public class BusinessServicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_business_services_layout);
        initViews();
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen started this one, with no result set.
                BusinessServicesActivity.this.finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.kk_title_text);
        titleTv.setText(getString(R.string.kk_business_services));

        RelativeLayout myOrder = (RelativeLayout) findViewById(R.id.buy_rl);
        myOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessServicesActivity.this, MyOrderActivity.class);
                // MyOrderActivity reads key_type as 1 for purchase records, and 1 is also its
                // default when the extra is missing.
                intent.putExtra("key_type", 1);
                startActivity(intent);

                // The statistic is recorded after startActivity, once per click on this row.
                StatRemark.insertPage(BusinessServicesActivity.this, "638", "63801");//统计进入页面的数量
            }
        });
        LinearLayout myServiceOrder = (LinearLayout) findViewById(R.id.business_ll);
        myServiceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessServicesActivity.this, MyOrderActivity.class);
                // Type 2 selects business-service orders in MyOrderActivity.
                intent.putExtra("key_type", 2);
                startActivity(intent);
                StatRemark.insertPage(BusinessServicesActivity.this, "638", "63802");//统计进入页面的数量
            }
        });

    }
}
