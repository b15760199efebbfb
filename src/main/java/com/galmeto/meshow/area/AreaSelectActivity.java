/*
 * Shows the list of areas to pick from. loadCities shows a loading view and, when a network is
 * available, queues a requestPageCount task in a PendingRequestQueue. The reply arrives through
 * MessageCenter as message type 10002036, and onMsg forwards it to AreaSelectHandler on the main
 * thread, which fills CityAdapter or shows a retry view or a toast. CityAdapter saves a tapped row
 * to AppSettings; itemClickListener then sets result 10, records a stat remark and finishes. Stat
 * remarks for both back paths and for the pick are sent under page "73".
 */
package com.galmeto.meshow.area;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.struct.TaskInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class AreaSelectActivity extends BaseActivity implements MessageCenter.MessageListener {

    public final int requestCode = 9;

    private ListView cityList;

    private final String tag = AreaSelectActivity.class.getSimpleName();

    private CityAdapter cityAdapter;

    private AnimProgressBar progressBar;

    /**
     * Holds the server tasks this screen starts; onDestroy flushes it.
     */
    private PendingRequestQueue snsManager = new PendingRequestQueue();

    String msgKey;

    /**
     * Created during activity construction, so it posts onto the main thread's Looper and the list
     * and progress views are updated there.
     */
    private AreaSelectHandler handler = new AreaSelectHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgKey = MessageCenter.getInstance().registerListener(this);
        setContentView(R.layout.kk_hall_city_select);
        initViews();
        loadCities();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.areaselecttitle);

        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a different remark from the system back key in onBackPressed, so the two
                // exits can be told apart.
                StatRemark.insertPage("73", "98");
                AreaSelectActivity.this.finish();
            }
        });

        progressBar = (AnimProgressBar) findViewById(R.id.progressbar);
        cityAdapter = new CityAdapter(this);
        cityAdapter.setOnItemClickListener(itemClickListener);
        cityList = (ListView) findViewById(R.id.citylist);
        cityList.setAdapter(cityAdapter);
    }

    private void loadCities() {
        // The loading view is set first on every call, including retries; in the offline branch
        // showRetry replaces it only when the list is still empty.
        progressBar.setLoadingView(R.string.kk_loading_wait);
        if (CommonUtil.getNetworkType(this) == 0) {
            if (cityAdapter.getCount() <= 0) {
                showRetry(R.string.kk_load_failed);
            }
            CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
        } else {
            Calendar.getInstance();
            // If HttpManager returns no task, nothing is queued and the loading view stays until
            // another call.
            ServerTask task = HttpManager.getInstance().requestPageCount(0, 0);
            if (task != null) {
                snsManager.addRequest(task);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish alone closes the screen after the remark is
        // sent.
        StatRemark.insertPage("73", "97");
        finish();
    }

    public void showRetry(int tips) {
        progressBar.setRetryView(tips);
        progressBar.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCities();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further replies from being forwarded once the screen is
        // closing. The list drops its adapter before super.onDestroy, and pending requests are
        // flushed last.
        if (msgKey != null) {
            MessageCenter.getInstance().unregisterListener(msgKey);
        }
        if (cityList != null) {
            cityList.setAdapter(null);
        }
        super.onDestroy();
        snsManager.flushRequests();
    }

    @Override
    public void onMsg(AppMessage msg) {
        DebugLog.verbose(tag, "onMsg->" + msg.getMessageType());
        long rc = msg.getRc();
        Message message;
        int messageType = msg.getMessageType();
        DebugLog.verbose(tag, "rc->" + rc);
        switch (messageType) {
            case 10002036:
                // A zero rc passes the reply's data on as the city list; any other rc posts the
                // failure message with no payload.
                if (rc == 0L) {
                    message = handler.obtainMessage(22, 0, 0,
                            msg.getData());
                    handler.sendMessage(message);
                } else {
                    // 加载数据失败
                    message = handler.obtainMessage(23);
                    handler.sendMessage(message);

                }
                break;
        }
    }

    /**
     * Keeps only a weak reference to the activity, so a queued message neither keeps a finished
     * screen alive nor runs once the activity has been collected.
     */
    private static class AreaSelectHandler extends Handler {
        WeakReference<AreaSelectActivity> activityRef;

        public AreaSelectHandler(AreaSelectActivity area) {
            activityRef = new WeakReference<AreaSelectActivity>(area);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AreaSelectActivity area = activityRef.get();
            if (area == null) {
                return;
            }
            switch (msg.what) {
                case 22:
                    @SuppressWarnings("unchecked")
                    ArrayList<TaskInfo> data = (ArrayList<TaskInfo>) msg.obj;
                    // setCities copies the elements into the adapter's own list, so clearing the
                    // received list afterwards leaves the shown rows intact. An empty reply keeps
                    // any existing rows and shows the no-area text.
                    if (data.size() > 0) {
                        area.cityAdapter.setCities(data);
                        area.progressBar.hideAll();
                        data.clear();
                    } else {
                        area.progressBar.showText(R.string.areaelectnone);
                    }
                    break;
                case 23:
                    // A failure shows the retry view only when no cities are shown; otherwise the
                    // existing list stays and a toast reports the error.
                    if (area.cityAdapter.getCount() <= 0) {
                        area.showRetry(R.string.areaselectfail);
                    } else {
                        CommonUtil.showShortToastById(area, R.string.areaselectfail);
                    }
                    break;
            }
        }
    }

    /**
     * Called by CityAdapter after it has stored the tapped area in AppSettings, so getAreaId here
     * already returns the new choice. Any click closes the screen with result code 10.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(10);
            StatRemark.insertRemarkArgs("73", "7301",
                    new String[]{"area", AppSettings.getInstance().getAreaId() + ""});
            finish();
        }

    };

    @Override
    protected void onResume() {
        // The static page name is set before super.onResume runs.
        BaseActivityCallback.pageName = "73";
        super.onResume();
    }
}
