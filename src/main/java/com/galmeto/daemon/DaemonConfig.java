package com.galmeto.daemon;

import android.content.Context;

/**
 * Fixed after construction: all three fields are final and set once.
 */
public class DaemonConfig {

    public static class ProcessConfig {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessConfig(String pn, String sn, String rn) {
            this.processName = pn;
            this.serviceName = sn;
            this.receiverName = rn;
        }
    }

    public interface Listener {

        void onServiceStart(Context context);

        void onAssistStart(Context context);

        void onDaemonDead();
    }

    /**
     * ProcessWatcher reads primary.processName and secondary.processName, so both must be
     * non-null.
     */
    public final ProcessConfig primary, secondary;
    public final Listener listener;

    public DaemonConfig(ProcessConfig primary, ProcessConfig secondary, Listener listener) {
        this.primary = primary;
        this.secondary = secondary;
        this.listener = listener;
    }
}
