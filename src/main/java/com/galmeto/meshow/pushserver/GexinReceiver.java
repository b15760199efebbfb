/*
 * Receives callbacks from the push SDK's intent service and turns transmitted payloads into system
 * notifications or in-app broadcasts. Each callback first fetches the notification and audio
 * managers if they are not yet held. The client-id callback registers the id with the server once
 * per id and binding-market pair. A data message must pass a push-enabled and quiet-hours check.
 * It is then parsed into the shared notifyInfo field, clears any stale notification of its type,
 * and is either broadcast or posted by showNotification. cancelNotification and showNotification
 * take the type and ids from notifyInfo rather than from their arguments, so that field must be
 * assigned before either is called.
 */
package com.galmeto.meshow.pushserver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.parser.NotifyParser;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.main.TransActivity;
import com.galmeto.meshow.room.sns.HttpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class GexinReceiver extends GTIntentService {

    private AudioManager audioManager;
    private NotificationManager notificationManager;
    /**
     * Static, so request codes keep cycling across service instances; showNotification uses the
     * values 0 to 100 and then wraps.
     */
    private static int notificationRequestCode = 0;
    /**
     * Code refers to these by position, and each string also serves as the notification tag, so
     * the order must stay fixed.
     */
    private final String[] notificationTypes = {"activity", "private", "playing", "immsg", "dynamic", "topic", "signin"};
    private final String manufacturer = "Xiaomi";
    /**
     * Most recently parsed message; each data message replaces it, and cancelNotification and
     * showNotification read it.
     */
    private NotifyInfo notifyInfo = new NotifyInfo();
    /**
     * Set to true before alerts are applied; when false, applyAlertEffects clears vibration and
     * sound instead of setting them.
     */
    private boolean shouldAlert = true;
    /**
     * Read once when the instance is created; showNotification writes this same value back for
     * playing notifications.
     */
    private long notifyTimestamp = AppSettings.getInstance().getNotifyTime();
    private String clientIdKey = "clientid";
    /**
     * Single fixed id for private notifications, so each new one replaces the previous one.
     */
    private int notifyRequestId = 2535 + 1;
    /**
     * Ids of posted immsg notifications, oldest first, capped at five by cancelNotification.
     */
    private ArrayList<Integer> pendingNotifyIds = new ArrayList<>();

    /**
     * Looks each manager up only once per instance; callbacks call it because showNotification
     * uses both without null checks.
     */
    private void initSystemServices(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.v("GexinReceiver", "onReceiveServicePid -> pid = " + pid);
        initSystemServices(context);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.v("GexinReceiver", "onReceiveClientId -> pid = " + clientId);
        initSystemServices(context);
        DebugLog.info("GexinReceiver", "client id=" + clientId);
        // Once the send state is set, later ids are neither stored nor sent.
        if (!AppSettings.getInstance().isSendClientIdState()) {
            AppSettings.getInstance().setClientId(clientId);
            String checkState = AppSettings.getInstance().getClientId() + "_" + AppSettings.getInstance().getBindingMarket();//如果client id或者bangding market改变 都要重新发送.
            if (TextUtils.isEmpty(AppSettings.getInstance().getSendClientIdData()) || //还没有发送.
                    !TextUtils.equals(AppSettings.getInstance().getSendClientIdData(), checkState)) { //client id已经改变.
                HttpManager.getInstance().buildRoomRequest(clientId);
            }
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        DebugLog.error("GexinReceiver", ">>123===onReceiveMessageData -> GTTransmitMessage msg = " + msg.toString());
        initSystemServices(context);
        // Drops the whole message, broadcast-type ones included, when push is off or the current
        // time falls in quiet hours.
        if (!isWithinAllowedTime()) {
            DebugLog.info("GexinReceiver", "can't notify.");
            return;
        }
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Decoded with the platform default charset, which on Android is UTF-8.
            String data = new String(payload);
            DebugLog.info("GexinReceiver", "onReceive data:" + data);
            NotifyParser notifyParser = new NotifyParser();
            notifyParser.parse(data);
            // Overwrites the shared field before cancelNotification runs, because the cancel keys
            // for playing and activity come from this new message.
            notifyInfo = notifyParser.getNotifyInfo();
            if (notifyInfo == null) {
                DebugLog.error("GexinReceiver", "can't notify..data has error");
                return;
            }
            if (TextUtils.isEmpty(notifyInfo.type)) {
                DebugLog.error("GexinReceiver", "message type is empty");
                return;
            }
            // Runs before the launch check and before posting; for immsg it evicts the oldest of
            // five tracked notifications to make room for the one posted next.
            cancelNotification(notifyInfo.type);
            String type = notifyInfo.type;
            boolean appInForeground = isAppInForeground(context);
            // A launch message is discarded while this app's task is frontmost; in the background
            // it continues through the normal handling below.
            if (type.equals("launch") && appInForeground) {
                return;
            }
            // Makes sure the application is initialized before broadcasting or building a
            // notification that opens TransActivity.
            if (!((MeshowApp) getApplication()).isInitialized()) {
                ((MeshowApp) getApplication()).initialize(getApplication());
            }
            if (notifyInfo.isNotification) {
                // The action is the package name followed directly by the suffix, with no
                // separator, so a receiver must register that exact string.
                Intent broadcastIntent = new Intent(getPackageName() + "meshow.TransReceiver");
                broadcastIntent.putExtra("mesObject", notifyInfo);
                context.sendBroadcast(broadcastIntent);
            } else {
                Intent transIntent = new Intent(context, TransActivity.class);
                transIntent.putExtra("mesObject", notifyInfo);
                String msgString = "";
                // For immsg the text is nick:content, e.g. nick A and content hi give A:hi, after
                // the content passes through EmoManager.replaceOriginals.
                if (notificationTypes[3].equals(notifyInfo.type)) {
                    String fromNickname = notifyInfo.imFromNick;
                    EmoManager.init(context);
                    msgString = fromNickname + ":" + EmoManager.replaceOriginals(notifyInfo.imContent);
                } else {
                    msgString = notifyInfo.msg;
                }
                // The second argument becomes the title: the room name for immsg, otherwise the
                // message title.
                showNotification(context, transIntent,
                        notificationTypes[3].equals(notifyInfo.type) ? notifyInfo.imRoomName : notifyInfo.title, msgString);
            }
        }

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        DebugLog.error("GexinReceiver", "onReceiveOnlineState -> online = " + online);
        initSystemServices(context);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        DebugLog.error("GexinReceiver", "onReceiveCommandResult -> GTCmdMessage msg = " + msg.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * 检查一个应用程序是否显示在前台。
     *
     * @param context
     * @return 如果显示在前台, 返回true.
     */
    private boolean isAppInForeground(Context context) {
        // Checks only the first of up to three running tasks; the app counts as foreground when
        // that task's base activity belongs to this package, and a null context gives false.
        boolean has_front = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> lr = am.getRunningTasks(3);
            if (lr != null && lr.size() > 0) {
                ActivityManager.RunningTaskInfo fr = lr.get(0);
                if (fr != null && fr.baseActivity.getPackageName().equals(
                        context.getPackageName())) {
                    has_front = true;
                }
            }
        } else {
            has_front = false;
        }
        return has_front;
    }

    /**
     * True only when push is enabled and either quiet hours are off or the local time lies outside
     * the quiet period; both ends of the period count as quiet.
     */
    private boolean isWithinAllowedTime() {
        if (AppSettings.getInstance().isPushEnabled()) {
            if (!AppSettings.getInstance().isQuietHoursEnabled()) {
                return true;
            } else {
                Calendar c = Calendar.getInstance(TimeZone.getDefault());
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                int quietStartHour = AppSettings.getInstance().getQuietStartHour();
                int quietStartMinute = AppSettings.getInstance().getQuietStartMinute();
                int quietEndHour = AppSettings.getInstance().getQuietEndHour();
                int quietEndMinute = AppSettings.getInstance().getQuietEndMinute();

                // Equal start and end act as a whole-day quiet period, so nothing is shown.
                if (quietStartHour == quietEndHour && quietStartMinute == quietEndMinute) {
                    return false;
                }

                // Same-day period, e.g. 01:30 to 06:15: 00:50 and 06:20 return true, while 03:00
                // and 06:15 fall through to false.
                if (quietStartHour < quietEndHour || (quietStartHour == quietEndHour && quietStartMinute < quietEndMinute)) {
                    if (hour < quietStartHour) {
                        return true;
                    } else if (hour == quietStartHour && minute < quietStartMinute) {
                        return true;
                    } else if (hour > quietEndHour) {
                        return true;
                    } else if (hour == quietEndHour && minute > quietEndMinute) {
                        return true;
                    }
                } else {
                    // quiet period wraps past midnight, or lies within a single hour
                    if (quietStartHour == quietEndHour) {
                        // Start after end within one hour, e.g. 10:40 to 10:20: only 10:21 to
                        // 10:39 is allowed.
                        if (hour == quietStartHour && minute > quietEndMinute && minute < quietStartMinute) {
                            return true;
                        }
                    } else if (hour == quietStartHour && minute < quietStartMinute
                            || hour == quietEndHour && minute > quietEndMinute
                            || hour > quietEndHour && hour < quietStartHour) {
                        // && binds tighter than ||, so the three clauses are alternatives; for
                        // 23:00 to 07:30, 07:45 and 12:00 are allowed while 02:00 and 23:10 are
                        // not.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The pattern waits 100 ms, vibrates 250, pauses 100, then vibrates 500. Sound needs both the
     * setting and hasSound; with a setting off, that field keeps what the builder produced.
     */
    private void applyAlertEffects(Notification nofication, boolean hasSound) {
        if (AppSettings.getInstance().isVibrateEnabled()) {
            if (shouldAlert) {
                nofication.vibrate = new long[]{100, 250, 100, 500};
            } else {
                nofication.vibrate = null;
            }
        }
        if (AppSettings.getInstance().isSoundEnabled() && hasSound) {
            if (shouldAlert) {
                nofication.sound = Uri.fromFile(new File(AppConfig.soundCacheDir + "notification.aac"));
            } else {
                nofication.sound = null;
            }
        }
    }


    /**
     * Removes the earlier notification the incoming one replaces or crowds out; tags and ids match
     * those used in showNotification.
     */
    private void cancelNotification(String type) {
        if (notificationManager != null && type != null) {
            if (type.equals(notificationTypes[1])) {
                notificationManager.cancel(notificationTypes[1], notifyRequestId);
            } else if (type.equals(notificationTypes[2])) {
                if (notifyInfo != null)
                    notificationManager.cancel(notificationTypes[2], (int) notifyInfo.userId);
            } else if (type.equals(notificationTypes[0])) {
                if (notifyInfo != null)
                    notificationManager.cancel(notificationTypes[0], notifyInfo.msg.hashCode());
            } else if (notificationTypes[3].equals(type)) {
                // Once five ids are held, the oldest is cancelled before the new one is appended.
                // E.g. [a,b,c,d,e] plus f gives [b,c,d,e,f]; plus c gives [b,d,e,c].
                if (pendingNotifyIds.size() >= 5) {
                    notificationManager.cancel(notificationTypes[3], pendingNotifyIds.get(0));
                    pendingNotifyIds.remove(0);
                }
            }
        }
    }

    /**
     * Posts one notification whose tap fires intent; the tag and id come from notifyInfo, so a
     * later post with the same key replaces the earlier notification.
     */
    protected void showNotification(Context context, Intent intent, String type, String msg) {//参数为跳转意图和消息内容
        // At 100 the code is used and becomes 101, and the next call resets it to 0. Distinct
        // codes stop FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification's
        // PendingIntent.
        if (notificationRequestCode > 100) {
            notificationRequestCode = 0;
        }
        // A blank title, or one fixed literal title, is replaced by the app name resource.
        if (TextUtils.isEmpty(type)) {
            type = context.getString(R.string.kk_app_name);
        } else if (TextUtils.equals("KK唱响", type)) {
            type = context.getString(R.string.kk_app_name);
        }
        PendingIntent appIntent = PendingIntent
                .getActivity(context, notificationRequestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setContentTitle(type)
                .setContentText(msg)
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(appIntent);

        Notification notification = notificationBuilder.build();
        shouldAlert = true;
        // hasSound is true only in normal ringer mode, so silent and vibrate modes get no sound.
        applyAlertEffects(notification, audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        // Plain assignment leaves auto-cancel as the only flag, so the notification goes away when
        // tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        if (notifyInfo.type.equals(notificationTypes[1])) {
            notificationManager.notify(notificationTypes[1], notifyRequestId, notification);
        } else if (notifyInfo.type.equals(notificationTypes[2])) {
            // When a playing notification is dismissed, the system starts this service with action
            // clear_all_notify and an action extra of -101.
            Intent intentReceiver = new Intent(context, GexinReceiver.class);
            intentReceiver.setAction("clear_all_notify");
            intentReceiver.putExtra("action", -101);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentReceiver, 0);
            notification.deleteIntent = pendingIntent;
            AppSettings.getInstance().setNotifyTime(notifyTimestamp);
            applyAlertEffects(notification, audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
            // One notification per user id, cast to int.
            notificationManager.notify(notificationTypes[2], (int) notifyInfo.userId, notification);
        } else if (notificationTypes[3].equals(notifyInfo.type)) {
            String idStr = String.valueOf(notifyInfo.imRoomId);
            DebugLog.info("GexinReceiver", "idstr = " + idStr);
            // The room id becomes an int by hashing its decimal string.
            int id = idStr.hashCode();
            DebugLog.info("GexinReceiver", "id = " + id);
            notificationManager.notify(notificationTypes[3], id, notification);
            // Integer.valueOf makes this remove by value, not by index, so a repeated room moves
            // to the newest end instead of appearing twice.
            pendingNotifyIds.remove(Integer.valueOf(id));
            pendingNotifyIds.add(id);
        } else if (notificationTypes[4].equals(notifyInfo.type)) {
            notificationManager.notify(notificationTypes[4], (int) notifyInfo.dynamicId, notification);
        } else if (notificationTypes[5].equals(notifyInfo.type)) {
            notificationManager.notify(notificationTypes[4], (int) notifyInfo.topicId, notification);
        } else if (notificationTypes[6].equals(notifyInfo.type)) {
            // Keyed by the hash of the text, so an identical message replaces the earlier
            // notification.
            notificationManager.notify(notificationTypes[6], msg.hashCode(), notification);
        } else {
            // Every other type, launch included, is posted under the activity tag, keyed by text
            // hash.
            notificationManager.notify(notificationTypes[0], msg.hashCode(), notification);
        }
    }
}
