/*
 * Computes a file's MD5 checksum off the calling thread and hands it to a callback, while an empty
 * path is answered at once with null on the caller's thread.
 */
package com.galmeto.upload;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.File;

public class Md5Utils {

    public static final String TAG = Md5Utils.class.getSimpleName();

    public static void computeMd5(final String filePath, final Md5Callback callback) {
        // An empty path reports a null checksum to the callback straight away.
        if (TextUtils.isEmpty(filePath)) {
            DebugLog.debug(TAG, "file path empty");
            if (callback != null) {
                callback.onComputed(null);
            }
            return;
        }
        final File file = new File(filePath);
        // With a path, the callback runs later on the executor's thread with whatever getFileMd5
        // returns, and a null callback still lets the checksum be computed.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String md5 = CommonUtil.getFileMd5(file);
                if (callback != null) {
                    callback.onComputed(md5);
                }
            }
        });
    }

    interface Md5Callback {
        void onComputed(String m);
    }
}
