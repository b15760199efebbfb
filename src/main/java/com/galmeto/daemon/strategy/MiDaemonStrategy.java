package com.galmeto.daemon.strategy;

import android.content.Context;

import com.galmeto.daemon.DaemonConfig;
import com.galmeto.daemon.nativ.NativeDaemonAPI20;

/**
 * Xiaomi devices: the primary process also forks the native watcher that restarts the primary
 * service (by package and service name, with the app's files directory for its state) when the
 * process dies. Without the native library only the service start is done.
 */
public class MiDaemonStrategy extends DefaultDaemonStrategy {

    @Override
    public void start(final Context context, final DaemonConfig config) {
        super.start(context, config);
        new Thread("daemon-watch") {
            @Override
            public void run() {
                try {
                    new NativeDaemonAPI20(context).doDaemon(context.getPackageName(),
                            config.primary.serviceName, context.getFilesDir().getAbsolutePath());
                } catch (LinkageError e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
