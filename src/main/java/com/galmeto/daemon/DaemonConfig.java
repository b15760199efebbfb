package com.galmeto.daemon;

import android.content.Context;

/**
 * Fixed after construction: all three fields are final and set once.
 */
public class DaemonConfig {

    public static class ProcessInfo {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessInfo(String pn, String sn, String rn) {
            this.processName = pn;
            this.serviceName = sn;
            this.receiverName = rn;
        }
    }

    public interface DaemonListener {

        void onStart(Context context);

        void onStop(Context context);

        void onDaemonDead();
    }

    /**
     * ProcessWatcher reads primary.processName and secondary.processName, so both must be
     * non-null.
     */
    public final ProcessInfo primary, secondary;
    public final DaemonListener listener;

    public DaemonConfig(ProcessInfo primary, ProcessInfo secondary, DaemonListener listener) {
        this.primary = primary;
        this.secondary = secondary;
        this.listener = listener;
    }
}
