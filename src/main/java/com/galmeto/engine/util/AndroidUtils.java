package com.galmeto.engine.util;

import android.net.TrafficStats;
import android.os.Process;

/**
 * Counts what the app has sent over the network since this object was made.
 */
public class AndroidUtils {
    private final long startBytes;

    public AndroidUtils() {
        startBytes = txBytes();
    }

    /**
     * Bytes sent by this app since construction; 0 where the device does not count them.
     */
    public long getTotalBytes() {
        long now = txBytes();
        if (now < 0 || startBytes < 0) {
            return 0;
        }
        return now - startBytes;
    }

    private static long txBytes() {
        long bytes = TrafficStats.getUidTxBytes(Process.myUid());
        return bytes == TrafficStats.UNSUPPORTED ? -1 : bytes;
    }
}
