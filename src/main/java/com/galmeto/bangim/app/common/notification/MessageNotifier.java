/*
 * Posts a status-bar notification for incoming messages while the app is in the background. The
 * constructor subscribes to the conversation sync manager, whose update calls pass non-null
 * messages to handleMessage. That method checks the notify setting, foreground state, conversation
 * type and sender, then loads the sender's user info and calls showNotification from that
 * callback. Subclasses override isNotifyEnabled and acceptsMessage, and must set provider, which
 * showNotification reads for the type string and the icon.
 */
package com.galmeto.bangim.app.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.frame.core.sync.ConversationSyncManager;
import com.galmeto.bangim.frame.model.Message2;
import com.galmeto.bangim.frame.model.MessageFactory;
import com.galmeto.bangim.frame.util.ForegroundTracker;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息通知，在新消息到达时通过通知栏通知用户
 *
 */
public class MessageNotifier implements Observer
{
    /**
     * Dereferenced inside showNotification, so while it is null every notification attempt ends in
     * the catch block and nothing is posted.
     */
    public NotificationProvider provider;
    private HashMap<Long, Long> lastNotifyIds = new HashMap<>();

    protected MessageNotifier()
    {
        // Subscribing here means each instance receives sync updates as soon as it is built, and
        // nothing in this class unsubscribes it.
        ConversationSyncManager.getInstance().addObserver(this);
    }

    /**
     * The filters run in order, and the first one that fails ends the method. The notification is
     * posted later from the user-info callback, and only when acceptsMessage returns true.
     */
    protected void handleMessage(TIMMessage newMessage)
    {
        //未开启消息通知
        if (!isNotifyEnabled(newMessage))
        {
            return;
        }

        if (newMessage == null)
        {
            return;
        }

        if (ForegroundTracker.getInstance().isForeground())
        {
            return;
        }
        // Only group and one-to-one conversations qualify, and messages sent by the current user
        // are dropped.
        if ((newMessage.getConversation().getType() == TIMConversationType.Group ||
                newMessage.getConversation().getType() == TIMConversationType.C2C)
                && !newMessage.isSelf())
        {
            final Message2 notifyMessage = MessageFactory.create(newMessage);
            if (notifyMessage != null)
            {
                //get name
                UserInfoCache.getInstance().getUserInfo(notifyMessage.getSender(), new UserInfoCache.UserInfoCallback()
                {
                    @Override
                    public void onUserInfoLoaded(UserInfo2 userInfo)
                    {
                        if (acceptsMessage(userInfo))
                        {
                            showNotification(notifyMessage, userInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * The base rule returns true only outside the quiet hours reported by ChatUtils.isInQuietHours,
     * and handleMessage proceeds only when this is true; subclasses may narrow it per message.
     */
    protected boolean isNotifyEnabled(TIMMessage newMessage)
    {
        //基类拦截掉免打扰和免打扰的情况
        return !ChatUtils.isInQuietHours();
    }

    protected boolean acceptsMessage(UserInfo2 piEntry)
    {
        return true;
    }

    /**
     * 通知栏通知
     */
    @SuppressWarnings("deprecation")
    private void showNotification(Message2 message, UserInfo2 buddy)
    {
        try
        {
            String title = buddy.getRemark();
            String content = message.getSummary().toString();

            NotificationManager notificationManager = (NotificationManager)
                    ImSdk.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ImSdk.getContext());

            // The parsed sender id is used as the notify id, the PendingIntent request code and
            // the fromId extra. The int cast keeps only its low 32 bits, so ids that differ only
            // above those bits share one notification slot.
            long id = ChatUtils.parseImId(message.getSender());

            NotifyInfo mesObject = new NotifyInfo();
            mesObject.type = provider.getTitle();
            mesObject.fromId = id;

            // Intent TransReceiver处理通知广播
            Intent intent = new Intent(ImSdk.getContext(), Class.forName("com.galmeto.meshow.main.TransReceiver"));
            // The receiver class is looked up by name on the line above. If it cannot be found,
            // Class.forName throws, the catch block below prints the error, and no notification is
            // shown.
            intent.putExtra("mesObject", mesObject);
            // The sender id as request code with FLAG_UPDATE_CURRENT gives each sender its own
            // PendingIntent, whose extras are replaced only by that sender's newer messages.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ImSdk.getContext(), (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The conversation's unread count prefixes the title once it exceeds one: for example,
            // 5 unread messages give "[5]" followed by the remark.
            long numUnreadMessages = message.timMessage.getConversation().getUnreadMessageNum();

            if (numUnreadMessages > 1)
                title = "[" + numUnreadMessages + "]" + title;


            // 构建通知
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setTicker(title + ":" + content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(provider.getIconRes());

            Notification notification = builder.build();
            // Assigning the field replaces every flag the builder set with auto-cancel alone, so
            // tapping the notification dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // 发送通知
            notificationManager.cancel((int) id);
            // Cancelling and then notifying with the same id replaces this sender's earlier
            // notification, so each id has at most one entry.
            notificationManager.notify((int) id, notification);
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The payload from the sync manager is cast to TIMMessage without a check, so any other
        // object type throws ClassCastException here.
        if (observable instanceof ConversationSyncManager)
        {
            TIMMessage message = (TIMMessage) data;
            if (message != null)
            {
                handleMessage(message);
            }
        }
    }

    public static abstract class NotificationProvider
    {
        public abstract String getTitle();

        public abstract int getIconRes();
    }
}
