package com.galmeto.daemon;

import android.content.Context;

/**
 * Entry point of the daemon: attached from the Application, it lets a ProcessWatcher pick the
 * strategy's call for the process it runs in.
 */
public class DaemonManager {

    private final DaemonConfig config;

    public DaemonManager(DaemonConfig config) {
        this.config = config;
    }

    public void attach(Context base) {
        new ProcessWatcher(config).start(base);
    }
}
