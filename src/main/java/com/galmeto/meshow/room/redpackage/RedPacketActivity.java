package com.galmeto.meshow.room.redpackage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.FollowRequest;
import com.galmeto.kkcommon.parser.RedPacketDetailParser;
import com.galmeto.meshow.room.R;

/**
 * Lists the red packets of one room (extras roomId and roomSource); tapping a row opens its
 * details through RedPacketAdapter.
 */
public class RedPacketActivity extends BaseActivity {

    private long roomId;
    private int roomSource;
    private ListView listView;
    private View emptyView;
    private RedPacketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_redpacket_acty);
        roomId = getIntent().getLongExtra("roomId", 0);
        roomSource = getIntent().getIntExtra("roomSource", 0);

        initTitleBar(R.string.kk_redpacket);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        adapter = new RedPacketAdapter(findViewById(R.id.root_view), listView, this, roomId);
        listView.setAdapter(adapter);
        loadRedPackets();
    }

    private void loadRedPackets() {
        TaskRegistry.getInstance().submit(new FollowRequest(roomId, new ResultCallback<RedPacketDetailParser>() {
            @Override
            public void onResult(RedPacketDetailParser parser) throws Exception {
                // The list is replaced only on success; a failed load keeps the rows shown.
                if (adapter != null && parser.isSuccess()) {
                    adapter.replaceItems(parser.getRedPackets());
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onEnd();
            adapter = null;
        }
    }
}
