/*
 * Shows the user's doll record: the game total and ticket count in two text views, plus exchange
 * counts passed to a DollExchangeManager built over the root layout. The data comes from
 * loadDollInfo, which runs on every onResume and again after each exchange the manager reports.
 * The manager's counts start at zero and are replaced when the first successful answer arrives.
 */
package com.galmeto.meshow.room.dollive;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.DollInfoParser;
import com.galmeto.meshow.room.sns.request.SnsTimeRequest;
import com.galmeto.meshow.room.struct.DollInfoBean;

public class MyDollActivity extends BaseActivity {

    private TextView matchNumText;          //战绩
    private TextView ticketNumText;         //抓娃娃券
    private LinearLayout rootLayout;        //根布局
    private DollInfoBean dollInfo;
    private DollExchangeManager exchangeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_mydoll_activity_layout);
        initView();
    }

    private void initView() {
        ImLogger.info("MyDollActivity", "initView");
        // The right-hand title text sets the callback's justLoggedIn flag before going back.
        initTitleBarRightText(getString(R.string.kk_my_doll_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback)callback).justLoggedIn.set(true);
                MyDollActivity.this.onBackPressed();
            }
        }, null);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root_view);

        matchNumText = (TextView) findViewById(R.id.tv_doll_match_num);
        ticketNumText = (TextView) findViewById(R.id.tv_doll_ticket_num);

        // The manager is built only after rootLayout is found, since it takes that layout.
        exchangeManager = new DollExchangeManager(this, rootLayout);
        exchangeManager.setDollCounts(0, 0);

        exchangeManager.setExchangeListener(new DollExchangeManager.ExchangeListener() {
            @Override
            public void onExchanged() {
                // A finished exchange changes the counts, so they are fetched again from the
                // server.
                loadDollInfo();
            }
        });
    }

    public void loadDollInfo() {
        TaskRegistry.getInstance().submit(new SnsTimeRequest(this, new ResultCallback<DollInfoParser>() {
            @Override
            public void onResult(DollInfoParser obj) throws Exception {
                // A failed result leaves the previous texts and counts unchanged.
                if (obj.isSuccess()) {
                    dollInfo = obj.getDollInfo();
                    matchNumText.setText(String.valueOf(dollInfo.getGameTotalCount()));
                    ticketNumText.setText(String.valueOf(dollInfo.getDollTicketCount()));
                    exchangeManager.setDollCounts(dollInfo.getUnExchangeCount(), dollInfo.getExchangedCount());
                    ImLogger.info("MyDollActivity", "total =" + dollInfo.getGameTotalCount() + "ticket = " + dollInfo.getDollTicketCount()
                            + "UnEx = " + dollInfo.getUnExchangeCount() + "Exchange = " + dollInfo.getExchangedCount());
                }
            }
        }));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so this call is both the first load and the refresh on each
        // return to the screen.
        loadDollInfo();
        if (exchangeManager != null) {
            exchangeManager.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
