/*
 * Service that does no work: each start returns START_NOT_STICKY, so the system does not recreate
 * it after a kill, and binding returns null.
 */
package com.galmeto.meshow.pushserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PushAssistService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
