/*
 * Lists the live rooms of one part, whose `partId` and title come from the launching intent.
 * `loadRooms` shows a loading state and asks `HttpManager` for the rooms. The reply arrives
 * asynchronously as an `AppMessage` through `MessageCenter` to `onMsg`, which filters by type and
 * part, feeds `RoomListAdapter` and moves the screen to success or retry. Screen state changes go
 * through `uiHandler` messages (loading, success, retry) that toggle the list and
 * `AnimProgressBar`. The listener is registered in `onCreate` before the first load and removed in
 * `onDestroy`.
 */
package com.galmeto.meshow.main.liveroom;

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
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomActivity extends BaseActivity implements MessageCenter.MessageListener {

    private final String TAG = LiveRoomActivity.class.getSimpleName();

    private ListView roomListView;
    private RoomListAdapter roomAdapter;

    private String subscriptionId;
    private PullToRefresh refreshLayout;

    private AnimProgressBar progressBar;
    private Handler uiHandler;
    /**
     * The three states understood by `uiHandler`; loading and retry carry a string resource id in
     * `arg1`.
     */
    private final int MSG_LOADING = 1;
    private final int MSG_SUCCESS = 2;
    private final int MSG_RETRY = 3;
    private int partId = 0;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_liveroom_acty);
        partId = getIntent().getIntExtra("partId", -1);
        title = getIntent().getStringExtra("title");
        DebugLog.warn(TAG, "mPartId is " + partId);
        DebugLog.warn(TAG, "mTitle is " + title);
        // -1 is the default when the intent has no "partId". `finish()` does not return early, so
        // the rest of `onCreate` still runs.
        if (partId == -1) {
            RoomCommonUtils.showToast(this, R.string.kk_load_failed);
            finish();
        }

        // An absent title becomes an empty string before it is shown in the title bar.
        if (title == null)
            title = "";

        initViews();
        // Registration comes before `loadRooms`, so the listener is in place when the request is
        // issued.
        subscriptionId = MessageCenter.getInstance().registerListener(this);
        initHandler();
        loadRooms();
    }

    private void initViews() {
        TextView tv = (TextView) findViewById(R.id.kk_title_text);
        tv.setText(title);
        ImageView ivLocalPhotoBack = (ImageView) findViewById(R.id.left_bt);
        ivLocalPhotoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        roomListView = (ListView) findViewById(R.id.listview);
        // The list stays hidden until a successful reply posts `MSG_SUCCESS`.
        roomListView.setVisibility(View.GONE);
        roomAdapter = new RoomListAdapter(LiveRoomActivity.this, roomListView, this.partId, 1);
        roomAdapter.setListener(new RoomListAdapter.OnItemClickListener<RoomNode>() {
            @Override
            public void onItemClick(RoomNode r, int position) {
                if (r == null) {
                    return;
                }

                // Rooms with a non-positive id are only logged; no room is entered.
                if (r.roomId <= 0) {
                    DebugLog.warn(TAG, "roomId is invalid");
                } else {
                    CommonUtil.enterRoomInfo(LiveRoomActivity.this, r);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("roomId", r.roomId);
                        json.put("partId", LiveRoomActivity.this.partId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }// end else
            }
        });
        roomListView.setAdapter(roomAdapter);

        refreshLayout = (PullToRefresh) findViewById(R.id.pulltotefresh);
        refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh result comes back through `onMsg`, where `isRefreshing()` decides
                // whether the pull header is finished.
                roomAdapter.refresh();
            }

            @Override
            public void onPulling() {

            }

            @Override
            public void onRelease() {
            }
        });

        progressBar = (AnimProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onResume() {
        DebugLog.info(TAG, "==>onResume");
        super.onResume();
        if (roomAdapter != null) {
            roomAdapter.onCancel();
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOADING:
                        progressBar.setLoadingView(msg.arg1);
                        break;
                    case MSG_SUCCESS:
                        roomListView.setVisibility(View.VISIBLE);
                        progressBar.hideAll();
                        break;
                    case MSG_RETRY:
                        roomListView.setVisibility(View.GONE);
                        progressBar.setRetryView(msg.arg1);
                        // Each retry view gets a listener that restarts the full load, which first
                        // switches back to the loading state.
                        progressBar.setRetryClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadRooms();
                            }
                        });
                        break;
                    default:
                        DebugLog.error(TAG, "undefine msg type->" + msg.what);
                }
            }
        };
    }

    private void loadRooms() {
        roomListView.setVisibility(View.GONE);
        Message msg = uiHandler.obtainMessage(MSG_LOADING);
        msg.arg1 = R.string.getting_rooms;
        uiHandler.sendMessage(msg);
        // Requests the rooms for this part with 0 and 20. The result is delivered to `onMsg`
        // rather than returned.
        HttpManager.getInstance().requestRoomSwitch(this.partId, 0, 20);
    }

    private void showRetryView(int resId) {
        Message msg = uiHandler.obtainMessage(MSG_RETRY);
        msg.what = MSG_RETRY;
        msg.arg1 = resId;
        // Dispatches synchronously instead of queueing, so the retry view is shown before this
        // method returns.
        uiHandler.dispatchMessage(msg);
    }

    @Override
    public void onDestroy() {
        if (roomListView != null) {
            roomListView.setAdapter(null);
        }
        roomListView = null;
        if (roomAdapter != null) {
            roomAdapter.onEnd();
        }
        roomAdapter = null;
        super.onDestroy();

        // Unregistering stops further room-list messages reaching the released views.
        MessageCenter.getInstance().unregisterListener(this.subscriptionId);
        this.subscriptionId = null;
        roomListView = null;
        if (roomAdapter != null) {
            roomAdapter.onEnd();
        }
        roomAdapter = null;

        progressBar = null;

        // Pending state messages are removed so none runs against the views released above.
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_LOADING);
            uiHandler.removeMessages(MSG_SUCCESS);
            uiHandler.removeMessages(MSG_RETRY);
            uiHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onMsg(AppMessage msg) {
        DebugLog.verbose(TAG, "onMsg->" + msg.getMessageType());
        switch (msg.getMessageType()) {
            case 10002032:
                if (msg.getHParam() != null) {
                    try {
                        // Messages for another part are skipped. An unparsable `hParam` is only
                        // logged, and the message is still handled as if it matched.
                        if (Integer.valueOf(msg.getHParam()) != this.partId) {
                            break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                long rc = msg.getRc();
                if (rc == 0) {
                    if (roomAdapter.isRefreshing()) {
                        // Stamps the refresh header with the current time, e.g. "14:05", on the
                        // refresh path only.
                        String timeFormat = (new SimpleDateFormat("HH:mm")).format(Long.valueOf(System.currentTimeMillis()));
                        refreshLayout.finishRefresh(getString(R.string.last_update, timeFormat));
                    }

                    @SuppressWarnings("unchecked")
                    ArrayList<RoomNode> list = (ArrayList<RoomNode>) msg.getData();
                    DebugLog.info(TAG, "get room list size = " + list.size());
                    // The message's `lParam` chooses the adapter's list view type before the rooms
                    // are appended.
                    int viewType = msg.getLParam();
                    // select list view type
                    roomAdapter.isListViewType(viewType);
                    roomAdapter.appendRooms(list);

                    uiHandler.sendEmptyMessage(MSG_SUCCESS);
                    // The message's own list is emptied after its rooms were passed to
                    // `appendRooms` and `MSG_SUCCESS` was posted.
                    list.clear();
                } else {
                    DebugLog.error(TAG, "load room list error->" + rc);
                    // The failure is reported by what was in progress: a load-more failure shows
                    // the error text for `rc`, a refresh shows a short toast, and a first load
                    // shows the retry view.
                    if (roomAdapter.isLoadingMore()) {
                        roomAdapter.onLoadMoreFailed();
                        CommonUtil.showMessage(this, ErrorMessages.getErrorMessage(rc));
                    } else if (roomAdapter.isRefreshing()) {
                        CommonUtil.showShortToastById(this, R.string.kk_load_failed);
                    } else {
                        showRetryView(R.string.kk_load_failed);
                    }
                    // `appendRooms(null)` is called on every failure path. The refresh header is
                    // then finished, with null-pointer and bad-argument errors caught and printed.
                    roomAdapter.appendRooms((ArrayList<RoomNode>) null);
                    try {
                        String timeFormat = (new SimpleDateFormat("HH:mm")).format(Long.valueOf(System.currentTimeMillis()));
                        refreshLayout.finishRefresh(getString(R.string.last_update, timeFormat));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }// end catch
                }// end else
                break;
            default:
                break;
        }
    }
}
