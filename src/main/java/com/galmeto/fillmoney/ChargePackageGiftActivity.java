/*
 * Shows a list of charge packages built from the cached app config and turns a tapped package into
 * a charge amount. When the config object exists but holds no config data, it first fetches the
 * data with a ConfigRequest, shows a progress dialog, and rebuilds the list through
 * onConfigLoaded. The tapped view's tag is the amount. With a room id, that amount goes on to
 * PaymentMethods together with the room id. Without one, the amount is returned to the caller as
 * the activity result.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.fillmoney.PaymentMethods;
import com.galmeto.order.request.ConfigRequest;
import com.galmeto.payment.response.ActivityConfigResponse;

public class ChargePackageGiftActivity extends BaseActivity {
    PackageAdapter adapter;
    ListView listView;
    protected CustomProgressDialog loadingDialog;
    /**
     * Read from the launching intent; 0 when the extra is absent, which makes a tap return a
     * result instead of opening PaymentMethods.
     */
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extras = getIntent();
        roomId = extras.getLongExtra("PaymentMethods.roomid", 0L);
        setContentView(R.layout.kk_charge_package);
        // initViews must run first because it assigns listView, which initPackageList passes to
        // setAdapter.
        initViews();
        initPackageList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPackageList() {
        MeshowConfig config = ConfigHolder.getInstance().getConfig();
        // With no config object at all the list is left without an adapter and no load is
        // attempted.
        if (config == null) return;
        ConfigBundle data = config.getConfigData();
        // Config present but its data missing: load asynchronously; onConfigLoaded(true) calls
        // this method again once the data is stored.
        if (data == null) {
            loadConfig();
            return;
        }
        adapter = new PackageAdapter(this);
        listView.setAdapter(adapter);

        adapter.setClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A positive room id means the flow continues to payment inside this screen's
                // room; both branches finish this screen after handing the amount on.
                if (roomId > 0) {
                    Intent intent = new Intent(ChargePackageGiftActivity.this, PaymentMethods.class);
                    intent.putExtra("PaymentMethods.roomid", roomId);
                    // The clicked view's tag must be an Integer, or this cast throws
                    // ClassCastException.
                    int buy = (Integer) v.getTag();
                    intent.putExtra("money", buy);
                    startActivity(intent);
                    ChargePackageGiftActivity.this.finish();
                } else {
                    Intent result = new Intent();
                    int buy = (Integer) v.getTag();
                    result.putExtra("money", buy);
                    setResult(RESULT_OK, result);
                    ChargePackageGiftActivity.this.finish();
                }
            }

        });
    }

    private void loadConfig() {
        showLoading();
        ConfigRequest task = new ConfigRequest(new ResultCallback<ActivityConfigResponse>() {
            @Override
            public void onResult(ActivityConfigResponse result) throws Exception {
                // Only code 0 stores the configs in the shared holder, so the next initPackageList
                // call finds data and builds the list.
                if (result.getCode() == 0) {
                    ConfigBundle configBundle = result.configs;
                    ConfigHolder.getInstance().getConfig().setConfigData(configBundle);
                    onConfigLoaded(true);
                } else {
                    onConfigLoaded(false);
                }
            }
        });
        TaskRegistry.getInstance().submit(task);
    }

    private void showLoading() {
        // A dialog that is already showing is dismissed first, then the same instance is reused
        // and shown again.
        hideLoading();

        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null)
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_charge_title);

        findViewById(R.id.left_bt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.packageList);
    }

    /**
     * Runs from the config callback. It always hides the dialog, then either rebuilds the list or
     * shows a load-failed toast.
     */
    public void onConfigLoaded(boolean success) {
        hideLoading();
        if (success) {
            initPackageList();
        } else
            CommonUtil.showShortToastById(this, R.string.kk_load_failed);
    }
}
