/*
 * Uploads a local file to Qiniu storage under an .mp4 key and reports progress, success and
 * failure through an optional UploadCallback. Each upload call stores the path, token and name in
 * fields, then starts a transfer through one lazily created UploadManager that later calls reuse.
 * The completion and progress handlers read the callback and fileName fields when they fire. A
 * later call or setCallback therefore changes what an upload already in flight reports to.
 */
package com.galmeto.kkcommon.upload;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploader {
    UploadManager uploadManager;
    UploadCallback callback;
    String filePath;
    String token;
    String fileName;
    boolean uploading = false;

    public VideoUploader upload(String filePath, String token, String fileName) {
        return uploadWithCallback(filePath, token, fileName, null);
    }

    public VideoUploader uploadWithCallback(String filePath, String token, String fileName, UploadCallback callback) {
        // A null callback keeps whatever was set earlier, so setCallback followed by upload still
        // gets notified.
        if (callback != null) {
            this.callback = callback;
        }
        this.filePath = filePath;
        this.token = token;
        this.fileName = fileName;

        startUpload();

        return this;
    }

    private void startUpload() {
        initUploadManager();

        UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject response) {
                if (respInfo.isOK()) {
                    if (callback != null) {
                        // Make sure the result always carries the uploaded key
                        if (!response.has("key")) {
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("key", fileName);
                            } catch (JSONException ignore) {
                            }
                            response = jsonObject;
                        }
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(response);
                    }
                }

            }
        };

        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Fractions up to 1% are not reported; above that, the fraction is scaled to whole
                // percent, e.g. 0.425 becomes 42 of 100.
                if (percent > 0.01) {
                    int progress = (int) (100 * percent);
                    if (callback != null) {
                        callback.onProgress(progress, 100);
                    }

                }
            }
        };

        UpCancellationSignal upCancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // This signal never cancels, so a started upload runs until it completes or fails.
                return false;
            }
        };

        UploadOptions options = new UploadOptions(null, null, false, progressHandler, upCancellationSignal);

        // The check is case-sensitive: "clip" becomes "clip.mp4", while "clip.MP4" becomes
        // "clip.MP4.mp4".
        if (!fileName.endsWith(".mp4")) {
            fileName = fileName + ".mp4";
        }

        File file = new File(filePath);
        uploadManager.put(file, fileName, token, completionHandler, options);
    }

    private void initUploadManager() {
        if (uploadManager == null) {
            // AutoZone lets the SDK choose the storage region; the manager is built once and
            // shared by every later upload on this instance.
            Configuration configuration = (new Configuration.Builder()).zone(AutoZone.autoZone).build();
            uploadManager = new UploadManager(configuration);
        }
    }

    public interface UploadCallback {
        void onSuccess(JSONObject payload);

        void onFailure(JSONObject errInfo);

        void onProgress(int current, int total);

    }

    public VideoUploader setCallback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }
}
