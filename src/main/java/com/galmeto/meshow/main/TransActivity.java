/*
 * Routes a tapped push notification to the right screen and then closes itself. onCreate reads the
 * NotifyInfo from the launch intent, then judgeGoTo picks a target. When neither MainActivity nor
 * Loading is marked as started, everything is handed to Loading. Otherwise notifyInfo.type opens a
 * live room, a feed detail dialog, a topic page or an IM name card directly, and any other type
 * goes to MainActivity. Every path ends with finish(), and openLiveRoom reads and updates the
 * shared AppConfig.lastUpdateTime to choose flags for the room screen.
 */
package com.galmeto.meshow.main;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.dynamic.DynamicDetailDialog;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.struct.ActivityInfo;

import java.io.Serializable;

public class TransActivity extends BaseActivity {

    private final static String TAG = TransActivity.class.getSimpleName();

    /**
     * Notification payload from the "mesObject" extra; it stays null when the intent carries no
     * such extra.
     */
    private NotifyInfo notifyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_trans_layout);

        // Must run before judgeGoTo, which reads notifyInfo to choose the destination.
        loadNotifyInfo();

        judgeGoTo();
    }

    private void loadNotifyInfo() {
        Serializable extra = getIntent().getSerializableExtra("mesObject");
        if (extra != null) {// 有附加参数
            // A value of another type under this key fails the cast with ClassCastException.
            notifyInfo = (NotifyInfo) extra;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void judgeGoTo() {
        Intent intent;
        // The app counts as running when either MainActivity or the Loading screen has started;
        // otherwise the notification is forwarded to Loading.
        boolean isAppRunning = MainActivity.isRunning || Loading.loadingLaunched;
        if (!isAppRunning) {
            intent = new Intent(TransActivity.this, Loading.class);
        } else { // app is running
            // The room types "playing", "new", "star" and "peer" open the room directly. Each
            // handled type returns after finish(), so the Loading or MainActivity intent below is
            // never built for it.
            if (notifyInfo.type.equals("playing")
                    || notifyInfo.type.equals("new")
                    || notifyInfo.type.equals("star")
                    || notifyInfo.type.equals("peer")) {
                openLiveRoom();
                finish();
                return;
            } else if (notifyInfo.type.equals("dynamic")) {
                openDynamic();
                finish();
                return;
            } else if (notifyInfo.type.equals("topic")) {
                openTopic();
                finish();
                return;
            } else if (notifyInfo.type.equals("meshow_im_notify")) {
                openIMNameCard();
                finish();
                return;
            }
            // 其他类型直接跳到主界面
            intent = new Intent(TransActivity.this, MainActivity.class);
        }

        // The payload is forwarded unless the type is "launch"; the constant-first equals does not
        // throw on a null type.
        if (notifyInfo != null && !"launch".equals(notifyInfo.type)) {
            intent.putExtra("mesObject", notifyInfo);
        }
        // The channel path is built with no parent and the "Push" segment, tagging this entry as
        // coming from a push.
        intent.putExtra("enterFrom", CommonUtil.buildChannelPath(null, "Push"));
        intent.putExtra("networkTip", true);
        startActivity(intent);
        finish();
    }

    private void openIMNameCard() {
        MeshowIMDetailActivity.start(this, ChatUtils.toImId(notifyInfo.fromId),
                BaseImDetailView.DetailMode.NAMECARD, false);
    }

    private void openTopic() {
        // A missing or zero topicId opens nothing, but judgeGoTo still finishes the activity.
        if (notifyInfo == null || notifyInfo.topicId == 0) {
            return;
        }
        Intent intent = new Intent(this, TopicActivity.class);
        // TopicActivity receives the topic id in ActivityInfo.startTime and its name in title,
        // under the "key_data" extra.
        ActivityInfo info = new ActivityInfo();
        info.startTime = notifyInfo.topicId;
        info.title = notifyInfo.topicName;
        intent.putExtra("key_data", info);
        startActivity(intent);
    }

    private void openDynamic() {
        if (notifyInfo == null || notifyInfo.dynamicId == 0) {
            return;
        }
        FeedInfo info = new FeedInfo();
        // The dynamic id is carried in FeedInfo.timestamp, and the detail dialog is built on this
        // activity.
        info.timestamp = notifyInfo.dynamicId;
        DynamicDetailDialog dynamicDialog = new DynamicDetailDialog(this);
        dynamicDialog.createDialog(info).show2();
    }

    private void openLiveRoom() {
        if (notifyInfo == null) {
            return;
        }

        // notifyInfo.userId serves as the room id and is passed as both id arguments of
        // enterRoomById.
        long roomId = notifyInfo.userId;
        if (roomId <= 0) {
            DebugLog.error(TAG, "push message has an error no roomid");
            return;
        }

        try {
            // loginCount becomes 1 for "playing" and 2 for the other room types.
            AppConfig.loginCount = (notifyInfo.type.equals("playing")) ? 1 : 2;
            Intent i = CommonUtil.enterRoomById(TransActivity.this, roomId, roomId, notifyInfo.roomSource,
                    notifyInfo.streamType, null);
            i.putExtra("enterFrom", CommonUtil.buildChannelPath(null, "Push"));
            // Zero means no room has been opened from a push yet. In that case only the id is
            // recorded and no extra flag is added.
            if (AppConfig.lastUpdateTime != 0) {
                // Reopening the same room adds FLAG_ACTIVITY_REORDER_TO_FRONT so the existing room
                // screen is reused rather than stacked again.
                if (AppConfig.lastUpdateTime == roomId) {
                    AppConfig.lastUpdateTime = roomId;
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else if (AppConfig.lastUpdateTime != roomId) {
                    // A different room adds FLAG_ACTIVITY_SINGLE_TOP and records the new room id for
                    // the next push.
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    AppConfig.lastUpdateTime = roomId;
                }
            } else {
                AppConfig.lastUpdateTime = roomId;
            }
            CommonUtil.enterRoom(TransActivity.this, i);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
