// Stand-in for the Getui push SDK's PushManager: starts the app's push service and keeps its event receiver; with no push server nothing is ever delivered, so the receiver only hears that the client is offline.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private Class<?> serviceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        serviceClass = userServiceClass;
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> receiverClass) {
        intentServiceClass = receiverClass;
        context.startService(new Intent(context, receiverClass)
                .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_ONLINE_STATE)
                .putExtra(GTIntentService.EXTRA_DATA, false));
    }
}
