/*
 * Handles in-app notification broadcasts and routes them to a screen, much like TransActivity but
 * from a receiver. The constructor registers the receiver for a package-scoped action on the given
 * context and also registers it with TaskManager as a ResultCallback; release() undoes both.
 * onReceive stores the NotifyInfo and judgeGoTo routes it. While MainActivity runs, it opens a
 * live room, DynamicBlankActivity, a topic page or an IM name card. Otherwise it may start
 * Loading. Each launch clears notifyInfo so the jump is consumed once, and a jump that was not
 * taken keeps notifyInfo so onResult can retry it.
 */
package com.galmeto.meshow.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.DynamicBlankActivity;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.struct.ActivityInfo;

import java.io.Serializable;

public class TransReceiver extends BroadcastReceiver implements ResultCallback {

    /**
     * Used for registering and for every startActivity. release() sets it to null, so no routing
     * may run after release.
     */
    private Context context;
    /**
     * Token from the TaskManager registration, needed to unregister; null once released.
     */
    private String registration;

    /**
     * Pending notification. It is kept after onReceive until a route consumes it, so a later
     * onResult can still retry a jump that was not taken.
     */
    private NotifyInfo notifyInfo;

    private final static String TAG = TransReceiver.class.getSimpleName();
    /**
     * Compared with Build.BRAND when the app is not running.
     */
    private final String brand = "Xiaomi";

    public TransReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        // The action is the package name with "meshow.TransReceiver" appended, so senders must
        // build the same string.
        filter.addAction(context.getPackageName() + "meshow.TransReceiver");
        // On TIRAMISU and later the export flag is passed explicitly; RECEIVER_NOT_EXPORTED stops
        // other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        // Registered under the alias "TransReceiver" so that task results reach onResult.
        registration = TaskManager.getInstance().registerWithAlias(this, "TransReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.info(TAG, ">>123=== onReceive " );
        // An intent without the extra leaves the previous notifyInfo in place, so an older pending
        // jump is routed again.
        readNotifyInfo(intent);
        judgeGoTo();
    }

    private void readNotifyInfo(Intent intent) {
        Serializable extra = intent.getSerializableExtra("mesObject");
        if (extra != null) {// 有附加参数
            notifyInfo = (NotifyInfo) extra;
        }
    }

    private void judgeGoTo() {
        DebugLog.info(TAG, ">>123=== judgeGoTo  notifyInfo = " + notifyInfo );
        if(notifyInfo != null){
            // Unlike TransActivity, only MainActivity.isRunning counts here;
            // Loading.loadingLaunched is checked only in the not-running branch.
            boolean isAppRunning = MainActivity.isRunning;
            DebugLog.info(TAG, ">>123=== judgeGoTo  isAppRunning = " + isAppRunning );
            // from is the channel segment. It is "Push" for "playing" (which also records a stat
            // with the room id), "Push.New" for new, star and peer, and null for other types.
            String from = null;
            if (TextUtils.equals(notifyInfo.type, "playing")) {
                from = "Push";
                StatRemark.insertRemarkArgs("600", "60001",
                        new String[]{"roomId", String.valueOf(notifyInfo.userId)});
            } else if (TextUtils.equals(notifyInfo.type, "new")
                    || TextUtils.equals(notifyInfo.type, "star")
                    || TextUtils.equals(notifyInfo.type, "peer")) {
                from = "Push.New" ;
            }

            Intent intent = null;
            // When running, each handled type returns after opening its screen. An unhandled type
            // falls through with intent still null, so nothing starts and notifyInfo is kept.
            if(isAppRunning){
                if(TextUtils.equals(notifyInfo.type, "playing")
                        || TextUtils.equals(notifyInfo.type, "new")
                        || TextUtils.equals(notifyInfo.type, "star")
                        || TextUtils.equals(notifyInfo.type, "peer")){
                    openLiveRoom(from);
                    return;
                }

                if(TextUtils.equals(notifyInfo.type, "dynamic")){
                    openDynamic();
                    return;
                }
                if(TextUtils.equals(notifyInfo.type, "topic")){
                    openTopic();
                    return;
                }
                if(TextUtils.equals(notifyInfo.type, "meshow_im_notify")){
                    openIMNameCard();
                    return;
                }
            }else if (!notifyInfo.isNotification || (TextUtils.equals(Build.BRAND, brand) && !Loading.loadingLaunched)) {
                intent = new Intent(context, Loading.class);
            }
            if(intent != null){
                // The payload is forwarded unless the type is "launch".
                if (notifyInfo != null && !"launch".equals(notifyInfo.type)) {
                    intent.putExtra("mesObject", notifyInfo);
                }
                intent.putExtra("enterFrom", CommonUtil.buildChannelPath(null, from));
                intent.putExtra("networkTip", true);
                startIntent(intent);
            }
        }
    }

