/*
 * Service that polls whether the app is in the foreground and broadcasts the answer locally to
 * AppStatusBroadcastReceiver. onStartCommand starts at most one live polling thread. The thread
 * loops forever, sending an Intent with the isForeground extra computed by isAppForeground. The
 * loop ends when onDestroy interrupts the thread during its sleep.
 */
package com.galmeto.meshow.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;

import java.util.List;

public class AppStatusService extends Service {

	private ActivityManager activityManager;
    private String packageName;
    private Thread pollThread;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
        // A thread is started only when none exists or the previous one has died, so repeated
        // start commands do not create parallel pollers.
        if (pollThread == null || !pollThread.isAlive()) {
        pollThread = new Thread() {
            @Override
            public void run() {
                // 循环发送广播，通知是否在前台
                try {
                    while (true) {
                        // 最多等待6次500ms后发送一次广播
                        for (int i = 0; i < 6; i++) {
                            Thread.sleep(500);
                            // With auto check enabled, the loop waits 6 × 500 ms, so it broadcasts
                            // every 3 s. With it disabled, it breaks after the first sleep and
                            // broadcasts about every 500 ms.
                            if (!CommonSettings.getInstance().isAutoCheckEnabled()) break;
                        }
                        Intent intent = new Intent(packageName + "meshow.AppStatusBroadcastReceiver");
                        intent.putExtra("isForeground", isAppForeground());
                        LocalBroadcastManager.getInstance(KKCommonApplication.getInstance()).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };
        pollThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The interrupt makes Thread.sleep throw; the catch block logs it and the thread's run
        // method returns.
        if (pollThread != null) pollThread.interrupt();
        super.onDestroy();
    }

    private boolean isAppForeground() {
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo item : procList) {
                // 判断应用在前台需要同时满足以下三个条件
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // The process name must equal the package name, so only the app's main process
                // counts.
                if (item.processName.equals(packageName)
                        && item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && !keyguardManager.inKeyguardRestrictedInputMode()) {
                    return true;
                }
            }
        }
        return false;
    }
}
