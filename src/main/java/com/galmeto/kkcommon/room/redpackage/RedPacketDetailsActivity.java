/*
 * Shows the details of one red packet, received as the serializable Intent extra
 * "redPacketDetail", in a ListView backed by RedPacketDetailsAdapter. When the first row is
 * visible the title bar gets a drawable background, otherwise a solid red color. Scroll state
 * changes send a what-1 message carrying that resource id, and ActivityHandler applies it to
 * titleBar on the main thread. onDestroy removes pending messages before calling the adapter's
 * onEnd, which detaches the adapter from the list.
 */
package com.galmeto.kkcommon.room.redpackage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.DebugLog;

import java.lang.ref.WeakReference;

/**
 * Description 红包详情
 */
public class RedPacketDetailsActivity extends BaseMvpActivity {
    private static final String TAG = RedPacketDetailsActivity.class.getSimpleName();
    /**
     * Each instance owns its handler, created in initViews; its pending messages are cleared in
     * onDestroy.
     */
    private ActivityHandler handler;

    private RelativeLayout titleBar;
    private ListView listView;
    private RedPacketDetailsAdapter adapter;
    private RedPacketDetail redPacketDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_redpacket_detail_acty);

        // Without the extra the activity finishes at once and initViews never runs, so handler and
        // adapter stay null; the null checks in onDestroy cover this path.
        if (getIntent().getSerializableExtra("redPacketDetail") != null) {
            redPacketDetail = (RedPacketDetail) getIntent().getSerializableExtra("redPacketDetail");
            initViews();
        } else {
            finish();
        }
    }

    private void initViews() {
        initTitleBar(R.string.kk_redpacket_details);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listview);
        // onScrollStateChanged runs when the list goes idle, starts a touch scroll or flings, not
        // on every pixel moved, so the title background is chosen at those moments only.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listView.getFirstVisiblePosition() == 0) {
                    if (null != handler) {
                        // what 1 is the only case the handler acts on; arg1 carries the resource
                        // id it passes to setBackgroundResource.
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = R.drawable.kk_redpacket_detail_title_bg_01;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage(1);
                    msg.arg1 = R.color.kk_redpacket_title_red;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The adapter keeps listView so that its onEnd can clear the list's adapter.
        adapter = new RedPacketDetailsAdapter(this, listView);
        adapter.setData(redPacketDetail);
        listView.setAdapter(adapter);
        handler = new ActivityHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, so no title
            // update reaches titleBar after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (adapter != null) {
            // onEnd clears the list's adapter and drops the adapter's context and detail; the
            // field is then nulled so onDestroy cannot reach it twice.
            adapter.onEnd();
            adapter = null;
        }
        clearData();
    }

    public void clearData() {
        DebugLog.info(TAG, "RedPacket clearData");
    }

    /**
     * Being static and holding only a weak reference, a queued message does not keep the destroyed
     * activity reachable.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<RedPacketDetailsActivity> activityRef;

        public ActivityHandler(RedPacketDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            RedPacketDetailsActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.titleBar.setBackgroundResource(msg.arg1);
                        break;
                }
            }
        }
    }

}