    private void startIntent(Intent intent){
        // NEW_TASK lets the start succeed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Clearing notifyInfo marks the jump as done, so a later onResult retry does nothing.
        notifyInfo = null;
    }

    private void openIMNameCard() {
        // Same name-card call as TransActivity, but true is passed as the last argument.
        MeshowIMDetailActivity.start(context, ChatUtils.toImId(notifyInfo.fromId),
                BaseImDetailView.DetailMode.NAMECARD, true);
        notifyInfo = null;
    }

    private void openTopic(){
        // A missing or zero topicId returns without clearing notifyInfo, so it stays pending.
        if (notifyInfo == null || notifyInfo.topicId == 0) {
            return;
        }
        Intent intent = new Intent(context, TopicActivity.class);
        ActivityInfo info = new ActivityInfo();
        info.startTime = notifyInfo.topicId;
        info.title = notifyInfo.topicName;
        intent.putExtra("key_data", info);
        startIntent(intent);
    }

    private void openDynamic(){
        if(notifyInfo == null || notifyInfo.dynamicId == 0){
            return;
        }
        // The feed opens in DynamicBlankActivity, with the FeedInfo carrying the dynamic id in
        // timestamp under "key_usernews".
        Intent intent = new Intent(context, DynamicBlankActivity.class);
        FeedInfo info = new FeedInfo();
        info.timestamp = notifyInfo.dynamicId;
        intent.putExtra("key_usernews", info);
        startIntent(intent);
    }

    private void openLiveRoom(String source){
        if(notifyInfo == null){
            return;
        }
        long roomId = notifyInfo.userId;
        // A non-positive room id is logged and the notification is dropped, so it is never
        // retried.
        if(roomId <= 0){
            DebugLog.error(TAG, "push message has an error no roomid");
            notifyInfo = null;
            return;
        }

        try {
            // loginCount becomes 1 for "playing" and 2 for the other room types.
            AppConfig.loginCount = (notifyInfo.type.equals("playing")) ? 1 : 2;
            Intent i = CommonUtil.enterRoomById(context, roomId, roomId,
                    notifyInfo.roomSource, notifyInfo.streamType, null);
            i.putExtra("enterFrom", CommonUtil.buildChannelPath(null, source));
            // No lastUpdateTime bookkeeping happens here; only NEW_TASK is added.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtil.enterRoom(context, i);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Cleared even when enterRoomById throws, so a failed room jump is not retried.
        notifyInfo = null;
    }

    public void release(){
        if (registration != null) {
            TaskManager.getInstance().unregister(registration);
            registration = null;
        }
        // Call once only. unregisterReceiver throws IllegalArgumentException for a receiver that
        // is not registered, and context is null afterwards.
        context.unregisterReceiver(this);
        context = null;
    }

    @Override
    public void onResult(BaseParser result) throws Exception {
        // Only a ParseResult with this status retries, and judgeGoTo does nothing if notifyInfo
        // was already consumed.
        if(result instanceof ParseResult && result.getStatus() == -65482){
            // retry the pending jump on this status
            judgeGoTo();
        }
    }
}
