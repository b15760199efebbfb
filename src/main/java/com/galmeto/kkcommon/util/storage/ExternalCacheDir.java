package com.galmeto.kkcommon.util.storage;

import java.io.File;

/**
 * Free-space query for a cache folder on external storage.
 */
public class ExternalCacheDir {

    /** Bytes still free for this app on the volume that holds dir; 0 when dir is null. */
    public static long getAvailableSize(File dir) {
        if (dir == null) {
            return 0;
        }
        return dir.getUsableSpace();
    }
}
