// Stand-in for the Qiniu SDK's UploadManager: "uploads" by copying the file under java.io.tmpdir/qiniu and answers with its key.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
    private static final int CHUNK = 256 * 1024;

    private final Configuration configuration;
    private final File storeDir;

    public UploadManager(Configuration configuration) {
        this.configuration = configuration;
        this.storeDir = new File(System.getProperty("java.io.tmpdir"), "qiniu");
    }

    /**
     * Copies the file to the store folder under the key (the file's name when the key is null)
     * on a worker thread. Progress after each chunk and the completion reach the handlers on the
     * main thread when there is one. The answer is {"key": key} with status 200; a file that
     * cannot be read or written ends with status -3 and a cancelled one with -2, both with a null
     * response.
     */
    public void put(final File file, String key, String token, final UpCompletionHandler completionHandler,
                    UploadOptions options) {
        final String objectKey = key != null ? key : file.getName();
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseInfo info = copy(file, objectKey, opts);
                JSONObject response = null;
                if (info.isOK()) {
                    response = new JSONObject();
                    try {
                        response.put("key", objectKey);
                    } catch (JSONException ignore) {
                    }
                }
                final JSONObject answer = response;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(objectKey, info, answer);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private ResponseInfo copy(File file, final String key, UploadOptions opts) {
        File target = new File(storeDir, key);
        final long total = file.length();
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return new ResponseInfo(ResponseInfo.FileError, "cannot create " + parent);
            }
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buf = new byte[CHUNK];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (opts.cancellationSignal != null && opts.cancellationSignal.isCancelled()) {
                    out.close();
                    out = null;
                    target.delete();
                    return new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
                }
                out.write(buf, 0, n);
                sent += n;
                if (opts.progressHandler != null) {
                    final double percent = total > 0 ? (double) sent / total : 1.0;
                    final UpProgressHandler progressHandler = opts.progressHandler;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            progressHandler.progress(key, percent);
                        }
                    });
                }
            }
            return new ResponseInfo(200, null);
        } catch (IOException e) {
            return new ResponseInfo(ResponseInfo.FileError, e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

    private static void deliver(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(task);
        } else {
            task.run();
        }
    }
}
