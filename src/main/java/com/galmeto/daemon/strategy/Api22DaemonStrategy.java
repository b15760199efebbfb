package com.galmeto.daemon.strategy;

import android.content.Context;

import com.galmeto.daemon.DaemonConfig;
import com.galmeto.daemon.nativ.NativeDaemonAPI21;

import java.io.File;

/**
 * Besides starting the peer's service, each process runs the native watcher on a pair of
 * indicator files (its own and the peer's) and a pair of observer files, so that it learns of the
 * peer's death at once. Without the native library only the service start is done.
 */
public class Api22DaemonStrategy extends DefaultDaemonStrategy {

    private static final String INDICATOR_DIR = "indicators";
    private static final String PRIMARY_INDICATOR = "indicator_p";
    private static final String SECONDARY_INDICATOR = "indicator_d";
    private static final String PRIMARY_OBSERVER = "observer_p";
    private static final String SECONDARY_OBSERVER = "observer_d";

    @Override
    public boolean isSupported(Context context) {
        File dir = context.getDir(INDICATOR_DIR, Context.MODE_PRIVATE);
        return dir.exists() || dir.mkdirs();
    }

    @Override
    public void start(Context context, DaemonConfig config) {
        super.start(context, config);
        watch(context, PRIMARY_INDICATOR, SECONDARY_INDICATOR, PRIMARY_OBSERVER, SECONDARY_OBSERVER);
    }

    @Override
    public void stop(Context context, DaemonConfig config) {
        super.stop(context, config);
        watch(context, SECONDARY_INDICATOR, PRIMARY_INDICATOR, SECONDARY_OBSERVER, PRIMARY_OBSERVER);
    }

    private void watch(final Context context, String selfIndicator, String peerIndicator,
                       String selfObserver, String peerObserver) {
        if (!isSupported(context)) {
            return;
        }
        File dir = context.getDir(INDICATOR_DIR, Context.MODE_PRIVATE);
        final String a = new File(dir, selfIndicator).getAbsolutePath();
        final String b = new File(dir, peerIndicator).getAbsolutePath();
        final String c = new File(dir, selfObserver).getAbsolutePath();
        final String d = new File(dir, peerObserver).getAbsolutePath();
        new Thread("daemon-watch") {
            @Override
            public void run() {
                try {
                    new NativeDaemonAPI21(context).doDaemon(a, b, c, d);
                } catch (LinkageError e) {
                    // no native watcher on this device: the service start above stands alone
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
