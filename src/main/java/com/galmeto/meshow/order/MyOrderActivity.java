/*
 * Hosts a MyOrderPage for the order type in the key_type extra and uses the page's view as its
 * whole content. Activity results and the destroy step are forwarded to the page. When the page
 * calls onCancel, the activity closes.
 */
package com.galmeto.meshow.order;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * 我的订单界面
 * 订单状态页面交给一个page类
 */
public class MyOrderActivity extends BaseActivity implements BaseCallback {

    private int orderType = 1; //1-购买记录，2-业务服务
    private MyOrderPage orderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps 1, so a launch without key_type shows purchase records.
            orderType = intent.getIntExtra("key_type", 1);
        }
        // The page must be built and given its callback before setContentView, because its
        // createView supplies the content.
        orderView = new MyOrderPage(this, orderType, true);
        orderView.setCallback(this);
        setContentView(orderView.createView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderView != null) {
            // After the pages are released, the field is cleared so that a late onActivityResult
            // skips the page.
            orderView.releasePages();
            orderView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(orderView != null)
            orderView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        // The page reports cancel through BaseCallback, and that closes the screen.
        this.finish();
    }
}
