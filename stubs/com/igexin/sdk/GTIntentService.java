// Stand-in for the Getui push SDK's GTIntentService: the app's receiver of push events; each event arrives as an Intent and is handed to the matching callback.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    /** Int extra naming the event; the event's value rides in EXTRA_DATA. */
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_DATA = "data";

    public static final int ACTION_SERVICE_PID = 1;
    public static final int ACTION_CLIENT_ID = 2;
    public static final int ACTION_MESSAGE_DATA = 3;
    public static final int ACTION_ONLINE_STATE = 4;
    public static final int ACTION_COMMAND_RESULT = 5;
    public static final int ACTION_NOTIFICATION_ARRIVED = 6;
    public static final int ACTION_NOTIFICATION_CLICKED = 7;

    public GTIntentService() {
        super("GTIntentService");
    }

    /**
     * Intents without a known action are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
            case ACTION_SERVICE_PID:
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_DATA, 0));
                break;
            case ACTION_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_DATA));
                break;
            case ACTION_MESSAGE_DATA:
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_DATA));
                break;
            case ACTION_ONLINE_STATE:
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_DATA, false));
                break;
            case ACTION_COMMAND_RESULT:
                onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_DATA));
                break;
            case ACTION_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_DATA));
                break;
            case ACTION_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_DATA));
                break;
            default:
                break;
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage msg);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
