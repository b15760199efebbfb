package com.galmeto.upload;

import android.content.Context;

/**
 * One file upload handed to UploadManager2: what to upload and where the result goes, plus the
 * upload credentials and results that UploadManager2 fills in step by step.
 */
public class UploadTask {

    public Context context;
    /** Kind of upload; picks the server's token, registration and confirm steps. */
    public int type;
    public String filePath;
    public UploadCallback callback;

    public String md5;
    public String fileUrl;
    public String upToken;
    public String policy;
    public String domain;
    public String signature;
    public String thumbUrl;
    public String bucket;
    public int resUploadType;
    /** Storage the server picked: 1 picture server, 3 file server. */
    public int eCloudType;
    public String accessKeyId;
    public String accessKeySecret;
    public int resId;

    private volatile boolean canceled;
    private volatile boolean finished;

    public UploadTask(Context context, int type, String filePath, UploadCallback callback) {
        this.context = context;
        this.type = type;
        this.filePath = filePath;
        this.callback = callback;
    }

    /**
     * Stops reporting: the steps still running find no callback and report nothing more.
     */
    public void cancel() {
        canceled = true;
        callback = null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Called once the upload has ended, with success or failure; lets go of the context.
     */
    public void finish() {
        finished = true;
        context = null;
    }

    public boolean isFinished() {
        return finished;
    }
}
