/*
 * Shows a list of noble tiers built by NobleAdapter from the shared pay config, and returns the
 * picked tier's amount to the caller. If the config is not cached yet, it is fetched once, stored
 * in ConfigHolder, and the list is shown when the request succeeds. Choosing a row finishes with
 * RESULT_OK and a "money" extra read from the clicked view's tag.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.api.request.ConfigRequest;
import com.galmeto.api.response.ConfigResponse;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkfillmoney.R;

public class ChargeNobleActivity extends BaseActivity {

    ListView nobleList;
    NobleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charge_noble);

        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_noble_title);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        this.nobleList = (ListView) findViewById(R.id.nobleList);
        // The tiers come from the pay config: loaded first when no pay screen has loaded it yet.
        if (ConfigHolder.getInstance().getConfig().getConfigData() != null) {
            showNobles();
            return;
        }
        TaskRegistry.getInstance().submit(new ConfigRequest(new ResultCallback<ConfigResponse>() {
            @Override
            public void onResult(ConfigResponse result) throws Exception {
                // A non-zero code leaves the list without an adapter, so the screen stays empty.
                if (result.getCode() == 0) {
                    ConfigHolder.getInstance().getConfig().setConfigData(result.config);
                    showNobles();
                }
            }
        }));
    }

    private void showNobles() {
        adapter = new NobleAdapter(this);
        nobleList.setAdapter(adapter);
        adapter.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The row view's tag must be an Integer; the amount goes back under "money".
                i.putExtra("money", ((Integer) v.getTag()).intValue());
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

}
