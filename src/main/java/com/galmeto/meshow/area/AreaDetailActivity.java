/*
 * Shows the room list for the area currently stored in AppSettings, with pull-to-refresh and a
 * retry view. loadData clears rows left from another area and asks RoomListAdapter to refresh.
 * Replies reach onMsg through MessageCenter as message type 10002037. onMsg stamps the refresh
 * time and passes success or failure to AreaDetailHandler. The handler runs on the thread that
 * created the activity and either appends rooms, shows an empty tip, or shows a retry view or a
 * toast. The listener is registered in onCreate before the first load and removed in onDestroy.
 */
package com.galmeto.meshow.area;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.main.liveroom.RoomListAdapter;
import com.galmeto.meshow.room.collection.RoomDataSource;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AreaDetailActivity extends BaseActivity implements MessageCenter.MessageListener {
    private PullToRefresh pullRefresh;
    private ListView popularityList;
    private AnimProgressBar loadingProgress;
    private RoomListAdapter roomAdapter;
    /**
     * Area id of the last load, 0 until the first one; loadData compares it with the current id to
     * decide whether the rows on screen must be cleared.
     */
    private int lastAreaId = 0;
    private String msgKey;
    /**
     * Created during activity construction, so it binds to the main thread's Looper and the
     * messages posted from onMsg are handled there.
     */
    private AreaDetailHandler handler = new AreaDetailHandler(this);

    /**
     * Holds the activity weakly so queued messages don't keep a finished activity alive; once the
     * activity has been collected, its messages are dropped.
     */
    private static class AreaDetailHandler extends Handler {

        private WeakReference<AreaDetailActivity> activityRef;

        public AreaDetailHandler(AreaDetailActivity activity) {
            activityRef = new WeakReference<AreaDetailActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AreaDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Messages that arrive before initViews has built the adapter are ignored.
            if (activity.roomAdapter == null) {
                return;
            }
            switch (msg.what) {
                case 23:
                    @SuppressWarnings("unchecked")
                    ArrayList<RoomNode> rooms = (ArrayList<RoomNode>) msg.obj;
                    // A non-empty batch is appended to the current rows rather than replacing
                    // them, which is why loadData clears rows when the area changes. arg2 carries
                    // the reply's lParam into isListViewType. An empty batch leaves the rows as
                    // they are and only shows the no-rooms tip.
                    if (rooms.size() > 0) {
                        activity.roomAdapter.isListViewType(msg.arg2);
                        activity.roomAdapter.appendRooms(rooms);
                        activity.loadingProgress.hideAll();
                    } else {
                        activity.loadingProgress.showText(R.string.kk_get_hall_list_info_tips);
                    }
                    break;
                case 24:
                    // With nothing on screen, a failure shows the retry view. With rows already
                    // shown, they stay and only a toast appears, and a pending load-more is told
                    // that it failed.
                    if (activity.roomAdapter.getCount() <= 0) {
                        activity.showRetry(R.string.kk_get_hall_list_fail_tips);
                    } else {
                        CommonUtil.showShortToastById(activity, R.string.kk_get_hall_list_fail_tips);
                        if (activity.roomAdapter.isLoadingMore()) {
                            activity.roomAdapter.onLoadMoreFailed();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_hall_popularity_layout);
        // Registered before initViews calls loadData, so onMsg is in place when the first load
        // starts; the key is kept for unregistering in onDestroy.
        msgKey = MessageCenter.getInstance().registerListener(this);
        initViews();
        initRefresh();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(AppSettings.getInstance()
                .getAreaName());

        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AreaDetailActivity.this.onBackPressed();
                AreaDetailActivity.this.finish();
            }
        });
        pullRefresh = (PullToRefresh) findViewById(R.id.pulltorefresh);
        popularityList = (ListView) findViewById(R.id.popularity);
        roomAdapter = new RoomListAdapter(this, popularityList, 17, 2);
        popularityList.setAdapter(roomAdapter);
        roomAdapter.setListener(new RoomListAdapter.OnItemClickListener<RoomNode>() {

            @Override
            public void onItemClick(RoomNode item, int position) {
                // Rows without a positive roomId are ignored. The area id and the tapped position
                // are written into the static RoomDataSource fields before the room is entered.
                if (item != null && item.roomId > 0) {
                    // 从首页进入直播间的
                    RoomDataSource.HOME.sourceId = AppSettings.getInstance().getAreaId();
                    RoomDataSource.pageOffset = position;
                    CommonUtil.enterRoomInfo(AreaDetailActivity.this, item);
                }

            }
        });
        // setMotionEventSplittingEnabled exists from API 11; turning it off stops touches on
        // different rows from being delivered to them at the same time.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            popularityList.setMotionEventSplittingEnabled(false);
        }
        loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
        loadData(AppSettings.getInstance().getAreaId());
    }

    private void initRefresh() {
        pullRefresh.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
            @Override
            public void onPulling() {
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onRefresh() {
                if (AreaDetailActivity.this.roomAdapter != null) {
                    roomAdapter.refresh();
                }
            }
        });
    }

    /**
     * Returns early until initViews has created the adapter.
     */
    public void loadData(int areaId) {
        if (roomAdapter == null) {
            return;
        }
        // When getNetworkType returns 0, the no-network toast is shown, and the retry view appears
        // only if no rows are on screen.
        if (CommonUtil.getNetworkType(this) == 0) {
            if (roomAdapter.getCount() <= 0) {
                showRetry(R.string.kk_load_failed);
            }
            CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
        } else {
            // Example: rows for area 5 are shown and the user picks area 8, so 5 != 8 clears them
            // before refreshing. On the first load lastAreaId is 0 and nothing is cleared.
            if (lastAreaId != 0 && lastAreaId != AppSettings.getInstance().getAreaId()) {
                roomAdapter.clearRooms();
            }
            lastAreaId = AppSettings.getInstance().getAreaId();
            // The loading animation is shown only over an empty list, so refreshing existing rows
            // keeps them visible.
            if (roomAdapter.getCount() <= 0 && loadingProgress != null) {
                loadingProgress.showLoading();
            }
            roomAdapter.refresh();
        }
    }

    /**
     * The retry click reloads the area currently in AppSettings, so a retry after an area change
     * loads the new area.
     */
    public void showRetry(int tips) {
        loadingProgress.setRetryView(tips);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(AppSettings.getInstance().getAreaId());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (msgKey != null) {
            MessageCenter.getInstance().unregisterListener(msgKey);
        }
    }

    @Override
    public void onMsg(AppMessage msg) {
        long rc = msg.getRc();
        Message message;
        switch (msg.getMessageType()) {
            case 10002037:
                // The last-update label changes only for replies to a pull-to-refresh. The time is
                // formatted as hours and minutes, e.g. 14:05, in the US locale so the digits don't
                // depend on the device language.
                if (roomAdapter != null && roomAdapter.isRefreshing()) {
                    String lastRefreshTime = new SimpleDateFormat("HH:mm", Locale.US).format(System
                            .currentTimeMillis());
                    pullRefresh.setUpdateDate(getString(R.string.last_update, lastRefreshTime));
                }

                // A zero rc takes the success path, with the reply's data as the room list and its
                // lParam as arg2; any other rc posts the failure message with no payload.
                if (rc == 0L) {
                    message = handler.obtainMessage(23, 0,
                            msg.getLParam(), msg.getData());
                    handler.sendMessage(message);
                } else {
                    // 加载数据失败
                    message = handler.obtainMessage(24);
                    handler.sendMessage(message);

                }
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
